/*
 * Collects a playback or alarm search request (which devices, which type, and a start and end
 * time) and hands it back to the caller as an activity result. Devices arrive through the
 * launching intent or from DevicesListActivity via onActivityResult, and are kept in devicelist.
 * The type checkboxes act as a single-choice group through setChecked and store a numeric type.
 * The date and time pickers write into the shared mCalendar and into whichever field timeType
 * marks. Chosen times are also stored in Constants.startTime and Constants.endTime, which initTime
 * reads back as defaults. isFromAlarm, fixed before any checkbox is checked, decides the checkbox
 * group, the title and the result code.
 */
package com.dorbenix.eye.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.ChoiceMode;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.picker.DatePicker;
import com.dorbenix.eye.widget.picker.NumberPicker;
import com.dorbenix.eye.widget.picker.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description:回放录像--通道选择
 * 
 */

public class SelectChannelActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnScrollListener {

	/**
	 * Request code for DevicesListActivity; onActivityResult only handles results carrying this
	 * same value.
	 */
	private final int requestCode = 291;

	/**
	 * Devices keyed by integer, taken from the launching intent's "selectDevs" extra and passed
	 * out again unchanged whenever the device list is reopened.
	 */
	HashMap<Integer, Device> deviceList;
	private DatePicker datePicker; // 日期
	private TimePicker timePicker; // 时间
	private Calendar mCalendar; // 时间类
	private Button btResult;
	private RelativeLayout rlChannel;
	private RelativeLayout rlType;
	private RelativeLayout rlPicker;
	private TextView tvChannelName;
	private TextView tvTypeName;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvWhich;
	private LinearLayout llTypes;
	private LinearLayout llAlarmTypes;
	/**
	 * Highlight colour for the time field being edited; the other field falls back to
	 * R.color.desalt_textcolor.
	 */
	private String timeSelectedColor = "#FB6A0D";
	private ImageView ivLeftIndicator;
	private ImageView ivRightIndicator;

	/**
	 * 选择列表模式
	 */
	private ChoiceMode mode;
	/**
	 * 设置开始时间  结束时间
	 */
	private TimeType timeType;
	private boolean isFromAlarm = false;
	private boolean isFromPlayBack = false;

	private CheckBox cbAll;
	private CheckBox cbType1;
	private CheckBox cbType2;
	private CheckBox cbType3;
	private CheckBox cbAlarmAll;
	private CheckBox cbMotion;
	private CheckBox cbBlind;
	private CheckBox cbLoss;
	private CheckBox cbCross;
	private CheckBox cbArea;
	/**
	 * Search type code put into the result as "fileType"; it changes only when a checkbox becomes
	 * checked, from the fixed mapping in onCheckedChanged.
	 */
	private int type;

	private List<Device> selectDevices = new ArrayList<Device>();
	/**
	 * Devices that will be returned; toPlayback refuses to finish while this is empty. It is
	 * replaced by the list DevicesListActivity returns.
	 */
	private List<Device> devicelist = new ArrayList<Device>();
	/**
	 * Every checkbox of the active group, alarm or video; setChecked walks it to keep at most one
	 * of them checked.
	 */
	private List<CheckBox> cbs = new ArrayList<CheckBox>();

	/**
	 * Which time field the pickers currently edit; with NONE, onScrollCompleted reads the pickers
	 * but writes to neither field.
	 */
	public enum TimeType {
		START, END, NONE
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);

		// initView must run first, because it creates mCalendar and the time text views that
		// initTime writes to.
		initView();

		initTime();

		// On recreation only the flag and the choice mode come back from the bundle; the device
		// list is not rebuilt here.
		if (savedInstanceState != null) {
			LogUtils.i("savedInstanceState!=null");
			isFromAlarm = savedInstanceState.getBoolean(
					"isFromAlarm", false);
			mode = (ChoiceMode) savedInstanceState
					.getSerializable("choiceMode");
		} else {
			Intent intent = getIntent();
			if (intent.getExtras() != null) {
				LogUtils.i("intent!=null");
				mode = (ChoiceMode) intent.getExtras().get(
						"choiceMode");
				isFromAlarm = intent.getBooleanExtra("isFromAlarm",
						false);
				isFromPlayBack = intent
						.getBooleanExtra("isFromPlayBack", false);
				
				// In alarm mode the channel label is not filled from the intent.
				if(!isFromAlarm){
					initChannelText(mode, intent);
				}							
			}else {
				LogUtils.i("savedInstanceState==null&&intent==null");
			}

		}



