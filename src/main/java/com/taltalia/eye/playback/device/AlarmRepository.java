/*
 * Issues alarm queries and deletions through CloudApi and reports progress to a ResultCallback,
 * mostly through a ResultHandler that receives numbered messages. Before delivery,
 * fillAlarmDisplay enriches alarm list results in place. It takes device and parent names from
 * App.sessionMap and gives each record a date key, a time string and a section number that groups
 * records by day. Partial and progress results are copied under the source list's lock so the
 * loader can keep filling that list.
 */
package com.taltalia.eye.playback.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.handler.ResultHandler;
import com.taltalia.eye.model.request.AlarmQueryRequest;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.util.HandlerUtil;
import com.taltalia.eye.pushalarm.PushRegistrar;
import com.taltalia.eye.cloud.api.CloudApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton for alarm queries and deletion.
 */
public class AlarmRepository {
    /**
     * Created on the first getInstance call, with the null check repeated under the class lock.
     */
    private static AlarmRepository instance;

    public static AlarmRepository getInstance() {
        if (instance == null) {
            synchronized (AlarmRepository.class) {
                if (instance == null) {
                    instance = new AlarmRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The callback gets onStart before the query, and CloudApi delivers the rest to the same
     * callback.
     */
    public void loadAlarms(final String pageIndex, final ResultCallback callback) {
        notifyStart(callback);
        CloudApi.queryAlarmSettings(pageIndex, callback);
    }

    public void loadAlarmsByChannel(final String pageIndex, int type, final int[] id, final ResultCallback callback) {
        notifyStart(callback);
        // Sends the current push token together with the type and the id array, and this call also
        // receives the page index.
        CloudApi.modifyAlarmSetting(PushRegistrar.getInstance().getPushToken(), type, id, pageIndex, callback);
    }

    /**
     * Messages posted to the handler: 0 at the start, 1 with the full list, 2 with a copy from a
     * cancelled run, 3 with a progress copy, and -1 when nothing is found.
     */
    public void queryAlarmList(AlarmQueryRequest request, ResultCallback callback, final Context context, final boolean isFirst) {
        Logger.d("queryAlarmList");
        final Handler handler = new ResultHandler(callback);
        handler.sendEmptyMessage(0);
        Logger.i("deviceList load completed!");
        final long startTime = System.currentTimeMillis();
        CommonUtil.getPlayerClient();

        CloudApi.queryAlarms(request.getDevId(), request.getAlarmType(), request.getStartTime(), request.getEndTime(), ClientCore.getInstance(), new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                // Records are decorated in place on the loader's own list before that list is
                // posted.
                final List<AlarmRecord> alarmRecordList = (List<AlarmRecord>) data;
                fillAlarmDisplay(alarmRecordList, context);
                HandlerUtil.sendMessage(handler, 1, new Object[]{data});
                long endTime = System.currentTimeMillis();
                Logger.d("success alarm spendTime =" + (endTime - startTime));
            }

            @Override
            public void onNoResult() {
                super.onNoResult();
                Logger.d("getAlarmList onfail");
                HandlerUtil.sendMessage(handler, -1);
            }

            @Override
            public void onCancel(Object data) {
                // A null result ends the callback without posting any message for this case.
                if (data == null)
                    return;
                super.onCancel(data);

                // 复制一份，避免与加载线程同时访问
                List<AlarmRecord> alarmRecordList = new ArrayList<>();
                synchronized (data) {
                    for (AlarmRecord record : (List<AlarmRecord>) data) {
                        alarmRecordList.add(record);
                    }
                }
                // Only the copy is decorated, but it holds the same record objects, so the
                // loader's list sees the same field changes.
                fillAlarmDisplay(alarmRecordList, context);
                HandlerUtil.sendMessage(handler, 2, new Object[]{alarmRecordList});
                long endTime = System.currentTimeMillis();
                Logger.d("half alarm spendTime =" + (endTime - startTime) + ";current=" + endTime);
            }

            @Override
            public void onProgress(Object data) {
                super.onProgress(data);
                Logger.d("getAlarmList onLittleData");
                final List<AlarmRecord> alarmRecordList = new ArrayList<>();
                // Same copy under the list's lock as above; unlike onCancel, a null data
                // value is not checked here.
                synchronized (data) {
                    for (AlarmRecord record : (List<AlarmRecord>) data) {
                        alarmRecordList.add(record);
                    }
                }
                fillAlarmDisplay(alarmRecordList, context);
                HandlerUtil.sendMessage(handler, 3, new Object[]{alarmRecordList});
            }
        });
    }

    /**
     * A null list is ignored, records are changed in place, and nothing is returned.
     */
    public void fillAlarmDisplay(List<AlarmRecord> list, Context context) {
        if (list == null)
            return;
        // The section counter starts at 1 and rises by one for each new day in order of first
        // appearance. Days A, A, B, A get sections 1, 1, 2, 1, so the input does not need to be
        // sorted.
        int i = 1;
        Map<String, Integer> dateMap = new HashMap<>();
        for (AlarmRecord record : list) {
            Date date = CommonUtil.parseDate(record.getAlarm_time(), "yyyy-MM-dd HH:mm:ss");
            // YM holds the day as yyyy-MM-dd and serves as the grouping key below.
            record.YM = CommonUtil.formatDate(date, "yyyy-MM-dd");
            String devId = record.getDev_id();
            Device device = App.sessionMap.get(devId);
            // Naming rules: a device with no parent id uses its own name for both fields, and a
            // parent that is found supplies the parent name. An unknown parent or an unknown
            // device falls back to the unknown-device string.
            if (device != null) {
                String parentDevId = device.getParentDevId();
                if (TextUtils.isEmpty(parentDevId)) {
                    record.setDev_name(device.getDevicename());
                    record.setDev_parent_name(device.getDevicename());
                } else {
                    Device parent = App.sessionMap.get(parentDevId);
                    if (parent != null) {
                        record.setDev_name(device.getDevicename());
                        record.setDev_parent_name(parent.getDevicename());
                    } else {
                        //cameraId存在，但是父设备id并不存在
                        record.setDev_name(device.getDevicename());
                        record.setDev_parent_name(context.getString(R.string.unKnow_device));
                    }
                }
            } else {
                //cameraId和父设备id都无法获取到
                record.setDev_name(context.getString(R.string.unKnow_device));
                record.setDev_parent_name(context.getString(R.string.unKnow_device));
            }
            String key = record.YM;
            if (!dateMap.containsKey(key)) {
                record.setSection(i);
                dateMap.put(key, i);
                i++;
            } else {
                int value = dateMap.get(key);
                record.setSection(value);
            }
            // The time of day comes from the same parsed date as YM.
            record.setTime(CommonUtil.formatDate(date, "HH:mm:ss"));
        }
    }

    public void deleteAllAlarms(Context context, ResultCallback callback) {
        // Posts 0 before the request. The inner Handler is created on the calling thread, so that
        // thread needs a Looper.
        final Handler handler = new ResultHandler(callback);
        HandlerUtil.sendMessage(handler, 0);
        CloudApi.deleteAllAlarms(ClientCore.getInstance(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Result 15 maps to success (1), while -15 and any other code map to failure
                    // (-1).
                    case 15:
                        HandlerUtil.sendMessage(handler, 1);
                        break;
                    case -15:
                    default:
                        HandlerUtil.sendMessage(handler, -1);
                        break;
                }
            }
        });
    }

    /**
     * Posts 0, then issues one deleteAlarmById per array value, then posts 1. The return values of
     * those calls are not read, and an empty array posts 0 and 1 at once.
     */
    public void deleteAlarms(SparseArray<AlarmRecord> array, ResultCallback callback) {
        ResultHandler handler = new ResultHandler(callback);
        HandlerUtil.sendMessage(handler, 0);
        for (int i = 0, count = 0; i < array.size(); i++) {
            AlarmRecord record = array.valueAt(i);
            CloudApi.deleteAlarmById(ClientCore.getInstance(), record.getAlarm_id());
            Logger.d("delete alarm count = " + (++count));
        }
        HandlerUtil.sendMessage(handler, 1);
    }

    /**
     * Null callbacks are allowed on this path.
     */
    private void notifyStart(ResultCallback callback) {
        if (callback != null)
            callback.onStart();
    }
}
