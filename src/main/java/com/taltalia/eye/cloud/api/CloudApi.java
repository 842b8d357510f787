/*
 * Wraps the ClientCore cloud client and the player SDK's search and camera classes behind static
 * methods for account, device list, alarm, push and recording queries. Account and device calls
 * pass a ResponseHandler to ClientCore and turn its outcome into either a ResultCallback call or
 * an empty Message with a fixed what-code sent to the caller's Handler, so callers switch on those
 * codes. Alarm queries chain Handlers: sendAlarmQuery and queryAlarmList check the response header
 * for 200 and post 13 or -13, which queryAlarmsInto and queryAlarms turn into AlarmRecord lists.
 * The record and picture file queries run in line, drain a result cursor into copied TVideoFile
 * objects and update the shared SessionState.autoRefresh flag. queryPacket and queryPlaybackDays
 * share the PlayerClient's Newstreamparser under the class lock, creating, connecting,
 * disconnecting and finally destroying a camera.
 */
package com.taltalia.eye.cloud.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerQueryFile;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevListBody;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryAlarmSettingsBody;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.response.ResponseHandler;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayNode;
import com.taltalia.eye.playback.model2.PlaybackDayResult;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.packet.Packet;
import com.stream.NewAllStreamParser;

import java.util.ArrayList;
import java.util.List;


/**
 * Every member is static and no instance is needed; the only non-final field is preConnected,
 * while the other state this class writes lives in App maps, SdkInitializer and SessionState.
 */
public class CloudApi {
    /**
     * Set to true the first time requestAllNodes receives a non-empty device list, so
     * preConnectDev is skipped on every later list response while this flag stays true.
     */
    public static boolean preConnected = false;

