/*
 * Shows alarm messages in a sticky-header list wrapped in a pull-to-refresh view, and lets the
 * user search, open a live preview or delete entries. Every query goes through getAlarmInfo, whose
 * AlarmHelper callbacks replace alarmList, push it into the adapter and call stopRefresh. The
 * noStop flag links onActivityResult to stopRefresh: it decides whether a callback may close the
 * refresh indicator. The mode field switches between Normal and Edit, which changes the toolbar
 * icons and what a row tap does. In Edit mode the adapter reports selections through
 * onItemSelected into mSelectedInfo, which the delete button then uses.
 */
package com.dorbenix.eye.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.Player.Source.Date_Time;
import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.AlarmManagementSettingActivity;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.activity.SelectChannelActivity;
import com.dorbenix.eye.adapter.AlarmInfoAdapter;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.constants.ChoiceMode;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.AlarmInfo;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.MessageInfo;
import com.dorbenix.eye.entity.Mode;
import com.dorbenix.eye.exception.DeviceException;
import com.dorbenix.eye.listener.OnItemSelectorListener;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.utils.AlarmHelper;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.DeviceManager;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.XRefreshView.XRefreshView;
import com.dorbenix.eye.widget.XRefreshView.listener.OnBottomLoadMoreTime;
import com.dorbenix.eye.widget.XRefreshView.listener.OnTopRefreshTime;
import com.dorbenix.eye.widget.stickyListHeaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmFragment extends BaseFrg implements View.OnClickListener, OnItemSelectorListener, MainActivity.OnContentShowCompletedListener{
    private View mView;
    private StickyListHeadersListView lvAlarmInfo;
    private AlarmInfoAdapter adapter;
    private ImageView ivAlarmSetting;
    private ImageView ivSearch;
    private ImageView ivAllSelected;
    private ImageView ivDelete;
    /**
     * Not read anywhere in this class; the query range lives in startTime and endTime.
     */
    public Date_Time start = new Date_Time();
    /**
     * 起止时间
     */
    public Date_Time startTime;
    /**
     * Set from the search result in onActivityResult and cleared in onDestroyView.
     */
    public Date_Time endTime;
    /**
     * Parsed Date values of the search range, converted into startTime and endTime by
     * date2Date_Time.
     */
    private Date startTimeStr;
    private Date endTimeStr;
    /**
     * 告警信息列表
     */
    private List<MessageInfo> alarmList = new ArrayList<>();
    /**
     * 当前管理模式
     */
    public Mode mode;
    /**
     * 是否数据加载完成
     */
    private boolean isAllLoad = false;
    /**
     * activity中的变量
     */
    private MainActivity activity;
    /**
     * Matched against the incoming code in onActivityResult so that only results from
     * SelectChannelActivity trigger a search.
     */
    private int requestCode = 202;
    private XRefreshView outRefreshView;
    /**
     * When true, the next stopRefresh call only resets this flag and leaves the pull-to-refresh
     * indicator running. onActivityResult sets it, and the success, little-data and fail callbacks
     * reset it before they stop the refresh.
     */
    private boolean noStop = false;
    /**
     * Updated on every scroll event and read by isBottom to decide whether the last row is
     * visible.
     */
    private int mTotalItemCount;

    private boolean isAllSelected = false;
    /**
     * Key to message map of the rows selected in Edit mode. onItemSelected replaces the whole
     * reference with the adapter's map, and the delete button and deleteAlarmInfo read it.
     */
    private SparseArray<MessageInfo> mSelectedInfo = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: initView needs mView and the base-class title views set up by
        // initAppTitle, and it builds the adapter with the current mode, which is why mode is set
        // to Normal first.
        mView = inflater.inflate(R.layout.fragment_alarm, null);
        activity = (MainActivity) getActivity();
        initAppTitle(mView, getString(R.string.alarmmanager_menu), 14);
        mode = Mode.Normal;
        initView();
        initTime();
        activity.setOnContentShowCompletedListener(this);
        return mView;
    }

    @Override
    public void onShowCompleted() {
    }

    /**
     * 获取告警信息
     *
     * @param devId
     * @param starTime
     * @param stopTime
     * @param fileType
     */
    private void getAlarmInfo(String devId, Date_Time starTime, Date_Time stopTime, int fileType) {
        // Cleared here so isBottom can allow load-more while the query is running. Only onSuccess
        // sets it back to true.
        isAllLoad = false;
        AlarmInfo info = new AlarmInfo(devId, starTime, stopTime, fileType);
        LogUtils.i("getAlarmInfo");
        AlarmHelper.getInstance().queryAlarmList(info, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                // A null result still marks the load complete but leaves the list, the adapter and
                // the refresh indicator as they were.
                super.onSuccess(data);
                isAllLoad = true;
                LogUtils.i("data != null " + (data != null));
                if (data != null) {
                    List<MessageInfo> teMessageInfos = (List<MessageInfo>) data;

                    // Empties the list object the adapter was last given before the field is
                    // pointed at the new result list.
                    alarmList.clear();
                    alarmList = teMessageInfos;
                    LogUtils.i("data.size= " + alarmList.size());
                    adapter.setData(alarmList);
                    adapter.notifyDataSetChanged();
                    // Reset before stopRefresh so that the refresh indicator is always closed on a
                    // full result, even after a search from onActivityResult.
                    noStop = false;
                    LogUtils.e("onSuccess");
                    stopRefresh();
                }
            }

            @Override
            public void onHalfLoad(Object result) {
                super.onHalfLoad(result);
                LogUtils.e("onHalfLoad");
                // noStop is not reset here. After a search, this partial batch therefore leaves
                // the refresh indicator running until a later callback stops it. On a plain
                // pull-to-refresh, noStop is false and the indicator closes now.
                isAllLoad = false;
                long endT = System.currentTimeMillis();

                LogUtils.d("onHalfLoad current = " + endT);

                if(result != null) {
                    alarmList.clear();
                    alarmList = (List<MessageInfo>) result;

                    adapter.setData(alarmList);
                    adapter.notifyDataSetChanged();
                }
                stopRefresh();
            }

            @Override
            public void onLittleData(Object result) {
                super.onLittleData(result);
                LogUtils.e("onLittleData");

                long endT = System.currentTimeMillis();

                LogUtils.d("onLittleData current = " + endT);

                if(result != null) {
                    alarmList.clear();
                    alarmList = (List<MessageInfo>) result;

                    adapter.setData(alarmList);
                    adapter.notifyDataSetChanged();
                }
                noStop = false;
                stopRefresh();

            }

            @Override
            public void onFail() {
                super.onFail();
                // getString can throw once the fragment is detached from its activity, so the
                // toast is guarded and the list is still cleared below.
                try {
                    toast(getString(R.string.nodataerro));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alarmList.clear();
                adapter.clear();
                adapter.setData(alarmList);
                adapter.notifyDataSetChanged();
                noStop = false;
                stopRefresh();
            }
        }, getActivity().getApplicationContext(), false);

    }

    /**
     * With noStop false, this clears the header offset, ends the refresh and stores the view's
     * last refresh time in Constants; restoreLastRefreshTime in initView reads it back on the next
     * view creation. A pending load-more is stopped in either case.
     */
    public void stopRefresh() {
        LogUtils.e("stopRefresh ");
        if (noStop) {
            noStop = false;
        } else {
            outRefreshView.clearOffset();
            outRefreshView.stopRefresh();
            Constants.AlarmInfoLastRefreshTime = outRefreshView.getLastRefreshTime();
        }
        if (outRefreshView.mPullLoading) {
            outRefreshView.stopLoadMore();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, it reloads with no device id, no time range and
        // file type 0, the same query a pull-to-refresh sends.
        if (!hidden) {
            getAlarmInfo("", null, null, 0);
        }
    }

    /**
     * 选择设备和类型查询告警信息
     */
    private void searchAlarmInfo() {
        Intent intent = new Intent(getActivity(), SelectChannelActivity.class);
        intent.putExtra("choiceMode", ChoiceMode.SINGLE);
        intent.putExtra("isFromAlarm", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker delivers no data intent and is ignored. A result needs startTime and
        // endTime strings that Utils.strToDate can parse, plus a non-empty selectedDevices list.
        if (requestCode == this.requestCode && data != null) {
            // Set before the refresh starts, so the first stopRefresh call does not close the
            // indicator this search opens.
            noStop = true;
            startTimeStr = Utils.strToDate(data.getStringExtra("startTime"));
            endTimeStr = Utils.strToDate(data.getStringExtra("endTime"));
            startTime = new Date_Time();
            endTime = new Date_Time();
            int type = data.getIntExtra("fileType", 0);

            date2Date_Time(startTimeStr, startTime);
            date2Date_Time(endTimeStr, endTime);

            @SuppressWarnings("unchecked")
            List<Device> result = (List<Device>) data.getSerializableExtra("selectedDevices");
            // The picker was opened in ChoiceMode.SINGLE, so only the first selected device is
            // queried.
            final Device device = result.get(0);//取第一个设备

            outRefreshView.startRefresh(false);


            getAlarmInfo(device.getDeviceId(), startTime, endTime, type);
        }
    }

    /**
     * 日期类型转换
     *
     * @param date
     * @param date_Time
     */
    public void date2Date_Time(Date date, Date_Time date_Time) {
        // Copies each calendar field into the Date_Time fields with narrowing casts.
        // Calendar.MONTH counts from zero, so +1 is added: January comes back as 0 and is stored
        // as 1. The date argument must be non-null, because Calendar.setTime is given it directly.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        date_Time.year = (short) mCalendar.get(Calendar.YEAR); // 获取年份
        date_Time.month = (short) (mCalendar.get(Calendar.MONTH) + 1);// 获取月份
        date_Time.day = (byte) mCalendar.get(Calendar.DAY_OF_MONTH);// 获取月份的日期号码
        date_Time.hour = (byte) mCalendar.get(Calendar.HOUR_OF_DAY);
        date_Time.minute = (byte) mCalendar.get(Calendar.MINUTE);
        date_Time.second = (byte) mCalendar.get(Calendar.SECOND);
        date_Time.minsecond = (byte) mCalendar.get(Calendar.MILLISECOND);

    }

    /**
     * 初始化起始时间
     */
    private void initTime() {
        // Only the clock fields are zeroed here; the date fields keep whatever the Date_Time
        // constructor sets. onActivityResult replaces this object when a search is made.
        startTime = new Date_Time();
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;

    }

    /**
     * 初始化控件
     */
    private void initView() {
        outRefreshView = (XRefreshView) mView.findViewById(R.id.out_refreshview);
        // ivMenu and ivDeleteAll are views held by BaseFrg, not fields of this class.
        ivMenu.setOnClickListener(this);
        ivDeleteAll.setOnClickListener(this);
        lvAlarmInfo = (StickyListHeadersListView) mView.findViewById(R.id.lv_alarm);
        ivAlarmSetting = (ImageView) mView.findViewById(R.id.iv_alarm_setting);
        ivAlarmSetting.setOnClickListener(this);
        ivSearch = (ImageView) mView.findViewById(R.id.iv_search);
        ivSearch.setOnClickListener(this);
        ivAllSelected = (ImageView) mView.findViewById(R.id.iv_all_select);
        ivAllSelected.setOnClickListener(this);
        ivDelete = (ImageView) mView.findViewById(R.id.iv_delete);
        ivDelete.setOnClickListener(this);
        // The adapter is built on the current alarmList object. Later callbacks hand it
        // replacement lists through setData.
        adapter = new AlarmInfoAdapter(getActivity(), alarmList, mode);
        lvAlarmInfo.setAdapter(adapter);
        lvAlarmInfo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isLongClick = false;
                // Returning false in Edit mode leaves the event unconsumed. A returned true in
                // Normal mode stops the same press from also reaching onItemClick.
                if (mode == Mode.Edit) {
                    isLongClick = false;
                } else {
                    if (mode == Mode.Normal) {
                        // Registers this fragment before the first handleClick, so the adapter can
                        // report the long-pressed row into mSelectedInfo as soon as Edit mode
                        // starts.
                        adapter.setOnItemSelectorListener(AlarmFragment.this);
                        setMode(Mode.Edit);
                        adapter.handleClick(position);
                    }
                    isLongClick = true;
                }
                return isLongClick;
            }
        });
        lvAlarmInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == Mode.Edit) {
                    adapter.handleClick(position);
                } else if (mode == Mode.Normal) {
                    // A Normal-mode tap maps the row's name to a channel id with
                    // getDeviceIdByName. It opens PreviewFragment with a one-element devicelist
                    // only if AndroidApplication.deviceMap holds that id; otherwise the tap does
                    // nothing.
                    Device dev = new Device();
                    MessageInfo info = adapter.getItem(position);
                    String devName = info.getName();
                    String devId = getDeviceIdByName(devName);
                    dev.setDeviceId(devId);
                    boolean isContains = AndroidApplication.deviceMap.containsKey(devId);
                    if (isContains) {
                        dev.setDevicename(devName);
                        // Reloads the activity reference in case the field is null when the tap
                        // arrives.
                        if (null == activity) {
                            activity = (MainActivity) getActivity();
                        }
                        ArrayList<Device> deviceList = new ArrayList<>();
                        deviceList.add(dev);
                        BaseFrg frg = new PreviewFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("devicelist", deviceList);
                        frg.setArguments(bundle);
                        activity.switchPreviewFragment(frg);

                    }
                }
            }
        });

        //设置是否可以底部加载更多
        outRefreshView.setPullLoadEnable(false);
        outRefreshView.restoreLastRefreshTime(Constants.AlarmInfoLastRefreshTime);
        outRefreshView.setAutoRefresh(true);
        outRefreshView.setOnTopRefreshTime(new OnTopRefreshTime() {
            @Override
            public boolean isTop() {
                // The header may be pulled only when the first list row is visible.
                return lvAlarmInfo.getFirstVisiblePosition() == 0;
            }
        });
        outRefreshView.setOnBottomLoadMoreTime(new OnBottomLoadMoreTime() {
            @Override
            public boolean isBottom() {
                // Load-more counts as reachable only while a query is incomplete and the last row,
                // judged by mTotalItemCount from onScroll, is on screen.
                return !isAllLoad && lvAlarmInfo.getLastVisiblePosition() == mTotalItemCount - 1;
            }
        });
        lvAlarmInfo.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
            }
        });

        outRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getAlarmInfo("", null, null, 0);
            }

            @Override
            public void onLoadMore() {
                // No data is fetched here; the load-more indicator is just closed after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        outRefreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });

        // Replaces the listener set on ivDeleteAll earlier in this method, so a tap shows this
        // confirmation dialog instead of reaching onClick.
        ivDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.resure_delete_all))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllInfo();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alertDialog.show();
            }
        });
    }

    private void deleteAllInfo() {
        // On success the adapter drops all its rows; either outcome is reported with a toast.
        AlarmHelper.getInstance().deleteAllInfo(getActivity(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                adapter.removeAllInfo();
                toast(getString(R.string.delete_succeed));
            }

            @Override
            public void onFail() {
                super.onFail();
                toast(getString(R.string.delete_failed));
            }
        });
    }

    /**
     * 通过设备名获取设备id
     * @param devName
     * @return
     */
    public String getDeviceIdByName(String devName) {
        // Walks every device in DeviceManager.dlist, fetches its channel list and returns the id
        // of the first channel whose name equals devName. The result is null when nothing matches.
        // A device whose lookup throws DeviceException, or whose list is null, is skipped. devName
        // must be non-null, because equals is called on it.
        String s = null;
            for (Device device : DeviceManager.dlist) {
                try {
                    List<Device> ChildList = DeviceHelper.getInstance().getChanelList(device, null, null, new LoadListenerImpl());
                    if (ChildList == null){
                        continue;
                    }
                    for (Device child : ChildList) {
                        if (devName.equals(child.getDevicename())) {
                            s = child.getDeviceId();
                            return s;
                        }
                    }
                } catch (DeviceException e) {
                    e.printStackTrace();
                }
            }
        return s;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivMenu)) {
            activity.toggle();
        }
        //告警设置
        else if (v.equals(ivAlarmSetting)) {
            Intent intent = new Intent(getActivity(), AlarmManagementSettingActivity.class);
            startActivity(intent);
        }
        //取消编辑
        else if (v.equals(ivFileEditCancel)) {
            // Leaving Edit mode also unregisters this fragment from the adapter, so mSelectedInfo
            // is no longer updated.
            setMode(Mode.Normal);
            adapter.setOnItemSelectorListener(null);
        }
        //删除告警信息
        else if (v.equals(ivDelete)) {
            // With nothing selected, the tap is ignored and no dialog appears.
            if(mSelectedInfo == null || mSelectedInfo.size() == 0) {
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.resure_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAlarmInfo();
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
                alertDialog.show();
            }
        } else if (v.equals(ivAllSelected)) {
            // The adapter receives the flag's value before it flips, so the first tap passes false
            // and each later tap alternates.
            adapter.selectAll(isAllSelected);
            if (isAllSelected){
                isAllSelected = false;
            } else{
                isAllSelected = true;
            }
        } else if (v.equals(ivSearch)) {
            searchAlarmInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        startTime = null;
        endTime = null;
    }

    private void deleteAlarmInfo() {
        // On success, the adapter removes the entries in mSelectedInfo. The listener is built with
        // the activity so the base LoadListenerImpl can use it.
        AlarmHelper.getInstance().deleteAlarmInfo(mSelectedInfo, new LoadListenerImpl(getActivity()) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                adapter.removeAlarmInfo(mSelectedInfo);
            }
        });
    }

    /**
     * 设置编辑模式
     *
     * @param mode
     */
    public void setMode(Mode mode) {
        // The mode is stored and the toolbar is switched before adapter.setMode. Entering Normal
        // mode clears the adapter first.
        this.mode = mode;
        if (mode == Mode.Normal) {
            adapter.clear();
            showNormalMode();
        } else {
            showEditMode();
        }
        adapter.setMode(mode);
    }

    /**
     * 显示编辑模式
     */
    public void showEditMode() {
        ivAlarmSetting.setVisibility(View.GONE);
        ivSearch.setVisibility(View.GONE);
        ivAllSelected.setVisibility(View.VISIBLE);
        ivDelete.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.GONE);
        initAppTitle(mView, getString(R.string.alarmmanager_menu), 7);
        // The edit-cancel button is wired here, not in initView, so it is bound every time Edit
        // mode is shown.
        ivFileEditCancel.setOnClickListener(this);
    }

    /**
     * 显示普通模式
     */
    public void showNormalMode() {
        ivAlarmSetting.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        ivDeleteAll.setVisibility(View.VISIBLE);
        ivAllSelected.setVisibility(View.GONE);
        ivDelete.setVisibility(View.GONE);
        initAppTitle(mView, getString(R.string.alarmmanager_menu), 1);
    }

    @Override
    public void onItemSelected(int selected, Object list) {
        // Keeps the adapter's own SparseArray reference rather than a copy, so deletion works on
        // the adapter's current selection.
        mSelectedInfo = (SparseArray<MessageInfo>) list;
    }

}
