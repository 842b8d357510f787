/*
 * Collects the parameters for a playback search (channels, search day, start and end time,
 * recording type) and hands them back to the calling screen as an activity result. initData reads
 * the SearchCondition, choice mode and selected-device map from the intent, or only the mode and
 * alarm flag after recreation. It then wires either the alarm checkbox group or the normal one,
 * and every type control writes into the one field searchType. The time rows open a picker whose
 * date goes through onDatePicked, which keeps the end after the start and the span within three
 * days. Channel and day selection run in other screens started for results 291 and 1, and
 * returnResult packs everything into the result bundle.
 */
package com.taltalia.eye.playback.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.a.a.h;

import butterknife.BindView;
import butterknife.OnClick;

import com.Player.Core.PlayerQueryFile;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.DateUtils;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.common.data.AppGlobal;
import com.taltalia.eye.device.ChannelItem;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.SearchCondition;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.playback.contract.SelectSearchParamView;
import com.taltalia.eye.playback.impl.ChannelTypeRepositoryImpl;
import com.taltalia.eye.playback.model2.PlaybackQuery;
import com.taltalia.eye.playback.presenter.SelectSearchParamPresenter;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.publico.widget.picker.DatePicker;
import com.taltalia.eye.publico.widget.picker.NumberPicker;
import com.taltalia.eye.publico.widget.picker.TimePicker;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The window is resized to half the screen by adjustWindowSize, and the same proportions size the
 * type dialog. The activity registers itself as the listener for its checkboxes.
 */
public class SelectPlaybackSearchParamActivity extends BaseActivity<SelectSearchParamPresenter> implements SelectSearchParamView, View.OnClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {

    /**
     * Read from the intent and only forwarded to the channel selector in showChannelSelector.
     */
    private boolean isFromPlayback = false;
    /**
     * When set, the next onPickerConfirmed returns without applying anything and clears the flag;
     * this flag is tested before skipTimeChange, so only one flag is consumed per call.
     */
    public boolean skipDateChange = false;
    public boolean skipTimeChange = false;
    /**
     * In picture mode the type row is hidden and openTimeSelection queries picture files with the
     * all-modes creation type instead of a record type.
     */
    private boolean isPicMode = false;
    @BindView(R.id.playback_ll_select_search_param)
    LinearLayout llParent;//选择搜索参数类型界面
    @BindView(R.id.device_tv_select_channels)
    TextView tvChannelName;//已选择的通道名称显示
    @BindView(R.id.playback_rl_search_date)
    RelativeLayout rlSearchDate;//搜索日期
    @BindView(R.id.device_rl_start_time)
    RelativeLayout rlStartTime;//搜索开始时间
    @BindView(R.id.device_rl_end_time)
    RelativeLayout rlEndTime;//搜索结束时间
    @BindView(R.id.device_tv_start_time)
    TextView tvStartTime;//搜索开始时间显示
    @BindView(R.id.device_tv_end_time)
    TextView tvEndTime;//搜索结束时间显示
    @BindView(R.id.rl_channel_type)
    RelativeLayout rlSearchType;//搜索录像类型
    @BindView(R.id.tv_type_name)
    TextView tvSearchType;//搜索录像类型显示
    @BindView(R.id.playback_tv_search_date)
    TextView tvSearchDate;//搜索日期显示
    @BindView(R.id.device_rl_select_channels)
    RelativeLayout rlSelectChannels;//被选择的设备
    @BindView(R.id.to_playback)
    Button btSearch;////搜索按钮
    /**
     * Stays null until buildTimePicker runs from initListener/showPicker; showTimePicker depends
     * on it having been built.
     */
    private h timePickerView;

    private DatePicker datePicker;
    private TimePicker timePicker;

    private RelativeLayout pickerLayout; //日期与时分选新栏目

    private TListDialog.Builder typeDialogBuilder;

    private TListDialog typeDialog;

    /**
     * Shared scratch calendar, created in initDateRange and reused by onDatePicked,
     * onPickerConfirmed and onValueChanged; any field a caller does not set keeps the value from
     * its previous use.
     */
    private Calendar calendar;

    public enum TimePickTarget {
        START,
        END,
        NONE
    }

    /**
     * The working search range; after initDateRange both are non-null, which showTimePicker and
     * onDatePicked rely on.
     */
    private Date startDate;

    private Date endDate;

    /**
     * Decides which end of the range a picked date replaces; NONE makes onDatePicked and
     * onPickerConfirmed change nothing.
     */
    private TimePickTarget pickTarget;

    private LinearLayout normalTypeLayout;

    private LinearLayout alarmTypeLayout;

    private CheckBox cbType1;
    private CheckBox cbType2;
    private CheckBox cbType3;
    private CheckBox cbVideo;
    private CheckBox cbAll;
    private CheckBox cbMotion;
    private CheckBox cbBlind;
    private CheckBox cbLoss;
    private CheckBox cbCross;
    private CheckBox cbArea;
    private CheckBox cbIn;
    private CheckBox cbOut;
    private CheckBox cbForget;
    private CheckBox cbPickup;
    private CheckBox cbMove;
    private CheckBox cbFace;
    private CheckBox cbLoitering;
    private CheckBox cbParking;
    private CheckBox cbGathering;

