/*
 * Lets the user pick one or more devices, one search type from a single-select checkbox group, and
 * a start and end time, then returns all of them to the caller in a result Intent. initData wires
 * the views, fills the time range from SessionState or from the current time, and reads the mode
 * flags from saved state or the launch Intent. fromAlarm decides which checkbox group is built and
 * which result code is sent. Devices are chosen in DevicesListActivity and come back through
 * onActivityResult. The pickers share one Calendar with showPicker, onScrollFinished and
 * onValueWrapped, and each time set through the picker is also written to SessionState, so a later
 * initTimeRange shows it again.
 */
package com.taltalia.eye.device.view;

import android.content.Intent;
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

import butterknife.BindView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.widget.picker.DatePicker;
import com.taltalia.eye.publico.widget.picker.NumberPicker;
import com.taltalia.eye.publico.widget.picker.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Acts as its own listener for the row clicks, every type checkbox and the scroll callbacks of
 * both pickers; the two time views use their own anonymous click listeners.
 */
public class SelectAlarmChannelActivity extends TitlebarBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnScrollListener {
    private RelativeLayout channelLayout;
    private RelativeLayout channelTypeLayout;
    /**
     * typesLayout holds the video list and alarmTypesLayout the alarm list; initData looks up only
     * the one for the current mode, and the other stays null.
     */
    private LinearLayout typesLayout;
    private LinearLayout alarmTypesLayout;
    /**
     * Holds the date and time pickers; showPicker shows it, and resetPickerState and showTypeList
     * hide it.
     */
    private RelativeLayout pickerLayout;
    /**
     * The alarm group (every box here except cbType1, cbType2, cbType3 and cbVideo) is looked up
     * only when fromAlarm is true, and the other four only when it is false, so one group stays
     * null for the life of the screen.
     */
    private CheckBox cbMotion, cbType1, cbType2, cbType3, cbArea, cbBlind, cbCross, cbLoss, cbIn, cbOut, cbForget, cbPickup, cbMove, cbFace, cbLoitering, cbParking, cbGathering, cbVideo, cbAll;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView channelNameView;
    private TextView typeNameView;
    private TextView pickerHintView;
    private ImageView leftIndicator;
    private ImageView rightIndicator;
    private Button toPlaybackButton;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * One Calendar shared by the pickers: showPicker loads it, onScrollFinished and onValueWrapped
     * change it, and initTimeRange moves it back three days when no start is stored, so its value
     * always reflects whichever of these ran last.
     */
    private Calendar calendar;
    /**
     * SINGLE or MULTIPLE picks the result code in confirmSelection and is passed to the device
     * chooser; it is saved and restored with the instance state.
     */
    private PlayWindowMode choiceMode;
    private boolean fromAlarm = false;
    /**
     * Read from the launch Intent and only forwarded to the device chooser.
     */
    private boolean fromPlayback = false;
    /**
     * Numeric type code returned as "fileType"; set by the newly checked box in onCheckedChanged,
     * or read from the launch Intent with 255 as the default.
     */
    private int fileType;
    /**
     * Read from the launch Intent; when true, the type row is hidden, so neither checkbox list can
     * be opened.
     */
    private boolean picMode=false;
    /**
     * showPicker raises both flags, and each later onScrollFinished call clears one of them and
     * returns early, so the next two scroll-finished callbacks leave the times untouched.
     */
    public boolean suppressPickerCallback = false;
    public boolean ignoreTimeChange = false;
    @BindView(R.id.alarm_cb_type_humanoid)
    public CheckBox cbHumanoid;
    @BindView(R.id.alarm_cb_type_vehicle)
    public CheckBox cbVehicle;
    @BindView(R.id.alarm_cb_type_license_plate)
    public CheckBox cbLicensePlate;
    @BindView(R.id.alarm_ll_smart_alarms)
    public LinearLayout llSmartAlarms;
    /**
     * Map read from the launch Intent by loadSelectedDevices, which runs only outside alarm mode,
     * and handed on unchanged to the device chooser.
     */
    HashMap<Integer, Device> selectedDevices;
    /**
     * Devices that confirmSelection returns; with no entries, the confirm button only shows a
     * message. onActivityResult may replace the list object itself.
     */
    private List<Device> selectedDeviceList=new ArrayList<>();
    /**
     * Members of the active checkbox group, filled in initData; uncheckOthers walks it so that at
     * most one box stays checked.
     */
    private List<CheckBox> checkBoxList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_alarm_channel;
    }

    @Override
    public ActivityConfig createPresenter() {
        return null;
    }

    @Override
    public void initListener() {

    }

    /**
     * Looks up the views shared by both modes and attaches listeners. It must run before
     * initTimeRange and loadSelectedDevices, which write into views found here. Tapping the time
     * view that is already the picker target closes the picker through resetPickerState, so each
     * time view works as a toggle.
     */
    private void initViews() {
        toPlaybackButton = (Button) findViewById(R.id.to_playback);
        toPlaybackButton.setOnClickListener(this);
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
        pickerHintView = (TextView) findViewById(R.id.tvWhich);
        startTimeView = (TextView) findViewById(R.id.rb_starttime);
        endTimeView = (TextView) findViewById(R.id.rb_endtime);
        leftIndicator = (ImageView) findViewById(R.id.iv_left_indicator);
        rightIndicator = (ImageView) findViewById(R.id.iv_right_indicator);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerTarget != PickerTarget.START) {
                    pickerTarget = PickerTarget.START;
                    pickerHintView.setText(getString(R.string.str_start_time));
                    startTimeView.setTextColor(getResources().getColor(R.color.text_color_press));
                    endTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
                    leftIndicator.setVisibility(View.VISIBLE);
                    rightIndicator.setVisibility(View.GONE);
                    // The view's current text seeds the pickers, so they open on the time already
                    // shown.
                    showPicker(getViewText(startTimeView));
                } else {
                   resetPickerState();
                }
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pickerTarget != PickerTarget.END) {
                    pickerTarget = PickerTarget.END;
                    pickerHintView.setText(getString(R.string.str_end_time));
                    showPicker(getViewText(endTimeView));
                    endTimeView.setTextColor(getResources().getColor(R.color.text_color_press));
                    startTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
                    rightIndicator.setVisibility(View.VISIBLE);
                    leftIndicator.setVisibility(View.GONE);
                } else {
                    resetPickerState();

                }
            }
        });

        channelNameView = (TextView) findViewById(R.id.tv_channel_name);
        typeNameView = (TextView) findViewById(R.id.tv_type_name);
    }

    /**
     * Clears the target, hides the picker and greys both time views; while the target is NONE,
     * onScrollFinished updates only calendar and leaves both views alone.
     */
    private void resetPickerState() {
        pickerTarget = PickerTarget.NONE;

        pickerLayout.setVisibility(View.GONE);

        startTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        endTimeView.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        leftIndicator.setVisibility(View.GONE);
        rightIndicator.setVisibility(View.GONE);
    }

    /**
     * Turns a displayed time string into epoch milliseconds through CommonUtil.parseDateTime, so
     * onScrollFinished can compare the other view's time with the newly picked one.
     */
    private Long parseTimeToMillis(String time) {
        Long mills = null;
        Date date2 = CommonUtil.parseDateTime(time);
        Logger.log("date = " + date2.toLocaleString());
        mills = date2.getTime();
        return mills;
    }

    /**
     * Restores each end of the range from SessionState on its own, or defaults the end to now and
     * the start to three days earlier. The end is formatted first because the start default moves
     * calendar itself.
     */
    private void initTimeRange() {
        if (!TextUtils.isEmpty(SessionState.password)) {
            endTimeView.setText(SessionState.password);
        } else {
            endTimeView.setText(CommonUtil.formatDateTime(calendar.getTime()));
        }
        if (!TextUtils.isEmpty(SessionState.userName)) {
            startTimeView.setText(SessionState.userName);
        } else {
            // Calendar is lenient by default, so a day below 1 rolls into the previous month: day
            // 2 minus 3 is set as -1, which lands two days before that month's last day, for
            // example the 27th of a 28-day month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
            startTimeView.setText(CommonUtil.formatDateTime(calendar.getTime()));
        }
    }

    /**
     * Runs when a picker stops scrolling. It copies the date from datePicker and the hour and
     * minute from timePicker into calendar, writes the result to the view that pickerTarget names
     * and mirrors it into SessionState. It then adjusts the other end of the range when needed.
     */
    @Override
    public void onScrollFinished() {
        if (suppressPickerCallback) {
            suppressPickerCallback = false;
            return;
        }
        if (ignoreTimeChange) {
            ignoreTimeChange = false;
            return;
        }
        // Seconds and milliseconds are not set here, so they keep whatever calendar already held.
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        Date date = calendar.getTime();

        // Keep the start time before the end time and the range within three days
        if (pickerTarget == PickerTarget.START) {
            Logger.log("tvStartTime");
            String startTime = CommonUtil.formatDateTime(calendar.getTime());
            startTimeView.setText(startTime);
            SessionState.userName = startTime;
            Long endTime = parseTimeToMillis(getViewText(endTimeView));
            Long startMills = date.getTime();
            // Example: the end is 10:00 and the new start is 10:05, so the end becomes 10:06.
            // Lenient minute handling carries 60 into the next hour, so a start of 10:59 gives an
            // end of 11:00. The end time was read into endTime before this step.
            if (startMills >= endTime) {
                calendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
                String endTime2 = CommonUtil.formatDateTime(calendar.getTime());
                endTimeView.setText(endTime2);
                SessionState.password = endTime2;
            } else if (endTime - startMills > 3 * 24 * 60 * 60 * 1000) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date);
                // calendar still equals date at this point, so its day plus three is the start's
                // own day plus three.
                calendar1.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
                String endTime3 = CommonUtil.formatDateTime(calendar1.getTime());
                endTimeView.setText(endTime3);
                SessionState.password = endTime3;
            }
        } else if (pickerTarget == PickerTarget.END) {
            Logger.log("tvEndTime");
            String endTime = CommonUtil.formatDateTime(calendar.getTime());
            endTimeView.setText(endTime);
            SessionState.password = endTime;
            Long startTime = parseTimeToMillis(getViewText(startTimeView));
            Long endMills = date.getTime();
            Logger.log("endTime date = " + date.toLocaleString());
            // Mirrors the start case: an end at or before the start pushes the start to one minute
            // before the new end. For example, an end of 09:00 against a start of 09:30 gives
            // minute -1, which lenient handling turns into 08:59.
            if (endMills <= startTime) {
                calendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
                String startTime2 = CommonUtil.formatDateTime(calendar.getTime());
                startTimeView.setText(startTime2);
                SessionState.userName = startTime2;
            } else if (endMills - startTime > 3 * 24 * 60 * 60 * 1000) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date);
                calendar1.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 3);
                String startTime2 = CommonUtil.formatDateTime(calendar1.getTime());
                startTimeView.setText(startTime2);
                SessionState.userName = startTime2;
            }

        }
    }

    /**
     * Opens the picker on the given time and hides the open type list, so the two panels never
     * show together. The flags are raised first, so the next two onScrollFinished calls return
     * without touching either time view.
     */
    public void showPicker(String datetime) {
        suppressPickerCallback = true;
        ignoreTimeChange = true;
        pickerLayout.setVisibility(View.VISIBLE);
        if (fromAlarm) {
            alarmTypesLayout.setVisibility(View.GONE);
        } else {
            typesLayout.setVisibility(View.GONE);
        }
        Date date = CommonUtil.parseDateTime(datetime);
        calendar.setTime(date);
        datePicker.setCalendar(calendar);
        timePicker.setCalendar(calendar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 291) {
            if (resultCode == 200) {
                if (data != null) {
                    selectedDeviceList.clear();
                    // The list object itself is replaced, so the clear() above affects only the
                    // old list.
                    selectedDeviceList = (List<Device>) data.getSerializableExtra("selectedDevices");
                    if (selectedDeviceList.size() > 1) {
                        channelNameView.setText(selectedDeviceList.get(0).getDevicename() + "...");
                    } else if (selectedDeviceList.size() > 0) {
                        channelNameView.setText(selectedDeviceList.get(0).getDevicename());
                    }
                    Logger.log("device list size=" + selectedDeviceList.size());
                }

            } else if (resultCode == 201) {
                selectedDeviceList.clear();
                List<Device> singleDeviceList = (List<Device>) data.getSerializableExtra("selectedDevices");
                Device device = singleDeviceList.get(0);
                channelNameView.setText(device.getDevicename());
                selectedDeviceList.add(device);
            }
        }

    }

    /**
     * Makes each group act like radio buttons: a newly checked box unchecks the others, copies its
     * own text to the type row and sets fileType. Uncheck events match a case but do nothing, so
     * the setChecked(false) calls from uncheckOthers re-enter this method without effect.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ids are matched only against the group that fromAlarm selects, because the other group
        // never gets this listener.
        if (fromAlarm) {
            switch (buttonView.getId()) {
                case R.id.cb_motion:
                    if (isChecked) {
                        uncheckOthers(cbMotion);
                        String text = getViewText(cbMotion);
                        typeNameView.setText(text);
                        fileType = 2;
                    }
                    break;

                case R.id.cb_blind:
                    if (isChecked) {
                        uncheckOthers(cbBlind);
                        String text = getViewText(cbBlind);
                        typeNameView.setText(text);
                        fileType = 3;
                    }
                    break;

                case R.id.cb_loss:
                    if (isChecked) {
                        uncheckOthers(cbLoss);
                        String text = getViewText(cbLoss);
                        typeNameView.setText(text);
                        fileType = 4;
                    }
                    break;

                case R.id.cb_all:
                    if (isChecked) {
                        uncheckOthers(cbAll);
                        String text = getViewText(cbAll);
                        typeNameView.setText(text);
                        fileType = 0;
                    }
                    break;
                case R.id.cb_cross:
                    if (isChecked) {
                        uncheckOthers(cbCross);
                        String text = getViewText(cbCross);
                        typeNameView.setText(text);
                        fileType = 10;
                    }
                    break;
                case R.id.cb_area:
                    if (isChecked) {
                        uncheckOthers(cbArea);
                        String text = getViewText(cbArea);
                        typeNameView.setText(text);
                        fileType = 11;
                    }
                    break;
                case R.id.cb_in:
                    if (isChecked) {
                        uncheckOthers(cbIn);
                        String text = getViewText(cbIn);
                        typeNameView.setText(text);
                        fileType = 12;
                    }
                    break;
                case R.id.cb_out:
                    if (isChecked) {
                        uncheckOthers(cbOut);
                        String text = getViewText(cbOut);
                        typeNameView.setText(text);
                        fileType = 13;
                    }
                    break;
                case R.id.cb_foget:
                    if (isChecked) {
                        uncheckOthers(cbForget);
                        String text = getViewText(cbForget);
                        typeNameView.setText(text);
                        fileType = 14;
                    }
                    break;
                case R.id.cb_pickup:
                    if (isChecked) {
                        uncheckOthers(cbPickup);
                        String text = getViewText(cbPickup);
                        typeNameView.setText(text);
                        fileType = 15;
                    }
                    break;
                case R.id.cb_move:
                    if (isChecked) {
                        uncheckOthers(cbMove);
                        String text = getViewText(cbMove);
                        typeNameView.setText(text);
                        fileType = 16;
                    }
                    break;
                case R.id.cb_face:
                    if (isChecked) {
                        uncheckOthers(cbFace);
                        String text = getViewText(cbFace);
                        typeNameView.setText(text);
                        fileType = 17;
                    }
                    break;
                case R.id.cb_loitering:
                    if (isChecked) {
                        uncheckOthers(cbLoitering);
                        String text = getViewText(cbLoitering);
                        typeNameView.setText(text);
                        fileType = 19;
                    }
                    break;
                case R.id.cb_parking:
                    if (isChecked) {
                        uncheckOthers(cbParking);
                        String text = getViewText(cbParking);
                        typeNameView.setText(text);
                        fileType = 20;
                    }
                    break;
                case R.id.cb_gathering:
                    if (isChecked) {
                        uncheckOthers(cbGathering);
                        String text = getViewText(cbGathering);
                        typeNameView.setText(text);
                        fileType = 21;
                    }
                    break;
                case R.id.alarm_cb_type_humanoid:
                    if (isChecked) {
                        uncheckOthers(cbHumanoid);
                        String text = getViewText(cbHumanoid);
                        typeNameView.setText(text);
                        fileType = 34;
                    }
                    break;
                case R.id.alarm_cb_type_vehicle:
                    if (isChecked) {
                        uncheckOthers(cbVehicle);
                        String text = getViewText(cbVehicle);
                        typeNameView.setText(text);
                        fileType = 36;
                    }
                    break;
                case R.id.alarm_cb_type_license_plate:
                    if (isChecked) {
                        uncheckOthers(cbLicensePlate);
                        String text = getViewText(cbLicensePlate);
                        typeNameView.setText(text);
                        fileType = 35;
                    }
                    break;
            }

        } else {
            // Video mode values: type1 1, type3 2, type2 4, video 255; these are the same values
            // that initData maps back to a box when the screen opens.
            switch (buttonView.getId()) {
                case R.id.cb_type1:
                    if (isChecked) {
                        uncheckOthers(cbType1);
                        String text = getViewText(cbType1);
                        typeNameView.setText(text);
                        fileType = 1;
                    }
                    break;

                case R.id.cb_type2:
                    if (isChecked) {
                        uncheckOthers(cbType2);
                        String text = getViewText(cbType2);
                        typeNameView.setText(text);
                        fileType = 4;
                    }
                    break;

                case R.id.cb_type3:
                    if (isChecked) {
                        uncheckOthers(cbType3);
                        String text = getViewText(cbType3);
                        typeNameView.setText(text);
                        fileType = 2;
                    }
                    break;
                case R.id.cb_video:
                    if (isChecked) {
                        uncheckOthers(cbVideo);
                        String text = getViewText(cbVideo);
                        typeNameView.setText(text);
                        fileType = 255;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_channel:
                startDeviceChooser(choiceMode);
                break;
            case R.id.rl_channel_type:
                if (fromAlarm) {
                    if (alarmTypesLayout.isShown()) {
                        alarmTypesLayout.setVisibility(View.GONE);
                    } else {
                        showTypeList();
                    }
                } else {
                    if (typesLayout.isShown()) {
                        typesLayout.setVisibility(View.GONE);
                    } else {
                        showTypeList();
                    }
                }
                break;
            case R.id.to_playback:
                confirmSelection();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
        choiceMode = (PlayWindowMode) savedInstanceState.getSerializable("choiceMode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFromAlarm", fromAlarm);
        outState.putSerializable("choiceMode", choiceMode);
    }

    /**
     * Shows the type list for the current mode and closes the picker; showPicker does the reverse,
     * so only one of the two panels is open at a time.
     */
    public void showTypeList() {
        if (fromAlarm) {
            alarmTypesLayout.setVisibility(View.VISIBLE);
        } else {
            typesLayout.setVisibility(View.VISIBLE);
        }
        pickerLayout.setVisibility(View.GONE);
        resetPickerState();
    }

    /**
     * Sends 202 in alarm mode; otherwise it sends 201 for SINGLE and 200 for MULTIPLE, and any
     * other choiceMode, null included, leaves 0. Both times are sent as the displayed strings, not
     * as milliseconds.
     */
    public void confirmSelection() {
        if (selectedDeviceList.size() <= 0) {
            showMessage(R.string.select_chanel);
            return;
        }
        int result = 0;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectedDeviceList);
        bundle.putInt("fileType", fileType);
        bundle.putString("startTime", getViewText(startTimeView));
        bundle.putString("endTime", getViewText(endTimeView));
        intent.putExtras(bundle);
        if (fromAlarm) {
            result = 202;
        } else {
            if (choiceMode == PlayWindowMode.SINGLE) {
                result = 201;
            } else if (choiceMode == PlayWindowMode.MULTIPLE) {
                result = 200;
            }
        }
        setResult(result, intent);
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
        initTimeRange();

        // Saved state takes priority over the Intent, and only the two mode flags are taken from
        // it.
        if (savedInstanceState != null) {
            Logger.log("savedInstanceState!=null");
            fromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
            choiceMode = (PlayWindowMode) savedInstanceState.getSerializable("choiceMode");
        } else {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                Logger.log("intent!=null");
                choiceMode = (PlayWindowMode) intent.getExtras().get("choiceMode");
                fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
                fromPlayback = intent.getBooleanExtra("isFromPlayBack", false);
                // When the caller sends no fileType, 255 is used, which checks cbVideo below in
                // video mode.
                fileType = intent.getIntExtra("fileType", 255);
                if (!fromAlarm) {
                    loadSelectedDevices(choiceMode, intent);
                }
                picMode = intent.getBooleanExtra("isPicMode",false);
                if(picMode){
                   channelTypeLayout.setVisibility(View.GONE);
                }
            } else {
                Logger.log("savedInstanceState==null&&intent==null");
            }
        }

        if (fromAlarm) {
            setTitleWithBack(getString(R.string.search_alarminfo));
            alarmTypesLayout = (LinearLayout) findViewById(R.id.ll_alarm_types);
            // The Butter Knife smart-alarm section is made visible only in alarm mode.
            llSmartAlarms.setVisibility(View.VISIBLE);
            cbAll = (CheckBox) findViewById(R.id.cb_all);
            cbAll.setOnCheckedChangeListener(this);
            // checkBoxList is still empty at this call, so uncheckOthers does nothing, and the
            // listener only sets the type label and fileType 0. Alarm mode therefore always opens
            // on cbAll, whatever fileType the Intent carried.
            cbAll.setChecked(true);
            cbMotion = (CheckBox) findViewById(R.id.cb_motion);
            cbBlind = (CheckBox) findViewById(R.id.cb_blind);
            cbLoss = (CheckBox) findViewById(R.id.cb_loss);
            cbCross = (CheckBox) findViewById(R.id.cb_cross);
            cbArea = (CheckBox) findViewById(R.id.cb_area);
            cbIn = (CheckBox) findViewById(R.id.cb_in);
            cbOut = (CheckBox) findViewById(R.id.cb_out);
            cbForget = (CheckBox) findViewById(R.id.cb_foget);
            cbPickup = (CheckBox) findViewById(R.id.cb_pickup);
            cbMove = (CheckBox) findViewById(R.id.cb_move);
            cbFace = (CheckBox) findViewById(R.id.cb_face);
            cbLoitering = (CheckBox) findViewById(R.id.cb_loitering);
            cbParking = (CheckBox) findViewById(R.id.cb_parking);
            cbGathering = (CheckBox) findViewById(R.id.cb_gathering);
            cbMotion.setOnCheckedChangeListener(this);
            cbBlind.setOnCheckedChangeListener(this);
            cbLoss.setOnCheckedChangeListener(this);
            cbCross.setOnCheckedChangeListener(this);
            cbArea.setOnCheckedChangeListener(this);
            cbIn.setOnCheckedChangeListener(this);
            cbOut.setOnCheckedChangeListener(this);
            cbForget.setOnCheckedChangeListener(this);
            cbPickup.setOnCheckedChangeListener(this);
            cbMove.setOnCheckedChangeListener(this);
            cbFace.setOnCheckedChangeListener(this);
            cbLoitering.setOnCheckedChangeListener(this);
            cbParking.setOnCheckedChangeListener(this);
            cbGathering.setOnCheckedChangeListener(this);
            cbHumanoid.setOnCheckedChangeListener(this);
            cbVehicle.setOnCheckedChangeListener(this);
            cbLicensePlate.setOnCheckedChangeListener(this);
            checkBoxList.add(cbAll);
            checkBoxList.add(cbMotion);
            checkBoxList.add(cbBlind);
            checkBoxList.add(cbLoss);
            checkBoxList.add(cbCross);
            checkBoxList.add(cbArea);
            checkBoxList.add(cbIn);
            checkBoxList.add(cbOut);
            checkBoxList.add(cbForget);
            checkBoxList.add(cbPickup);
            checkBoxList.add(cbMove);
            checkBoxList.add(cbFace);
            checkBoxList.add(cbLoitering);
            checkBoxList.add(cbParking);
            checkBoxList.add(cbGathering);
            checkBoxList.add(cbHumanoid);
            checkBoxList.add(cbVehicle);
            checkBoxList.add(cbLicensePlate);
            toPlaybackButton.setText(getString(R.string.search_video));
        } else {
            setTitleWithBack(getString(R.string.search_video));
            typesLayout = (LinearLayout) findViewById(R.id.ll_types);
            cbVideo = (CheckBox) findViewById(R.id.cb_video);
            cbVideo.setOnCheckedChangeListener(this);
            cbType1 = (CheckBox) findViewById(R.id.cb_type1);
            cbType2 = (CheckBox) findViewById(R.id.cb_type2);
            cbType3 = (CheckBox) findViewById(R.id.cb_type3);
            cbType1.setOnCheckedChangeListener(this);
            cbType2.setOnCheckedChangeListener(this);
            cbType3.setOnCheckedChangeListener(this);
            checkBoxList.add(cbType1);
            checkBoxList.add(cbType2);
            checkBoxList.add(cbType3);
            checkBoxList.add(cbVideo);
            // Checks the box that matches the incoming fileType; the listener is already attached,
            // so this also fills the type label. A value other than 255, 1, 2 or 4 checks nothing
            // and leaves fileType as received.
            switch (fileType) {
                case 255:
                    cbVideo.setChecked(true);
                    break;
                case 1:
                    cbType1.setChecked(true);
                    break;
                case 2:
                    cbType3.setChecked(true);
                    break;
                case 4:
                    cbType2.setChecked(true);
                    break;
            }
        }
        // With NONE, no time view is being edited, so scroll callbacks change calendar but no
        // displayed time.
        pickerTarget = PickerTarget.NONE;
    }

    /**
     * Copies the values of the selectDevs map into selectedDeviceList in the map's iteration
     * order. It labels the channel row with the first device's name, adding "..." when there are
     * several. The Intent must carry the map, since its values are read without a check.
     */
    private void loadSelectedDevices(PlayWindowMode choiceMode, Intent intent) {
        selectedDevices = (HashMap<Integer, Device>) intent.getSerializableExtra("selectDevs");
        Collection<Device> deviceCollection = selectedDevices.values();

        Log.i("devs", deviceCollection.size() + "");
        for (Device device : deviceCollection) {
            selectedDeviceList.add(device);
        }
        if (selectedDeviceList.size() > 1) {
            Log.i("name1", selectedDeviceList.get(0).getDevicename());
            channelNameView.setText(selectedDeviceList.get(0).getDevicename() + "...");
        } else if (selectedDeviceList.size() == 1) {
            Log.i("name2", selectedDeviceList.get(0).getDevicename());
            channelNameView.setText(selectedDeviceList.get(0).getDevicename());
            Logger.log("device list size=" + selectedDeviceList.size());
        }
    }

    @Override
    public void initView() {

    }

    /**
     * Says which time view the picker is editing; NONE while the picker is closed.
     */
    public enum PickerTarget {START, END, NONE}

    private SelectAlarmChannelActivity.PickerTarget pickerTarget;

    /**
     * Records the mode and opens DevicesListActivity with request code 291, which onActivityResult
     * matches. The selectDevs map read at launch is sent along unchanged.
     */
    public void startDeviceChooser(PlayWindowMode choiceMode) {
        this.choiceMode = choiceMode;
        Intent intent = new Intent(this, DevicesListActivity.class);
        intent.putExtra("choiceMode", choiceMode);
        intent.putExtra("isFromPlayback", fromPlayback);
        intent.putExtra("isFromAlarm", fromAlarm);
        intent.putExtra("selectDevs", selectedDevices);
        startActivityForResult(intent, 291);
    }

    /**
     * Unchecks every box in checkBoxList except cb; each uncheck re-enters onCheckedChanged with
     * isChecked false, which changes nothing.
     */
    private void uncheckOthers(CheckBox cb) {
        for (CheckBox checkBox : checkBoxList) {
            if (cb != checkBox) {
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onValueWrapped(NumberPicker picker, int newVal) {
        if (R.id.time_hours == picker.getId()) {
            if (newVal == 0) {
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay() + 1);
                datePicker.setCalendar(calendar);
            } else {
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay() - 1);
                datePicker.setCalendar(calendar);
            }
        }
    }
}
