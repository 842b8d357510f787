/*
 * Shows the alarm records in a pull-to-refresh list with sticky headers and lets the user delete
 * one or all records, filter by device and time, or open live preview or playback for the device
 * that raised an alarm. loadAlarms is the single fetch path: its repository callbacks replace
 * alarmList, hand it to the adapter and end with stopRefresh. A record is tied to a device by name
 * through findDeviceId, which searches NodeListManager.nodeList. Only devices found in
 * App.sessionMap are opened. Playback passes through PlaybackClickListener and a permission
 * request before openPlayback runs.
 */
package com.taltalia.eye.alarm.view.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Source.Date_Time;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.alarm.view.AlarmManagementSettingActivity;
import com.taltalia.eye.ui.adapter.AlarmListAdapter;
import com.taltalia.eye.model.request.AlarmQueryRequest;
import com.taltalia.eye.alarminfo.presenter.AlarmPresenter;
import com.taltalia.eye.alarminfo.view.AlarmView;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.ItemSelectorListener;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.crash.AppException;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.ListMode;
import com.taltalia.eye.model2.BooleanFlag;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.playback.device.AlarmRepository;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.device.view.SelectAlarmChannelActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.stickyListHeaders.StickyListHeadersListView;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报警信息界面
 * alarm information
 */


