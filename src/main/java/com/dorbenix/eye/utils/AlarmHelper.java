/*
 * Runs alarm operations for devices on the shared cached thread pool and reports their progress to
 * a LoadListener through a LoadHandler. Each background task first posts code 0 and finishes with
 * code 1 on success or -1 on failure. Most of the tasks check the user login before calling the
 * PlayerClient SDK. The alarm list query also posts codes 2 and 3 for partial results. Every alarm
 * list passes through sortAlarmListByTime before it is sent, which rewrites each MessageInfo for
 * display and groups the entries by day into numbered sections.
 */
package com.dorbenix.eye.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Player.Core.PlayerClient;
import com.Player.Source.Date_Time;
import com.Player.Source.TAlarmSetInfor;
import com.dorbenix.eye.R;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.app.SdkApi;
import com.dorbenix.eye.constants.LoginStateCode;
import com.dorbenix.eye.entity.AlarmInfo;
import com.dorbenix.eye.entity.AlarmSettingInfo;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.MessageInfo;
import com.dorbenix.eye.handler.LoadHandler;
import com.dorbenix.eye.listener.LoadListener;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.task.ThreadPool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmHelper {
    private static AlarmHelper instance;

    /**
     * Creates the instance on the first call. The second null check inside the lock stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static AlarmHelper getInstance() {
        if (instance == null) {
            synchronized (AlarmHelper.class) {
                if (instance == null) {
                    instance = new AlarmHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取警戒设置信息
     *
     * @param deviceId
     * @param listener
     * @param context
     */
    public void getAlarmSettingInfo(final String deviceId, LoadListener listener, final Context context) {

        // Built by the caller before the task starts. The background task reaches the listener
        // only by posting messages to this handler.
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                PlayerClient playerClient = Utils.getClient();
                // Without a successful login the SDK is never queried, and the listener gets -1.
                if (UserHelper.getInstance().login(context)) {
                    TAlarmSetInfor aInfo = playerClient.QueryArmInfo(deviceId);
                    AlarmSettingInfo info = new AlarmSettingInfo();
                    info.TAlarmSetInfor = aInfo;
                    // A null answer from QueryArmInfo counts as failure. Otherwise the raw SDK
                    // settings go out with code 1, wrapped in an AlarmSettingInfo.
                    if (aInfo != null) {
                        HandlerUtils.sendMsg(handler, 1, info);
                    } else {
                        HandlerUtils.sendMsg(handler, -1);
                    }
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * 进行警戒设置
     *
     * @param deviceId
     * @param alarm
     * @param listener
     * @param context
     */
    public void SettingAlarm(final String deviceId, final String alarm, LoadListener listener, final Context context) {

        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                HandlerUtils.sendMsg(handler, 0);
                if (UserHelper.getInstance().login(context)) {
                    PlayerClient playerClient = Utils.getClient();
                    // ARMSetAlarmEx signals success with a positive number. Zero or a negative
                    // value becomes code -1.
                    int result = playerClient.ARMSetAlarmEx(deviceId, alarm);
                    if (result > 0) {
                        HandlerUtils.sendMsg(handler, 1);
                    } else {
                        HandlerUtils.sendMsg(handler, -1);
                    }
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * unType picks the SDK call: 0 cancels the notify parameter given by type, and 1 sets it. Both
     * calls pass 1 as the second argument. On failure the listener receives a readable reason, not
     * just the bare code.
     */
    public void setNotifyType(final String deviceId, final String type, final int unType, LoadListener listener, final Context context) {

        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                HandlerUtils.sendMsg(handler, 0);
                if (UserHelper.getInstance().login(context)) {
                    PlayerClient playerClient = Utils.getClient();
                    // result starts at -1, so an unType other than 0 or 1 ends in the failure
                    // branch below.
                    int result = -1;
                    if (unType == 0) {
                        result = playerClient.CancelNotifyParam(deviceId, 1, type);
                    } else if (unType == 1) {
                        result = playerClient.ARMSetNotifyParam(deviceId, 1, type);
                    } else {
                        HandlerUtils.sendMsg(handler, -1);
                    }
                    if (result > 0) {
                        HandlerUtils.sendMsg(handler, 1);
                    } else {
                        // The SDK's last error code is turned into text by LoginStateCode. The
                        // text is sent with code -1 under the Bundle key "result", which is how
                        // this method differs from the plain -1 of the others.
                        int aGetLastError = playerClient.GetLastErrorEx();
                        String strerror = LoginStateCode.GetDes(aGetLastError, context);
                        Message msg = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", strerror);
                        msg.setData(bundle);
                        msg.what = -1;
                        handler.sendMessage(msg);

                    }
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * 取消警戒
     *
     * @param deviceId
     * @param listener
     * @param context
     */
    public void cancelAlarm(final String deviceId, LoadListener listener, final Context context) {

        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                if (UserHelper.getInstance().login(context)) {
                    PlayerClient playerClient = Utils.getClient();
                    // As with setting an alarm, only a positive return from ARMCancelAlarm is
                    // reported as success.
                    int result = playerClient.ARMCancelAlarm(deviceId);
                    if (result > 0) {
                        HandlerUtils.sendMsg(handler, 1);
                    } else {
                        HandlerUtils.sendMsg(handler, -1);
                    }
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * 获取警告信息列表
     *
     * @param alarmInfo
     * @param listener
     * @param context
     * @param isGetAll  是否查询离线
     */

    public void queryAlarmList(final AlarmInfo alarmInfo, LoadListener listener, final Context context, final boolean isGetAll) {
        LogUtils.d("queryAlarmList");
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Start code 0, sent directly rather than through HandlerUtils.
                handler.sendEmptyMessage(0);
                // Loads the device list first, on this pool thread, and only then asks the SDK for
                // alarms. This call is made without checking its result or the login.
                DeviceManager.getDevicelist(context, isGetAll);
                LogUtils.e("deviceList load completed!");
                // Start time used by the elapsed-time log lines in the callbacks below.
                final long startT = System.currentTimeMillis();
                PlayerClient playerClient = Utils.getClient();
                String deviceId = alarmInfo.getDeviceId();
                int type = alarmInfo.getType();
                Date_Time startTime = alarmInfo.getStartTime();
                Date_Time endTime = alarmInfo.getEndTime();
                // The SDK reports through these callbacks. onHalfLoad sends a sorted batch with
                // code 2, onLittleData sends one with code 3, onSuccess sends the final list with
                // code 1, and onFail sends -1.
                SdkApi.getAlarmList(deviceId, type, startTime, endTime, playerClient, new LoadListenerImpl() {
                    @Override
                    public void onHalfLoad(Object values) {
                        if (values != null) {
                            super.onHalfLoad(values);
                            List<MessageInfo> list = new ArrayList<MessageInfo>();
                            // The entries are copied while holding the lock of the list object
                            // that was passed in. Sorting then works on the copy, but the
                            // MessageInfo objects inside it are the same ones as in the original
                            // list, so they are rewritten there too.
                            synchronized (values) {
                                for (MessageInfo info : (List<MessageInfo>) values) {
                                    list.add(info);
                                }
                            }
                            sortAlarmListByTime(list, context);
                            HandlerUtils.sendMsg(handler, 2, list);
                            long endT = System.currentTimeMillis();
                            LogUtils.d("half alarm spendTime =" + (endT - startT) + ";current=" + endT);
                        }
                    }

                    @Override
                    public void onFail() {
                        super.onFail();
                        LogUtils.d("getAlarmList onfail");
                        HandlerUtils.sendMsg(handler, -1);
                    }

                    @Override
                    public void onLittleData(Object values) {
                        // values must not be null here, because the synchronized block below would
                        // throw on null.
                        super.onLittleData(values);
                        LogUtils.d("getAlarmList onLittleData");
                        List<MessageInfo> list = new ArrayList<MessageInfo>();
                        synchronized (values) {
                            for (MessageInfo info : (List<MessageInfo>) values) {
                                list.add(info);
                            }
                        }
                        sortAlarmListByTime(list, context);
                        HandlerUtils.sendMsg(handler, 3, list);

                    }

                    @Override
                    public void onSuccess(Object values) {
                        super.onSuccess(values);
                        // The final list is sorted in place and that same list object is sent with
                        // code 1. Any entry already rewritten by an earlier pass keeps its YM and
                        // only gets a section.
                        sortAlarmListByTime((List<MessageInfo>) values, context);
                        HandlerUtils.sendMsg(handler, 1, values);
                        long endT = System.currentTimeMillis();
                        LogUtils.d("success alarm spendTime =" + (endT - startT));
                    }
                });

            }
        });
    }

    /**
     * Mutates every entry in place, replacing the full timestamp with only its time of day and the
     * id with a display name. Entries that already carry a day in YM are only given a section,
     * because a second pass cannot parse the shortened time or resolve the name again.
     */
    public void sortAlarmListByTime(List<MessageInfo> list, Context context) {
        // A null list is ignored. Sections restart at 1 on every call, so their numbers only agree
        // within a single list.
        if (list != null) {
            int section = 1;
            // Maps each day string to the section number it received first.
            Map<String, Integer> map = new HashMap<String, Integer>();
            for (MessageInfo info : list) {
                String ym = info.YM;
                // Only entries with an empty YM are parsed. getTime must then hold a full
                // "yyyy-MM-dd HH:mm:ss" value, and its date part becomes the YM.
                if (TextUtils.isEmpty(ym)) {
                Date date = Utils.strToDate(info.getTime(), "yyyy-MM-dd HH:mm:ss");
                ym = Utils.date2Str(date, "yyyy-MM-dd");
                info.YM = ym;
                String devId = info.getId(); //获取通道id
                // The id is looked up as a channel in AndroidApplication.deviceMap. A channel with
                // a parent id is shown under the parent's name. An unknown id, or an unknown
                // parent, becomes the unKnow_device string.
                Device cDeviceinfo = AndroidApplication.deviceMap.get(devId);
                if (cDeviceinfo != null) {
                    String devicepuid = cDeviceinfo.getParentDevId();
                    if (TextUtils.isEmpty(devicepuid)) {
                        info.setId(cDeviceinfo.getDevicename());
                    } else {
                        cDeviceinfo = AndroidApplication.deviceMap.get(devicepuid);

                        if (cDeviceinfo != null) {
                            info.setId(cDeviceinfo.getDevicename());
                        } else {
                            info.setId(context.getString(R.string.unKnow_device));
                        }
                    }
                } else {
                    info.setId(context.getString(R.string.unKnow_device));
                }
                // The time is cut to HH:mm:ss last, after the date has already been read from the
                // full value.
                info.setTime(Utils.date2Str(date, "HH:mm:ss"));
                }

                // Sections follow the order in which days first appear. Days D1, D2, D1, D3 get
                // sections 1, 2, 1, 3, so entries of one day share a number even when they are not
                // next to each other.
                if (!map.containsKey(ym)) {
                    info.setSection(section);
                    map.put(ym, section);
                    section++;
                } else {
                    int intValue = map.get(ym).intValue();
                    info.setSection(intValue);
                }
            }
        }
    }

    /**
     * 清除所有警告信息
     *
     * @param context
     */
    public void deleteAllInfo(final Context context, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                AndroidApplication ua = AndroidApplication.getInstance();
                PlayerClient playerClient = ua.getPc();
                // Deletes every alarm record of the user name stored in SpUtil, passing 0 as the
                // first argument. This path takes the client from the application and does no
                // login check.
                int result = playerClient.Client_AlarmRecordDeleteAll(0, SpUtil.getInstance(context).getUserName());
                if (result > 0) {
                    HandlerUtils.sendMsg(handler, 1);
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * Deletes the alarms one at a time by alarm id, in SparseArray index order. The return of each
     * delete is not checked, and code 1 is sent once the loop ends. sum only counts attempts, for
     * the log.
     */
    public void deleteAlarmInfo(final SparseArray<MessageInfo> sparseArray, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                HandlerUtils.sendMsg(handler, 0);
                AndroidApplication ua = AndroidApplication.getInstance();
                PlayerClient playerClient = ua.getPc();
                int sum = 0;
                for (int i = 0; i < sparseArray.size(); i++) {
                    MessageInfo messageInfo = sparseArray.valueAt(i);
                    SdkApi.deleteAlarm(playerClient, messageInfo.getAlarmId());
                    sum++;
                    LogUtils.d("delete alarm count = " + sum);
                }
                HandlerUtils.sendMsg(handler, 1);


            }
        });
    }
}
