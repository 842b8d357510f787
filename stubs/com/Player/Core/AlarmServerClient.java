// Stand-in for the vendor camera SDK (a device/player, plain): the old alarm-server connection. It
// keeps whether it was started (and with which host/user), and queues the alarms that
// StandInNetwork.raiseAlarm raises while it runs; getAlarmServerMsg takes them in order.
package com.Player.Core;

import com.Player.Source.TAlarmPushInfor;

import java.util.ArrayDeque;

public class AlarmServerClient {
    private static final AlarmServerClient instance = new AlarmServerClient();

    private final ArrayDeque<TAlarmPushInfor> alarms = new ArrayDeque<>();
    private boolean running;
    private String host;
    private String user;

    public static AlarmServerClient getInstanse() {
        return instance;
    }

    public synchronized void startAlarmServer(String host, int port, String user, int type, String clientId,
                                              String appName, String language, String customFlag) {
        this.host = host + ":" + port;
        this.user = user;
        running = host != null && !host.isEmpty();
    }

    public synchronized void stopAlarmServer() {
        running = false;
        alarms.clear();
    }

    /** 1 while started, 0 when not. */
    public synchronized int queryAlarmServerState() {
        return running ? 1 : 0;
    }

    public synchronized TAlarmPushInfor getAlarmServerMsg() {
        return alarms.poll();
    }

    synchronized void deliver(TAlarmPushInfor alarm) {
        if (running) {
            alarms.add(alarm);
        }
    }
}