    /**
     * Asks ClientCore for the current best server and stores the outcome in
     * SdkInitializer.serverIpReady, true on success and false on error, before notifying the
     * optional callback with null on success or the raw error code on failure.
     */
    public static void fetchBestServer(final ResultCallback resultCallback) {
        ClientCore.getInstance().getCurrentBestServer(getContext(), new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("get ust_ip success");
                SdkInitializer.serverIpReady = true;
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(int error) {
                Logger.error("get ust_ip fail,code = " + error);
                SdkInitializer.serverIpReady = false;
                if(resultCallback != null) {
                    resultCallback.onError(error);
                }
            }
        }));
    }

    /**
     * 用户登录处理
     */
    public static void loginUser(String user_name, String user_password, final Handler resultHandler) {
        // Logs in and reports through resultHandler, which is used without a null check: what 2 on
        // success; on error 406 and 512 become -2, 500 becomes -1, 508 is passed through as 508,
        // and any other code becomes -3.
        ClientCore.getInstance().loginServerAtUserId(getContext(), user_name, user_password, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("\u7528\u6237\u767b\u5f55\u6210\u529f");
                resultHandler.sendEmptyMessage(2);

            }

            @Override
            public void onError(int error) {
                Logger.error("\u7528\u6237\u767b\u5f55\u5931\u8d25,e= " + error);
                // Example: an error of 512 takes the same branch as 406 and posts -2, so the
                // receiving Handler sees the same code for both.
                switch (error) {
                    case 406:
                    case 512:
                        resultHandler.sendEmptyMessage(-2);
                        break;
                    case 500:
                        resultHandler.sendEmptyMessage(-1);
                        break;
                    case 508:
                        resultHandler.sendEmptyMessage(508);
                        break;
                    default:
                        resultHandler.sendEmptyMessage(-3);
                        break;
                }
            }
        }));
    }

    /**
     * 用户注册处理
     */
    public static void registerUser(String user_name, String user_password, String nonce, String email, String timezone, String phone, int language, int extra_fee, final Handler resultHandler) {
        // Registers the account and reports through resultHandler: 5 on success; on error,
        // Integer.MIN_VALUE and 508 are forwarded unchanged as the what value, 409 maps to 14, and
        // every other code maps to -5.
        ClientCore.getInstance().registeredUser(user_name, user_password, nonce, email, timezone, phone, language, extra_fee, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("\u7528\u6237\u6ce8\u518c\u6210\u529f");
                resultHandler.sendEmptyMessage(5);
            }

            @Override
            public void onError(int error) {
                Logger.error("\u7528\u6237\u6ce8\u518c\u5931\u8d25,e= " + error);
                switch (error) {
                    // Integer.MIN_VALUE is posted as the what value itself, so the receiving
                    // Handler has to match that exact value to recognise this case.
                    case Integer.MIN_VALUE:
                        resultHandler.sendEmptyMessage(Integer.MIN_VALUE);
                        break;
                    case 409:
                        resultHandler.sendEmptyMessage(14);
                        break;

                    case 508:
                        resultHandler.sendEmptyMessage(508);
                        break;
                    default:
                        resultHandler.sendEmptyMessage(-5);
                        break;
                }
            }
        }));
    }

    /**
     * 注销登录
     */
    @SuppressLint("HandlerLeak")
    public static void logoutUser(int logon_id, final ResultCallback resultCallback) {
        // Logs out the given logon id; success calls onSuccess(null), and failure calls
        // onError(null), so the numeric error code only appears in the log.
        ClientCore.getInstance().logoutServer(logon_id, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("账号注销成功");
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(int error) {
                Logger.error("账户注销失败,e= " + error);
                if (resultCallback != null) {
                    resultCallback.onError(null);
                }
            }
        }));
    }

    /**
     * 用户修改密码
     */
    public static void modifyPassword(String old_password, String new_password, final ResultCallback resultCallback) {
        // onStart fires synchronously before the request is issued, so the caller sees it before
        // any response arrives; no other method in this class calls onStart.
        if (resultCallback != null) {
            resultCallback.onStart();
        }
        ClientCore.getInstance().modifyUserPassword(old_password, new_password, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("修改用户密码成功");
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onError(int error) {
                Logger.error("修改用户密码失败,e= " + error);
                if (resultCallback != null) {
                    // As with logoutUser, the error code is not passed on; the callback receives
                    // null.
                    resultCallback.onError(null);
                }
            }
        }));
    }

    /**
     * 用户重置密码
     */
    public static void resetPassword(String user_name, int mode, final Handler resultHandler) {
        // Requests a password reset for user_name in the given mode; success posts 9 and any error
        // posts -9, with the code only logged.
        ClientCore.getInstance().resetUserPassword(user_name, mode, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("发送重置密码邮件成功");
                resultHandler.sendEmptyMessage(9);
            }

            @Override
            public void onError(int error) {
                Logger.error("发送重置密码邮件失败,e= " + error);
                resultHandler.sendEmptyMessage(-9);
            }
        }));
    }

    /**
     * 查询用户信息
     */
    public static void queryUserInfo(String user_name, final Handler resultHandler) {
        // Fetches the user's profile, reads email from the response body b and posts what 16 with
        // that string as msg.obj.
        ClientCore.getInstance().queryUserInfo(getContext(), user_name, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                ResponseQueryUserInfo response = (ResponseQueryUserInfo) object;
                Logger.info("查询用户信息成功！\n" + response.b.toJsonString());
                String email = response.b.email;
                resultHandler.sendMessage(Message.obtain(resultHandler, 16, email));
            }

            @Override
            public void onError(int code) {
                // Both branches post -16; the 406 check only changes the log text, so callers get
                // the same code for that error as for any other.
                if (code != 406) {
                    Logger.error("查询用户信息失败，error=" + code);
                    resultHandler.sendEmptyMessage(-16);
                } else {
                    Logger.error("查询用户信息失败! 用户名错误,e = " + code);
                    resultHandler.sendEmptyMessage(-16);
                }
            }
        }));
    }

    /**
     * 获取设备列表
     */

    public static void requestAllNodes(int parent_id, int prt_type, int node_flag, final Handler resultHandler) {
        // Created fresh for each call and handed to the Handler as msg.obj, so every successful
        // request delivers its own list.
        final ArrayList<Device> userList = new ArrayList<>();
        boolean isLocalEnabled = AppSettings.getInstance().isLocalList();
        // The local-list setting and the config save path are pushed into the ClientCore singleton
        // before getNodeList, so they are in place when the node request runs.
        ClientCore.getInstance().setLocalList(isLocalEnabled);

        //获取保存路径
        String path = CommonUtil.getConfigPath(App.getInstance());
        ClientCore.getInstance().setSaveDirName(path);

        ClientCore.getInstance().getNodeList(parent_id, prt_type, node_flag, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                ResponseDevList response = (ResponseDevList) object;
                ResponseDevListBody body = response.b;
                // A missing body returns without posting anything, so resultHandler receives
                // neither 7 nor 0 in that case.
                if(body == null) {
                    return;
                }

                List<DevItemInfo> devList = body.nodes;
                for (int i = 0; i < devList.size(); i++) {
                    DevItemInfo itemInfo = devList.get(i);
                    // Null entries are skipped; each remaining node becomes a PlayNode and then a
                    // Device, which is indexed in two app-wide maps, by device id in the session
                    // map and by device name in the alarm map, so a later entry with the same key
                    // replaces the earlier one.
                    if (itemInfo != null) {
                        PlayNode playNode = PlayNode.ChangeData(itemInfo);
                        Device device = new Device(playNode);
                        userList.add(device);
                        App.getSessionMap().put(device.getDeviceId(), device);
                        App.getAlarmMap().put(device.getDevicename(), device);
                    }
                }
                Logger.info("获取设备列表成功，getNodeList=" + userList.size());
                // The list is posted with what 7 before the pre-connect step below runs.
                resultHandler.sendMessage(Message.obtain(resultHandler, 7, userList));

                // Pre-connects to the raw node list with the argument 10 only on the first
                // non-empty response; the flag is set before the call, so later refreshes skip
                // this branch.
                if (!preConnected && devList.size() > 0) {
                    preConnected = true;
                    ClientCore.getInstance().preConnectDev(devList, 10);
                }
            }

            @Override
            public void onError(int error) {
                Logger.error("获取设备列表失败!code=" + error);
                // Any error posts what 0 with no payload, distinct from the success code 7.
                resultHandler.sendEmptyMessage(0);
            }
        }));
    }

    public static void addDevice(String p_node_id, int device_type, int node_type, int node_index, int
            link_mode, String device_id, String device_add, int port, String device_user,
                                 String device_pwd, int video_channel, int io_channel, int AutoConnMode, String
                                         nickname, final Handler resultHandler) {
        // Adds a node with the given connection details; the handler only ever receives 10 or -10,
        // and the error code is only logged.
        ClientCore.getInstance().addNodeInfo(p_node_id, device_type, node_type, node_index, link_mode, device_id,
                device_add, port, device_user, device_pwd, video_channel, io_channel,
                AutoConnMode, nickname, new ResponseHandler(new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(@NonNull Object object) {
                        Logger.info("添加设备成功!");
                        resultHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onError(int code) {
                        Logger.error("添加设备失败! error=" + code);
                        resultHandler.sendEmptyMessage(-10);
                    }
                }));
    }

    public static void deleteDevice(String p_node_id, int device_type, int node_index, final Handler
            resultHandler) {

        // Deletes the node identified by parent id, device type and index; posts 11 on success and
        // -11 on any error.
        ClientCore.getInstance().deleteNodeInfo(p_node_id, device_type, node_index, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                Logger.info("删除设备成功!");
                resultHandler.sendEmptyMessage(11);
            }


            @Override
            public void onError(int code) {
                Logger.error(" 删除设备失败!code=" + code);
                resultHandler.sendEmptyMessage(-11);
            }
        }));
    }

    public static void modifyDevice(String p_node_id, String device_id, int device_type, int node_index,
                                    String device_add, String nickname, int port, String device_user, String device_pwd, int
                                            link_mode, int io_channel, String use_buf, final Handler resultHandler) {
        // The fourth argument to modifyNodeInfo is fixed at 0 rather than taken from the caller;
        // success posts 12 and failure -12.
        ClientCore.getInstance().modifyNodeInfo(p_node_id, device_id, device_type, 0, node_index, device_add, nickname, port,
                device_user, device_pwd, link_mode, io_channel, use_buf, new ResponseHandler(new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(@NonNull Object object) {
                        Logger.info("修改设备成功");
                        resultHandler.sendEmptyMessage(12);
                    }

                    @Override
                    public void onError(int code) {
                        Logger.info("修改设备设备失败!code=" + code);
                        resultHandler.sendEmptyMessage(-12);
                    }
                }));
    }

    /**
     * 修改告警设置
     */
    public static void modifyAlarmSetting(String user_id, final int disable_notify, int[] channel, final String dev_id, final ResultCallback resultCallback) {
        // A null or empty dev_id is rejected before any request, reporting onError(-1)
        // synchronously; TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(dev_id)) {
            if (resultCallback != null) {
                resultCallback.onError(-1);
            }
            return;
        }
        // The leading 1 selects the modify operation and user_id is passed after the handler; on
        // success the callback receives the raw response object, on failure the numeric code.
        ClientCore.getInstance().alarmSettingsEx(1, // 1=修改告警设置
                dev_id,
                channel,
                disable_notify,
                new ResponseHandler(new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(@NonNull Object object) {
                        Logger.info("modifyAlarmSetting 修改报警设置操作成功，disable_notify = " + disable_notify);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(object);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        Logger.error("modifyAlarmSetting 修改报警设置操作失败，disable_notify = " + disable_notify + " e = " + error);
                        if (resultCallback != null) {
                            resultCallback.onError(error);
                        }
                    }
                }), user_id);
    }

    /**
     * 查询告警设置
     */
    public static void queryAlarmSettings(String userId, final ResultCallback resultCallback) {
        // Queries alarm settings for userId and hands back only the first DevAlarmInfo of the devs
        // array; any further entries are dropped.
        ClientCore.getInstance().queryAlarmSettings(userId, new ResponseHandler(new ResponseHandler.ResponseListener() {
            @Override
            public void onSuccess(@NonNull Object object) {
                ResponseQueryAlarmSettings response = (ResponseQueryAlarmSettings) object;
                ResponseQueryAlarmSettingsBody body = response.b;
                DevAlarmInfo alarmInfo = null;
                // A missing body or an empty devs array still counts as success, and the callback
                // then receives onSuccess(null), so callers have to handle a null result.
                if (body != null) {
                    DevAlarmInfo[] devAlarmInfos = response.b.devs;
                    if (devAlarmInfos != null && devAlarmInfos.length > 0) {
                        alarmInfo = devAlarmInfos[0];
                    }
                }
                Logger.info("查询报警设置信息成功！alarmInfo = " + alarmInfo);
                if (resultCallback != null) {
                    resultCallback.onSuccess(alarmInfo);
                }
            }

            @Override
            public void onError(int error) {
                Logger.error("查询报警设置信息失败！");
                if (resultCallback != null) {
                    resultCallback.onError(error);
                }
            }
        }));
    }

    /**
     * 查询报警信息
     */
    public static void sendAlarmQuery(int offset, int limit, String alarmId, String devId, int[] alarmEvent, String startTime, String endTime, ClientCore clientCore, final Handler resultHandler) {
        // Passes a plain Handler and checks the response itself: header code e equal to 200 with a
        // non-null alarms array posts 13 with the whole response, while a null response or header,
        // a non-200 code, or a missing body or array all post -13.
        clientCore.queryAlarm(offset, limit, alarmId, devId, alarmEvent, startTime, endTime,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;
                        if (response != null && response.h != null) {
                            // An empty alarms array still passes the check below and posts 13,
                            // leaving the empty case to the receiver.
                            if (response.h.e == 200) {
                                if (response.b != null && response.b.alarms != null) {
                                    for (int i = 0; i < response.b.alarms.length; i++) {
                                        Logger.info(response.b.alarms[i].toString());
                                    }
                                    resultHandler.sendMessage(Message.obtain(resultHandler, 13, response));
                                } else {
                                    Logger.info("其它错误");
                                    resultHandler.sendEmptyMessage(-13);
                                }
                            } else {
                                Logger.info(" 查询报警失败!code=" + response.h.e);
                                resultHandler.sendEmptyMessage(-13);
                            }
                        } else {
                            Logger.info("查询报警失败! error=" + msg.what);
                            resultHandler.sendEmptyMessage(-13);
                        }
                        super.handleMessage(msg);
                    }
                });
    }

    /**
     * 查询报警
     */
    public static void queryAlarms(final String deviceId, int channel, final String startTime, final String endTime, ClientCore clientCore, final ResultCallback resultCallback) {
        // Buffer filled by whichever query path runs; on a 13 reply it is cleared and refilled
        // before being passed to onSuccess.
        final List<AlarmRecord> records = new ArrayList<>();
        // Three cases: both times set with a non-empty deviceId searches that device by time; an
        // empty deviceId fetches the whole alarm list regardless of the times; a non-empty
        // deviceId with a null time matches neither branch and the callback is not called.
        if (startTime != null && endTime != null && !deviceId.equals("")) {//先按设备及时间查询告警事件
            int[] channels = {channel};
            // Channel 0 sends null instead of a channel array; any other value sends a one-element
            // array, so channel 3 queries with {3}.
            if (channel == 0) {
                queryAlarmsInto(records, resultCallback, deviceId, null, startTime, endTime, clientCore);
            } else {
                queryAlarmsInto(records, resultCallback, deviceId, channels, startTime, endTime, clientCore);
            }
        } else if (deviceId.equals("")) {//查询所有
            queryAlarmList(clientCore, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // queryAlarmList only posts 13 when b and alarms are non-null, so the loop
                        // reads them directly; each AlarmInfo becomes an AlarmRecord with its
                        // event, id, info, state, time and device id.
                        case 13://查询报警成功
                            records.clear();
                            ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;
                            for (int i = 0; i < response.b.alarms.length; i++) {
                                AlarmInfo alarmInfo = response.b.alarms[i];
                                AlarmRecord alarmRecord = new AlarmRecord(alarmInfo.alarm_event, alarmInfo.alarm_id, alarmInfo.alarm_info, alarmInfo.alarm_state, alarmInfo.alarm_time, alarmInfo.dev_id);
                                records.add(alarmRecord);
                            }
                            // An empty alarms array ends in onNoResult, the same call made for
                            // every failure code, so the callback cannot tell an empty list from
                            // an error.
                            if (records.size() > 0) {
                                resultCallback.onSuccess(records);
                            } else {
                                resultCallback.onNoResult();
                            }
                            break;
                        default:
                            resultCallback.onNoResult();
                            break;
                    }
                }
            });
        }
    }


    /**
     * 查询时查询所有告警信息添加到列表处理
     */
    public static void queryAlarmList(ClientCore clientCore, final Handler resultHandler) {
        // Fetches all alarms without filters and applies the same header checks and 13 or -13
        // codes as sendAlarmQuery, so both feed the same handling in queryAlarms.
        clientCore.queryAlarmList(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;
                if (response != null && response.h != null) {
                    if (response.h.e == 200) {
                        if (response.b != null && response.b.alarms != null) {
                            for (int i = 0; i < response.b.alarms.length; i++) {
                                Logger.info(response.b.alarms[i].toString());
                            }
                            Logger.info("SDK发送报警成功");
                            resultHandler.sendMessage(Message.obtain(resultHandler, 13, response));
                        } else {
                            Logger.info("SDK其它错误");
                            resultHandler.sendEmptyMessage(-13);
                        }
                    } else {
                        Logger.info(" 查询报警失败!code=" + response.h.e);
                        resultHandler.sendEmptyMessage(-13);
                    }
                } else {
                    Logger.info("查询报警失败! error=" + msg.what);
                    resultHandler.sendEmptyMessage(-13);
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 查询报警处理
     */
    public static void queryAlarmsInto(final List<AlarmRecord> records, final ResultCallback resultCallback, String deviceId, int[] channel, String startTime, String endTime, ClientCore clientCore) {
        // Queries with offset 0, limit 0 and a single-space alarm id, passed unchanged to
        // queryAlarm; only the device, channels and time range come from the caller.
        sendAlarmQuery(0, 0, " ", deviceId, channel, startTime, endTime, clientCore, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 13://查询报警成功
                        // Clearing first means a reused list holds only this response's alarms and
                        // nothing from an earlier query.
                        records.clear();
                        ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;
                        for (int i = 0; i < response.b.alarms.length; i++) {
                            AlarmInfo alarmInfo = response.b.alarms[i];
                            AlarmRecord alarmRecord = new AlarmRecord(alarmInfo.alarm_event, alarmInfo.alarm_id, alarmInfo.alarm_info, alarmInfo.alarm_state, alarmInfo.alarm_time, alarmInfo.dev_id);
                            records.add(alarmRecord);
                        }
                        if (records.size() > 0) {
                            resultCallback.onSuccess(records);
                        } else {
                            resultCallback.onNoResult();
                        }
                        break;
                    default:
                        // Any code other than 13, including -13, is reported as onNoResult rather
                        // than as an error.
                        resultCallback.onNoResult();
                        break;
                }
            }
        });
    }

    /**
     * 删除所有报警信息
     */
    public static void deleteAllAlarms(ClientCore clientCore, final Handler resultHandler) {
        // Deletes every alarm and posts 15 only when the header code is 200; any other code or a
        // missing response or header posts -15.
        clientCore.deleteAllAlarm(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseCommon response = (ResponseCommon) msg.obj;
                if (response != null && response.h != null) {
                    if (response.h.e == 200) {
                        resultHandler.sendEmptyMessage(15);
                    } else {
                        Logger.info("删除所有报警信息失败!code=" + response.h.e);
                        resultHandler.sendEmptyMessage(-15);
                    }
                } else {
                    Logger.info("删除所有报警信息失败! error=" + msg.what);
                    resultHandler.sendEmptyMessage(-15);
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * 删除某一个报警信息
     */
    public static void deleteAlarmById(ClientCore clientCore, String alarmId) {
        // The outcome of this single-alarm deletion is only logged; nothing is reported back to
        // the caller.
        clientCore.deleteAlarm(alarmId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseCommon response = (ResponseCommon) msg.obj;
                if (response != null && response.h != null) {
                    if (response.h.e == 200) {
                        Logger.info("删除id报警成功");
                    } else {
                        Logger.info("删除所有报警信息失败!code=" + response.h.e);
                    }
                } else {
                    Logger.info("删除所有报警信息失败! error=" + msg.what);
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Searches for record files and returns copies of each file found; the returned list is never
     * null, only possibly empty. With forceFileQuery false and cloud 0 it uses
     * PlayerSearchCore.SearchRecFileEx with timeout 300; otherwise PlayerQueryFile.QueryFile with
     * timeout 30 and fileType mapped through toQueryFileCreateMode.
     */
    @NonNull
    public static List<TVideoFile> queryRecordFiles(String deviceId, Date_Time startTime, Date_Time endTime, int fileType, int cloud, boolean forceFileQuery) {
        List<TVideoFile> files = new ArrayList<>();

        PlayerSearchCore playerSearchCore = new PlayerSearchCore(getContext());
        PlayerQueryFile fileQuery = new PlayerQueryFile();
        long now = 0;

        // Example: forceFileQuery false with cloud 0 takes the PlayerSearchCore path; cloud 1, or
        // forceFileQuery true with any cloud value, takes the PlayerQueryFile path.
        boolean isClientSearch = !forceFileQuery && cloud == 0;
        if (isClientSearch) {
            playerSearchCore.RTSSetPlayTimeout(300);
            now = playerSearchCore.SearchRecFileEx(deviceId, startTime, endTime, fileType);
        } else {
            int queryFileType = toQueryFileCreateMode(fileType);
            fileQuery.RTSSetPlayTimeout(30);
            now = fileQuery.QueryFile(deviceId, cloud, startTime, endTime, PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD, queryFileType, PlayerQueryFile.NPC_D_MON_ALARM_EVENT_ALL);
        }
        // A positive return starts the cursor loop, which pulls files from the same object that
        // ran the search until GetNextRecFile returns null, storing a new TVideoFile copy of each
        // one.
        if (now > 0) {
            boolean ret = true;
            do {
                TVideoFile file = null;
                if (isClientSearch) {
                    file = playerSearchCore.GetNextRecFile();
                } else {
                    file = fileQuery.GetNextRecFile();
                }
                if (file == null) {
                    ret = false;
                } else {
                    TVideoFile tVideoFile = copyVideoFile(file);
                    files.add(tVideoFile);
                }
                if (!ret) {
                    break;
                }
            } while (true);
            // A positive search result sets the shared SessionState.autoRefresh flag to true.
            SessionState.autoRefresh = true;
        } else {
            // A non-positive result sets autoRefresh to false only when the return is exactly
            // -111; any other value, including 0, sets it to true.
            SessionState.autoRefresh = (now != -111);
        }

        // Only the object that ran the search is released, after all files have been read.
        if (isClientSearch) {
            playerSearchCore.Release();
        } else {
            fileQuery.Release();
        }
        return files;
    }

    // 录像类型
    public static int toQueryFileCreateMode(int iFlag) {
        // Maps 1, 2 and 4 to the timer, alarm and manual create modes; every other value,
        // including 0 or a combination such as 3, keeps the all-modes default.
        int uiCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
        switch (iFlag) {
            case 1: {
                uiCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
                break;
            }
            case 2: {
                uiCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;
                break;
            }
            case 4: {
                uiCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL;
                break;
            }
        }
        return uiCreateMode;
    }

    /**
     * Same cursor loop and autoRefresh handling as queryRecordFiles, but always through
     * PlayerQueryFile with cloud 0, the picture file type, all create modes and all alarm events,
     * and without setting a timeout.
     */
    @NonNull
    public static List<TVideoFile> queryPictureFiles(String deviceId, Date_Time startTime, Date_Time endTime) {
        List<TVideoFile> files = new ArrayList<>();
        PlayerQueryFile fileQuery = new PlayerQueryFile();
        long now = fileQuery.QueryFile(deviceId, 0, startTime, endTime, PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE, PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL, PlayerQueryFile.NPC_D_MON_ALARM_EVENT_ALL);
        if (now > 0) {
            boolean ret = true;
            do {
                TVideoFile file = fileQuery.GetNextRecFile();

                if (file == null) {
                    ret = false;
                } else {
                    TVideoFile tVideoFile = copyVideoFile(file);
                    files.add(tVideoFile);
                }
                if (!ret) {
                    break;
                }
            } while (true);
            SessionState.autoRefresh = true;
        } else {
            SessionState.autoRefresh = (now != -111);
        }
        // Release runs on both the success and failure paths, after the cursor has been drained.
        fileQuery.Release();
        return files;
    }


    /**
     * Copies channel, file name, size, type, create mode, both params and each start and end date
     * part into a new TVideoFile; any TVideoFile field not listed here keeps its default value in
     * the copy.
     */
    public static TVideoFile copyVideoFile(TVideoFile src) {
        TVideoFile file = new TVideoFile();
        file.Channel = src.Channel;
        file.eday = src.eday;
        file.ehour = src.ehour;
        file.eminute = src.eminute;
        file.emonth = src.emonth;
        file.esecond = src.esecond;
        file.eyear = src.eyear;
        file.FileName = src.FileName;
        file.nFileSize = src.nFileSize;
        file.nFileType = src.nFileType;
        file.nParam1 = src.nParam1;
        file.nParam2 = src.nParam2;
        file.sday = src.sday;
        file.shour = src.shour;
        file.sminute = src.sminute;
        file.smonth = src.smonth;
        file.ssecond = src.ssecond;
        file.syear = src.syear;
        file.iCreateMode = src.iCreateMode;
        return file;
    }

    /**
     * 用户推送
     */
    public static void setUserPush(int enable_flag, int remember_flag, String device_token, int app_id,
                                   int os_type, String lang_code, String timezone, String build_id,
                                   final ResultCallback resultCallback) {
        // enable_flag 1 picks one log label and any other value the other; the flag itself is sent
        // to ClientCore unchanged.
        final String action = enable_flag == 1 ? "启用" : "禁用";
        // device_token and build_id are read by the listener only for its log lines; the callback
        // receives the raw response on success or the numeric code on error.
        ClientCore.getInstance().setUserPush(enable_flag, remember_flag, device_token, app_id, os_type, lang_code, timezone,
                build_id, new ResponseHandler(new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(@NonNull Object object) {
                        Logger.info(action + "用户推送成功" + " pushToken = " + device_token + " , pushPlatform = " + build_id);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(object);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        Logger.error(action + "用户推送失败,e= " + error + ", pushToken = " + device_token + " , pushPlatform = " + build_id);
                        if (resultCallback != null) {
                            resultCallback.onError(error);
                        }
                    }
                }));
    }


    /**
     * 未登录情况下推送设置
     *
     * @param enable_flag    1的时候是启用推送
     * @param user_id        用户id
     * @param device_token   推送token
     * @param pushPlatform   推送平台
     */
    public static void setUserPushWithNoLogin(int enable_flag, String user_id, String device_token, String pushPlatform,
                                              final ResultCallback resultCallback) {
        final String action = enable_flag == 1 ? "启用" : "禁用";
        // Same flow as setUserPush with fewer fields: the user is named by user_id, success
        // forwards the raw response object and failure the numeric error code.
        ClientCore.getInstance().setUserPushWithNoLogin(enable_flag, user_id, device_token, pushPlatform,
                new ResponseHandler(new ResponseHandler.ResponseListener() {
                    @Override
                    public void onSuccess(@NonNull Object object) {
                        Logger.info("未登录模式下" + action + "用户推送成功" + " pushToken = " + device_token + " , pushPlatform = " + pushPlatform);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(object);
                        }
                    }

                    @Override
                    public void onError(int error) {
                        Logger.error("未登录模式下" + action + "用户推送失败,e= " + error + ", pushToken = " + device_token + " , pushPlatform = " + pushPlatform);
                        if (resultCallback != null) {
                            resultCallback.onError(error);
                        }
                    }
                }));
    }

    /**
     * Every call here that needs a Context takes the application instance from App instead of a
     * caller-supplied Context.
     */
    private static Context getContext() {
        Context cnx = App.getInstance();
        return cnx;
    }

    /**
     * One-byte argument array passed to custom call 1952 in both camera methods; it is static,
     * shared and not written anywhere in this class.
     */
    private static final byte[] customArg = {
            0
    };

    /**
     * static synchronized locks the class, so this method and queryPlaybackDays never overlap
     * while they create, connect and destroy a camera on the PlayerClient's single parser. Returns
     * a Packet from the channel count and the raw reply to custom call 1952, or null if creation
     * or connection fails or an exception is thrown.
     */
    public static synchronized Packet queryPacket(PlayerClient playerClient, Device device) {
        Packet packet = null;
        // The parser is created lazily and stored on the PlayerClient, so later calls reuse it.
        if (playerClient.Newstreamparser == null) {
            playerClient.Newstreamparser = new NewAllStreamParser();
        }

        long puser = 0;
        try {
            PlayNode p = device.getPlaynode();
            // connection mode 2 creates the camera through the cloud, otherwise by address
            if (p.node.iConnMode == 2) {
                puser = playerClient.PlayerClient_RTS_CreateCameraOfCloud(1009, p.umid, p.dev_user, p.dev_passaword,
                        0, 1);
            } else {
                puser = playerClient.PlayerClient_RTS_CreateCameraOfAddr(1009, p.ip, p.port, p.dev_user, p.dev_passaword, 0, 1);
            }
            // A zero handle means no camera was created and Camera_Connect is skipped; a connect
            // result of 0 or less leaves packet null but still reaches the disconnect below.
            if (puser != 0) {
                Logger.errorWithTag("CreateCamera", "CreateCamera success....");
                long piCh = playerClient.Newstreamparser.Camera_Connect();
                if (piCh > 0) {
                    Logger.errorWithTag("Camera_Connect", "Camera_Connect success....");
                    int maxChannel = playerClient.Newstreamparser.CameraGetDevChNum();
                    byte[] devCap = playerClient.Newstreamparser.CallCustomFunc(1952, customArg);
                    packet = new Packet(maxChannel, devCap);
                }
                // Disconnect runs whenever the camera was created, whether or not the connection
                // succeeded.
                playerClient.Newstreamparser.Camera_Disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Destroy runs on every path, including exceptions and a failed create.
            playerClient.Newstreamparser.RTS_DestroyCamera();
        }
        return packet;
    }

    // When queryType is not 1, the capability flag is checked first and month data is only read if it equals 1
    public static synchronized PlaybackDayResult queryPlaybackDays(PlayerClient playerClient, Device device, byte[] deviceInfo, int queryType) {
        // The result starts with only the query type; flags and month data are filled in below
        // depending on the path taken.
        PlaybackDayResult dayResult = new PlaybackDayResult(queryType);
        byte[] monthData = null;

        if (playerClient.Newstreamparser == null) {
            playerClient.Newstreamparser = new NewAllStreamParser();
        }

        long puser = 0;
        try {
            PlayNode p = device.getPlaynode();
            if (p.node.iConnMode == 2) {
                puser = playerClient.PlayerClient_RTS_CreateCameraOfCloud(1009, p.umid, p.dev_user, p.dev_passaword,
                        0, 1);
            } else {
                puser = playerClient.PlayerClient_RTS_CreateCameraOfAddr(1009, p.ip, p.port, p.dev_user, p.dev_passaword, 0, 1);
            }
            if (puser != 0) {
                Logger.errorWithTag("CreateCamera", "CreateCamera success....");
                long piCh = playerClient.Newstreamparser.Camera_Connect();
                if (piCh > 0) {
                    Logger.errorWithTag("Camera_Connect", "Camera_Connect success....");
                    if (queryType != 1) {
                        byte[] devCap = playerClient.Newstreamparser.CallCustomFunc(1952, customArg);
                        // The capability reply and the mask 0x100 go to
                        // DeviceManager.checkFlagBit, and its int result is stored on the result
                        // before the check below.
                        int flags = DeviceManager.getInstance().checkFlagBit(devCap, 0x100);
                        dayResult.setFlags(flags);
                        // Returning here still runs the finally block, so the camera is destroyed.
                        // Camera_Disconnect is called before returning, and setData is never called, so
                        // the result carries only the flags.
                        if (flags != 1) {
                            playerClient.Newstreamparser.Camera_Disconnect();
                            return dayResult;
                        }
                    }
                    // Reached when queryType is 1 or the flag check passed; custom call 1960
                    // receives the caller's deviceInfo bytes and its reply becomes the month data.
                    monthData = playerClient.Newstreamparser.CallCustomFunc(1960, deviceInfo);
                }
                playerClient.Newstreamparser.Camera_Disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            playerClient.Newstreamparser.RTS_DestroyCamera();
        }
        // After a failed create, a failed connect or an exception, monthData is still null, so the
        // result carries null data and, unless the flag step ran, no flags.
        dayResult.setData(monthData);
        return dayResult;
    }
}
