/*
 * Lets the user pick one or more devices, a start and end time and a record or alarm type, then
 * returns them to the calling screen as the result of a search setup. onCreate reads the launch
 * intent (or saved state), binds views and fills default times, and builds one of two check-box
 * groups depending on whether the screen was opened for alarm search. The time rows share one
 * Calendar with a date wheel and a time wheel: tapping a row sets timeTarget, and each finished
 * scroll writes the wheels back into that row and into AppConfig. The other time is then kept
 * later than the start and within three days. Device choice goes out to DevicesListActivity and
 * comes back through onActivityResult, and the Search button packs everything into the result
 * intent.
 */
package com.taltalia.eye.activity;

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
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.common.AppConfig;
import com.taltalia.eye.common.ChoiceMode;
import com.taltalia.eye.model.DeviceInfo;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.widget.picker.DatePicker;
import com.taltalia.eye.widget.picker.NumberPicker;
import com.taltalia.eye.widget.picker.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for its own clicks, check changes and picker scroll events, so every handler branches on
 * view id or on the fromAlarm mode flag.
 */
public class SelectChannelActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {
	/**
	 * Sent with startActivityForResult and compared in onActivityResult so only the device-list
	 * result is handled there.
	 */
	private final int requestCode = 0x123;//请求码
	private boolean fromAlarm;
	private boolean fromPlayback;
	private int fileType;

	// 提示语：是选开始时间还是结束时间
	private TextView whichView;

	private Button playbackButton;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private RelativeLayout pickerLayout;
	private TextView startTimeView, endTimeView;//开始、结束时间
	/**
	 * Decides which text view a finished wheel scroll writes into; NONE means neither row is being
	 * edited.
	 */
	private TimeTarget timeTarget;
	private RelativeLayout channelTypeLayout, channelLayout;
	private Calendar calendar;


	private ChoiceMode choiceMode;
	private List<DeviceInfo> pendingDevices = new ArrayList<>();
	/**
	 * Map taken from the launch intent; it is passed unchanged to the device list when that screen
	 * is opened.
	 */
	HashMap<Integer, DeviceInfo> devicesMap;
	// 使用视图
	private TextView channelNameView, typeNameView;
	// 总的选项布局
	private LinearLayout alarmTypesLayout, typesLayout;
	// 使用视图
	private CheckBox videoCheck, generalTypeCheck, manualTypeCheck, alarmTypeCheck;
	private CheckBox allAlarmsCheck, motionCheck, blindCheck, lossCheck, crossCheck, areaCheck,
			enterCheck, exitCheck, forgetCheck, pickupCheck, moveCheck, faceCheck, loiterCheck,
			parkingCheck, gatheringCheck;
	private ImageView leftIndicator, rightIndicator;
	/**
	 * When true, the channel type row is hidden; it is read only from the intent.
	 */
	private boolean picMode = false;

	// 选择开始、结束时间的小圆点指示器颜色
	private String highlightColor = "#FB6A0D";

	/**
	 * START and END name the time row being edited; NONE is the idle state that resetTimeSelection
	 * returns to.
	 */
	public enum TimeTarget {
		START,
        END,
        NONE
	}

	/**
	 * Set by showPicker; onScrollStop clears one flag per call, so the next two scroll stops after
	 * the pickers are repositioned skip writing a time.
	 */
	public boolean ignoreDateChange = false;
	public boolean ignoreTimeChange = false;
	/**
	 * Devices returned to the caller; startPlayback refuses to finish while this is empty.
	 */
	private List<DeviceInfo> selectedDevices = new ArrayList<>();

