/*
 * Shows and edits one device's alarm settings: which alarm types trigger an alarm and whether
 * phone push is on. initData reads the Device from the "device" extra and installs a save button.
 * initListener chooses the type codes and matching check boxes depending on whether the device has
 * channel type 5, then loadAlarmSettings fetches the current settings and ticks the boxes. Each
 * toggle the user makes adds or removes one code in selectedTypes and marks the screen as changed,
 * while the select-all box is kept in step with the others. Saving sends the sorted codes and a
 * notify mode to AlarmRepository.
 */
package com.taltalia.eye.alarm.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.DevAlarmInfo;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.playback.device.AlarmRepository;
import com.taltalia.eye.playback.device.LoginManager;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.ui.contract.IAlarmSettingDetailView;
import com.taltalia.eye.ui.presenter.AlarmSettingDetailPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AlarmSettingDetailActivity extends TitlebarBaseActivity<AlarmSettingDetailPresenter>
        implements IAlarmSettingDetailView, CompoundButton.OnCheckedChangeListener {

    private Device device = null;
    private String deviceId = null; // 设备ID
    private CheckBox motionCheckBox; // 移动侦测报警复选框
    private CheckBox blindCheckBox; // 视频遮挡报警复选框
    private CheckBox lossCheckBox; // 视频丢失报警复选框
    private CheckBox pushCheckBox; // 手机推送复选框
    private CheckBox crossCheckBox; //越界侦测
    private CheckBox areaCheckBox; //区域入侵
    private CheckBox inCheckBox; //区域进入
    private CheckBox outCheckBox; //区域外出
    private CheckBox forgetCheckBox; //物品遗留
    private CheckBox pickupCheckBox; //物品拿取
    private CheckBox moveCheckBox; //移动
    private CheckBox faceCheckBox; //人脸检测
    private CheckBox loiteringCheckBox; //人员滞留
    private CheckBox parkingCheckBox; //非法停车
    private CheckBox gatheringCheckBox; //人员聚集
    private ScrollView typeScrollView;

    @BindView(R.id.alarm_rl_smart_alarms)
    public RelativeLayout rlSmartAlarms;        // 人脸识别等其他智能报警类型
    @BindView(R.id.alarm_cb_type_all)
    public CheckBox cbTypeAll;                  // 所有类型标签
    @BindView(R.id.alarm_cb_alarm_in)
    CheckBox cbAlarmIn;                         // 报警输入
    @BindView(R.id.alarm_cb_type_humanoid)
    CheckBox cbHumanoid;                        // 人形检测
    @BindView(R.id.alarm_cb_type_vehicle)
    CheckBox cbVehicle;                         // 车辆检测
    @BindView(R.id.alarm_cb_type_license_plate)
    CheckBox cbLicensePlate;                    // 车牌检测

    /**
     * Holds the type codes in the same order as typeCheckBoxes, so alarmTypes[i] is the code for
     * typeCheckBoxes[i]. initListener builds both arrays together.
     */
    private String[] alarmTypes;

    // 服务器返回的警报信息实体类
    private TAlarmSetInfor alarmSetInfo;

    private CheckBox[] typeCheckBoxes;
    /**
     * Holds the codes found in the server's type table; it is used only to tick boxes on load.
     */
    private HashMap<String, Boolean> checkedTypes = new HashMap<>();
    /**
     * Reused by saveSettings to join codes with commas, and emptied at the start of each save.
     */
    private StringBuffer typeBuffer = new StringBuffer();
    /**
     * Holds the codes currently ticked. This list is what gets saved, and its size compared with
     * alarmTypes decides the select-all box.
     */
    private ArrayList<String> selectedTypes = new ArrayList<>();

    /**
     * While this is false, the next onCheckedChanged call only sets it to true and returns without
     * recording anything.
     */
    boolean loaded = false;
    /**
     * 1 means push is on, 0 means off and -1 means not yet known. saveSettings turns 1 into notify
     * mode 0 and every other value into 1.
     */
    private int notifyState = -1;
    /**
     * Set by any recorded toggle; the save button does nothing until it is true.
     */
    private boolean changed = false;
    /**
     * Set on load when code 33 appears in the server's table. This lets a non-channel device,
     * which has no box for that code, keep it on save.
     */
    private boolean hasAlarmInType = false;     // 标签是否含有报警输入
    private boolean isChannelDevice = false;    // 是否多通道设备

    @Override
    public int getLayoutId() {
        return R.layout.alarm_activity_alarm_setting_detail;
    }

    @Override
    public AlarmSettingDetailPresenter createPresenter() {
        return null;
    }

    private void initViews() {
        typeScrollView = findViewById(R.id.sv_types);
        blindCheckBox = findViewById(R.id.blind_type);
        lossCheckBox = findViewById(R.id.loss_type);
        motionCheckBox = findViewById(R.id.motion_type);
        pushCheckBox = findViewById(R.id.cb_push);
        crossCheckBox = findViewById(R.id.cross_type);
        areaCheckBox = findViewById(R.id.area_type);
        inCheckBox = findViewById(R.id.in_type);
        outCheckBox = findViewById(R.id.out_type);
        forgetCheckBox = findViewById(R.id.foget_type);
        pickupCheckBox = findViewById(R.id.pickup_type);
        moveCheckBox = findViewById(R.id.move_type);
        faceCheckBox = findViewById(R.id.face_type);
        loiteringCheckBox = findViewById(R.id.loitering_type); //人员滞留
        parkingCheckBox = findViewById(R.id.parking_type); //非法停车
        gatheringCheckBox = findViewById(R.id.gathering_type); //人员聚集
        // Every type box and the push box share onCheckedChanged; only the select-all box gets its
        // own listener.
        pushCheckBox.setOnCheckedChangeListener(this);
        blindCheckBox.setOnCheckedChangeListener(this);
        lossCheckBox.setOnCheckedChangeListener(this);
        motionCheckBox.setOnCheckedChangeListener(this);
        crossCheckBox.setOnCheckedChangeListener(this);
        areaCheckBox.setOnCheckedChangeListener(this);
        inCheckBox.setOnCheckedChangeListener(this);
        outCheckBox.setOnCheckedChangeListener(this);
        forgetCheckBox.setOnCheckedChangeListener(this);
        pickupCheckBox.setOnCheckedChangeListener(this);
        moveCheckBox.setOnCheckedChangeListener(this);
        faceCheckBox.setOnCheckedChangeListener(this);
        loiteringCheckBox.setOnCheckedChangeListener(this);
        parkingCheckBox.setOnCheckedChangeListener(this);
        gatheringCheckBox.setOnCheckedChangeListener(this);
        cbAlarmIn.setOnCheckedChangeListener(this);
        cbHumanoid.setOnCheckedChangeListener(this);
        cbVehicle.setOnCheckedChangeListener(this);
        cbLicensePlate.setOnCheckedChangeListener(this);
        cbTypeAll.setOnCheckedChangeListener(typeAllListener);
    }

    private boolean isAllTypesSelected() {
        // Compares counts, not codes: the box is ticked when as many codes are selected as there
        // are types, for example 17 of 17 for a non-channel device or 18 of 18 for a channel
        // device.
        return selectedTypes.size() == alarmTypes.length;
    }

    private void loadAlarmSettings() {
        AlarmRepository.getInstance().loadAlarms(deviceId, new LoadListenerImpl(this) {
            @Override
            public void onError(Object data) {
                // On failure only a message is shown; the boxes keep their initial state and
                // loaded stays false.
                super.onError(data);
                AlarmSettingDetailActivity.this.showMessage(R.string.fail_defense);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data != null) {
                    // Converted once and kept, so updatePushState and the lines below read the
                    // same object.
                    alarmSetInfo = TAlarmSetInfor.toTAlarmSetInfor((DevAlarmInfo) data);

                    // This first sets the push box from whether any notify slot holds this app's
                    // push id. The block below then overrides that from isPushEnabled and
                    // iNotifyState.
                    updatePushState();

                    int notify = alarmSetInfo.iNotifyState;
                    Logger.debug("notifyState" + notify);
                    // iNotifyState counts only when isPushEnabled accepts the settings; otherwise
                    // push is shown as off and notifyState becomes 0.
                    if (LoginManager.isPushEnabled(alarmSetInfo)) {
                        if (notify == 1) {
                            pushCheckBox.setChecked(true);
                            notifyState = 1;
                        } else {
                            pushCheckBox.setChecked(false);
                            notifyState = 0;
                        }
                    } else {
                        pushCheckBox.setChecked(false);
                        notifyState = 0;
                    }

                    if (alarmSetInfo.sAlarmTypeTable != null) {

                        // The table is a comma-separated list of codes. Given "2,18,33" on a
                        // channel device, 2 is selected, 18 is skipped, and 33 sets hasAlarmInType
                        // and is selected too. On a non-channel device only 2 is selected, though
                        // hasAlarmInType is still set.
                        final String[] array = alarmSetInfo.sAlarmTypeTable.split(",");

                        for (String element : array) {

                            Logger.debug("array=" + element);
                            if (element.equals("18"))
                                continue;

                            if (element.equals(Integer.toString(33)))
                                hasAlarmInType = true;

                            if (containsType(alarmTypes, element)) {
                                checkedTypes.put(element, Boolean.TRUE);
                                selectedTypes.add(element);
                            }
                        }

                        for (int i = 0; i < typeCheckBoxes.length; i++) {

                            // A box whose code is absent is set unchecked, so every box reflects
                            // the table and not its previous state.
                            Boolean isChecked = checkedTypes.get(alarmTypes[i]) == null ? false : true;
                            Logger.debug("i=" + i + ";ischeck=" + isChecked);
                            // Cleared before each setChecked, so the listener drops its next call
                            // instead of counting the load as a user change.
                            loaded = false;
                            typeCheckBoxes[i].setChecked(isChecked);
                        }
                        // The listener is detached while the select-all box is synced. Otherwise,
                        // unticking it because one type is off would untick every type box.
                        cbTypeAll.setOnCheckedChangeListener(null);
                        cbTypeAll.setChecked(isAllTypesSelected());
                        cbTypeAll.setOnCheckedChangeListener(typeAllListener);
                    }
                    // Set after the loop, so later clicks by the user are recorded.
                    loaded = true;
                }
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener typeAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each box that changes state fires onCheckedChanged, which updates selectedTypes one
            // code at a time. Boxes already in the target state fire nothing, so no code is added
            // twice.
            setAllTypesChecked(isChecked);
        }
    };

    private void loadDeviceFromIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            device = (Device) intent.getSerializableExtra("device");
            // Loading and saving both send this deviceId to AlarmRepository.
            deviceId = device.getDeviceId();
        } else {
            finish();
        }
    }

    @Override
    public void initView() {
        initViews();
    }

    @Override
    public void initListener() {
        // Needs device, read in initData, and the boxes, found in initViews. Type 5 is the channel
        // type that the device list gives its header entries.
        isChannelDevice = device.getChannelType() == 5;
        typeScrollView.setVisibility(isChannelDevice ? View.GONE : View.VISIBLE);
        cbAlarmIn.setVisibility(isChannelDevice ? View.VISIBLE : View.GONE);   // 通道设备有报警输入功能

        // The two lists differ only in code 33 and its box cbAlarmIn, which are inserted at index
        // 15 for channel devices. Indices 0 to 14 match in both lists.
        if (!isChannelDevice) {
            alarmTypes = new String[]{"2", "3", "4", "10", "11", "12", "13", "14", "15", "16", "17", "19", "20", "21",
                    Integer.toString(34), Integer.toString(36), Integer.toString(35)};
            typeCheckBoxes = new CheckBox[]{motionCheckBox, blindCheckBox, lossCheckBox, crossCheckBox, areaCheckBox,
                    inCheckBox, outCheckBox, forgetCheckBox, pickupCheckBox, moveCheckBox, faceCheckBox,
                    loiteringCheckBox, parkingCheckBox, gatheringCheckBox, cbHumanoid, cbVehicle, cbLicensePlate};
        } else {
            alarmTypes = new String[]{"2", "3", "4", "10", "11", "12", "13", "14", "15", "16", "17", "19", "20", "21",
                    Integer.toString(34), Integer.toString(33), Integer.toString(36), Integer.toString(35)};
            typeCheckBoxes = new CheckBox[]{motionCheckBox, blindCheckBox, lossCheckBox, crossCheckBox, areaCheckBox,
                    inCheckBox, outCheckBox, forgetCheckBox, pickupCheckBox, moveCheckBox, faceCheckBox,
                    loiteringCheckBox, parkingCheckBox, gatheringCheckBox, cbHumanoid, cbAlarmIn, cbVehicle, cbLicensePlate};
        }

        // Loading comes last because it indexes into both alarmTypes and typeCheckBoxes.
        loadAlarmSettings();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Drops the one event that follows a cleared loaded flag, and turns recording back on for
        // the next event.
        if (!loaded) {
            loaded = true;
            return;
        }

        // Boxes at shared positions look up their code by index. For example, blindCheckBox is
        // typeCheckBoxes[1], so it adds or removes alarmTypes[1], which is "3".
        if (buttonView == blindCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[1]);
            } else {
                selectedTypes.remove(alarmTypes[1]);
            }
        } else if (buttonView == lossCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[2]);
            } else {
                selectedTypes.remove(alarmTypes[2]);
            }
        } else if (buttonView == motionCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[0]);
            } else {
                selectedTypes.remove(alarmTypes[0]);
            }
        } else if (buttonView == crossCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[3]);
            } else {
                selectedTypes.remove(alarmTypes[3]);
            }
        } else if (buttonView == areaCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[4]);
            } else {
                selectedTypes.remove(alarmTypes[4]);
            }
        } else if (buttonView == inCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[5]);
            } else {
                selectedTypes.remove(alarmTypes[5]);
            }
        } else if (buttonView == outCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[6]);
            } else {
                selectedTypes.remove(alarmTypes[6]);
            }
        } else if (buttonView == forgetCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[7]);
            } else {
                selectedTypes.remove(alarmTypes[7]);
            }
        } else if (buttonView == pickupCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[8]);
            } else {
                selectedTypes.remove(alarmTypes[8]);
            }
        } else if (buttonView == moveCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[9]);
            } else {
                selectedTypes.remove(alarmTypes[9]);
            }
        } else if (buttonView == faceCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[10]);
            } else {
                selectedTypes.remove(alarmTypes[10]);
            }
        } else if (buttonView == loiteringCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[11]);
            } else {
                selectedTypes.remove(alarmTypes[11]);
            }
        } else if (buttonView == parkingCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[12]);
            } else {
                selectedTypes.remove(alarmTypes[12]);
            }
        } else if (buttonView == gatheringCheckBox) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(alarmTypes[13]);
            } else {
                selectedTypes.remove(alarmTypes[13]);
            }
        } else if (buttonView == cbHumanoid) {
            // From here on the codes are written out rather than read by index, because cbVehicle,
            // cbLicensePlate and cbAlarmIn sit at different indexes in the two lists.
            changed = true;
            if (isChecked) {
                selectedTypes.add(Integer.toString(34));
            } else {
                selectedTypes.remove(Integer.toString(34));
            }
        } else if (buttonView == cbVehicle) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(Integer.toString(36));
            } else {
                selectedTypes.remove(Integer.toString(36));
            }
        } else if (buttonView == cbLicensePlate) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(Integer.toString(35));
            } else {
                selectedTypes.remove(Integer.toString(35));
            }
        } else if (buttonView == pushCheckBox) {
            changed = true;
            // Push toggles change only notifyState and never selectedTypes.
            notifyState = -1;
            if (isChecked) {
                notifyState = 1;
            } else if (isChecked == false) {
                notifyState = 0;
            }
        } else if (buttonView == cbAlarmIn) {
            changed = true;
            if (isChecked) {
                selectedTypes.add(Integer.toString(33));
            } else {
                selectedTypes.remove(Integer.toString(33));
            }
        }
        // Runs after every recorded toggle, push toggles included, with the listener detached for
        // the same reason as during the load.
        cbTypeAll.setOnCheckedChangeListener(null);
        cbTypeAll.setChecked(isAllTypesSelected());
        cbTypeAll.setOnCheckedChangeListener(typeAllListener);
    }

    protected void updatePushState() {
        // A notify slot counts only when its type is phone push and its parameter equals this
        // app's push id; if any of the six slots matches, the box is ticked.
        String pushID = AppSettings.getInstance().getPushId(App.getInstance());
        if (alarmSetInfo != null) {
            boolean enable = (alarmSetInfo.iNotifyType_1 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && pushID.equals(alarmSetInfo.sNotifyParam_1))
                    || (alarmSetInfo.iNotifyType_2 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && pushID.equals(alarmSetInfo.sNotifyParam_2))
                    || (alarmSetInfo.iNotifyType_3 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && pushID.equals(alarmSetInfo.sNotifyParam_3))
                    || (alarmSetInfo.iNotifyType_4 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && pushID.equals(alarmSetInfo.sNotifyParam_4))
                    || (alarmSetInfo.iNotifyType_5 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && pushID.equals(alarmSetInfo.sNotifyParam_5))
                    || (alarmSetInfo.iNotifyType_6 == PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH && pushID.equals(alarmSetInfo.sNotifyParam_6));
            pushCheckBox.setChecked(enable);
        }
    }

    public void saveSettings() {
        // Rebuilt from selectedTypes on every save, so nothing from an earlier save is carried
        // over.
        typeBuffer.delete(0, typeBuffer.length());

        // The sort compares strings, so {"4","2","10"} becomes "10,2,4".
        Collections.sort(selectedTypes);
        for (String type : selectedTypes) {
            appendType(type);
        }

        // notifyState 1 becomes mode 0; both 0 and -1 become mode 1.
        int notifyMode = 1 == notifyState ? 0 : 1;
        final String[] strNums = typeBuffer.toString().split(",");

        int[] arrayNums;
        // Code 33 is appended at the end when a non-channel device had it on load, since that
        // device shows no box for it. For example, "10,2" becomes {10, 2, 33}.
        if (!isChannelDevice && hasAlarmInType) {
            arrayNums = new int[strNums.length + 1];
            arrayNums[strNums.length] = 33;
        } else {
            arrayNums = new int[strNums.length];
        }
        for (int i = 0, j = strNums.length; i < j; i++) {
            // Empty pieces keep their slot at 0. With nothing selected, the split gives one empty
            // string, so the array is {0}, or {0, 33} when the extra code is added.
            if (!strNums[i].equals("")) {
                arrayNums[i] = Integer.parseInt(strNums[i]);
            }
        }

        // Results are only reported to the user; selectedTypes and changed stay as they are, so
        // another save can be sent without new toggles.
        AlarmRepository.getInstance().loadAlarmsByChannel(deviceId, notifyMode, arrayNums, new LoadListenerImpl(getActivity()) {
            @Override
            public void onError(Object data) {
                super.onError(data);
                AlarmSettingDetailActivity.this.showMessage(R.string.operation_fail);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                AlarmSettingDetailActivity.this.showMessage(R.string.operation_success);
            }
        });
    }

    private void appendType(String type) {
        // Puts a comma only between codes, never before the first one.
        if (typeBuffer.length() > 0) {
            typeBuffer.append(',').append(type);
        } else {
            typeBuffer.append(type);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        loadDeviceFromIntent();

        // loadDeviceFromIntent must run before this line, because the title comes from the device
        // it reads.
        setTitleWithBack(device.getDevicename());
        setRightButton(R.drawable.publico_selector_save, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (changed) {
                    saveSettings();
                }
            }
        });
        rlSmartAlarms.setVisibility(View.VISIBLE);
    }

    private boolean containsType(String[] array, String stype) {
        // A null or empty array, or an empty code, counts as not found.
        if (array == null || array.length <= 0 || TextUtils.isEmpty(stype)) {
            return false;
        }
        boolean contain = false;
        for (String s : array) {
            if (stype.equals(s)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    private void setAllTypesChecked(boolean checked) {
        for (CheckBox checkBox : typeCheckBoxes) {
            checkBox.setChecked(checked);
        }
    }
}