		// isFromAlarm is settled by now, which matters because checking the default box below
		// calls onCheckedChanged synchronously, and that method branches on isFromAlarm.
		if (isFromAlarm) {
			initAppTitle(getString(R.string.search_alarminfo), 1);
			llAlarmTypes = (LinearLayout) findViewById(R.id.ll_alarm_types);
			cbAlarmAll = (CheckBox)findViewById(R.id.cb_all);
			cbAlarmAll.setOnCheckedChangeListener(this);
			// Fires onCheckedChanged, which sets type to 0 and copies this box's text into the
			// type label; cbs is still empty at this point, so nothing else gets unchecked.
			cbAlarmAll.setChecked(true);
			cbMotion = (CheckBox)findViewById(R.id.cb_motion);
			cbBlind = (CheckBox)findViewById(R.id.cb_blind);
			cbLoss = (CheckBox)findViewById(R.id.cb_loss);
			cbCross = (CheckBox)findViewById(R.id.cb_cross);
			cbArea = (CheckBox)findViewById(R.id.cb_area);
			cbMotion.setOnCheckedChangeListener(this);
			cbBlind.setOnCheckedChangeListener(this);
			cbLoss.setOnCheckedChangeListener(this);
			cbCross.setOnCheckedChangeListener(this);
			cbArea.setOnCheckedChangeListener(this);

			cbs.add(cbAlarmAll);
			cbs.add(cbMotion);
			cbs.add(cbBlind);
			cbs.add(cbLoss);
			cbs.add(cbCross);
			cbs.add(cbArea);

			btResult.setText(getString(R.string.search_video));

		} else {
			initAppTitle(getString(R.string.search_video), 1);

			llTypes = (LinearLayout) findViewById(R.id.ll_types);	
			cbAll = (CheckBox)findViewById(R.id.cb_video);
			cbAll.setOnCheckedChangeListener(this);
			// Same default as the alarm branch: type becomes
			// PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL and the label shows this box's text.
			cbAll.setChecked(true);
			cbType1 = (CheckBox)findViewById(R.id.cb_type1);
			cbType2 = (CheckBox)findViewById(R.id.cb_type2);
			cbType3 = (CheckBox)findViewById(R.id.cb_type3);
			cbType1.setOnCheckedChangeListener(this);
			cbType2.setOnCheckedChangeListener(this);
			cbType3.setOnCheckedChangeListener(this);

			cbs.add(cbType1);
			cbs.add(cbType2);
			cbs.add(cbType3);
			cbs.add(cbAll);

		}
		