	/**
	 * The check boxes treated as one single-choice group by uncheckOthers; it holds the 15 alarm
	 * boxes in alarm mode and the 4 record-type boxes otherwise.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<>();

	/**
	 * Builds the screen from either saved state or the launch intent, then wires the check-box
	 * group that matches the mode.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		bindViews();
		// Must follow bindViews, which creates the calendar and finds the time views that
		// restoreTimes writes into.
		restoreTimes();

		// On recreation only the mode flag and choice mode come back from the bundle; the other
		// intent extras are not read on this path.
		if (savedInstanceState != null) {
			/* 当程序被销毁、重新启动时，获得程序被销毁时保存的参数 */
		  	Logger.debug("savedInstanceState!=null");
			fromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
			choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
		} else {
			Intent intent = getIntent();
			if (intent.getExtras() != null) {
			    Logger.debug("intent!=null");
				choiceMode = (ChoiceMode) intent.getExtras().get("choiceMode");
				fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
				fromPlayback = intent.getBooleanExtra("isFromPlayBack", false);
				fileType = intent.getIntExtra("fileType", PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);
				// In alarm mode the preselected device map is not read from the intent, so
				// selectedDevices stays empty until the device list returns.
				if (!fromAlarm) {
                    loadSelectedDevices(choiceMode, intent);
				}
				picMode = intent.getBooleanExtra("isPicMode", false);
				if (picMode) {
					channelTypeLayout.setVisibility(View.GONE);
				}
			}else {
                Logger.debug("savedInstanceState==null&&intent==null");
            }
		}

		if (fromAlarm) {
			setTitleBar(getString(R.string.search_alarminfo), 1);
			alarmTypesLayout = (LinearLayout) findViewById(R.id.ll_alarm_types);
			allAlarmsCheck = (CheckBox) findViewById(R.id.cb_all);
			allAlarmsCheck.setOnCheckedChangeListener(this);
			// Checking this box fires onCheckedChanged at once, which sets fileType to 0 and shows
			// the box label as the type name; the other boxes are not in checkBoxes yet.
			allAlarmsCheck.setChecked(true);
			motionCheck = (CheckBox) findViewById(R.id.cb_motion);
			blindCheck = (CheckBox) findViewById(R.id.cb_blind);
			lossCheck = (CheckBox) findViewById(R.id.cb_loss);
			crossCheck = (CheckBox) findViewById(R.id.cb_cross);
			areaCheck = (CheckBox) findViewById(R.id.cb_area);
			enterCheck = (CheckBox) findViewById(R.id.cb_in);
			exitCheck = (CheckBox) findViewById(R.id.cb_out);
			forgetCheck = (CheckBox) findViewById(R.id.cb_foget);
			pickupCheck = (CheckBox) findViewById(R.id.cb_pickup);
			moveCheck = (CheckBox) findViewById(R.id.cb_move);
			faceCheck = (CheckBox) findViewById(R.id.cb_face);
			loiterCheck = (CheckBox) findViewById(R.id.cb_loitering);
			parkingCheck = (CheckBox) findViewById(R.id.cb_parking);
			gatheringCheck = (CheckBox) findViewById(R.id.cb_gathering);
			motionCheck.setOnCheckedChangeListener(this);
			blindCheck.setOnCheckedChangeListener(this);
			lossCheck.setOnCheckedChangeListener(this);
			crossCheck.setOnCheckedChangeListener(this);
			areaCheck.setOnCheckedChangeListener(this);
			enterCheck.setOnCheckedChangeListener(this);
			exitCheck.setOnCheckedChangeListener(this);
			forgetCheck.setOnCheckedChangeListener(this);
			pickupCheck.setOnCheckedChangeListener(this);
			moveCheck.setOnCheckedChangeListener(this);
			faceCheck.setOnCheckedChangeListener(this);
			loiterCheck.setOnCheckedChangeListener(this);
			parkingCheck.setOnCheckedChangeListener(this);
			gatheringCheck.setOnCheckedChangeListener(this);
			checkBoxes.add(allAlarmsCheck);
			checkBoxes.add(motionCheck);
			checkBoxes.add(blindCheck);
			checkBoxes.add(lossCheck);
			checkBoxes.add(crossCheck);
			checkBoxes.add(areaCheck);
			checkBoxes.add(enterCheck);
			checkBoxes.add(exitCheck);
			checkBoxes.add(forgetCheck);
			checkBoxes.add(pickupCheck);
			checkBoxes.add(moveCheck);
			checkBoxes.add(faceCheck);
			checkBoxes.add(loiterCheck);
			checkBoxes.add(parkingCheck);
			checkBoxes.add(gatheringCheck);
			playbackButton.setText(getString(R.string.search_video));
		} else {
			setTitleBar(getString(R.string.search_video), 1);
			typesLayout = (LinearLayout) findViewById(R.id.ll_types);
			videoCheck = (CheckBox) findViewById(R.id.cb_video);
			videoCheck.setOnCheckedChangeListener(this);

			generalTypeCheck = (CheckBox) findViewById(R.id.cb_type1);
			manualTypeCheck = (CheckBox) findViewById(R.id.cb_type2);
			alarmTypeCheck = (CheckBox) findViewById(R.id.cb_type3);

			generalTypeCheck.setOnCheckedChangeListener(this);
			manualTypeCheck.setOnCheckedChangeListener(this);
			alarmTypeCheck.setOnCheckedChangeListener(this);
			checkBoxes.add(generalTypeCheck);
			checkBoxes.add(manualTypeCheck);
			checkBoxes.add(alarmTypeCheck);
			checkBoxes.add(videoCheck);

			// Checks the box matching the incoming fileType; its listener then stores that type's
			// constant and label. For example fileType 4 checks the manual box. A value outside 1,
			// 2, 4 and 255 leaves every box unchecked and fileType unchanged.
			switch (fileType) {
			case 1:
				generalTypeCheck.setChecked(true);
				break;
			case 2:
				alarmTypeCheck.setChecked(true);
				break;
			case 4:
				manualTypeCheck.setChecked(true);
				break;
			case 255:
				videoCheck.setChecked(true);
				break;
			}
		}
		// Starts with no time row selected, so picker scrolls write nothing until a row is tapped.
		timeTarget = TimeTarget.NONE;
	}

	/**
	 * Copies every value of the "selectDevs" map into selectedDevices and shows the first name,
	 * with "..." appended when more than one device came in.
	 */
	private void loadSelectedDevices(ChoiceMode choiceMode, Intent intent) {
		devicesMap = (HashMap<Integer, DeviceInfo>) intent.getSerializableExtra("selectDevs");
		Collection c = devicesMap.values();
		Log.i("devs",""+c.size());
		Iterator<DeviceInfo> it = c.iterator();
		for (; it.hasNext();) {
			selectedDevices.add(it.next());
		}

		// The map's iteration order decides which device name is shown; with an empty map the name
		// view keeps its layout text.
		if (selectedDevices.size() > 1) {
			Log.i("name1",selectedDevices.get(0).getDevicename());
			channelNameView.setText(selectedDevices.get(0).getDevicename() + "...");
		} else if (selectedDevices.size() == 1) {
			Log.i("name2",selectedDevices.get(0).getDevicename());
			channelNameView.setText(selectedDevices.get(0).getDevicename());
			Logger.debug("device list size=" + selectedDevices.size());
		}
	}

	/**
	 * Restores the same two values that onSaveInstanceState stores, after onCreate has already
	 * run.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		/* 当程序被销毁、重新启动时，获得程序被销毁时保存的参数 */
		fromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
		choiceMode = (ChoiceMode) savedInstanceState.getSerializable("choiceMode");
	}

	/**
	 * Only the mode flag and choice mode are written; times survive through the static AppConfig
	 * fields instead.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/* 当程序被销毁时， 将状态保存 */
		super.onSaveInstanceState(outState);

		outState.putBoolean("isFromAlarm", fromAlarm);
		outState.putSerializable("choiceMode", choiceMode);
	}

	/**
	 * Records the mode and opens the device list with the current flags and map; its reply arrives
	 * in onActivityResult under requestCode.
	 */
	public void openDeviceList(ChoiceMode choiceMode) {
		this.choiceMode = choiceMode;
		Intent intent = new Intent(SelectChannelActivity.this, DevicesListActivity.class);
		intent.putExtra("choiceMode", choiceMode);
		intent.putExtra("isFromPlayback", fromPlayback);
		intent.putExtra("isFromAlarm", fromAlarm);
		intent.putExtra("selectDevs",devicesMap);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Shows the last chosen times from AppConfig; if none are stored, the end is now and the start
	 * is three days earlier.
	 */
	private void restoreTimes() {
		if (!(TextUtils.isEmpty(AppConfig.searchEndTime))) {
			endTimeView.setText(AppConfig.searchEndTime);
		} else {
			endTimeView.setText(DeviceUtils.formatDate((calendar.getTime())));
		}
		// The end is formatted before the calendar is moved back, so both defaults come from the
		// same instant; for example now = day 10 at 14:00 gives a start of day 7 at 14:00.
		if (!(TextUtils.isEmpty(AppConfig.searchStartTime))) {
			startTimeView.setText(AppConfig.searchStartTime);
		} else {
			// 默认取三天前的时间
			calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
			startTimeView.setText(DeviceUtils.formatDate(calendar.getTime()));
		}
	}

	/**
	 * Finds views and sets listeners; it also creates the shared calendar, so it has to run before
	 * restoreTimes and any picker use.
	 */
	private void bindViews() {
		playbackButton = (Button) findViewById(R.id.to_playback);
		playbackButton.setOnClickListener(this);
		// This single Calendar is shared by restoreTimes, showPicker, onValueChange and
		// onScrollStop, so each of them overwrites its fields.
		calendar = Calendar.getInstance();
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		datePicker.setOnScrollListener(this);
		timePicker.setOnScrollListener(this);

        channelLayout = (RelativeLayout) findViewById(R.id.rl_channel);
        channelLayout.setOnClickListener(this);
        channelTypeLayout = (RelativeLayout) findViewById(R.id.rl_channel_type);
        channelTypeLayout.setOnClickListener(this);
        pickerLayout = (RelativeLayout) findViewById(R.id.rl_picker);
        whichView = (TextView) findViewById(R.id.tvWhich);

        startTimeView = (TextView) findViewById(R.id.rb_starttime);
        endTimeView = (TextView) findViewById(R.id.rb_endtime);

        leftIndicator = (ImageView) findViewById(R.id.iv_left_indicator);
        rightIndicator = (ImageView) findViewById(R.id.iv_right_indicator);

		// The first tap selects the start row, highlights it, shows the left dot and opens the
		// pickers at its current text; a second tap on the same row closes the selection.
		startTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeTarget != TimeTarget.START)
                {
					timeTarget = TimeTarget.START;
					whichView.setText(getString(R.string.str_start_time));
					startTimeView.setTextColor(Color.parseColor(highlightColor));
					endTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
					leftIndicator.setVisibility(View.VISIBLE);
					rightIndicator.setVisibility(View.GONE);
					showPicker(getTextValue(startTimeView));
				} else {
					resetTimeSelection();
				}
			}
		});
		// Mirrors the start-row handler for the end row, using the right dot.
		endTimeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timeTarget != TimeTarget.END)
                {
					timeTarget = TimeTarget.END;
					whichView.setText(getString(R.string.str_end_time));
					showPicker(getTextValue(endTimeView));
					endTimeView.setTextColor(Color.parseColor(highlightColor));
					startTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
					rightIndicator.setVisibility(View.VISIBLE);
					leftIndicator.setVisibility(View.GONE);
				} else {
					resetTimeSelection();
				}
			}
		});
		channelNameView = (TextView) findViewById(R.id.tv_channel_name);
		typeNameView = (TextView) findViewById(R.id.tv_type_name);
	}

	/**
	 * Hides the pickers and unhighlights both rows; the type layout is not made visible here,
	 * which hidePicker does.
	 */
	private void resetTimeSelection() {
		timeTarget = TimeTarget.NONE;
		pickerLayout.setVisibility(View.GONE);
		startTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		endTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
		leftIndicator.setVisibility(View.GONE);
		rightIndicator.setVisibility(View.GONE);
	}

    /**
     * Hides whichever type layout is active so the pickers take its place, then sets both wheels
     * to the time parsed from the tapped row's text.
     */
    public void showPicker(String dateStr) {
		ignoreDateChange = true;
		ignoreTimeChange = true;
		pickerLayout.setVisibility(View.VISIBLE);
		if (fromAlarm) {
			alarmTypesLayout.setVisibility(View.GONE);
		} else {
			typesLayout.setVisibility(View.GONE);
		}

		// The text was written by DeviceUtils.formatDate, so it is parsed back with the matching
		// DeviceUtils.parseDate.
		Date date = DeviceUtils.parseDate(dateStr);
		calendar.setTime(date);
		// 由于 datePicker 和 timePicker 是分开的两个空间，所以当两个滚轮同时滚动时，
		// 它们各自的 onScrollStateChange 方法会被先后调用，造成计时紊乱，所以要标记
		datePicker.setCalendar(calendar);
		timePicker.setCalendar(calendar);
	}

	/**
	 * Reverses showPicker: it shows the type layout for the current mode and clears the time
	 * selection.
	 */
	public void hidePicker() {
		if (fromAlarm) {
			alarmTypesLayout.setVisibility(View.VISIBLE);
		} else {
			typesLayout.setVisibility(View.VISIBLE);
		}

		pickerLayout.setVisibility(View.GONE);
		resetTimeSelection();
	}

	/**
	 * Handles the channel row, the channel-type row and the Search button; the time rows use their
	 * own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_channel:
			openDeviceList(choiceMode);
			break;

		// Works as a toggle: if the type list is visible it is hidden, otherwise hidePicker shows
		// it and closes any open picker.
		case R.id.rl_channel_type:
			if (fromAlarm) {
				if (alarmTypesLayout.isShown()) {
					alarmTypesLayout.setVisibility(View.GONE);
				} else {
					hidePicker();
				}
			} else {
				if (typesLayout.isShown()) {
					typesLayout.setVisibility(View.GONE);
				} else {
					hidePicker();
				}
			}
			break;
		case R.id.to_playback:
			startPlayback();
			break;
		}
	}

	/**
	 * Puts the devices, fileType and both time strings into a bundle and finishes with a status
	 * chosen by mode.
	 */
	public void startPlayback() {
		if (selectedDevices.size() <= 0) {
			showToastRes(R.string.select_chanel);
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("selectedDevices", (Serializable) selectedDevices);
			bundle.putInt("fileType", fileType);
			bundle.putString("startTime", getTextValue(startTimeView));
			bundle.putString("endTime", getTextValue(endTimeView));
			intent.putExtras(bundle);
			// Status is 202 in alarm mode, 201 for single choice and 200 for multiple choice; it
			// stays 0 if choiceMode is neither.
			int status = 0;
			if (fromAlarm) {
				status = 202;
			} else {
				if (choiceMode == ChoiceMode.SINGLE) {
					status = 201;
				} else if (choiceMode == ChoiceMode.MULTIPLE) {
					status = 200;
				}
			}
			setResult(status, intent);
			finish();
		}
	}

	/**
	 * Gives each group single-choice behaviour and turns the checked box into fileType and the
	 * shown type name.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (fromAlarm) {
			switch (buttonView.getId()) {
			case R.id.cb_all:
				// Only a check acts; the unchecks made by uncheckOthers re-enter this method with
				// isChecked false and fall through, so they do not overwrite fileType. Unchecking
				// the current box leaves none checked and keeps the last fileType.
				if (isChecked) {
					uncheckOthers(allAlarmsCheck);
					typeNameView.setText(getTextValue(allAlarmsCheck));
					fileType = 0;
				}
				break;
			case R.id.cb_motion:
				if (isChecked) {
					uncheckOthers(motionCheck);
					typeNameView.setText(getTextValue(motionCheck));
					fileType = 2;
				}
				break;
			case R.id.cb_blind:
				if (isChecked) {
					uncheckOthers(blindCheck);
					typeNameView.setText(getTextValue(blindCheck));
					fileType = 3;
				}
				break;
			case R.id.cb_loss:
				if (isChecked) {
					uncheckOthers(lossCheck);
					typeNameView.setText(getTextValue(lossCheck));
					fileType = 4;
				}
				break;
			case R.id.cb_cross:
				if (isChecked) {
					uncheckOthers(crossCheck);
					typeNameView.setText(getTextValue(crossCheck));
					fileType = 10;
				}
				break;
			case R.id.cb_area:
				if (isChecked) {
					uncheckOthers(areaCheck);
					typeNameView.setText(getTextValue(areaCheck));
					fileType = 11;
				}
				break;
			case R.id.cb_in:
				if (isChecked) {
					uncheckOthers(enterCheck);
					typeNameView.setText(getTextValue(enterCheck));
					fileType = 12;
				}
				break;
			case R.id.cb_out:
				if (isChecked) {
					uncheckOthers(exitCheck);
					typeNameView.setText(getTextValue(exitCheck));
					fileType = 13;
				}
				break;
			case R.id.cb_foget:
				if (isChecked) {
					uncheckOthers(forgetCheck);
					typeNameView.setText(getTextValue(forgetCheck));
					fileType = 14;
				}
				break;
			case R.id.cb_pickup:
				if (isChecked) {
					uncheckOthers(pickupCheck);
					typeNameView.setText(getTextValue(pickupCheck));
					fileType = 15;
				}
				break;
			case R.id.cb_move:
				if (isChecked) {
					uncheckOthers(moveCheck);
					typeNameView.setText(getTextValue(moveCheck));
					fileType = 16;
				}
				break;
			case R.id.cb_face:
				if (isChecked) {
					uncheckOthers(faceCheck);
					typeNameView.setText(getTextValue(faceCheck));
					fileType = 17;
				}
				break;
			case R.id.cb_loitering:
				if (isChecked) {
					uncheckOthers(loiterCheck);
					typeNameView.setText(getTextValue(loiterCheck));
					fileType = 19;
				}
				break;
			case R.id.cb_parking:
				if (isChecked) {
					uncheckOthers(parkingCheck);
					typeNameView.setText(getTextValue(parkingCheck));
					fileType = 20;
				}
				break;
			case R.id.cb_gathering:
				if (isChecked) {
					uncheckOthers(gatheringCheck);
					typeNameView.setText(getTextValue(gatheringCheck));
					fileType = 21;
				}
				break;
			}
		} else {
            // Same pattern for record search, except fileType comes from the PlayerSearchCore
            // constants instead of literal numbers.
            switch (buttonView.getId()) {
            case R.id.cb_video:
                if (isChecked) {
                    uncheckOthers(videoCheck);
                    typeNameView.setText(getTextValue(videoCheck));
                    fileType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
                }
                break;
            case R.id.cb_type1:
                if (isChecked) {
					uncheckOthers(generalTypeCheck);
					typeNameView.setText(getTextValue(generalTypeCheck));
                    fileType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL;
				}
				break;
			case R.id.cb_type2:
				if (isChecked) {
					uncheckOthers(manualTypeCheck);
					typeNameView.setText(getTextValue(manualTypeCheck));
                    fileType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL;
				}
				break;
			case R.id.cb_type3:
				if (isChecked) {
					uncheckOthers(alarmTypeCheck);
					typeNameView.setText(getTextValue(alarmTypeCheck));
                    fileType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM;
				}
				break;
			}
		}
	}

	/**
	 * Clears every box in the group except the one passed in, matched by reference.
	 */
	private void uncheckOthers(CheckBox checkBox) {
		for (CheckBox otherCheckBox : checkBoxes) {
			if (checkBox != otherCheckBox) {
				otherCheckBox.setChecked(false);
			}
		}
	}

	/**
	 * Only the hour wheel is handled: when it reports 0 the calendar's date becomes the date
	 * wheel's day plus one, and any other hour sets it to that day minus one; the date wheel is
	 * then reset from the calendar.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int newVal) {
		switch (picker.getId()) {
		case R.id.time_hours:
            // 小时滚轮变化时同步调整日期
			if (newVal == 0) {
				calendar.set(Calendar.DATE, datePicker.getDay() + 1);
				datePicker.setCalendar(calendar);
			} else {
				calendar.set(Calendar.DATE, datePicker.getDay() - 1);
				datePicker.setCalendar(calendar);
			}

		}
	}

	/**
	 * Called when a wheel stops; it writes the wheels into the selected row and AppConfig, then
	 * adjusts the other row to keep the range valid.
	 */
	@Override
	public void onScrollStop() {
		// The two flags are cleared one per call, the date flag first, so two stops are skipped
		// after showPicker before any value is written.
		if (ignoreDateChange) {
			ignoreDateChange = false;
		} else if (ignoreTimeChange) {
			ignoreTimeChange = false;
		} else {
			// The calendar is rebuilt from both wheels so a stop on either wheel records the full
			// date and time.
			calendar.set(Calendar.YEAR, datePicker.getYear());
			calendar.set(Calendar.MONTH, datePicker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
			calendar.set(Calendar.MINUTE, timePicker.getMinute());
			// Captured before the minute is moved below, so mDate stays the picked time while the
			// calendar may be shifted for the other row.
			Date mDate = calendar.getTime();
			if (timeTarget == TimeTarget.START) {

				Logger.debug("tvStartTime");
				String startTime = DeviceUtils.formatDate(calendar.getTime());
				startTimeView.setText(startTime);
				AppConfig.searchStartTime = startTime;
				Long endTime = parseTime(getTextValue(endTimeView));
				Long newStartTime = mDate.getTime();
				// If the new start is not before the end, the end becomes the start plus one
				// minute; for example start 10:59 with end 10:30 gives an end of 11:00 because
				// Calendar rolls minute 60 into the next hour.
				if (newStartTime >= endTime) {
					// 当点滑动时，把结束时间自动调到比开始时间大一分钟
					calendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
					String newEndTime = DeviceUtils.formatDate(calendar.getTime());
					endTimeView.setText(newEndTime);
					AppConfig.searchEndTime = newEndTime;
				} else if (endTime - newStartTime > 1000L * 60 * 60 * 24 * 3) {
					// 当结束时间比开始时间晚三天以上时，把结束时间调成开始时间三天后
					Calendar tmpCalendar = Calendar.getInstance();
					// The limit is 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms; for example a start
					// of day 5 at 10:00 with an end of day 9 at 12:00 moves the end to day 8 at
					// 10:00.
					tmpCalendar.setTime(mDate);
					tmpCalendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
					String newEndTime = DeviceUtils.formatDate(tmpCalendar.getTime());
					endTimeView.setText(newEndTime);
					AppConfig.searchEndTime = newEndTime;
				}
			} else if (timeTarget == TimeTarget.END) {
				Logger.debug("tvEndTime");
				String endTime = DeviceUtils.formatDate(calendar.getTime());
				endTimeView.setText(endTime);
				AppConfig.searchEndTime = endTime;
				Long startTime = parseTime(getTextValue(startTimeView));
				Long newEndTime = mDate.getTime();
				Logger.debug("endTime date = " + mDate.toLocaleString());
				// If the new end is not after the start, the start becomes the end minus one
				// minute; for example end 11:00 with start 11:20 gives a start of 10:59 because
				// minute -1 rolls back an hour.
				if (newEndTime <= startTime) {
					// 当点滑动时，把开始时间自动调到比结束时间小一分钟
					calendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
					String newStartTime = DeviceUtils.formatDate(calendar.getTime());
					startTimeView.setText(newStartTime);
					AppConfig.searchStartTime = newStartTime;
				} else if (newEndTime - startTime > 1000L * 60 * 60 * 24 * 3) {
					// 当结束时间比开始时间晚三天以上时，把开始时间调成结束时间三天前
					Calendar tmpCalendar = Calendar.getInstance();
					tmpCalendar.setTime(mDate);
					// Sets the start to three days before the picked end; for example an end of
					// day 9 at 12:00 with a start of day 4 gives a start of day 6 at 12:00.
					tmpCalendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
					String newStartTime = DeviceUtils.formatDate(tmpCalendar.getTime());
					startTimeView.setText(newStartTime);
					AppConfig.searchStartTime = newStartTime;
				}
			}
		}
	}

	/**
	 * Turns a displayed time string back into epoch milliseconds so the two rows can be compared
	 * numerically.
	 */
	private Long parseTime(String timeStr) {
		Date date = DeviceUtils.parseDate(timeStr);
		Logger.debug("date = " + date.toLocaleString());
		return date.getTime();
	}

	/**
	 * Takes the device list's reply: code 200 replaces the whole list and 201 keeps only the first
	 * returned device; other codes change nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode) {
			if (resultCode == 200) {
				if (data != null) {
					// The old list is cleared and then swapped for the returned list, so no
					// earlier entries are kept.
					selectedDevices.clear();
					selectedDevices = (List<DeviceInfo>) data
							.getSerializableExtra("selectedDevices");
					if (selectedDevices.size() > 1) {
						channelNameView.setText(selectedDevices.get(0).getDevicename() + "...");
					} else if (selectedDevices.size() > 0) {
						channelNameView.setText(selectedDevices.get(0).getDevicename());
					}
					Logger.debug("device list size=" + selectedDevices.size());
				}
			} else if (resultCode == 201) {
				// Single choice keeps exactly one device, the first in the returned list, and
				// shows its name without "...".
				selectedDevices.clear();
				List<DeviceInfo> devs = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
				DeviceInfo dev = devs.get(0);
				channelNameView.setText(dev.getDevicename());
				selectedDevices.add(dev);
			}
		}
	}
}
