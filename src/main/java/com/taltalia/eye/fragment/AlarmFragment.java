/*
 * Shows a list of alarm records and lets the user reload, filter, delete and open them. loadAlarms
 * asks AlarmController for records, and its callbacks replace alarmList, push it into the adapter
 * and finish the pull-to-refresh animation through stopRefresh. The isRefreshing and isLoading
 * flags are shared between those callbacks, the refresh view's pull predicates and stopRefresh. A
 * search result from SelectChannelActivity feeds a filtered query back into loadAlarms. Picking an
 * alarm opens a dialog that finds its device by name (findDeviceId, then
 * AndroidApplication.deviceMap) and hands that device to MainActivity for live preview or
 * playback.
 */
package com.taltalia.eye.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Source.Date_Time;
import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.AlarmAdapter;
import com.taltalia.eye.activity.AlarmManagementSettingActivity;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.activity.SelectChannelActivity;
import com.taltalia.eye.app.AndroidApplication;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.config.ChoiceMode;
import com.taltalia.eye.bean.AlarmInfo;
import com.taltalia.eye.bean.AlarmQuery;
import com.taltalia.eye.bean.DeviceInfo;
import com.taltalia.eye.bean.FileMode;
import com.taltalia.eye.exception.DeviceException;
import com.taltalia.eye.listener.OnItemSelectorListener;
import com.taltalia.eye.listener.impl.OperationCallback;
import com.taltalia.eye.utils.AlarmController;
import com.taltalia.eye.utils.DeviceListCache;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.cache.CacheManager;
import com.taltalia.eye.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.widget.stickyListHeaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends BaseFrg implements View.OnClickListener, MainActivity.OnContentShowCompletedListener, OnItemSelectorListener {

    private View rootView;
    private AlarmAdapter alarmAdapter;
    /**
     * Header-grouped list that shows the adapter's alarms; its scroll listener keeps totalCount
     * current.
     */
    private StickyListHeadersListView alarmListView;
    private ImageView searchButton;
    private ImageView settingButton;
    public Date_Time dateTime = new Date_Time();
    /**
     * Reassigned to whatever list a query callback delivers, so it is not always the same instance
     * the adapter was built with.
     */
    private List<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
    public Date_Time startTime;
    public Date_Time endTime;
    private MainActivity mainActivity;
    public FileMode viewMode;
    /**
     * Set true only by a full onSuccess result and false when a query starts or a partial result
     * arrives; the load-more predicate allows a bottom pull only while it is false.
     */
    private boolean isLoading = false;
    private XRefreshView refreshView;
    /**
     * Ties startActivityForResult in showChannelSelector to the check in onActivityResult; both
     * must use this value.
     */
    private int requestCode = 202;
    /**
     * When true, stopRefresh only clears the flag and does not touch the refresh view; set before
     * a search-driven query.
     */
    private boolean isRefreshing = false;
    /**
     * Item count from the most recent onScroll, used to detect that the last row is visible.
     */
    private int totalCount;
    /**
     * Kept as a field so the button handlers wired in setupDialog can dismiss the dialog that
     * showAlarmDialog creates afterwards.
     */
    private Dialog typeDialog;
    private boolean isReady = false;
    /**
     * Holds the alarms picked for deletion; a long click stores one alarm at key 0 before
     * deleteSelectedAlarms passes the whole array on.
     */
    private SparseArray<AlarmInfo> selectedAlarms = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alarm, null);
        mainActivity = (MainActivity) getActivity();
        setTitleBar(rootView, getString(R.string.alarmmanager_menu), 14);
        // Must be set before initViews, because the adapter is constructed with this mode.
        viewMode = FileMode.Normal;
        initViews();
        resetStartTime();
        // Registers with the host activity so it can call back into this fragment when content
        // display completes.
        mainActivity.setOnContentShowCompletedListener(this);
        return rootView;
    }

    /**
     * Every callback below calls the matching super method first and then replaces the list. An
     * empty device id with null times and type 0 is the unfiltered query used by pull-to-refresh
     * and by re-showing the fragment. The trailing false is passed to queryAlarms unchanged.
     */
    private void loadAlarms(String deviceId, String startTime, String endTime, int fileType) {
        isLoading = false;
        AlarmQuery query = new AlarmQuery(deviceId, startTime, endTime, fileType);
        Logger.info("getAlarmInfo");
        AlarmController.getInstance().queryAlarms(query, new OperationCallback() {
            @Override
            public void onSuccess(Object params) {
                super.onSuccess(params);

                // onSuccess with null params leaves the list, the flags and the refresh view
                // untouched, so the refresh animation is not stopped on that path.
                isLoading = true;
                Logger.info("data != null " + (params != null));
                if (null != params) {
                    alarmList.clear();

                    alarmList = (List<AlarmInfo>) params;

                    Logger.info("data.size= " + alarmList.size());
                    alarmAdapter.setAlarmList(alarmList);

                    alarmAdapter.notifyDataSetChanged();
                    // Cleared before stopRefresh, so stopRefresh takes its else branch and records
                    // the refresh time.
                    isRefreshing = false;

                    Logger.debug("onSuccess");
                    stopRefresh();
                }
            }
            @Override
            public void onHalfLoad(Object params) {
                // Unlike the other callbacks, this one leaves isRefreshing as it is. After a
                // search, when the flag is still true, the following stopRefresh only clears it.
                super.onHalfLoad(params);
                Logger.debug("onHalfLoad");
                isLoading = false;
                long currentTime = System.currentTimeMillis();
                Logger.verbose("onHalfLoad current = " + currentTime);
                if (null != params) {
                    alarmList.clear();

                    alarmList = (List<AlarmInfo>) params;
                    alarmAdapter.setAlarmList(alarmList);

                    alarmAdapter.notifyDataSetChanged();
                }

                stopRefresh();
            }

            @Override
            public void onLittleData(Object params) {
                super.onLittleData(params);
                Logger.debug("onLittleData");
                long currentTime = System.currentTimeMillis();
                Logger.verbose("onLittleData current = " + currentTime);
                if (null != params) {
                    alarmList.clear();

                    alarmList = (List<AlarmInfo>) params;
                    alarmAdapter.setAlarmList(alarmList);

                    alarmAdapter.notifyDataSetChanged();
                }
                // Cleared even when params is null, so the refresh view is always finished on this
                // path.
                isRefreshing = false;
                stopRefresh();
            }

            @Override
            public void onFailure() {
                super.onFailure();
                try {
                    // getString throws if the fragment is no longer attached; the catch keeps that
                    // from skipping the list reset below.
                    showToast(getString(R.string.nodataerro));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmList.clear();
                // Clears the adapter's own state as well as its data, so a failed query leaves an
                // empty list.
                alarmAdapter.resetState();
                alarmAdapter.setAlarmList(alarmList);
                alarmAdapter.notifyDataSetChanged();
                isRefreshing = false;
                stopRefresh();
            }

        }, getActivity().getApplicationContext(),false);
    }

    /**
     * Example: after a search, onActivityResult sets isRefreshing true. If onHalfLoad then
     * arrives, this method only resets the flag. If onSuccess arrives instead, it has already
     * reset the flag, so the else branch runs and AppConfig.alarmLastRefreshTime is updated for
     * the next time the view is built.
     */
    public void stopRefresh() {
        Logger.debug("stopRefresh ");
        if (isRefreshing) {
            isRefreshing = false;
        } else {
            refreshView.c();
            refreshView.b();
            AppConfig.alarmLastRefreshTime = refreshView.getLastRefreshTime();
        }
        // Checked after either branch, so it runs whether or not the flag was set.
        if (refreshView.c) {
            refreshView.d();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Switching fragments with show/hide does not run the lifecycle, so this drives
     * onPause/onResume by hand and reloads the unfiltered alarm list each time the fragment
     * becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
        } else {

            loadAlarms("", null, null, 0);
            onResume();

        }
    }

    /**
     * Single-choice mode and the isFromAlarm extra configure the selector; its result comes back
     * through onActivityResult with device, time range and file type.
     */
    private void showChannelSelector() {
        Intent intent = new Intent(getActivity(), SelectChannelActivity.class);
        intent.putExtra("choiceMode", ChoiceMode.SINGLE);
        intent.putExtra("isFromAlarm", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector returns null data and is ignored; any other request code is left to
        // the superclass.
        if (requestCode == this.requestCode && data != null) {
            isRefreshing = true;
            int fileType = data.getIntExtra("fileType", 0);
            String startTime = data.getStringExtra("startTime");
            String endTime = data.getStringExtra("endTime");
            List<DeviceInfo> deviceList = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");

            // Only the first selected device is queried, which matches the single-choice mode
            // requested in showChannelSelector.
            DeviceInfo deviceInfo = deviceList.get(0);

            refreshView.a(false);
            loadAlarms(deviceInfo.getDeviceId(),startTime,endTime,fileType);
        }
    }


    /**
     * Builds a Date_Time with hour, minute and second set to zero; its other fields keep whatever
     * the Date_Time constructor gives them.
     */
    private void resetStartTime() {
        startTime = new Date_Time();
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;
    }

    private void initViews() {
        refreshView = (XRefreshView) rootView.findViewById(R.id.out_refreshview);
        // This listener is replaced further down by the confirmation-dialog listener, because a
        // view keeps only its last click listener.
        menuView.setOnClickListener(this);
        deleteAllView.setOnClickListener(this);
        alarmListView = (StickyListHeadersListView) rootView.findViewById(R.id.lv_alarm);
        settingButton = (ImageView) rootView.findViewById(R.id.iv_alarm_setting);
        settingButton.setOnClickListener(this);
        searchButton = (ImageView) rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        alarmAdapter = new AlarmAdapter(getActivity(), alarmList, viewMode);
        alarmAdapter.setOnItemSelectorListener(this);

        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Clears earlier selections so that only the long-pressed alarm is deleted; the
                // position indexes alarmList directly.
                selectedAlarms.clear();
                selectedAlarms.put(0, alarmList.get(position));
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedAlarms();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                }).create().show();

                return true;
            }
        });
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo deviceInfo = new DeviceInfo();

                // The alarm comes from the adapter by position, and its device is resolved by
                // name. Nothing happens when the name matches no device in deviceMap.
                AlarmInfo alarmInfo = alarmAdapter.getAlarm(position);
                String deviceName = alarmInfo.getDev_name();
                String deviceId = findDeviceId(deviceName);
                deviceInfo.setDeviceId(deviceId);

                if (AndroidApplication.deviceMap.containsKey(deviceId)) {
                    deviceInfo.setDevicename(deviceName);
                    deviceInfo = AndroidApplication.deviceMap.get(deviceId);

                    // 如果此告警信息未读，则设为已读, 并刷新列表
                    if (CacheManager.getInstance(getActivity()).getReadAlarm(alarmInfo.getAlarm_id()) == null) {
                        CacheManager.getInstance(getActivity()).markAlarmRead(alarmInfo.getAlarm_id());
                        alarmAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Pulling up to load more is disabled; the bottom predicate below is still registered.
        refreshView.setPullLoadEnable(false);
        // Restores the last refresh time that stopRefresh saved in AppConfig, so it survives the
        // view being rebuilt.
        refreshView.a(AppConfig.alarmLastRefreshTime);
        refreshView.setAutoRefresh(true);
        refreshView.setOnTopRefreshTime(new com.taltalia.eye.widget.XRefreshView.a.b() {
            @Override
            public boolean a_() {
                // Allows a pull-down only when the list is scrolled to its first row.
                if (alarmListView.getFirstVisiblePosition() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        refreshView.setOnBottomLoadMoreTime(new com.taltalia.eye.widget.XRefreshView.a.a() {
            @Override
            public boolean a() {
                // Example: with 20 rows loaded, totalCount is 20, so a bottom pull is allowed only
                // once row 19 is visible and no full result has arrived since the last query.
                if (!isLoading && alarmListView.getLastVisiblePosition() == (totalCount - 1)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                totalCount = totalItemCount;
            }
        });
        refreshView.setXRefreshViewListener(new XRefreshView.a() {
            @Override
            public void a() {
                // A pull-down reloads every alarm with no filter, in the same way as re-showing
                // the fragment.
                loadAlarms("", null, null, 0);
            }

            @Override
            public void b() {
                // The Handler is created on the calling thread, so d() runs on that thread's
                // looper 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshView.d();
                    }


                }, 2000);
            }
        });
        deleteAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete_all)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAllAlarms();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                }).create().show();
            }
        });
    }

    /**
     * On success the adapter is emptied directly instead of re-querying; on failure the list is
     * left as it is and only a toast is shown.
     */
    private void deleteAllAlarms() {
        AlarmController.getInstance().deleteAllAlarms(getActivity(), new OperationCallback() {
            @Override
            public void onSuccess(Object params) {
                super.onSuccess(params);
                alarmAdapter.clearAll();
                showToast(getString(R.string.delete_succeed));
            }

            @Override
            public void onFailure() {
                super.onFailure();
                showToast(getString(R.string.delete_failed));
            }
        });
    }





    /**
     * Walks every cached parent device, asks DeviceManager for its child devices and returns the
     * id of the first child whose name equals deviceName. A parent whose lookup throws
     * DeviceException, or that returns null, is skipped. Returns null when no child matches, and
     * callers then find no entry in deviceMap.
     */
    public String findDeviceId(String deviceName) {

        String deviceId = null;
        for (DeviceInfo deviceInfo : DeviceListCache.deviceList) {
            try {
                List<DeviceInfo> deviceInfoList = DeviceManager.getInstance().getChildDevices(deviceInfo,null,null, new OperationCallback());

                if (deviceInfoList == null) continue;
                for (DeviceInfo info : deviceInfoList) {
                    if (deviceName.equals(info.getDevicename())) {
                        deviceId = info.getDeviceId();

                        return deviceId;
                    }
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }

        }

        return deviceId;
    }


    @Override
    public void onClick(View v) {
        // deleteAllView is not handled here because its click listener was replaced in initViews.
        if (v == menuView) {
            mainActivity.toggleMenu();
        } else if (v == settingButton) {
            startActivity(new Intent(getActivity(), AlarmManagementSettingActivity.class));
        } else if (v == searchButton) {
            showChannelSelector();
        }
    }

    /**
     * startTime is rebuilt by resetStartTime in onCreateView, so clearing both here matches the
     * view's lifetime.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        startTime = null;
        endTime = null;
    }

    /**
     * On success the same SparseArray is handed to the adapter, so it must not change between the
     * request and the callback.
     */
    private void deleteSelectedAlarms() {
        AlarmController.getInstance().deleteAlarms(selectedAlarms, new OperationCallback(getActivity()) {
            @Override
            public void onSuccess(Object params) {
                super.onSuccess(params);
                alarmAdapter.removeAlarms(selectedAlarms);
            }
        });
    }

    public void showAlarmDialog(final String deviceName, final AlarmInfo alarmInfo) {
        LinearLayout layout = (LinearLayout) getInflater().inflate(R.layout.alarminfo_select_type_dialog, null);
        setupDialog(layout, alarmInfo, deviceName);
        typeDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        typeDialog.setContentView(layout);
        Window window = typeDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = window.getAttributes();
        // Example: a 1080 by 1920 screen gives a centered dialog 810 pixels wide and 640 pixels
        // high.
        wl.width = (AppConfig.screenWidth * 3) / 4;
        wl.height = AppConfig.screenHeight / 3;
        window.setAttributes(wl);
        typeDialog.show();
    }

    @Override
    public void onAlarmSelected(String deviceName, Object obj) {
        showAlarmDialog(deviceName, (AlarmInfo) obj);
    }

    public void setupDialog(View v, final AlarmInfo alarm, final String deviceName) {
        TextView title = (TextView) v.findViewById(R.id.tv_dialog_alarm_title);
        title.setText(getString(R.string.alarmmanager_menu));
        TextView alarmInfoView = (TextView) v.findViewById(R.id.tv_dialog_alarmInfo);
        TextView preview = (TextView) v.findViewById(R.id.tv_dialog_alarm_previewFrg);
        TextView playBack = (TextView) v.findViewById(R.id.tv_dialog_alarm_playBackFrg);
        TextView cancel = (TextView) v.findViewById(R.id.tv_dialog_alarm_cancel);
        // Shows the alarm's own device name followed by the name passed in by the adapter, in
        // brackets.
        alarmInfoView.setText(alarm.getDev_name() + " [" + deviceName + "]");

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses the dialog before acting, so the dialog is gone when the
                // preview or playback screen replaces this fragment.
                typeDialog.dismiss();
                previewAlarm(alarm);
            }
        });

        playBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.dismiss();
                playbackAlarm(alarm);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeDialog.dismiss();
            }
        });
    }

    /**
     * The activity is fetched again if the field is null. The one-element device list goes under
     * "devicelist", and the isPreviewFromAlarm flag is set before MainActivity shows the preview.
     */
    public void previewAlarm(AlarmInfo alarm) {
        if (null == mainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        List<DeviceInfo> list = new ArrayList<>();
        DeviceInfo deviceInfo = getDeviceForAlarm(alarm);
        list.add(deviceInfo);
        BaseFrg frg = new PreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("devicelist", (ArrayList<DeviceInfo>) list);

        frg.setArguments(args);
        AppConfig.isPreviewFromAlarm = true;
        mainActivity.showPreviewFragment(frg);
    }

    /**
     * Uses the same device lookup as previewAlarm and also passes the alarm itself under
     * "messageInfo" for the playback screen.
     */
    public void playbackAlarm(AlarmInfo alarm) {
        if (null == mainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        List<DeviceInfo> list = new ArrayList<>();
        DeviceInfo deviceInfo = getDeviceForAlarm(alarm);
        list.add(deviceInfo);
        BaseFrg frg = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putSerializable("devicelist", (ArrayList<DeviceInfo>) list);
        args.putSerializable("messageInfo", alarm);

        frg.setArguments(args);
        mainActivity.showPlaybackFragment(frg);
    }

    /**
     * Resolves the alarm's device by name, starts a connection to it and marks the alarm read.
     * When the name matches no id in deviceMap, nothing is connected or marked, and null is
     * returned and added to the callers' device list.
     */
    public DeviceInfo getDeviceForAlarm(AlarmInfo alarmInfo) {
        DeviceInfo deviceInfo = new DeviceInfo();
        String deviceName = alarmInfo.getDev_name();
        String deviceId = findDeviceId(deviceName);

        DeviceInfo curDeviceInfo = null;
        if (AndroidApplication.deviceMap.containsKey(deviceId)) {
            DeviceInfo deviceInfoExist = AndroidApplication.deviceMap.get(deviceId);
            curDeviceInfo = deviceInfoExist;
            DeviceManager.getInstance().connectDevice(deviceInfoExist);
            // 如果此告警信息未读，则设为已读, 并刷新列表
            if (CacheManager.getInstance(getActivity()).getReadAlarm(alarmInfo.getAlarm_id()) == null) {
                CacheManager.getInstance(getActivity()).markAlarmRead(alarmInfo.getAlarm_id());
                alarmAdapter.notifyDataSetChanged();
            }
        }

        return curDeviceInfo;
    }
}