		// Starts with no time field selected, so picker scrolls change no field until a time field
		// is tapped.
		timeType = TimeType.NONE;

	}


	/**
	 * Copies the map values into devicelist and labels the channel row with the first device name,
	 * adding "..." when there are more; "first" is whichever value the HashMap iterates first.
	 * With an empty map the label is left untouched.
	 */
	private void initChannelText(ChoiceMode mode, Intent intent) {
		deviceList = (HashMap<Integer, Device>) intent.getSerializableExtra("selectDevs");
		Collection<Device> devs = deviceList.values();
		Log.i("devs", devs.size()+"");
		for (Device dev : devs) {
			devicelist.add(dev);
		}
		if (devicelist.size()>1) {
			Log.i("name1", devicelist.get(0).getDevicename());
			tvChannelName.setText(devicelist.get(0).getDevicename()+"...");
		}else if (devicelist.size()==1) {
			
			Log.i("name2", devicelist.get(0).getDevicename());
			tvChannelName.setText(devicelist.get(0).getDevicename());
			
			LogUtils.i("device list size="+devicelist.size());
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume so the base class's onResume already sees the new value.
		isPortrait = false;
		super.onResume();
	}

	/**
	 * 获取恢复保存的数据
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		isFromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
		mode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
	}

	/**
	 * 数据保存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFromAlarm", isFromAlarm);
		outState.putSerializable("choiceMode", mode);
	}

	/**
	 * 打开设备列表选择设备
	 * 
	 * @param mode
	 */
	public void selectDevice(ChoiceMode mode) {
		// Remembered so the result code in toPlayback matches the mode last used to open the list.
		this.mode = mode;
		Intent intent = new Intent(this, DevicesListActivity.class);
		intent.putExtra("choiceMode", mode);
		intent.putExtra("isFromPlayback", isFromPlayBack);
		intent.putExtra("isFromAlarm", isFromAlarm);
		intent.putExtra("selectDevs", deviceList);
		// The answer arrives in onActivityResult under this request code.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Description:初始化开始、结束时间
	 * 
	 */
	private void initTime() {
		// The end time is set first because the start-time default below moves mCalendar back
		// three days; in the reverse order a defaulted end time would also be three days early.
		if (!TextUtils.isEmpty(Constants.endTime)) {
			tvEndTime.setText(Constants.endTime);
		} else {
			tvEndTime.setText(Utils.date2Str(mCalendar.getTime()));
		}
		if (!TextUtils.isEmpty(Constants.startTime)) {
			tvStartTime.setText(Constants.startTime);
		} else {
			// Calendar is lenient by default, so a negative day rolls into the previous month:
			// March 2 minus 3 gives day -1, which becomes February 27 in a non-leap year.
			mCalendar.set(Calendar.DAY_OF_MONTH,
					mCalendar.get(Calendar.DAY_OF_MONTH) - 3);
			tvStartTime.setText(Utils.date2Str(mCalendar.getTime()));
		}
	}

	private void initView() {
		btResult = (Button) findViewById(R.id.to_playback);
		btResult.setOnClickListener(this);
		mCalendar = Calendar.getInstance(); // 获取当前时间
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		datePicker.setOnScrollListener(this);
		timePicker.setOnScrollListener(this);
		rlChannel = (RelativeLayout) findViewById(R.id.rl_channel);
		rlChannel.setOnClickListener(this);
		rlType = (RelativeLayout) findViewById(R.id.rl_channel_type);
		rlType.setOnClickListener(this);
		rlPicker = (RelativeLayout) findViewById(R.id.rl_picker);
		tvWhich = (TextView) findViewById(R.id.tvWhich);
		tvStartTime = (TextView) findViewById(R.id.rb_starttime);
		tvEndTime = (TextView) findViewById(R.id.rb_endtime);
		ivLeftIndicator = (ImageView)findViewById(R.id.iv_left_indicator);
		ivRightIndicator = (ImageView)findViewById(R.id.iv_right_indicator);
		// Tapping the start field opens the pickers on its current value; tapping it again while
		// it is selected closes them.
		tvStartTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeType != TimeType.START) {

					timeType = TimeType.START;
					tvWhich.setText(getString(R.string.str_start_time));
					tvStartTime.setTextColor(Color.parseColor(timeSelectedColor));
					tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
					ivLeftIndicator.setVisibility(View.VISIBLE);
					ivRightIndicator.setVisibility(View.GONE);
					// showPicker parses the field's text, so that text must be in the format
					// Utils.strToDate accepts.
					showPicker(getText(tvStartTime));
				} else {
					leaveTimePicker();
				}

			}
		});
		tvEndTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeType != TimeType.END) {
					timeType = TimeType.END;
					tvWhich.setText(getString(R.string.str_end_time));
					showPicker(getText(tvEndTime));
					tvEndTime.setTextColor(Color.parseColor(timeSelectedColor));
					tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
					ivRightIndicator.setVisibility(View.VISIBLE);
					ivLeftIndicator.setVisibility(View.GONE);
				} else {
					leaveTimePicker();
				}

			}
		});
		tvChannelName = (TextView) findViewById(R.id.tv_channel_name);
		tvTypeName = (TextView) findViewById(R.id.tv_type_name);

	}

	/**
	 * Resets selection state: pickers hidden, both fields back to the plain colour, both
	 * indicators hidden, and timeType set to NONE so later scroll callbacks write to neither
	 * field.
	 */
	private void leaveTimePicker() {
		timeType = TimeType.NONE;
		rlPicker.setVisibility(View.GONE);
		tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		ivLeftIndicator.setVisibility(View.GONE);
		ivRightIndicator.setVisibility(View.GONE);
	}

	/**
	 * Description:显示时间选择器并定位到给定时间
	 * 
	 * @param dataStr
	 */
	public void showPicker(String dataStr) {
		// The picker and the type list share space, so showing one hides the other.
		rlPicker.setVisibility(View.VISIBLE);
		if (isFromAlarm) {
			llAlarmTypes.setVisibility(View.GONE);
		} else {
			llTypes.setVisibility(View.GONE);
		}


		// mCalendar is loaded from the text so that both pickers start on the same instant.
		Date date = Utils.strToDate(dataStr);
		mCalendar.setTime(date);
		datePicker.setCalendar(mCalendar);
		timePicker.setCalendar(mCalendar);
	}

	/**
	 * Description:显示类型列表，隐藏时间选择器
	 */
	public void showTypes() {
		if (isFromAlarm) {
			llAlarmTypes.setVisibility(View.VISIBLE);
		} else {
			llTypes.setVisibility(View.VISIBLE);
		}
		rlPicker.setVisibility(View.GONE);
		// leaveTimePicker also clears timeType, so a time field tapped afterwards is treated as a
		// fresh selection.
		leaveTimePicker();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_channel:
			selectDevice(mode);
			break;
		case R.id.rl_channel_type:
			if (isFromAlarm) {
				// Tapping the type row toggles the list: an open list is hidden, otherwise the
				// list is shown and the pickers are closed.
				if (llAlarmTypes.isShown()) {
					llAlarmTypes.setVisibility(View.GONE);
				} else {
					showTypes();
				}
			} else {
				if (llTypes.isShown()) {
					llTypes.setVisibility(View.GONE);
				} else {
					showTypes();
				}
			}
			break;
		case R.id.to_playback:
			toPlayback();
			break;
		default:
			break;
		}
	}

	public void toPlayback() {
		// With no device selected the screen stays open and only shows a hint.
		if (devicelist.size()<=0) {
			toast(R.string.select_chanel);
		}else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedDevices",
					(Serializable) devicelist);
			bundle.putInt("fileType", type);
			bundle.putString("startTime", getText(tvStartTime));
			bundle.putString("endTime", getText(tvEndTime));
			intent.putExtras(bundle);
			// The result code tells the caller what kind of search this is: 202 for alarm, 201 for
			// single choice, 200 for multiple choice, and 0 if mode is neither.
			int resultCode = 0;
			if (isFromAlarm) {
				resultCode = 202;
			} else {
				if (mode == ChoiceMode.SINGLE) {
					resultCode =  201;
				}else if (mode == ChoiceMode.MULTIPLE) {
					resultCode = 200;
				}
			}
			setResult(resultCode, intent);
			finish();
		} 
		
	}

	/**
	 * Each group behaves as a single choice. When a box becomes checked, setChecked unchecks the
	 * rest, the label takes that box's text and type takes its code. The unchecking calls this
	 * method again with isChecked false, which every case ignores. Tapping the current box to
	 * uncheck it therefore leaves type and the label unchanged.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isFromAlarm) {
			switch (buttonView.getId()) {
			case R.id.cb_all:
				if (isChecked) {
					setChecked(cbAlarmAll);
					tvTypeName.setText(getText(cbAlarmAll));
					// Alarm codes per box: all 0, motion 2, blind 3, loss 4, cross 10, area 11.
					type = 0;
				}	
				break;
			case R.id.cb_motion:
				if (isChecked) {
					setChecked(cbMotion);
					tvTypeName.setText(getText(cbMotion));
					type = 2;
				}			
				break;
			case R.id.cb_blind:
				if (isChecked) {
					setChecked(cbBlind);
					tvTypeName.setText(getText(cbBlind));
					type = 3;
				}			
				break;
			case R.id.cb_loss:
				if (isChecked) {
					setChecked(cbLoss);
					tvTypeName.setText(getText(cbLoss));
					type = 4;
				}			
				break;
			case R.id.cb_cross:
				if (isChecked) {
					setChecked(cbCross);
					tvTypeName.setText(getText(cbCross));
					type = 10;
				}			
				break;
			case R.id.cb_area:
				if (isChecked) {
					setChecked(cbArea);
					tvTypeName.setText(getText(cbArea));
					type = 11;
				}			
				break;
			default:
				break;
			}
		}else {

			switch (buttonView.getId()) {
			case R.id.cb_video:
				if (isChecked) {
					setChecked(cbAll);
					tvTypeName.setText(getText(cbAll));
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
				}
				break;
			case R.id.cb_type1:
				if (isChecked) {
					setChecked(cbType1);
					tvTypeName.setText(getText(cbType1));
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
				}				
				break;
			case R.id.cb_type2:
				if (isChecked) {
					setChecked(cbType2);
					tvTypeName.setText(getText(cbType2));
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
				}				
				break;
			case R.id.cb_type3:
				if (isChecked) {
					setChecked(cbType3);
					tvTypeName.setText(getText(cbType3));
					type = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
				}				
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Unchecks every box in cbs except cb, relying on the caller having already checked cb itself.
	 */
	private void setChecked(CheckBox cb) {
		for (CheckBox checkBox : cbs) {
			if (cb!=checkBox) {
				checkBox.setChecked(false);
			}
		}
	}

	public void setTypeAllCheck(boolean isChecked){
		cbType1.setChecked(isChecked);
		cbType2.setChecked(isChecked);
		cbType3.setChecked(isChecked);
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {

	}

	/**
	 * Copies the date and time pickers into mCalendar, leaving fields not set here at their
	 * earlier values. It writes the result into the selected field and into Constants. It then
	 * adjusts the other field so that start stays before end and the span is at most three days.
	 */
	@Override
	public void onScrollCompleted() {
		mCalendar.set(Calendar.YEAR, datePicker.getYear());
		mCalendar.set(Calendar.MONTH, datePicker.getMonth());
		mCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
		mCalendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
		mCalendar.set(Calendar.MINUTE, timePicker.getMinute());
		Date date = mCalendar.getTime();

		if (timeType == TimeType.START) {
			LogUtils.i("tvStartTime");
			String strStartTime = Utils.date2Str(mCalendar.getTime());
			tvStartTime.setText(strStartTime);
			Constants.startTime = strStartTime;
			String strEndTime = getText(tvEndTime);
			Long endTime = getTime(strEndTime);
			Long startTime = date.getTime();
			// A start at or after the end pushes the end to one minute after the new start; minute
			// 59 plus one rolls into the next hour because Calendar is lenient.
			if (startTime >= endTime) {
				mCalendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
				strEndTime = Utils.date2Str(mCalendar.getTime());
				tvEndTime.setText(strEndTime);
				Constants.endTime = strEndTime;
			} else {

				// 时间跨度最多三天
				if (endTime - startTime > 3*24 * 60 * 60 * 1000l) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// mCalendar still holds the new start's day here, since only the
					// equal-or-later branch above changes it.
					calendar.set(Calendar.DAY_OF_MONTH,
							mCalendar.get(Calendar.DAY_OF_MONTH) + 3);
					strEndTime = Utils.date2Str(calendar.getTime());
					tvEndTime.setText(strEndTime);
					Constants.endTime = strEndTime;
				}
			}

		} else if (timeType == TimeType.END) {
			LogUtils.i("tvEndTime");
			String strEndTime = Utils.date2Str(mCalendar.getTime());
			tvEndTime.setText(strEndTime);
			Constants.endTime = strEndTime;
			String strStartTime = getText(tvStartTime);
			Long startTime = getTime(strStartTime);
			Long endTime = date.getTime();
			LogUtils.i("endTime date = " + date.toLocaleString());
			// An end at or before the start pulls the start back to one minute before the new end;
			// minute 0 minus one becomes minute 59 of the previous hour.
			if (endTime <= startTime) {
				mCalendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
				strStartTime = Utils.date2Str(mCalendar.getTime());
				tvStartTime.setText(strStartTime);
				Constants.startTime = strStartTime;
			} else {
				// The same three-day cap from the other side: an end of Jan 15 08:00 with a start
				// of Jan 10 moves the start to Jan 12 08:00.
				if (endTime - startTime > 3*24 * 60 * 60 * 1000l) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.set(Calendar.DAY_OF_MONTH,
							mCalendar.get(Calendar.DAY_OF_MONTH) - 3);
					strStartTime = Utils.date2Str(calendar.getTime());
					tvStartTime.setText(strStartTime);
					Constants.startTime = strStartTime;
				}
			}
		}

	}

	/**
	 * Parses a field's text with Utils.strToDate and returns epoch milliseconds, so
	 * onScrollCompleted can compare the two fields.
	 */
	private Long getTime(String timeStr) {
		Date date = Utils.strToDate(timeStr);
		LogUtils.i("date = " + date.toLocaleString());
		Long time = date.getTime();
		return time;
	}

	/**
	 * Description: 从设备列表界面返回的数据
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {

				// 200 carries a list that replaces devicelist; the label then shows the first
				// name, with "..." when there is more than one. A null intent leaves the old list
				// in place.
				if (resultCode == 200) {
					if (data != null) {
						devicelist.clear();
						devicelist = (List<Device>) data
								.getSerializableExtra("selectedDevices");
						if (devicelist.size() > 1) {
							tvChannelName.setText(devicelist.get(0)
									.getDevicename() + "...");
						} else if (devicelist.size() > 0) {
							tvChannelName.setText(devicelist.get(0)
									.getDevicename());

						}

						LogUtils.i("device list size=" + devicelist.size());
					}
				} else if (resultCode == 201) {
					// 201 keeps only the first device of the returned list.
					devicelist.clear();
					Device device = ((List<Device>) data.getSerializableExtra("selectedDevices")).get(0);
					
					tvChannelName.setText(device.getDevicename());
					
					devicelist.add(device);

			}

		}
	}

}
