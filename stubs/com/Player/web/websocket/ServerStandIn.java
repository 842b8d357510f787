// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): NOT an SDK class. The
// entry points a test or a run uses to act as the devices and the outside world of the server
// that ClientCore plays: raise alarms, read the mails, push tokens and server address the server
// recorded, and start from a clean client. They work on the store of ClientCore's current save
// directory.
package com.Player.web.websocket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ServerStandIn {
    private ServerStandIn() {
    }

    /**
     * Records an alarm as a device raises it: devId is the device's id (its serial, or "ip:port"
     * for a direct device), channel 1..n for a channel's alarm or 0 for the device itself, type the
     * alarm event (2 motion, 33 alarm input ...), time "yyyy-MM-dd HH:mm:ss" (null = now).
     * Returns the new alarm id.
     */
    public static String raiseAlarm(String devId, int channel, int type, String time, String info) {
        ClientCore core = ClientCore.getInstance();
        synchronized (core) {
            CloudStore s = core.store();
            Date date = ClientCore.parseTime(time);
            JSONObject a = new JSONObject();
            String id = String.valueOf(s.nextId());
            CloudStore.put(a, "alarm_id", id);
            CloudStore.put(a, "dev_id", channel > 0 ? ClientCore.channelDevId(devId, channel) : devId);
            CloudStore.put(a, "alarm_event", type);
            CloudStore.put(a, "alarm_state", 0);
            CloudStore.put(a, "alarm_time", new SimpleDateFormat(ClientCore.TIME_FORMAT, Locale.US)
                    .format(date == null ? new Date() : date));
            CloudStore.put(a, "alarm_info", info == null ? "" : info);
            s.alarms().put(a);
            s.save();
            core.log("alarm " + a);
            return id;
        }
    }

    /** Text of the last mail the server sent to a user (a password reset), or null. */
    public static String lastMail(String userName) {
        ClientCore core = ClientCore.getInstance();
        synchronized (core) {
            JSONArray mails = core.store().mails();
            for (int i = mails.length() - 1; i >= 0; i--) {
                JSONObject m = mails.optJSONObject(i);
                if (m.optString("user").equals(userName)) return m.optString("text");
            }
            return null;
        }
    }

    /** The push token a user's app registered with push enabled, or null. */
    public static String pushToken(String userName) {
        ClientCore core = ClientCore.getInstance();
        synchronized (core) {
            JSONObject u = core.store().user(userName);
            JSONObject push = u == null ? null : u.optJSONObject("push");
            return push == null || push.optInt("enable") != 1 ? null : push.optString("token");
        }
    }

    /** The server address ("host:port") the app set up the client with, or null. */
    public static String serverAddress() {
        return ClientCore.getInstance().serverAddress();
    }

    /**
     * Forgets the client's save directory, session, local-list flag, host and log (the data stays
     * in its files), as after an app restart: the app must call setSaveDirName again.
     */
    public static void reset() {
        ClientCore.getInstance().reset();
    }
}