public class AlarmFragment extends TitlebarBaseFragment<AlarmPresenter>
        implements AlarmView, View.OnClickListener, ItemSelectorListener, MainActivity.ContentShowListener {
    private XRefreshView refreshView;
    private StickyListHeadersListView alarmListView;
    private AlarmListAdapter alarmAdapter;
    /**
     * Built by resetDateTime with hour, minute and second set to zero, and released in
     * onDestroyView.
     */
    public Date_Time dateTime;
    /**
     * The adapter is built on this list, but load callbacks swap in a new list object, so each
     * swap is followed by setAlarms to keep the adapter and this field on the same list.
     */
    private List<AlarmRecord> alarmList = new ArrayList<>();
    private MainActivity mainActivity;
    private ImageView searchButton;
    /**
     * Set to false when a query starts or returns partial data, and true after onSuccess; while
     * true, the bottom load-more condition always answers false.
     */
    private boolean loadComplete = false;
    /**
     * 0xCA, which is 202 in decimal, tags the channel-selector request so onActivityResult can
     * recognise its answer.
     */
    private int requestCode = 0x000CA;
    /**
     * Set by onActivityResult before a filtered query; cleared by the load callbacks and by
     * stopRefresh.
     */
    private boolean fromActivityResult = false;
    private ImageView settingButton;
    public ListMode displayMode;
    /**
     * Passed whole to AlarmRepository.deleteAlarms and adapter.removeAlarms; a long click replaces
     * it with one entry at key 0.
     */
    private SparseArray<AlarmRecord> selectedAlarms = new SparseArray<>();
    /**
     * Replaced on each showAlarmTypeDialog call; package-visible so PlaybackClickListener can
     * dismiss it.
     */
    Dialog dialog;
    /**
     * The total item count from the latest onScroll callback, compared with the last visible
     * position to detect the list's end.
     */
    private int visibleCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not call onResume or onPause, so they are called here
        // by hand. Each time the fragment becomes visible, the full unfiltered list is reloaded.
        if (!hidden){
            loadAlarms("",null,null,0);
            onResume();
        }else {
            onPause();
        }
    }

    @Override
    public void initView() {
        mainActivity = ((MainActivity) getActivity());
        displayMode = ListMode.Normal;
        // displayMode must be set before initViews, because the adapter is constructed with it.
        initViews();
        resetDateTime();
        mainActivity.setOnContentShowCompletedListener(this);
    }

    /**
     * Opens the channel picker in single-choice mode and marks the request as coming from alarms;
     * the chosen device and times come back through onActivityResult.
     */
    private void openChannelSelector() {
        Intent intent = new Intent(getActivity(), SelectAlarmChannelActivity.class);
        intent.putExtra("choiceMode", PlayWindowMode.SINGLE);
        intent.putExtra("isFromAlarm", true);
        startActivityForResult(intent, requestCode);

    }

    @Override
    public void initListener() {

    }

    @Override
    public AlarmPresenter createPresenter() {
        return null;
    }

    @Override
    public void initData(Bundle savesInstanceBundle) {
        setupTitlebarWithIcon(getString(R.string.alarmmanager_menu),R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rapid repeated taps on the menu icon are dropped so the drawer does not toggle
                // twice.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).toggleDrawer();
                }
            }
        });
        // Deleting everything runs only after the user confirms in the dialog; Cancel just closes
        // it.
        setRightButton(R.drawable.selector_delete_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder long_click_builder = new AlertDialog.Builder(getActivity());
                long_click_builder.setTitle(getString(R.string.resure_delete_all)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAllAlarms();

                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();

            }
        });
    }

    /**
     * 删除选中的报警信息
     * delete alarm info for selected
     */
    private void deleteSelectedAlarm() {
        // The adapter removes the records only after the repository reports success, so a failed
        // delete leaves the list as it was.
        AlarmRepository.getInstance().deleteAlarms(selectedAlarms, new LoadListenerImpl(getActivity()) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                alarmAdapter.removeAlarms(selectedAlarms);
            }
        });
    }

    /**
     * On success the adapter is emptied and a success toast shown; on failure only a failure toast
     * appears and the list keeps its records.
     */
    private void deleteAllAlarms() {
        AlarmRepository.getInstance().deleteAllAlarms(getActivity(), new LoadListenerImpl() {
            @Override
            public void onFailure() {
                super.onFailure();
                showToast(getString(R.string.delete_failed));
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                alarmAdapter.clearAlarms();
                showToast(getString(R.string.delete_succeed));
            }
        });
    }


    private void resetDateTime() {
        dateTime = new Date_Time();
        dateTime.hour = 0;
        dateTime.minute = 0;
        dateTime.second = 0;
    }

    private void initViews() {
        refreshView = (XRefreshView) rootView.findViewById(R.id.out_refreshview);
        alarmListView = (StickyListHeadersListView) rootView.findViewById(R.id.lv_alarm);
        settingButton = (ImageView) rootView.findViewById(R.id.iv_alarm_setting);
        settingButton.setOnClickListener(this);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);

        alarmAdapter = new AlarmListAdapter(getActivity(), alarmList, displayMode);
        alarmAdapter.setOnItemSelectorListener(this);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Any earlier selection is discarded, so a long click always deletes just the
                // pressed record, and only if the user confirms.
                selectedAlarms.clear();
                selectedAlarms.put(0, alarmList.get(position));

                AlertDialog.Builder long_click_builder = new AlertDialog.Builder(getActivity());
                long_click_builder.setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedAlarm();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();

                return true;
            }
        });
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = new Device();
                AlarmRecord alarm = alarmAdapter.getItem(position);
                String devName = alarm.getDev_name();
                String deviceName = devName;
                // The device is found by the alarm's device name and event type; if the resulting
                // id has no entry in App.sessionMap, the click does nothing.
                String deviceId = findDeviceId(deviceName, alarm.getAlarm_event());
                device.setDeviceId(deviceId);
                if (!App.sessionMap.containsKey(deviceId)) {
                    return;
                }
                device.setDevicename(devName);
                Device dev = App.sessionMap.get(deviceId);

                // The alarm id is stored only once; the adapter is then refreshed so the row can
                // be redrawn.
                if (DeviceDao.getInstance(getActivity()).getAlarm(alarm.getAlarm_id()) == null) {
                    DeviceDao.getInstance(getActivity()).insertAlarm(alarm.getAlarm_id());
                    alarmAdapter.notifyDataSetChanged();
                }
            }
        });
        /**
         * 禁止上拉加载
         * no pulling up to load more
         */
        refreshView.setPullLoadEnable(false);
        // 设置上次刷新的时间
        refreshView.a(SessionState.lastActiveTime);
        // 设置自动刷新
        refreshView.setAutoRefresh(true);
        //设置刷新条件
        refreshView.setOnTopRefreshTime(new com.taltalia.eye.publico.widget.XRefreshView.g.b_2() {
            // Pull-to-refresh from the top is allowed only while the first list item is visible.
            @Override
            public boolean b() {
                return alarmListView.getFirstVisiblePosition() == 0;
            }
        });
        refreshView.setOnBottomLoadMoreTime(new com.taltalia.eye.publico.widget.XRefreshView.g.a_2() {
            @Override
            public boolean a() {
                // Example: with visibleCount 20, this is true when position 19 is the last visible
                // row, unless the last load already finished with onSuccess.
                return loadComplete ? false : alarmListView.getLastVisiblePosition() == visibleCount - 1;
            }
        });
        alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleCount = totalItemCount;
            }
        });
        refreshView.setXRefreshViewListener(new XRefreshView.b_2() {
            @Override
            public void a() {
                // This callback calls refreshView.d() after 2000 ms, using a Handler on the thread
                // that created it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.d();
                    }
                }, 2000);
            }

            @Override
            public void onRefresh() {
                // A manual pull always reloads the full, unfiltered list, dropping any device or
                // time filter.
                loadAlarms("",null,null,0);
            }
        });
    }

    private void loadAlarms(String deviceID, String startTime, String endTime, int fileType) {
        // Cleared before the request so load-more stays possible until onSuccess arrives.
        loadComplete = false;
        AlarmQueryRequest queryRequest = new AlarmQueryRequest(deviceID, startTime, endTime, fileType);
        Logger.verbose("getAlarmInfo");
        AlarmRepository.getInstance().queryAlarmList(queryRequest, new LoadListenerImpl() {
                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // getString throws if the fragment is no longer attached when the callback
                        // arrives; the guard keeps the list reset below running.
                        try {
                            showToast(getString(R.string.nodataerro));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // On failure the list and any adapter selection are emptied, so no stale
                        // records remain on screen.
                        alarmList.clear();
                        alarmAdapter.clearSelection();
                        alarmAdapter.setAlarms(alarmList);
                        alarmAdapter.notifyDataSetChanged();
                        fromActivityResult = false;
                        stopRefresh();
                    }

                    @Override
                    public void onProgress(Object data) {
                        super.onProgress(data);
                        Logger.debug("onLittleData");
                        Logger.info("onLittleData current = " + System.currentTimeMillis());
                        if (null != data) {
                            List<AlarmRecord> list = (List<AlarmRecord>) data;
                            alarmList.clear();
                            // alarmList now points at the received list rather than a copy of it.
                            alarmList = list;
                            alarmAdapter.setAlarms(alarmList);
                            alarmAdapter.notifyDataSetChanged();
                        }
                        fromActivityResult = false;
                        stopRefresh();
                    }

                    @Override
                    public void onCancel(Object data) {
                        super.onCancel(data);
                        Logger.debug("onHalfLoad");
                        // Partial data still leaves load-more possible.
                        loadComplete = false;
                        Logger.info("onHalfLoad current = " + System.currentTimeMillis());
                        if (null != data) {
                            List<AlarmRecord> list = (List<AlarmRecord>) data;
                            alarmList.clear();
                            alarmList = list;
                            alarmAdapter.setAlarms(alarmList);
                            alarmAdapter.notifyDataSetChanged();
                        }
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        // Only a full result disables the bottom load-more check.
                        loadComplete = true;
                        Logger.verbose("data != null " + (data != null));
                        if (null != data) {
                            List<AlarmRecord> list = (List<AlarmRecord>) data;
                            alarmList.clear();
                            alarmList = list;
                            Logger.verbose("data.size= " + alarmList.size());
                            alarmAdapter.setAlarms(alarmList);
                            alarmAdapter.notifyDataSetChanged();
                            fromActivityResult = false;
                            Logger.debug("onSuccess");
                            stopRefresh();
                            // Posts BooleanFlag(false) on the default EventBus for any subscriber,
                            // but only when data arrived.
                            EventBus.getDefault().post(new BooleanFlag(false));
                        }
                    }
                }
                , getActivity().getApplicationContext(), false);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only answers to this fragment's own request that carry data start a filtered query.
        // fileType defaults to 0, and the first selected device supplies the device id.
        if (requestCode == this.requestCode && data != null) {
            fromActivityResult = true;
            int fileType = data.getIntExtra("fileType", 0);
            String start = data.getStringExtra("startTime");
            String end = data.getStringExtra("endTime");
            List<Device> devices = (List<Device>) data.getSerializableExtra("selectedDevices");
            Device device = devices.get(0);
            refreshView.a(false);
            loadAlarms(device.getDeviceId(), start, end, fileType);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == settingButton) {
            Intent intent = new Intent(getActivity(), AlarmManagementSettingActivity.class);
            startActivity(intent);

        }else if (v == searchButton){
            openChannelSelector();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dateTime = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each loadAlarms callback except onCancel clears fromActivityResult before calling here, so
     * the first branch is reached only from onCancel or other callers. Otherwise refreshView.a()
     * and e() run, and the last refresh time is saved in SessionState.lastActiveTime, which
     * initViews passes back to refreshView.a the next time the view is built. refreshView.d() then
     * runs only when refreshView.j is set.
     */
    public void stopRefresh() {
        Logger.debug("stop" +
                "Refresh ");
        if (fromActivityResult) {
            fromActivityResult = false;
        } else {
            refreshView.a();
            refreshView.e();
            SessionState.lastActiveTime = refreshView.getLastRefreshTime();
        }

        if (refreshView.j) {
            refreshView.d();
        }
    }

    /**
     * The device comes from getDeviceForAlarm, which returns null when the device has no session.
     * It is sent as a one-item list under the key "devicelist", and RuntimeConfig.isPreview is set
     * before MainActivity switches fragments.
     */
    public void openPreview(AlarmRecord record) {
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        List<Device> selectedDevices = new ArrayList<>();
        Device device = getDeviceForAlarm(record);
        selectedDevices.add(device);
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle b = new Bundle();
        b.putSerializable("devicelist", (Serializable) selectedDevices);
        previewFragment.setArguments(b);
        RuntimeConfig.isPreview = true;
        mainActivity.switchToPreview(previewFragment);
    }

    /**
     * Splits on ';' and returns the first part containing "num=", with that text removed. Example:
     * "ch=1;num=3" gives "3". Empty or null input, or no such part, gives "".
     */
    private String parseChannelNum(String source) {
        if (!TextUtils.isEmpty(source)) {
            String[] values = source.split(";");
            for (int i = 0; i < values.length; i++) {
                String value = values[i];
                if (value.contains("num=")) {
                    return value.replace("num=", "");
                }
            }
        }
        return "";
    }

    /**
     * Same device lookup as openPreview, but the alarm record is also passed under "messageInfo"
     * so the playback screen receives it.
     */
    public void openPlayback(AlarmRecord record) {
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        List<Device> selectedDevices = new ArrayList<>();
        Device device = getDeviceForAlarm(record);
        selectedDevices.add(device);
        PlaybackFragment playbackFragment = new PlaybackFragment();
        Bundle b = new Bundle();
        b.putSerializable("devicelist", (Serializable) selectedDevices);
        b.putSerializable("messageInfo", record);
        playbackFragment.setArguments(b);
        mainActivity.switchToPlayback(playbackFragment);
    }

    public String findDeviceId(String deviceName, int alarmEvent) {
        // event 33 alarms are matched against the top-level devices, others against their child devices
        boolean isNVR = false;
        // Only event 33 is looked up by top-level device name; every other event is looked up
        // among each node's child devices.
        if (alarmEvent == 33) {
            isNVR = true;
        }
        for (Device d : NodeListManager.nodeList) {
            if (isNVR) {
                if (deviceName.equals(d.getDevicename())) {
                    return d.getDeviceId();
                }
            } else {
                List<Device> childDevices;
                // A node that yields no child list, or throws AppException, is skipped and the
                // search goes on; the first name match in list order wins, and null means no match
                // at all.
                try {
                    childDevices = DeviceManager.getInstance()
                            .filterChildDevices(d, null, null, new LoadListenerImpl());
                    if (childDevices == null) {
                        continue;
                    } else {
                        for (Device childDevice : childDevices) {
                            if (deviceName.equals(childDevice.getDevicename())) {
                                return childDevice.getDeviceId();
                            }
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }

            }
        }
        return null;
    }

    public void showAlarmTypeDialog(String deviceId, final AlarmRecord record) {
        @SuppressLint("InflateParams")
        LinearLayout linearLayout = (LinearLayout) obtainLayoutInflater().inflate(R.layout.alarminfo_select_type_dialog, null);
        bindDialogViews(linearLayout, record, deviceId);
        dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(linearLayout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sized from the stored screen size with integer arithmetic. Example: 1080x1920 gives
        // 1080*3/4 = 810 wide and 1920/3 = 640 high.
        int screenWidth = RuntimeConfig.screenWidth;
        int screenHeight = RuntimeConfig.screenHeight;
        lp.width = screenWidth * 3 / 4;
        lp.height = screenHeight / 3;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * The adapter reports a chosen record with its device id, and the choice is shown as an action
     * dialog.
     */
    @Override
    public void onItemSelected(String deviceId, Object item) {
        showAlarmTypeDialog(deviceId, (AlarmRecord) item);
    }

    public void bindDialogViews(View linearLayout, final AlarmRecord record, String deviceId) {
        TextView title = (TextView) linearLayout.findViewById(R.id.tv_dialog_alarm_title);
        title.setText(getString(R.string.alarmmanager_menu));
        TextView alarmInfoView = (TextView) linearLayout
                .findViewById(R.id.tv_dialog_alarmInfo);
        TextView previewText = (TextView) linearLayout
                .findViewById(R.id.tv_dialog_alarm_previewFrg);
        TextView playbackText = (TextView) linearLayout
                .findViewById(R.id.tv_dialog_alarm_playBackFrg);
        TextView cancelText = (TextView) linearLayout
                .findViewById(R.id.tv_dialog_alarm_cancel);
        boolean isNVR = false;
        if (record.getAlarm_event() == 33) {
            isNVR = true;
        }

        String infoStr = record.getDev_name();
        // For event 33 the port number parsed from alarm_info is appended. Example: alarm_info
        // "num=3" shows the name, the port label and ": 3", then the device id in brackets.
        if (isNVR) {
            String channelNum = parseChannelNum(record.getAlarm_info());
            infoStr += " " + getString(R.string.dev_port) + " : " + channelNum;
        }

        alarmInfoView.setText(infoStr + " [" + deviceId + "]");

        // Event-33 alarms offer neither preview nor playback in the dialog, only the info text and
        // Cancel.
        previewText.setVisibility(isNVR ? View.GONE : View.VISIBLE);
        playbackText.setVisibility(isNVR ? View.GONE : View.VISIBLE);

        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps on the same view id are ignored, so preview is not opened twice.
                if (ClickUtil.isRepeatClick(v.getId())) {
                    return;
                }
                dialog.dismiss();
                openPreview(record);
            }
        });
        // Playback needs a permission grant first, so it is handled by a separate listener instead
        // of calling openPlayback directly.
        playbackText.setOnClickListener(new PlaybackClickListener(AlarmFragment.this, record));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isRepeatClick(v.getId())) {
                    return;
                }
                dialog.dismiss();
            }
        });
    }

    public Device getDeviceForAlarm(AlarmRecord record) {
        // The session device from App.sessionMap is returned, not the new Device object created
        // here; resolveDeviceParams runs on that session device before it is returned.
        Device device2Play = new Device();
        String deviceId = findDeviceId(record.getDev_name(), record.getAlarm_event());
        if (!App.sessionMap.containsKey(deviceId)) {
            return null;
        }
        Device dev = App.sessionMap.get(deviceId);
        DeviceManager.getInstance().resolveDeviceParams(dev);
        // As with a row click, the alarm id is stored once and the adapter refreshed.
        if (DeviceDao.getInstance(getActivity()).getAlarm(record.getAlarm_id()) == null) {
            DeviceDao.getInstance(getActivity()).insertAlarm(record.getAlarm_id());
            alarmAdapter.notifyDataSetChanged();
        }
        return dev;
    }
}
