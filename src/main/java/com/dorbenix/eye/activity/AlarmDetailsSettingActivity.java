/*
 * Lets the user choose which alarm types a device reports and whether this phone gets push
 * notifications, then saves both through AlarmHelper. On create it reads the device from the
 * intent, binds the checkboxes and requests the current settings. The reply fills the checkboxes
 * and the list of selected type codes. Later checkbox changes edit that list and set
 * isSettingChanged, while the push switch only records the wanted state. Pressing save sends the
 * sorted, comma-joined list, or cancels all alarms when the list is empty. It sends the push
 * change only if the switch was touched.
 */
package com.dorbenix.eye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.entity.AlarmSettingInfo;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.utils.AlarmHelper;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlarmDetailsSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Device device;
    private ScrollView svTyps;
    private CheckBox cbBlind;
    private CheckBox cbLoss;
    private CheckBox cbMotion;
    private CheckBox cbPushSwitch;
    private CheckBox cbCross;
    private CheckBox cbArea;
    private String deviceId;
    /**
     * Type codes reported by the device, each mapped to true. The map is read only while the
     * checkboxes are filled after loading.
     */
    private HashMap<String, Boolean> cbs = new HashMap<String, Boolean>();
    /**
     * Reused buffer for the comma-separated table sent on save. It is emptied at the start of each
     * save.
     */
    private StringBuffer alarm = new StringBuffer();
    private CheckBox[] cbArr;
    /**
     * Working set of type codes to save. Loaded codes that have no checkbox stay in it and are
     * sent back unchanged.
     */
    private ArrayList<String> list = new ArrayList<String>();
    /**
     * Parallel to cbArr: the checkbox at cbArr[i] stands for type code strs[i]. So motion is "2",
     * blind "3", loss "4", cross "10" and area "11".
     */
    private String[] strs = {"2", "3", "4", "10", "11"};
    private TAlarmSetInfor alarmInfo;
    /**
     * While this is false, the next checkbox change event is swallowed and the flag is set back to
     * true. It starts as false.
     */
    boolean isFromUser = false;
    /**
     * Target state for the push switch: -1 means untouched, 1 means on, 0 means off.
     */
    private int state = -1;
    /**
     * Set by any edit and never cleared, so every later save press resends the settings.
     */
    private boolean isSettingChanged = false;

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.act_alarm_details);
        getIntentData();
        initView();
        getAlarmSettings();
        setListener();
    }

    private void setListener() {
        ivSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is sent until some checkbox has been changed. The alarm table is always
                // saved, and the push request follows only when the push switch was toggled.
                if (isSettingChanged) {
		    if (state != -1) {
                    setAlarmSetting();
                        switchPush(state);
		    } else {
			setAlarmSetting();
		}
		    
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getAlarmSettings() {
        AlarmHelper.getInstance().getAlarmSettingInfo(deviceId, new LoadListenerImpl(this) {

            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.fail_defense);
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result != null) {
                    AlarmSettingInfo info = (AlarmSettingInfo) result;
                    alarmInfo = info.TAlarmSetInfor;
                    if (alarmInfo != null) {
                        adjustNotifyState();
                        // Splits the device's comma-separated type table. Code 12 is skipped, so
                        // it is absent from list and is left out of any later save.
                        String[] arrayOfString = alarmInfo.sAlarmTypeTable.split(",");
                        Boolean ischeck;
                        for (String type : arrayOfString) {
                            LogUtils.i("array=" + type);
                            if (!type.equals("12")) {
                                cbs.put(type, true);
                                list.add(type);
                            }
                        }
                        // Sets each box by index from cbs. For example, the table "2,4,12" checks
                        // motion and loss and leaves the others clear.
                        for (int i = 0; i < cbArr.length; i++) {
                            ischeck = cbs.get(strs[i]);
                            if (ischeck == null)
                                ischeck = false;
                            else
                                ischeck = true;
                            LogUtils.i("i=" + i + ";ischeck=" + ischeck);
                            // Resetting the flag before each setChecked swallows the change event
                            // that call fires. If the state is unchanged, no event fires, and the
                            // next reset or the line after the loop restores the flag.
                            isFromUser = false;
                            cbArr[i].setChecked(ischeck);
                        }
                        isFromUser = true;
                    } else {
                        LogUtils.e("alarmInfo==null");
                    }
                }
            }
        }, getApplicationContext());

    }

    /**
     * Checks the push switch if any of the six notify slots has the phone-push type and a
     * parameter equal to this phone's IMSI; otherwise it unchecks the switch. This runs before the
     * loading loop, while isFromUser still holds its earlier value, so with the initial false the
     * switch's change event is swallowed.
     */
    protected void adjustNotifyState() {
        boolean bool = false;
	String imsi = Utils.GetIMSI(getApplicationContext());
        if (alarmInfo != null) {
            if (alarmInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH &&
		imsi.equals(alarmInfo.sNotifyParam_1))
                bool = true;
            else if (alarmInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH &&
		imsi.equals(alarmInfo.sNotifyParam_2))
                bool = true;
            else if (alarmInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH &&
		imsi.equals(alarmInfo.sNotifyParam_3))
                bool = true;
            else if (alarmInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH &&
		imsi.equals(alarmInfo.sNotifyParam_4))
                bool = true;
            else if (alarmInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH &&
		imsi.equals(alarmInfo.sNotifyParam_5))
                bool = true;
            else if (alarmInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH &&
		imsi.equals(alarmInfo.sNotifyParam_6))
                bool = true;
            cbPushSwitch.setChecked(bool);
        }
    }

    /**
     * The intent must carry a Serializable "device" extra. Without extras the activity finishes.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            device = (Device) intent.getSerializableExtra("device");
            deviceId = device.getDeviceId();
            initAppTitle(device.getDevicename(), View.GONE);
        } else {
            finish();
        }
    }

    private void initView() {
        svTyps = (ScrollView) findViewById(R.id.sv_types);
        cbBlind = (CheckBox) findViewById(R.id.blind_type);
        cbLoss = (CheckBox) findViewById(R.id.loss_type);
        cbMotion = (CheckBox) findViewById(R.id.motion_type);
        cbPushSwitch = (CheckBox) findViewById(R.id.cb_push);
        cbCross = (CheckBox) findViewById(R.id.cross_type);
        cbArea = (CheckBox) findViewById(R.id.area_type);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSave = (ImageView) findViewById(R.id.iv_save);

        cbPushSwitch.setOnCheckedChangeListener(this);
        cbBlind.setOnCheckedChangeListener(this);
        cbLoss.setOnCheckedChangeListener(this);
        cbMotion.setOnCheckedChangeListener(this);
        cbCross.setOnCheckedChangeListener(this);
        cbArea.setOnCheckedChangeListener(this);
        cbArr = new CheckBox[]{cbMotion, cbBlind, cbLoss, cbCross, cbArea};
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isFromUser) {
            isFromUser = true;
            return;
        }
        if (buttonView == cbBlind) {
            isSettingChanged = true;
            if (isChecked) {
                list.add(strs[1]);
            } else {
                list.remove(strs[1]);
            }
        } else if (buttonView == cbLoss) {
            isSettingChanged = true;
            if (isChecked) {
                list.add(strs[2]);
            } else {
                list.remove(strs[2]);
            }
        } else if (buttonView == cbMotion) {
            isSettingChanged = true;
            if (isChecked) {
                list.add(strs[0]);
            } else {
                list.remove(strs[0]);
            }
        } else if (buttonView == cbCross) {
            isSettingChanged = true;
            if (isChecked) {
                list.add(strs[3]);
            } else {
                list.remove(strs[3]);
            }
        } else if (buttonView == cbArea) {
            isSettingChanged = true;
            if (isChecked) {
                list.add(strs[4]);
            } else {
                list.remove(strs[4]);
            }
        } else if (buttonView == cbPushSwitch) {
            isSettingChanged = true;
	    state = -1;
            if (isChecked) {
                state = 1;
            } else if (!isChecked)
                state = 0;
        }
    }

    /**
     * The anonymous listener overrides nothing, so only LoadListenerImpl's default callbacks
     * handle the result.
     */
    public void switchPush(final int state) {
        AlarmHelper.getInstance().setNotifyType(deviceId, Utils.GetIMSI(getApplicationContext()), state, new LoadListenerImpl() {

        }, getApplicationContext());
    }

    /**
     * On success it unchecks every type box. With isFromUser true, these changes pass through
     * onCheckedChanged like user edits, removing codes and setting isSettingChanged.
     */
    public void cancelAlarm() {
        AlarmHelper.getInstance().cancelAlarm(deviceId, new LoadListenerImpl() {

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                toast(R.string.operation_success);
                for (int i = 0; i < cbArr.length; i++) {
                    cbArr[i].setChecked(false);
                }
            }

            @Override
            public void onFail() {
                super.onFail();
                toast(R.string.operation_fail);
            }
        }, getApplicationContext());
    }

    /**
     * Sorting compares strings, so list "4","2","10" becomes "10","2","4" and is sent as "10,2,4".
     * An empty list sends no table and calls cancelAlarm instead.
     */
    public void setAlarmSetting() {
        alarm.delete(0, alarm.length());
        Collections.sort(list);
        for (String str : list) {
            append(str);
        }
        if (alarm.length() != 0) {
            AlarmHelper.getInstance().SettingAlarm(deviceId, alarm.toString(), new LoadListenerImpl() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    toast(R.string.operation_success);
                }

                @Override
                public void onFail() {
                    super.onFail();
                    toast(R.string.operation_fail);
                }
            }, getApplicationContext());
        } else {
            cancelAlarm();
        }
    }

    /**
     * Puts a comma before every code except the first, so no leading or trailing comma appears.
     */
    private void append(String s) {
        if (alarm.length() > 0) {
            alarm.append(",").append(s);
        } else {
            alarm.append(s);
        }
    }
}
