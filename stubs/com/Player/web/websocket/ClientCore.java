// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the client the app
// calls, with the account/device/alarm server it talks to played in this process. It keeps users
// (register, login, password change and reset, user info), each user's device nodes (and a local
// list that needs no login), alarms per device, alarm settings per device and push settings, in
// CloudStore under the directory given to setSaveDirName. Device online states are those of the
// devices on com.Player.Core.StandInNetwork. No network: the host is only recorded.
// Replies are posted to the caller's Handler: what = obj.h.e = result code, obj = the Response*.
// Result codes: 200 ok, 400 bad request, 401 not logged in, 404 no such node/device/alarm,
// 406 no such user, 409 user or device exists, 512 wrong password, 503 no server host set.
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Core.StandInNetwork;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevListBody;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseDevStateBody;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmBody;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryAlarmSettingsBody;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseQueryUserInfoBody;
import com.Player.web.response.ResponseServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ClientCore {
    static final int OK = 200;
    static final int BAD_REQUEST = 400;
    static final int NOT_LOGGED_IN = 401;
    static final int NOT_FOUND = 404;
    static final int NO_SUCH_USER = 406;
    static final int EXISTS = 409;
    static final int WRONG_PASSWORD = 512;
    static final int NO_SERVER = 503;

    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static boolean isAppointServer;
    public static boolean isSuportLocalAlarmPush;

    private static ClientCore instance;

    String saveDir;
    private boolean localList;
    private String host;
    private int port;
    private final LinkedBlockingQueue<String> logs = new LinkedBlockingQueue<>(256);

    public static synchronized ClientCore getInstance() {
        if (instance == null) {
            instance = new ClientCore();
        }
        return instance;
    }

    public static void setClientCustomFlag(String flag, int num) {
        getInstance().log("setClientCustomFlag " + flag + " " + num);
    }

    public synchronized void setSaveDirName(String dir) {
        saveDir = dir;
    }

    public synchronized void setupHost(Context context, String host, int port, String uuid, int language,
                                       String appId, String versionCode, String extra) {
        this.host = host;
        this.port = port;
        log("setupHost " + host + ":" + port);
    }

    public synchronized void getCurrentBestServer(Context context, Handler handler) {
        ResponseServer r = new ResponseServer();
        r.h = new Header(TextUtils.isEmpty(host) ? NO_SERVER : OK);
        reply(handler, "getCurrentBestServer", r.h.e, r);
    }

    /** "host:port" set by setupHost, null when none (ServerStandIn.serverAddress). */
    synchronized String serverAddress() {
        return TextUtils.isEmpty(host) ? null : host + ":" + port;
    }

    public synchronized boolean isLocalList() {
        return localList;
    }

    public synchronized void setLocalList(boolean localList) {
        this.localList = localList;
    }

    public synchronized boolean IsLogin() {
        return store().loginUser != null;
    }

    /** Waits up to timeoutMs for a line of the client's log; null if there is none. */
    public String CLTLogData(int timeoutMs) {
        try {
            return logs.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    // ---- account ----

    public synchronized void registeredUser(String userName, String password, String nonce, String email, String timezone,
                                            String phone, int language, int extraFee, Handler handler) {
        CloudStore s = store();
        int e;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            e = BAD_REQUEST;
        } else if (s.user(userName) != null) {
            e = EXISTS;
        } else {
            JSONObject u = s.obj(s.obj(s.root, "users"), userName);
            CloudStore.put(u, "password", CloudStore.hash(userName, password));
            CloudStore.put(u, "email", email == null ? "" : email);
            CloudStore.put(u, "phone", phone == null ? "" : phone);
            CloudStore.put(u, "timezone", timezone == null ? "" : timezone);
            CloudStore.put(u, "language", language);
            s.save();
            e = OK;
        }
        reply(handler, "registeredUser " + userName, e, common(e));
    }

    public synchronized void loginServerAtUserId(Context context, String userName, String password, Handler handler) {
        CloudStore s = store();
        JSONObject u = s.user(userName);
        int e;
        if (u == null) {
            e = NO_SUCH_USER;
        } else if (!CloudStore.hash(userName, password).equals(u.optString("password"))) {
            e = WRONG_PASSWORD;
        } else {
            s.loginUser = userName;
            e = OK;
        }
        reply(handler, "loginServerAtUserId " + userName, e, common(e));
    }

    public synchronized void logoutServer(int logonId, Handler handler) {
        store().loginUser = null;
        reply(handler, "logoutServer", OK, common(OK));
    }

    public synchronized void modifyUserPassword(String oldPassword, String newPassword, Handler handler) {
        CloudStore s = store();
        JSONObject u = s.user(s.loginUser);
        int e;
        if (u == null) {
            e = NOT_LOGGED_IN;
        } else if (!CloudStore.hash(s.loginUser, oldPassword).equals(u.optString("password"))) {
            e = WRONG_PASSWORD;
        } else if (TextUtils.isEmpty(newPassword)) {
            e = BAD_REQUEST;
        } else {
            CloudStore.put(u, "password", CloudStore.hash(s.loginUser, newPassword));
            s.save();
            e = OK;
        }
        reply(handler, "modifyUserPassword", e, common(e));
    }

    /** Sets a new random password and mails it to the user's email (see ServerStandIn.lastMail). */
    public synchronized void resetUserPassword(String userName, int mode, Handler handler) {
        CloudStore s = store();
        JSONObject u = s.user(userName);
        int e;
        if (u == null) {
            e = NO_SUCH_USER;
        } else if (TextUtils.isEmpty(u.optString("email"))) {
            e = BAD_REQUEST;
        } else {
            String password = String.valueOf(10000000 + new SecureRandom().nextInt(90000000));
            CloudStore.put(u, "password", CloudStore.hash(userName, password));
            JSONObject mail = new JSONObject();
            CloudStore.put(mail, "user", userName);
            CloudStore.put(mail, "to", u.optString("email"));
            CloudStore.put(mail, "text", "Your new password is " + password);
            s.mails().put(mail);
            s.save();
            e = OK;
        }
        reply(handler, "resetUserPassword " + userName, e, common(e));
    }

    public synchronized void queryUserInfo(Context context, String userName, Handler handler) {
        JSONObject u = store().user(userName);
        ResponseQueryUserInfo r = new ResponseQueryUserInfo();
        r.h = new Header(u == null ? NO_SUCH_USER : OK);
        if (u != null) {
            ResponseQueryUserInfoBody b = new ResponseQueryUserInfoBody();
            b.user_name = userName;
            b.email = u.optString("email");
            b.phone = u.optString("phone");
            b.timezone = u.optString("timezone");
            b.language = u.optInt("language");
            r.b = b;
        }
        reply(handler, "queryUserInfo " + userName, r.h.e, r);
    }

    // ---- push ----

    public synchronized void setUserPush(int enableFlag, int rememberFlag, String deviceToken, int appId, int osType,
                                         String langCode, String timezone, String buildId, Handler handler) {
        CloudStore s = store();
        JSONObject u = s.user(s.loginUser);
        int e = u == null ? NOT_LOGGED_IN : OK;
        if (u != null) {
            JSONObject push = new JSONObject();
            CloudStore.put(push, "enable", enableFlag);
            CloudStore.put(push, "remember", rememberFlag);
            CloudStore.put(push, "token", deviceToken == null ? "" : deviceToken);
            CloudStore.put(push, "app_id", appId);
            CloudStore.put(push, "os_type", osType);
            CloudStore.put(push, "lang", langCode == null ? "" : langCode);
            CloudStore.put(push, "timezone", timezone == null ? "" : timezone);
            CloudStore.put(push, "platform", buildId == null ? "" : buildId);
            CloudStore.put(u, "push", push);
            s.save();
        }
        reply(handler, "setUserPush " + enableFlag, e, common(e));
    }

    public synchronized void setUserPushWithNoLogin(int enableFlag, String userId, String deviceToken, String pushPlatform,
                                                    Handler handler) {
        CloudStore s = store();
        JSONObject u = s.user(userId);
        int e = u == null ? NO_SUCH_USER : OK;
        if (u != null) {
            JSONObject push = s.obj(u, "push");
            CloudStore.put(push, "enable", enableFlag);
            CloudStore.put(push, "token", deviceToken == null ? "" : deviceToken);
            CloudStore.put(push, "platform", pushPlatform == null ? "" : pushPlatform);
            s.save();
        }
        reply(handler, "setUserPushWithNoLogin " + userId + " " + enableFlag, e, common(e));
    }

    // ---- device nodes ----

    /** All nodes of the current list under parentId (0 = all). */
    public synchronized void getNodeList(int parentId, int prtType, int nodeFlag, Handler handler) {
        JSONArray nodes = store().nodes(localList);
        ResponseDevList r = new ResponseDevList();
        r.h = new Header(nodes == null ? NOT_LOGGED_IN : OK);
        if (nodes != null) {
            Set<String> under = new HashSet<>();
            if (parentId != 0) under.add(String.valueOf(parentId));
            List<DevItemInfo> list = new ArrayList<>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject n = nodes.optJSONObject(i);
                // nodes are stored parents first, so one pass finds all descendants
                if (parentId == 0 || under.contains(n.optString("parent_node_id"))) {
                    under.add(n.optString("node_id"));
                    list.add(toItem(n));
                }
            }
            r.b = new ResponseDevListBody();
            r.b.nodes = list;
        }
        reply(handler, "getNodeList", r.h.e, r);
    }

    /** Pre-connection to the listed devices; nothing to connect to on this machine, so only logged. */
    public void preConnectDev(List<DevItemInfo> devices, int count) {
        log("preConnectDev " + (devices == null ? 0 : devices.size()) + " " + count);
    }

    /** Adds a device (nodeType 1: with one channel node per channel) or a camera (2) or a directory (0). */
    public synchronized void addNodeInfo(String nodeName, int parentId, int nodeType, int connMode, int vendorId,
                                         String umid, String ip, int port, String user, String password,
                                         int channels, int chNo, int stream, String customParam, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        int e;
        if (nodes == null) {
            e = NOT_LOGGED_IN;
        } else if (TextUtils.isEmpty(nodeName)
                || (nodeType != DevItemInfo.NODE_DIRECTORY && TextUtils.isEmpty(connMode == 2 ? umid : ip))) {
            e = BAD_REQUEST;
        } else if (parentId != 0 && find(nodes, String.valueOf(parentId)) == null) {
            e = NOT_FOUND;
        } else {
            JSONObject n = new JSONObject();
            CloudStore.put(n, "node_id", String.valueOf(s.nextId()));
            CloudStore.put(n, "parent_node_id", String.valueOf(parentId));
            CloudStore.put(n, "node_name", nodeName);
            CloudStore.put(n, "node_type", nodeType);
            CloudStore.put(n, "conn_mode", connMode);
            CloudStore.put(n, "ch_no", chNo);
            setConnection(n, vendorId, umid, ip, port, user, password, stream, customParam);
            if (nodeType != DevItemInfo.NODE_DIRECTORY && findDevice(nodes, n.optString("dev_id")) != null) {
                e = EXISTS;
            } else {
                nodes.put(n);
                if (nodeType == DevItemInfo.NODE_DEVICE) {
                    setChannels(s, nodes, n, Math.max(1, channels));
                }
                s.save();
                e = OK;
            }
        }
        reply(handler, "addNodeInfo " + nodeName, e, common(e));
    }

    /** Changes a node; a device's connection fields also go to its channel nodes. */
    public synchronized void modifyNodeInfo(String nodeId, String nodeName, int nodeType, int reserved, int vendorId,
                                            String umid, String ip, int port, String user, String password,
                                            int chNo, int stream, String customParam, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        JSONObject n = nodes == null ? null : find(nodes, nodeId);
        int e = nodes == null ? NOT_LOGGED_IN : n == null ? NOT_FOUND : OK;
        if (n != null) {
            if (!TextUtils.isEmpty(nodeName)) CloudStore.put(n, "node_name", nodeName);
            if (n.optInt("node_type") == DevItemInfo.NODE_CHANNEL) CloudStore.put(n, "ch_no", chNo);
            setConnection(n, vendorId, umid, ip, port, user, password, stream, customParam);
            if (n.optInt("node_type") == DevItemInfo.NODE_DEVICE) {
                for (JSONObject c : children(nodes, nodeId)) {
                    setConnection(c, vendorId, umid, ip, port, user, password, stream, c.optString("custom_param"));
                }
            }
            s.save();
        }
        reply(handler, "modifyNodeInfo " + nodeId, e, common(e));
    }

    /** Deletes a node with everything under it. */
    public synchronized void deleteNodeInfo(String nodeId, int nodeKind, int idType, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        JSONObject n = nodes == null ? null : find(nodes, nodeId);
        int e = nodes == null ? NOT_LOGGED_IN : n == null ? NOT_FOUND : OK;
        if (n != null) {
            Set<String> gone = new HashSet<>();
            gone.add(nodeId);
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject c = nodes.optJSONObject(i);
                if (gone.contains(c.optString("node_id")) || gone.contains(c.optString("parent_node_id"))) {
                    gone.add(c.optString("node_id"));
                    nodes.remove(i--);
                }
            }
            s.save();
        }
        reply(handler, "deleteNodeInfo " + nodeId, e, common(e));
    }

    /** Sets a device's channel count, adding or removing its channel nodes. */
    public synchronized void modifyDevNum(String nodeId, String devId, int channels, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        JSONObject n = nodes == null ? null : find(nodes, nodeId);
        if (n != null && !TextUtils.isEmpty(devId) && !devId.equals(n.optString("dev_id"))) n = null;
        int e = nodes == null ? NOT_LOGGED_IN : n == null ? NOT_FOUND : channels <= 0 ? BAD_REQUEST : OK;
        if (e == OK) {
            setChannels(s, nodes, n, channels);
            s.save();
        }
        reply(handler, "modifyDevNum " + nodeId + " " + channels, e, common(e));
    }

    /** Online states by device serial (local login). */
    public synchronized void getDevState(List<String> umids, Handler handler) {
        List<DevState> states = new ArrayList<>();
        if (umids != null) {
            for (String umid : umids) {
                states.add(devState(umid, online(TDevNodeInfor.changeToTDevNodeInfor("DevId=" + umid, 2))));
            }
        }
        reply(handler, "getDevState", OK, devStates(OK, states));
    }

    /** Online states of the current list's nodes by device id. */
    public synchronized void getDevState(int flag, List<String> devIds, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        List<DevState> states = new ArrayList<>();
        if (nodes != null && devIds != null) {
            for (String devId : devIds) {
                JSONObject n = findDevice(nodes, devId);
                if (n != null) {
                    states.add(devState(devId, online(TDevNodeInfor.changeToTDevNodeInfor(n.optString("conn_params"),
                            n.optInt("conn_mode")))));
                }
            }
        }
        int e = nodes == null ? NOT_LOGGED_IN : OK;
        reply(handler, "getDevState", e, devStates(e, states));
    }

    // ---- alarms ----

    /** op 1 = set a device's alarm types and push on/off (disableNotify 0 = on) for pushId. */
    public synchronized void alarmSettingsEx(int op, String devId, int[] alarmTypes, int disableNotify, Handler handler,
                                             String pushId) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        int e = nodes == null ? NOT_LOGGED_IN : findDevice(nodes, devId) == null ? NOT_FOUND : op != 1 ? BAD_REQUEST : OK;
        if (e == OK) {
            JSONObject set = s.obj(s.alarmSettings(), devId);
            StringBuilder types = new StringBuilder();
            for (int i = 0; alarmTypes != null && i < alarmTypes.length; i++) {
                if (i > 0) types.append(',');
                types.append(alarmTypes[i]);
            }
            CloudStore.put(set, "alarm_types", types.toString());
            CloudStore.put(set, "notify_state", disableNotify == 0 ? 1 : 0);
            JSONArray ids = s.arr(set, "push_ids");
            for (int i = 0; i < ids.length(); i++) {
                if (ids.optString(i).equals(pushId)) ids.remove(i--);
            }
            if (disableNotify == 0 && !TextUtils.isEmpty(pushId)) ids.put(pushId);
            s.save();
        }
        reply(handler, "alarmSettingsEx " + devId, e, common(e));
    }

    public synchronized void queryAlarmSettings(String devId, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        ResponseQueryAlarmSettings r = new ResponseQueryAlarmSettings();
        r.h = new Header(nodes == null ? NOT_LOGGED_IN : findDevice(nodes, devId) == null ? NOT_FOUND : OK);
        if (r.h.e == OK) {
            JSONObject set = s.alarmSettings().optJSONObject(devId);
            DevAlarmInfo info = new DevAlarmInfo();
            info.dev_id = devId;
            info.notify_state = set == null ? 0 : set.optInt("notify_state");
            info.alarm_types = set == null ? "" : set.optString("alarm_types");
            JSONArray ids = set == null ? new JSONArray() : s.arr(set, "push_ids");
            info.push_ids = new String[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                info.push_ids[i] = ids.optString(i);
            }
            r.b = new ResponseQueryAlarmSettingsBody();
            r.b.devs = new DevAlarmInfo[]{info};
        }
        reply(handler, "queryAlarmSettings " + devId, r.h.e, r);
    }

    /**
     * Alarms of the current list's devices, newest first. devId (blank = all) also takes the
     * alarms of its channels; alarmEvents null, empty or holding 0 = every type; times
     * "yyyy-MM-dd HH:mm[:ss]", null = open; limit 0 = no limit.
     */
    public synchronized void queryAlarm(int offset, int limit, String alarmId, String devId, int[] alarmEvents,
                                        String startTime, String endTime, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        ResponseQueryAlarm r = new ResponseQueryAlarm();
        r.h = new Header(nodes == null ? NOT_LOGGED_IN : OK);
        if (nodes != null) {
            Set<String> devIds = devIds(nodes, devId);
            Set<Integer> events = new HashSet<>();
            for (int i = 0; alarmEvents != null && i < alarmEvents.length; i++) {
                events.add(alarmEvents[i]);
            }
            boolean allEvents = events.isEmpty() || events.contains(0);
            Date start = parseTime(startTime);
            Date end = parseTime(endTime);
            List<AlarmInfo> list = new ArrayList<>();
            JSONArray alarms = s.alarms();
            for (int i = alarms.length() - 1; i >= 0; i--) {
                JSONObject a = alarms.optJSONObject(i);
                Date time = parseTime(a.optString("alarm_time"));
                if (devIds.contains(a.optString("dev_id"))
                        && (alarmId == null || alarmId.trim().isEmpty() || alarmId.trim().equals(a.optString("alarm_id")))
                        && (allEvents || events.contains(a.optInt("alarm_event")))
                        && (start == null || (time != null && !time.before(start)))
                        && (end == null || (time != null && !time.after(end)))) {
                    list.add(toAlarm(a));
                }
            }
            // newest first; raised order breaks ties
            Collections.sort(list, (x, y) -> y.alarm_time.compareTo(x.alarm_time));
            int from = Math.min(Math.max(offset, 0), list.size());
            int to = limit > 0 ? Math.min(from + limit, list.size()) : list.size();
            r.b = new ResponseQueryAlarmBody();
            r.b.alarms = list.subList(from, to).toArray(new AlarmInfo[0]);
        }
        reply(handler, "queryAlarm " + devId, r.h.e, r);
    }

    public void queryAlarmList(Handler handler) {
        queryAlarm(0, 0, null, null, null, null, null, handler);
    }

    public synchronized void deleteAlarm(String alarmId, Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        int e = nodes == null ? NOT_LOGGED_IN : NOT_FOUND;
        if (nodes != null) {
            Set<String> devIds = devIds(nodes, null);
            JSONArray alarms = s.alarms();
            for (int i = 0; i < alarms.length(); i++) {
                JSONObject a = alarms.optJSONObject(i);
                if (a.optString("alarm_id").equals(alarmId) && devIds.contains(a.optString("dev_id"))) {
                    alarms.remove(i);
                    s.save();
                    e = OK;
                    break;
                }
            }
        }
        reply(handler, "deleteAlarm " + alarmId, e, common(e));
    }

    /** Deletes every alarm of the current list's devices. */
    public synchronized void deleteAllAlarm(Handler handler) {
        CloudStore s = store();
        JSONArray nodes = s.nodes(localList);
        int e = nodes == null ? NOT_LOGGED_IN : OK;
        if (nodes != null) {
            Set<String> devIds = devIds(nodes, null);
            JSONArray alarms = s.alarms();
            for (int i = 0; i < alarms.length(); i++) {
                if (devIds.contains(alarms.optJSONObject(i).optString("dev_id"))) alarms.remove(i--);
            }
            s.save();
        }
        reply(handler, "deleteAllAlarm", e, common(e));
    }

    // ---- helpers ----

    CloudStore store() {
        return CloudStore.get(saveDir);
    }

    synchronized void reset() {
        saveDir = null;
        localList = false;
        host = null;
        port = 0;
        logs.clear();
        CloudStore.clear();
    }

    void log(String line) {
        logs.offer(new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date()) + " ClientCore " + line);
    }

    private void reply(Handler handler, String call, int e, Object response) {
        log(call + " -> " + e);
        if (handler != null) {
            Message.obtain(handler, e, response).sendToTarget();
        }
    }

    private static ResponseCommon common(int e) {
        ResponseCommon r = new ResponseCommon();
        r.h = new Header(e);
        return r;
    }

    /** 1 when the device is on the stand-in network and online, else 0. */
    private static int online(TDevNodeInfor info) {
        StandInNetwork.Dev d = StandInNetwork.find(info);
        return d != null && d.online ? 1 : 0;
    }

    private static DevState devState(String devId, int state) {
        DevState d = new DevState();
        d.dev_id = devId;
        d.state = state;
        return d;
    }

    private static ResponseDevState devStates(int e, List<DevState> states) {
        ResponseDevState r = new ResponseDevState();
        r.h = new Header(e);
        if (e == OK) {
            r.b = new ResponseDevStateBody();
            r.b.devs = states.toArray(new DevState[0]);
        }
        return r;
    }

    static JSONObject find(JSONArray nodes, String nodeId) {
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.optJSONObject(i);
            if (n.optString("node_id").equals(nodeId)) return n;
        }
        return null;
    }

    static JSONObject findDevice(JSONArray nodes, String devId) {
        for (int i = 0; devId != null && i < nodes.length(); i++) {
            JSONObject n = nodes.optJSONObject(i);
            if (devId.equals(n.optString("dev_id", null))) return n;
        }
        return null;
    }

    private static List<JSONObject> children(JSONArray nodes, String nodeId) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.optJSONObject(i);
            if (n.optString("parent_node_id").equals(nodeId)) list.add(n);
        }
        return list;
    }

    /** Device ids of the list (devId null/blank), or of devId's node and its channel nodes. */
    private static Set<String> devIds(JSONArray nodes, String devId) {
        Set<String> ids = new HashSet<>();
        JSONObject n = TextUtils.isEmpty(devId) ? null : findDevice(nodes, devId);
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject c = nodes.optJSONObject(i);
            if (TextUtils.isEmpty(devId) || c == n
                    || (n != null && c.optString("parent_node_id").equals(n.optString("node_id")))) {
                if (c.has("dev_id")) ids.add(c.optString("dev_id"));
            }
        }
        return ids;
    }

    /** The device's own id: its serial in cloud mode, else "ip:port". */
    static String identity(JSONObject n) {
        String umid = n.optString("umid");
        return n.optInt("conn_mode") == 2 && !umid.isEmpty() ? umid : n.optString("ip") + ":" + n.optInt("port");
    }

    /** Device id of channel (1-based) of a device. */
    static String channelDevId(String devId, int channel) {
        return devId + "_" + channel;
    }

    private static void setConnection(JSONObject n, int vendorId, String umid, String ip, int port, String user,
                                      String password, int stream, String customParam) {
        CloudStore.put(n, "vendor_id", vendorId);
        CloudStore.put(n, "umid", umid == null ? "" : umid);
        CloudStore.put(n, "ip", ip == null ? "" : ip);
        CloudStore.put(n, "port", port);
        CloudStore.put(n, "user", user == null ? "" : user);
        CloudStore.put(n, "password", password == null ? "" : password);
        CloudStore.put(n, "stream", stream);
        CloudStore.put(n, "custom_param", customParam == null ? "" : customParam);
        if (n.optInt("node_type") == DevItemInfo.NODE_DIRECTORY) return;
        // a device's channel node: the device id plus the channel number
        boolean channel = n.optInt("node_type") == DevItemInfo.NODE_CHANNEL && !"0".equals(n.optString("parent_node_id"));
        CloudStore.put(n, "dev_id", channel ? channelDevId(identity(n), n.optInt("ch_no") + 1) : identity(n));
        CloudStore.put(n, "conn_params", "ConnMode=" + n.optInt("conn_mode") + ",DevId=" + n.optString("umid")
                + ",DevIp=" + n.optString("ip") + ",DevPort=" + port + ",DevUser=" + n.optString("user")
                + ",DevPwd=" + n.optString("password") + ",DevChNo=" + n.optInt("ch_no") + ",DevStreamNo=" + stream
                + ",VendorId=" + vendorId);
    }

    /** Makes a device's channel nodes 0..count-1, named "<device> <n>". */
    private static void setChannels(CloudStore s, JSONArray nodes, JSONObject device, int count) {
        String deviceNodeId = device.optString("node_id");
        boolean[] have = new boolean[count];
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject c = nodes.optJSONObject(i);
            if (!c.optString("parent_node_id").equals(deviceNodeId)) continue;
            int chNo = c.optInt("ch_no");
            if (chNo >= count) {
                nodes.remove(i--);
            } else {
                have[chNo] = true;
            }
        }
        for (int ch = 0; ch < count; ch++) {
            if (have[ch]) continue;
            JSONObject c = new JSONObject();
            CloudStore.put(c, "node_id", String.valueOf(s.nextId()));
            CloudStore.put(c, "parent_node_id", deviceNodeId);
            CloudStore.put(c, "node_name", device.optString("node_name") + " " + (ch + 1));
            CloudStore.put(c, "node_type", DevItemInfo.NODE_CHANNEL);
            CloudStore.put(c, "conn_mode", device.optInt("conn_mode"));
            CloudStore.put(c, "ch_no", ch);
            setConnection(c, device.optInt("vendor_id"), device.optString("umid"), device.optString("ip"),
                    device.optInt("port"), device.optString("user"), device.optString("password"),
                    device.optInt("stream"), "");
            nodes.put(c);
        }
    }

    private static DevItemInfo toItem(JSONObject n) {
        DevItemInfo d = new DevItemInfo();
        d.node_id = n.optString("node_id");
        d.parent_node_id = n.optString("parent_node_id");
        d.node_name = n.optString("node_name");
        d.node_type = n.optInt("node_type");
        d.dev_id = n.optString("dev_id", null);
        d.conn_mode = n.optInt("conn_mode");
        d.vendor_id = n.optInt("vendor_id");
        d.umid = n.optString("umid");
        d.ip = n.optString("ip");
        d.port = n.optInt("port");
        d.user = n.optString("user");
        d.password = n.optString("password");
        d.ch_no = n.optInt("ch_no");
        d.stream = n.optInt("stream");
        d.custom_param = n.optString("custom_param");
        d.conn_params = n.optString("conn_params", null);
        return d;
    }

    private static AlarmInfo toAlarm(JSONObject a) {
        AlarmInfo info = new AlarmInfo();
        info.alarm_id = a.optString("alarm_id");
        info.dev_id = a.optString("dev_id");
        info.alarm_event = a.optInt("alarm_event");
        info.alarm_state = a.optInt("alarm_state");
        info.alarm_time = a.optString("alarm_time");
        info.alarm_info = a.optString("alarm_info");
        return info;
    }

    static Date parseTime(String time) {
        if (time == null || time.trim().isEmpty()) return null;
        for (String pattern : new String[]{TIME_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(time.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
