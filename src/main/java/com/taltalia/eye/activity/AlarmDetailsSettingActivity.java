/*
 * Edits the alarm settings of one device, passed in the launching intent under the key "device".
 * onCreate reads the device, binds the checkboxes, requests the current settings from
 * AlarmController and then wires save and back. The loaded type table ticks the matching boxes.
 * Each later user toggle adds or removes that box's code in selectedTypeList and sets changed.
 * Save sorts the list, turns it into an int array and sends it with a push state: 1 when the push
 * box was last on, otherwise 2.
 */
package com.taltalia.eye.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.DevAlarmInfo;
import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.service.callback.OperationCallback;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.AlarmController;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlarmDetailsSettingActivity extends BaseActivity implements android.widget.CompoundButton.OnCheckedChangeListener{

	private DeviceInfo device = null;
	private String deviceId;
    private ScrollView typesScroll ;
    private CheckBox blindCheck ;
    private CheckBox lossCheck ;
    private CheckBox motionCheck ;
    private CheckBox pushCheck ;
    private CheckBox crossCheck ;
    private CheckBox areaCheck ;
	private CheckBox inCheck ;
	private CheckBox outCheck ;
	private CheckBox forgetCheck ;
	private CheckBox pickupCheck ;
	private CheckBox moveCheck ;
	private CheckBox faceCheck ;
	private CheckBox loiteringCheck ;
	private CheckBox parkingCheck ;
	private CheckBox gatheringCheck ;


	/**
	 * Settings last loaded from the device; it stays null until a load succeeds, and
	 * refreshPushCheck does nothing while it is null.
	 */
	private TAlarmSetInfor alarmInfo;

	/**
	 * Codes found in the loaded type table, used only to decide which boxes start ticked.
	 */
	private HashMap<String, Boolean> typeEnabled = new HashMap<String, Boolean>();
	/**
	 * Scratch buffer rebuilt on every save into a comma-joined code string.
	 */
	private StringBuffer selectedTypes = new StringBuffer();
	/**
	 * Working set of selected codes, seeded from the loaded table and edited by user toggles;
	 * remove(Object) drops one matching entry.
	 */
	private ArrayList<String> selectedTypeList = new ArrayList<String>();
	
	private CheckBox[] typeCheckBoxes;
	/**
	 * Parallel to typeCheckBoxes: box i stands for typeCodes[i], so motion is "2", blind "3", loss
	 * "4" and so on. Both arrays must keep the same order and length of 14.
	 */
	private String[] typeCodes = new String[]{"2","3","4","10","11","12","13","14","15","16","17","19","20","21"};

	/**
	 * While false, onCheckedChanged treats the next check event as programmatic: it swallows that
	 * event and sets this back to true.
	 */
	boolean dataLoaded = false;
	
	/**
	 * -1 until known, 1 for push on, 0 for off; save sends state 1 for 1 and state 2 for anything
	 * else.
	 */
	private int pushState = -1;
	/**
	 * Set by any user toggle; the save button sends nothing while this is false.
	 */
	private boolean changed = false;


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alarm_details);
		Log.i("oncreate", "oncreate");
		// Runs first because the load and the save both read device and deviceId.
		readIntentDevice();
		findViews();
		// The load only issues a request; its result arrives later in the callback, after the
		// listeners are attached.
		loadAlarmSettings();
		initListeners();
	}
	private void initListeners(){
		saveView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sends nothing unless a box was toggled after loading.
				if(changed){
					saveSettings();
				}
				
				
			}
		});
		
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void loadAlarmSettings() {
		AlarmController.getInstance().loadAlarmInfo(deviceId,new OperationCallback(this){
			
			@Override
			public void onFail() {
				super.onFail();
				showToastRes(R.string.fail_defense);
			};
			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				if(obj != null){
					// Converts the server reply; a null reply or a failed conversion leaves every
					// box as the layout set it.
					alarmInfo = TAlarmSetInfor.toTAlarmSetInfor((DevAlarmInfo)obj);
					if(alarmInfo == null){
						Logger.e("alarmInfo==null");
					}else{
						// Sets the push box from the notify slots first; the branch below then
						// overrides it from iNotifyState, and that is the state that stays.
						refreshPushCheck();
						int notifyState = alarmInfo.iNotifyState;
						Logger.d("notifyState"+notifyState);
						// Push counts as on only when the device supports it and iNotifyState is
						// 1; pushState mirrors the box, so saving without touching it keeps this
						// value.
						if(AlarmChecker.isPushSupported(alarmInfo)){
							if(notifyState == 1){
								pushCheck.setChecked(true);
								pushState = 1;
							}else{
								pushCheck.setChecked(false);
								pushState = 0;
							}
						}else{
							pushCheck.setChecked(false);
							pushState = 0;
						}
						if(alarmInfo.sAlarmTypeTable != null){
							// Splits the comma list of codes; for "2,18,10" it seeds codes 2 and
							// 10, because 18 is skipped and so is never sent back on save.
							for(String array :alarmInfo.sAlarmTypeTable.split(",")){
								Logger.d("array="+array);
								if(array.equals("18")){
									continue;
								}
								typeEnabled.put(array, true);
								selectedTypeList.add(array);
							}
							for (int i = 0; i < typeCheckBoxes.length; i++) {
								// A box is ticked when the code at its index was in the table; for
								// the example above that is motion (index 0, "2") and cross (index
								// 3, "10").
								Boolean ischeck = typeEnabled.get(typeCodes[i]) == null?false:true;
								Logger.d("i="+i+";ischeck="+ischeck);
								// Reset before each setChecked so the listener swallows that
								// programmatic change; CompoundButton calls the listener only when
								// the state actually changes.
								dataLoaded = false;
								typeCheckBoxes[i].setChecked(ischeck);
							}
						}
						// From here on, every check event is recorded as a user edit.
						dataLoaded = true;
					}
				}
			};
		},getApplicationContext());
	}

	/**
	 * Ticks the push box when any of the six notify slots is a phone-push entry whose parameter
	 * equals this phone's push id; the else-if chain stops at the first match.
	 */
	protected void refreshPushCheck(){
		String localPushId = DeviceUtils.getPushId(getApplicationContext());
		boolean checked = false;
		if(alarmInfo != null){
			if(alarmInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
					&& localPushId.equals(alarmInfo.sNotifyParam_1)){
				checked = true;
			}else if(alarmInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
					&& localPushId.equals(alarmInfo.sNotifyParam_2)){
				checked = true;
			}else if(alarmInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
					&& localPushId.equals(alarmInfo.sNotifyParam_3)){
				checked = true;
			}else if(alarmInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
					&& localPushId.equals(alarmInfo.sNotifyParam_4)){
				checked = true;
			}else if(alarmInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
					&& localPushId.equals(alarmInfo.sNotifyParam_5)){
				checked = true;
			}else if(alarmInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH
					&& localPushId.equals(alarmInfo.sNotifyParam_6)){
				checked = true;
			}
			pushCheck.setChecked(checked);
		}
		
	}

	private void readIntentDevice() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// The extra must be a DeviceInfo stored under "device", as
			// AlarmManagementSettingActivity puts it.
			device = (DeviceInfo) intent.getSerializableExtra("device");
			deviceId = device.getDeviceId();
			setTitleBar(device.getDevicename(), 8);
		}else{
			this.finish();
		}
	}

	private void findViews() {
		typesScroll = (ScrollView)findViewById(R.id.sv_types);

		blindCheck = (CheckBox)findViewById(R.id.blind_type);
		lossCheck = (CheckBox)findViewById(R.id.loss_type);
		motionCheck = (CheckBox)findViewById(R.id.motion_type);
		pushCheck = (CheckBox)findViewById(R.id.cb_push);
		crossCheck = (CheckBox)findViewById(R.id.cross_type);
		areaCheck = (CheckBox)findViewById(R.id.area_type);
		inCheck = (CheckBox)findViewById(R.id.in_type);
		outCheck = (CheckBox)findViewById(R.id.out_type);
		forgetCheck = (CheckBox)findViewById(R.id.foget_type);
		pickupCheck = (CheckBox)findViewById(R.id.pickup_type);
		moveCheck = (CheckBox)findViewById(R.id.move_type);
		faceCheck = (CheckBox)findViewById(R.id.face_type);
		loiteringCheck = (CheckBox)findViewById(R.id.loitering_type);
		parkingCheck = (CheckBox)findViewById(R.id.parking_type);
		gatheringCheck = (CheckBox)findViewById(R.id.gathering_type);
		backView= (android.widget.ImageView)findViewById(R.id.iv_back);
		saveView =(android.widget.ImageView)findViewById(R.id.iv_save);
		// This activity listens to all fifteen boxes, push included; onCheckedChanged tells them
		// apart by identity.
		pushCheck.setOnCheckedChangeListener(this);
		blindCheck.setOnCheckedChangeListener(this);
		lossCheck.setOnCheckedChangeListener(this);
		motionCheck.setOnCheckedChangeListener(this);
		crossCheck.setOnCheckedChangeListener(this);
		areaCheck.setOnCheckedChangeListener(this);
		inCheck.setOnCheckedChangeListener(this);
		outCheck.setOnCheckedChangeListener(this);
		forgetCheck.setOnCheckedChangeListener(this);
		pickupCheck.setOnCheckedChangeListener(this);
		moveCheck.setOnCheckedChangeListener(this);
		faceCheck.setOnCheckedChangeListener(this);
		loiteringCheck.setOnCheckedChangeListener(this);
		parkingCheck.setOnCheckedChangeListener(this);
		gatheringCheck.setOnCheckedChangeListener(this);

		// The order here must match typeCodes index for index.
		typeCheckBoxes = new CheckBox[]{
				motionCheck,	
				blindCheck, 	
				lossCheck, 	
				crossCheck,	
				areaCheck,		
				inCheck,	
				outCheck,		
				forgetCheck,
				pickupCheck,	
				moveCheck,
				faceCheck,	
				loiteringCheck,
				parkingCheck,
				gatheringCheck
		};
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only one event is swallowed per reset: the first call that sees dataLoaded false returns
		// and turns recording back on.
		if (!dataLoaded) {
			dataLoaded = true;//这里为true，以便报警类型列表可以改变
			return;
		}
		// Each branch maps its box by hand to the same typeCodes index it has in typeCheckBoxes;
		// checking adds the code and unchecking removes one copy.
		if(buttonView == blindCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[1]);
			} else {
				selectedTypeList.remove(typeCodes[1]);
			}
		}else if(buttonView == lossCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[2]);
			} else {
				selectedTypeList.remove(typeCodes[2]);
			}
		}else if(buttonView == motionCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[0]);
			} else {
				selectedTypeList.remove(typeCodes[0]);
			}
		}else if(buttonView == crossCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[3]);
			} else {
				selectedTypeList.remove(typeCodes[3]);
			}
		}else if(buttonView == areaCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[4]);
			} else {
				selectedTypeList.remove(typeCodes[4]);
			}
		}else if(buttonView == inCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[5]);
			} else {
				selectedTypeList.remove(typeCodes[5]);
			}
		}else if(buttonView == outCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[6]);
			} else {
				selectedTypeList.remove(typeCodes[6]);
			}
		}else if(buttonView == forgetCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[7]);
			} else {
				selectedTypeList.remove(typeCodes[7]);
			}
		}else if(buttonView == pickupCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[8]);
			} else {
				selectedTypeList.remove(typeCodes[8]);
			}
		}else if(buttonView == moveCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[9]);
			} else {
				selectedTypeList.remove(typeCodes[9]);
			}
		}else if(buttonView == faceCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[10]);
			} else {
				selectedTypeList.remove(typeCodes[10]);
			}
		}else if(buttonView == loiteringCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[11]);
			} else {
				selectedTypeList.remove(typeCodes[11]);
			}
		}else if(buttonView == parkingCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[12]);
			} else {
				selectedTypeList.remove(typeCodes[12]);
			}
		}else if(buttonView == gatheringCheck){
			changed = true;
			if (isChecked) {
				selectedTypeList.add(typeCodes[13]);
			} else {
				selectedTypeList.remove(typeCodes[13]);
			}
		}else if(buttonView == pushCheck){
			changed = true;
			// The -1 is overwritten at once: checked gives 1 and unchecked gives 0.
			pushState = -1;
			if(isChecked){
				pushState = 1;
			}else if(!isChecked){
				pushState = 0;
			}
		}

	}
	
	public void saveSettings() {
		int state = 0;
		// Cleared first so codes from the previous save are not appended again.
		selectedTypes.delete(0, selectedTypes.length());
		// This is a string sort, so the order is lexicographic: ["2","10","3"] becomes
		// "10","2","3".
		Collections.sort(selectedTypeList);
		for (String str : selectedTypeList) {
			appendType(str);
		}
		if(1 == pushState){
			state = 1;
		}else{
			state = 2;
		}
		// Parses the joined string back to ints, so "10,2,3" gives [10,2,3]. With nothing
		// selected, the split yields one empty string, which is skipped and leaves a single 0 in
		// the array.
		String[] strTypeArr = selectedTypes.toString().split(",");
		int[] selectedTypeIds = new int[strTypeArr.length];
		for (int i = 0; i < strTypeArr.length; i++) {
			if(!strTypeArr[i].equals("")){
				selectedTypeIds[i] = Integer.parseInt(strTypeArr[i]);
			}
		}

		
		// Sends the codes with the device's play node and the push state computed above; the
		// outcome is shown only as a toast, and changed stays true.
		AlarmController.getInstance().saveAlarmInfo(getApplicationContext(), deviceId, new OperationCallback() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				showToastRes(R.string.operation_success);
			}

			@Override
			public void onFail() {
				super.onFail();
				showToastRes(R.string.operation_fail);
			}


		}, selectedTypeIds,device.getPlaynode(),state);
	}

	/**
	 * Joins codes with commas and no leading comma: appending 2 and then 10 gives "2,10".
	 */
	private void appendType(String code) {
		if (selectedTypes.length() > 0) {
			selectedTypes.append(",").append(code);
		} else {
			selectedTypes.append(code);
		}
	}

}