    private TextView selectedTypeText;

    private ImageView startArrow;

    private ImageView endArrow;

    /**
     * Devices keyed by Integer; rebuildSelectedDevices orders them by ascending key, and the map
     * is passed unchanged to the channel selector so it can show the previous choice.
     */
    HashMap<Integer, Device> selectedDeviceMap = new HashMap<>();
    /**
     * 当前选择的通道类型
     */
    private int searchType;
    //是否是按报警计划录像
    private boolean isFromAlarm = false;
    //选择通道模式
    private PlayWindowMode choiceMode;
    private List<Device> selectedDevices = new ArrayList<Device>();
    private SearchCondition searchParam;
    /**
     * Group used by uncheckOthers to keep one box checked; it holds the alarm boxes or the four
     * normal boxes, depending on isFromAlarm.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    /**
     * Screen-width and screen-height fractions set by adjustWindowSize and passed to the type
     * dialog; both stay 0 until the window is first attached.
     */
    private float widthAspect;
    private float heightAspect;

    @Override
    public SelectSearchParamPresenter createPresenter() {
        // The repository supplies the channel-type list that showTypeDialog loads through
        // loadChannels.
        return new SelectSearchParamPresenter(new ChannelTypeRepositoryImpl(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.playback_activity_select_search_param;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initData(Bundle savedInstanceState) {

        // After recreation only the alarm flag and choice mode come back, so searchParam falls
        // back to the default instance, the dates fall back to the three-day range from
        // initDateRange, and no devices are restored.
        if (savedInstanceState != null) {
            isFromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
            choiceMode = (PlayWindowMode) savedInstanceState.getSerializable("choiceMode");
        } else {
            Intent intent = getIntent();

            if (intent.getExtras() != null) {
                choiceMode = (PlayWindowMode) intent.getExtras().get("choiceMode");
                isFromAlarm = intent.getBooleanExtra("isFromAlarm", false);
                isFromPlayback = intent.getBooleanExtra("isFromPlayback", false);
                searchParam = (SearchCondition) intent.getSerializableExtra("searchParam");
                // getSearchCondition is used instead of searchParam directly, so a missing
                // "searchParam" extra yields the default condition rather than a null.
                searchType = getSearchCondition().getType();
                startDate = DateUtils.parse(getSearchCondition().getStartTime());
                endDate = DateUtils.parse(getSearchCondition().getEndTime());

                /**
                 * 首先判断当前的播放页面是否是按报警计划录像播放，如果不是，那么就要在这里获取已被选择的通道
                 * 如果是的话，那么就不需要
                 */
                if (!isFromAlarm) {
                    restoreSelectedDevices(choiceMode, intent);
                }
                isPicMode = intent.getBooleanExtra("isPicMode", false);
                // Hidden here as well as in updateSearchTypeVisibility, since that method receives
                // isPicMode as its second argument.
                if(isPicMode){
                    rlSearchType.setVisibility(View.GONE);
                }

            } else {
                // Without extras every field keeps its default: type 0, null dates (replaced in
                // initDateRange) and an empty device list.
                Logger.error("savedInstanceState==null&&intent==null");
            }
        }

        // In the alarm flow the listener is attached to cbAll before it is checked, so
        // setChecked(true) runs onCheckedChanged at once: checkBoxes is still empty, the label
        // shows cbAll's text and searchType becomes 0, overriding the type read from the intent.
        if (isFromAlarm) {
            selectedTypeText = tvSearchType;
            cbAll = (CheckBox) findViewById(R.id.cb_all);
            cbAll.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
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

            // Each box reports to onCheckedChanged, which maps its id to a type code and unchecks
            // the rest.
            cbMotion.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbBlind.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbLoss.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbCross.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbArea.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbIn.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbOut.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbForget.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbPickup.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbMove.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbFace.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbLoitering.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbParking.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbGathering.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);


            // Filled only after cbAll was checked, so that first callback had nothing to uncheck;
            // later callbacks clear every other entry of this list.
            checkBoxes.add(cbAll);
            checkBoxes.add(cbMotion);
            checkBoxes.add(cbBlind);
            checkBoxes.add(cbLoss);
            checkBoxes.add(cbCross);
            checkBoxes.add(cbArea);
            checkBoxes.add(cbIn);
            checkBoxes.add(cbOut);
            checkBoxes.add(cbForget);
            checkBoxes.add(cbPickup);
            checkBoxes.add(cbMove);
            checkBoxes.add(cbFace);
            checkBoxes.add(cbLoitering);
            checkBoxes.add(cbParking);
            checkBoxes.add(cbGathering);
            btSearch.setText(getString(R.string.search_video));
        } else {
            // The normal boxes also report to onCheckedChanged, but that method acts only when
            // isFromAlarm, so checking one here changes neither searchType nor the other boxes.
            cbVideo = (CheckBox) findViewById(R.id.cb_video);
            cbVideo.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbType1 = (CheckBox) findViewById(R.id.cb_type1);
            cbType2 = (CheckBox) findViewById(R.id.cb_type2);
            cbType3 = (CheckBox) findViewById(R.id.cb_type3);

            cbType1.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbType2.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);
            cbType3.setOnCheckedChangeListener(SelectPlaybackSearchParamActivity.this);

            checkBoxes.add(cbType1);
            checkBoxes.add(cbType2);
            checkBoxes.add(cbType3);
            checkBoxes.add(cbVideo);

            // Maps the incoming type to its box: 1 checks cbType1, 2 checks cbType3 and 4 checks
            // cbType2; any other value, such as 0 or 255, checks cbVideo.
            switch (searchType) {
                case 1:
                    cbType1.setChecked(true);
                    break;
                case 2:
                    cbType3.setChecked(true);
                    break;
                case 4:
                    cbType2.setChecked(true);
                    break;
                default:
                    cbVideo.setChecked(true);
                    break;
            }
        }
        pickTarget = TimePickTarget.NONE;

        // Passes isPicMode as the second argument, so picture mode hides the type row; for the
        // alarm flow the call leaves the views unchanged.
        updateSearchTypeVisibility(isFromAlarm, isPicMode, searchType);
        showSearchDate(getSearchCondition().getSearchDate());

        // Runs last so that dates parsed from the intent are kept when both exist and only a
        // missing one triggers the default range.
        initDateRange();
    }

    @Override
    public void initListener() {
        // Building the picker here is what makes timePickerView usable by the start and end time
        // rows.
        showPicker();
    }

    /**
     * Turns selectedDeviceMap into selectedDevices ordered by key; for keys {5, 2, 9} the list
     * becomes the devices for 2, 5, 9. A null map leaves the list empty.
     */
    private void rebuildSelectedDevices() {
        selectedDevices.clear();
        if (selectedDeviceMap != null) {
            // HashMap iteration order is not defined, so the keys are copied to an array and
            // sorted to get a stable order.
            Integer keyset[] = new Integer[selectedDeviceMap.keySet().size()];
            selectedDeviceMap.keySet().toArray(keyset);
            Arrays.sort(keyset);
            for (Integer _key : keyset) {
                selectedDevices.add(selectedDeviceMap.get(_key));
            }
        }
    }

    /**
     * In portrait the window covers the bottom half of the screen; in landscape it covers the left
     * half. On a 1080×1920 portrait screen it becomes 1080 wide and 960 high, anchored at the
     * bottom, with aspects 1 and 0.5. The aspects are stored for showTypeDialog.
     */
    private void adjustWindowSize() {
        final View decorView = getWindow().getDecorView();
        WindowManager.LayoutParams wl = (WindowManager.LayoutParams) decorView.getLayoutParams();
        if (ScreenUtil.isPortrait(this)) {
            wl.gravity = Gravity.BOTTOM | Gravity.START;
            wl.x = 0;
            wl.y = 0;
            wl.width = ScreenUtil.getScreenWidth(this);
            wl.height = ScreenUtil.getScreenHeight(this) / 2;
            widthAspect = 1;
            heightAspect = 0.5f;
        } else {
            wl.x = 0;
            wl.y = 0;
            wl.gravity = Gravity.TOP | Gravity.START;
            wl.width = ScreenUtil.getScreenWidth(SelectPlaybackSearchParamActivity.this) / 2;
            wl.height = ScreenUtil.getScreenHeight(SelectPlaybackSearchParamActivity.this);
            widthAspect = 0.5f;
            heightAspect = 1;
        }
        // The changed layout params only take effect once they are passed back to the window
        // manager.
        getWindowManager().updateViewLayout(decorView, wl);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isFromAlarm = savedInstanceState.getBoolean("isFromAlarm", false);
        choiceMode = (PlayWindowMode) savedInstanceState.getSerializable("choiceMode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these two values are saved; dates, type and devices are rebuilt from defaults when
        // the activity is recreated.
        outState.putBoolean("isFromAlarm", isFromAlarm);
        outState.putSerializable("choiceMode", choiceMode);
    }

    /**
     * Fills in a default range when either date is missing, then shows both. Starting from now,
     * the end is now and the start is three days earlier at the same time of day.
     */
    private void initDateRange() {
        calendar = Calendar.getInstance();

        if (startDate == null || endDate == null) {
            endDate = calendar.getTime();
            // Calendar is lenient by default, so a day below 1 rolls back into the previous month;
            // the 2nd becomes the 30th of a preceding 31-day month.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
            startDate = calendar.getTime();
        }

        showEndTime(endDate);
        showStartTime(startDate);
    }

    /**
     * Converts a time string shown in a text view back to epoch milliseconds; it expects the
     * format that CommonUtil.formatDateTime writes, because parseDateTime must return a date for
     * getTime to work.
     */
    private Long parseToMillis(String time) {
        Date date = CommonUtil.parseDateTime(time);
        Logger.debug("date = " + date.toLocaleString());
        return date.getTime();
    }

    /**
     * 判断一下已选择的通道列表是 单个还是多个
     * 单个为单通道回放
     * 多个为多通道回放,判断这些设备是否同一个母设备，若不为同一则移除并提示
     * 然后打开录像时间选择界面
     */
    private void openTimeSelection() {
        // Builds the query for the day-selection screen from the selected devices, the current
        // search day, and the file and record type.
        PlaybackQuery query = new PlaybackQuery();

        if (selectedDevices != null && selectedDevices.size() != 0) {
            if (selectedDevices.size() == 1) {
                //单通道
                Device d = selectedDevices.get(0);
                query.setDevice(d);
                // With one device the channel mask holds just that device's channel number, using
                // the device's playback stream.
                int devChNo = d.getPlaynode().dev_ch_no;
                query.setChanMask(d.getPlaybackStream(), devChNo);
            } else {
                //多通道
                Device d = selectedDevices.get(0);
                // Devices whose parent node differs from the first device's are removed from
                // selectedDevices itself, so the removal also affects what returnResult sends. The
                // first device always stays, since it matches its own parent id.
                int parentId = d.getPlaynode().node.dwParentNodeId;

                boolean isRemoved = false;
                Iterator<Device> iter = selectedDevices.iterator();
                while (iter.hasNext()) {
                    Device device = iter.next();
                    if (device.getPlaynode().node.dwParentNodeId != parentId) {
                        iter.remove();
                        isRemoved = true;
                    }
                }
                if (isRemoved) {
                    showMessage(R.string.playback_prompt_no_allow_multi_dev);
                }
                query.setDevice(d);
                // The mask follows list order; three remaining devices on channels 0, 2 and 3 give
                // {0, 2, 3}, sent with the first device and its playback stream.
                int[] chnnoMask = new int[selectedDevices.size()];
                for (int i = 0; i < selectedDevices.size(); i++) {
                    chnnoMask[i] = selectedDevices.get(i).getPlaynode().dev_ch_no;
                }
                query.setChanMask(d.getPlaybackStream(), chnnoMask);
            }
        }

        query.setCurrentDate(getSearchCondition().getSearchDate(), "yyyy-MM-dd HH:mm");
        // Picture mode searches picture files; every other case searches recordings.
        query.setFileType(isPicMode?PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE:PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD);
        int type = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
        if(isPicMode){
            type = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
        }else{
            // Type 2 asks for alarm recordings, 1 for timer and 4 for manual; any other code, such
            // as 0 or 255, keeps the all-modes value.
            switch (searchType) {
                case 2:
                    type = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;
                    break;
                case 1:
                    type = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
                    break;
                case 4:
                    type = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL;
                    break;
            }
        }
        query.setRecordType(type);
        Intent timeSelectionIntent = new Intent(this, SelectPlaybackTimeActivity.class);
        timeSelectionIntent.putExtra("searchFileDaysParam", query);
        // Request code 1 is handled in onActivityResult, which reads the chosen "searchDate" back.
        startActivityForResult(timeSelectionIntent, 1);
    }

    @SuppressWarnings("deprecation")
    public void buildTimePicker() {
        // Six labels consumed in order by the builder below; Arabic and Farsi use a different
        // order of the same separators than every other language.
        final String[] labels;
        if (LanguageUtil.isArabic() || LanguageUtil.isFarsi()) {
            labels = new String[]{"", " -", " -", "", " :", " :"};
        } else {
            labels = new String[]{"   -", " -", "", " :", " :", ""};
        }

        // The anonymous callback forwards the date the picker returns to onDatePicked, where the
        // range rules are applied.
        h.a_2 builder = new h.a_2(this, new h.b_2() {
            @Override
            public void a(Date date, View v) {
                onDatePicked(date);
            }
        });
        builder.a(true);
        builder.b(true);
        builder.a(labels[0], labels[1], labels[2], labels[3], labels[4], labels[5]);
        builder.a(new boolean[]{true, true, true, true, true, true});
        timePickerView = builder.a();

        // Outside Chinese, the picker's two buttons lose all-caps styling and get Turkish, Russian
        // or English text according to the current language.
        if (!LanguageUtil.isChinese()) {
            Button btnCancel = (Button) timePickerView.a(R.id.btnCancel);
            Button btnSubmit = (Button) timePickerView.a(R.id.btnSubmit);
            btnCancel.setAllCaps(false);
            btnSubmit.setAllCaps(false);
            if (LanguageUtil.isTurkish()) {
                btnCancel.setText("İptal");
                btnSubmit.setText("Onayla");
            } else if (LanguageUtil.isRussian()) {
                btnCancel.setText("Отмена");
                btnSubmit.setText("Применить");
            } else {
                btnCancel.setText("Cancel");
                btnSubmit.setText("Confirm");
            }
        }


    }


    /**
     * The picked date is loaded into calendar first, so any corrected end is derived from the
     * picked moment. Picking a start of 10:00 while the end is 09:00 moves the end to 10:01;
     * picking a start on day 1 at 10:00 while the end is on day 10 moves the end to day 4 at
     * 10:00.
     */
    public void onDatePicked(Date date) {
        calendar.setTime(date);
        if (pickTarget == TimePickTarget.START) {
            //控制设置开始时间不能比结束时间大，如果大的话，那么结束时间大样最少要大一分钟
            startDate = date;

            showStartTime(startDate);

            Long endTime = endDate.getTime();
            Long startTime = startDate.getTime();

            // Equal times also count as overlap, so the end always ends up strictly after the
            // start.
            if (startTime >= endTime) {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
                endDate = calendar.getTime();
                showEndTime(endDate);
            } else if (endTime - startTime > 24 * 60 * 60 * 1000 * 3) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
                endDate = calendar.getTime();
                showEndTime(endDate);
            }
        } else if (pickTarget == TimePickTarget.END) {
            //控制结束时间不能比开始时间早，如果早，那么开始时间就要比结束出现最少早一分钟
            endDate = date;
            showEndTime(endDate);

            Long startTime = startDate.getTime();
            Long endTime = endDate.getTime();
            // Mirrors the start case: an end of 09:00 against a start of 10:00 moves the start to
            // 08:59; an end more than three days after the start pulls the start to three days
            // before the end.
            if (endTime <= startTime) {
                calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) - 1);
                startDate = calendar.getTime();
                showStartTime(startDate);
            } else if (endTime - startTime > 24 * 60 * 60 * 1000 * 3) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
                startDate = calendar.getTime();
                showStartTime(startDate);
            }

        }
    }

    @Override
    public void onPickerConfirmed() {
        if (skipDateChange) {
            //非日期更改
            skipDateChange = false;
            return;
        } else if (skipTimeChange) {
            skipTimeChange = false;
            return;
        }
        // Seconds and milliseconds are not set here, so they keep whatever calendar last held.
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
        calendar.set(Calendar.MINUTE, timePicker.getMinute());
        Date date = calendar.getTime();
        if (pickTarget == TimePickTarget.START) {
            Logger.debug("tvStartTime");
            //控制设置开始时间不能比结束时间大，如果大的话，那么结束时间大样最少要大一分钟
            String startTime = CommonUtil.formatDateTime(calendar.getTime());
            tvStartTime.setText(startTime);
            // The formatted start time is also written to AppGlobal.userName, and the end time to
            // AppGlobal.password below.
            AppGlobal.userName = startTime;
            Long endTime = parseToMillis(getViewText(tvEndTime));
            Long startDate = date.getTime();

            if (startDate >= endTime) {
                // MINUTE is set to the picker's minute plus one and leniency rolls it over; a
                // start at 23:59 gives an end at 00:00 of the next day.
                calendar.set(Calendar.MINUTE, timePicker.getMinute() + 1);
                String endTime1 = CommonUtil.formatDateTime(calendar.getTime());
                tvEndTime.setText(endTime1);
                AppGlobal.password = endTime1;
            } else if (endTime - startDate > 24 * 60 * 60 * 1000 * 3) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // calendar still holds the same day as date, so c ends up exactly three days after
                // the confirmed start.
                c.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
                String endTime1 = CommonUtil.formatDateTime(c.getTime());
                tvEndTime.setText(endTime1);
                AppGlobal.password = endTime1;
            }
        } else if (pickTarget == TimePickTarget.END) {
            Logger.debug("tvEndTime");
            //控制结束时间不能比开始时间早，如果早，那么开始时间就要比结束出现最少早一分钟
            String endTime = CommonUtil.formatDateTime(calendar.getTime());
            tvEndTime.setText(endTime);
            AppGlobal.password = endTime;

            Long startTime = parseToMillis(getViewText(tvStartTime));
            Long endDate = date.getTime();
            Logger.debug("endTime date = " + date.toLocaleString());
            if (endDate <= startTime) {
                // Sets MINUTE to the picker's minute minus one; with minute 0 leniency gives 59 of
                // the previous hour.
                calendar.set(Calendar.MINUTE, timePicker.getMinute() - 1);
                String startTime1 = CommonUtil.formatDateTime(calendar.getTime());
                tvStartTime.setText(startTime1);
                AppGlobal.userName = startTime1;
            } else if (endDate - startTime > 24 * 60 * 60 * 1000 * 3) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.set(Calendar.DATE, calendar.get(Calendar.DATE) - 3);
                String startTime1 = CommonUtil.formatDateTime(c.getTime());
                tvStartTime.setText(startTime1);
                AppGlobal.userName = startTime1;
            }
        }
    }

    @Override
    public void showPicker() {
        buildTimePicker();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

        if (arg0 == 291 && arg2 != null) {
            if (arg1 == 200) {
                selectedDevices.clear();
                selectedDevices = (List<Device>) arg2.getSerializableExtra("selectedDevices");

                if (selectedDevices.size() > 1) {
                    // Several devices are shown as the first device's name followed by "..."; a
                    // single device shows its plain name.
                    tvChannelName.setText(selectedDevices.get(0).getDevicename() + "...");
                } else if (selectedDevices.size() > 0) {
                    tvChannelName.setText(selectedDevices.get(0).getDevicename());
                }
                Logger.debug("device list size=" + selectedDevices.size());
            } else if (arg1 == 201) {
                List<Device> list = (List<Device>) arg2.getSerializableExtra("selectedDevices");

                // An empty or missing list leaves the previous selection untouched.
                if (list == null || list.size() <= 0) {
                    return;
                }
                selectedDevices.clear();
                Device d = list.get(0);
                tvChannelName.setText(d.getDevicename());

                selectedDevices.add(d);

            } else if (arg1 == RESULT_OK) {
                finish();
            }
        } else if (arg0 == 1 && arg1 == RESULT_OK) {
            String searchDate = arg2.getStringExtra("searchDate");
            // Stored in the search condition so that openTimeSelection and returnResult both use
            // the new day.
            getSearchCondition().setSearchDate(searchDate);
            showSearchDate(searchDate);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window's layout params are adjusted here, once the window is attached.
        adjustWindowSize();
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isFromAlarm) {
            switch (view.getId()) {
                case R.id.cb_all:
                    if (isChecked) {
                        uncheckOthers(cbAll);
                        selectedTypeText.setText(getViewText(cbAll));
                        searchType = 0;
                    }
                    break;
                case R.id.cb_motion:
                    if (isChecked) {
                        uncheckOthers(cbMotion);
                        selectedTypeText.setText(getViewText(cbMotion));
                        searchType = 2;
                    }
                    break;
                case R.id.cb_blind:
                    if (isChecked) {
                        uncheckOthers(cbBlind);
                        selectedTypeText.setText(getViewText(cbBlind));
                        searchType = 3;
                    }
                    break;
                case R.id.cb_loss:
                    if (isChecked) {
                        uncheckOthers(cbLoss);
                        selectedTypeText.setText(getViewText(cbLoss));
                        searchType = 4;
                    }
                    break;
                case R.id.cb_cross:
                    if (isChecked) {
                        uncheckOthers(cbCross);
                        selectedTypeText.setText(getViewText(cbCross));
                        searchType = 10;
                    }
                    break;
                case R.id.cb_area:
                    if (isChecked) {
                        uncheckOthers(cbArea);
                        selectedTypeText.setText(getViewText(cbArea));
                        searchType = 11;
                    }
                    break;
                case R.id.cb_in:
                    if (isChecked) {
                        uncheckOthers(cbIn);
                        selectedTypeText.setText(getViewText(cbIn));
                        searchType = 12;
                    }
                    break;
                case R.id.cb_out:
                    if (isChecked) {
                        uncheckOthers(cbOut);
                        selectedTypeText.setText(getViewText(cbOut));
                        searchType = 13;
                    }
                    break;
                case R.id.cb_foget:
                    if (isChecked) {
                        uncheckOthers(cbForget);
                        selectedTypeText.setText(getViewText(cbForget));
                        searchType = 14;
                    }
                    break;
                case R.id.cb_pickup:
                    if (isChecked) {
                        uncheckOthers(cbPickup);
                        selectedTypeText.setText(getViewText(cbPickup));
                        searchType = 15;
                    }
                    break;
                case R.id.cb_move:
                    if (isChecked) {
                        uncheckOthers(cbMove);
                        selectedTypeText.setText(getViewText(cbMove));
                        searchType = 16;
                    }
                    break;
                case R.id.cb_face:
                    if (isChecked) {
                        uncheckOthers(cbFace);
                        selectedTypeText.setText(getViewText(cbFace));
                        searchType = 17;
                    }
                    break;
                case R.id.cb_loitering:
                    if (isChecked) {
                        uncheckOthers(cbLoitering);
                        selectedTypeText.setText(getViewText(cbLoitering));
                        searchType = 19;
                    }
                    break;
                case R.id.cb_parking:
                    if (isChecked) {
                        uncheckOthers(cbParking);
                        selectedTypeText.setText(getViewText(cbParking));
                        searchType = 20;
                    }
                    break;
                case R.id.cb_gathering:
                    if (isChecked) {
                        uncheckOthers(cbGathering);
                        selectedTypeText.setText(getViewText(cbGathering));
                        searchType = 21;
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.rl_channel_type:
                if (isFromAlarm) {
                    if (alarmTypeLayout.isShown()) {
                        alarmTypeLayout.setVisibility(View.GONE);
                    } else {
                        showTypeSelector();
                    }
                } else {
                    if (normalTypeLayout.isShown()) {
                        normalTypeLayout.setVisibility(View.GONE);

                    } else {
                        showTypeSelector();
                    }
                }
                break;
            case R.id.to_playback:
                returnResult();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindowSize();
        if (typeDialog != null && typeDialog.isAdded()) {
            typeDialog.dismiss();
            showTypeDialog(isFromAlarm, searchType);
        }
    }

    /**
     * 显示所有可供选择的类型的菜单
     */
    public void showTypeDialog(boolean hasAlarm, int currentSelectedType) {
        // Portrait shows the dialog from the bottom and landscape from the start edge, matching
        // the half-screen window from adjustWindowSize.
        int position;
        if (ScreenUtil.isPortrait(SelectPlaybackSearchParamActivity.this)) {
            position = Gravity.BOTTOM;
        } else {
            position = Gravity.START;
        }
        typeDialogBuilder = new TListDialog.Builder(getSupportFragmentManager())
                .setScreenWidthAspect(SelectPlaybackSearchParamActivity.this, widthAspect)
                .setScreenHeightAspect(SelectPlaybackSearchParamActivity.this, heightAspect)
                .setGravity(position)
                .setAdapter(new TBaseAdapter<ChannelItem>(R.layout.publico_list_item_type,((SelectSearchParamPresenter) getPresenter()).loadChannels(hasAlarm)) {
                    @Override
                    protected void onBind(BindViewHolder holder, int position, ChannelItem item) {
                        holder.setText(R.id.publico_tv_name,item.getName());
                        // The check mark compares against the searchType field, not the parameter,
                        // so it always reflects the current selection.
                        holder.setVisibility(R.id.publico_iv_select,item.getType() == searchType ? View.VISIBLE : View.GONE);
                    }
                })
                .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<ChannelItem>() {
                    @Override
                    public void onItemClick(BindViewHolder viewHolder, int position, ChannelItem data, TDialog tDialog) {
                        // Selecting an item sets searchType and relabels the row with the
                        // normal-flow names, even when the dialog was opened in the alarm flow.
                        searchType = data.getType();
                        tDialog.dismiss();
                        updateSearchTypeVisibility(false, false, searchType);
                    }
                });
        typeDialog = typeDialogBuilder.create();
        typeDialog.show();
    }

    /**
     * Requires at least one device. It returns the devices, the type code, the search day and the
     * start and end strings taken from the text views.
     */
    public void returnResult() {
        if (selectedDevices.size() <= 0) {
            showMessage(R.string.select_chanel);
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectedDevices);
        bundle.putInt("fileType", searchType);
        bundle.putString("searchDate", getSearchCondition().getSearchDate());
        bundle.putString("startTime", getViewText(tvStartTime));
        bundle.putString("endTime", getViewText(tvEndTime));
        intent.putExtras(bundle);
        // The alarm flow returns 202, single mode 201 and multiple mode 200. Any other choice
        // mode, including null, leaves 0, which equals RESULT_CANCELED.
        int success = 0;

        if (isFromAlarm) {
            success = 202;
        } else {
            if (choiceMode == PlayWindowMode.SINGLE) {
                success = 201;
            } else if (choiceMode == PlayWindowMode.MULTIPLE) {
                success = 200;
            }
        }

        this.setResult(success, intent);
        finish();
    }

    public void showTypeSelector() {
        // Shows the type layout for the current flow and closes any time selection in progress.
        if (isFromAlarm) {
            alarmTypeLayout.setVisibility(View.VISIBLE);
        } else {
            normalTypeLayout.setVisibility(View.VISIBLE);
        }
        pickerLayout.setVisibility(View.GONE);
        resetTimeSelection();
    }

    /**
     * Clears the pick target so pending picker confirmations change nothing, and restores both
     * time rows to their unselected look.
     */
    private void resetTimeSelection() {
        pickTarget = TimePickTarget.NONE;

        pickerLayout.setVisibility(View.GONE);

        tvStartTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        tvEndTime.setTextColor(getResources().getColor(R.color.desalt_textcolor));
        startArrow.setVisibility(View.GONE);
        endArrow.setVisibility(View.GONE);
    }

    public void showStartTime(Date startTime) {
        // DateUtils.format produces the text that DateUtils.parse reads back in initData.
        tvStartTime.setText(DateUtils.format(startTime));
    }

    public void showEndTime(Date endTime) {
        tvEndTime.setText(DateUtils.format(endTime));
    }

    public void showSearchDate(String searchDate) {
        tvSearchDate.setText(searchDate);
    }

    /**
     * Relabels the type row only for the normal flow; the second argument (isPicMode at both call
     * sites) hides the row instead. Codes 1, 2, 4 and 0xFF (255) have labels, and any other code
     * shows an empty label.
     */
    public void updateSearchTypeVisibility(boolean hasAlarm, boolean hasFTPManager, int currentType) {
        if (!hasAlarm) {
            if (hasFTPManager) {
                rlSearchType.setVisibility(View.GONE);
            } else {
                rlSearchType.setVisibility(View.VISIBLE);
                String search_des;
                switch (currentType) {
                    case 1:
                        search_des = getString(R.string.channel_type1);
                        break;
                    case 2:
                        search_des = getString(R.string.alarmmanager_menu);
                        break;
                    case 4:
                        search_des = getString(R.string.channel_type2);
                        break;
                    case 0xFF:
                        search_des = getString(R.string.str_all);
                        break;
                    default:
                        search_des = "";
                        break;
                }
                tvSearchType.setText(search_des);
            }
        }
    }

    @Override
    public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
        if (R.id.time_hours == picker.getId()) {
            if (newVal == 0) {
                calendar.set(Calendar.DATE, datePicker.getDay() + 1);
                datePicker.setCalendar(calendar);
            } else {
                calendar.set(Calendar.DATE, datePicker.getDay() - 1);
                datePicker.setCalendar(calendar);
            }
        }
    }

    private void uncheckOthers(CheckBox cb) {
        // Compares by reference, so only the given box keeps its state; setChecked(false) on the
        // others re-enters onCheckedChanged.
        for (CheckBox cb1 : checkBoxes) {
            if (cb != cb1) {
                cb1.setChecked(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background is set to white each time the activity resumes.
        llParent.setBackgroundColor(Color.WHITE);
    }

    /**
     * Replaces the device map with the one from the "selectDevs" extra and rebuilds the ordered
     * list. When several devices remain, only those sharing the first device's parent node are
     * kept, and the user is told when any were dropped.
     */
    private void restoreSelectedDevices(PlayWindowMode choiceMode, Intent intent) {
        // Previousely selected devices.
        selectedDeviceMap.clear();

        @SuppressWarnings("unchecked")
        HashMap<Integer,Device> map = (HashMap<Integer,Device>) intent.getSerializableExtra("selectDevs");

        // The map now refers to the extra's map; if the extra is absent it becomes null, which
        // rebuildSelectedDevices tolerates.
        selectedDeviceMap = map;

        rebuildSelectedDevices();

        if (selectedDevices.size() > 1) {
            Device d = selectedDevices.get(0);
            int parentId = d.getPlaynode().node.dwParentNodeId;
            boolean isRemoved = false;
            Iterator<Device> iter = selectedDevices.iterator();
            while (iter.hasNext()) {
                if (iter.next().getPlaynode().node.dwParentNodeId != parentId) {
                    iter.remove();
                    isRemoved = true;
                }
            }
            if (isRemoved) {
                showMessage(R.string.playback_prompt_no_allow_multi_dev);
            }
        }

        if (selectedDevices.size() > 1) {
            tvChannelName.setText(selectedDevices.get(0).getDevicename() + "...");
        } else if (selectedDevices.size() == 1) {
            tvChannelName.setText(selectedDevices.get(0).getDevicename());
        }
    }

    public SearchCondition getSearchCondition() {
        // Created lazily, so callers always get a condition even when none came with the intent.
        if (searchParam == null) {

            searchParam = SearchCondition.getDefaultInstance();
        }
        return searchParam;
    }

    /**
     * Records the mode before starting, so returnResult picks the result code for the mode
     * actually used; result 291 is handled in onActivityResult.
     */
    public void showChannelSelector(PlayWindowMode choiceMode) {
        this.choiceMode = choiceMode;
        Intent intent = new Intent(SelectPlaybackSearchParamActivity.this, SelectPlaybackChannelActivity.class);
        intent.putExtra("choiceMode", choiceMode);
        intent.putExtra("isFromPlayback", isFromPlayback);
        intent.putExtra("isFromAlarm", isFromAlarm);
        intent.putExtra("selectDevs", selectedDeviceMap);
        startActivityForResult(intent, 291);
    }

    @OnClick({R.id.device_rl_end_time, R.id.device_rl_select_channels, R.id.device_rl_start_time, R.id.playback_rl_search_date, R.id.rl_channel_type, R.id.to_playback})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.device_rl_end_time:
                pickTarget = TimePickTarget.END;
                showTimePicker(endDate);
                break;
            case R.id.device_rl_select_channels:
                showChannelSelector(choiceMode);
                break;
            case R.id.device_rl_start_time:
                pickTarget = TimePickTarget.START;
                showTimePicker(startDate);
                break;
            case R.id.playback_rl_search_date:
                openTimeSelection();
                break;
            case R.id.rl_channel_type:

                showTypeDialog(isFromAlarm,searchType);
                break;
            case R.id.to_playback:
                returnResult();
                break;
        }
    }
    public void showTimePicker(Date date) {
        // The picker is seeded with a Calendar made from the given date, which initDateRange
        // guarantees is non-null.
        timePickerView.a(DateUtils.toCalendar(date));
        timePickerView.k();
    }
}
