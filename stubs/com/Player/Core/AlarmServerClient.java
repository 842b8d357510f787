// Stand-in for the vendor camera SDK (a device/player, plain): the old alarm-server connection. It
// keeps whether it was started with a host.
package com.Player.Core;

public class AlarmServerClient {
    private static final AlarmServerClient instance = new AlarmServerClient();

    private boolean running;

    public static AlarmServerClient getInstanse() {
        return instance;
    }

    public synchronized void startAlarmServer(String host, int port, String user, int type, String clientId,
                                              String appName, String language, String customFlag) {
        running = host != null && !host.isEmpty();
    }

    public synchronized void stopAlarmServer() {
        running = false;
    }

    /** 1 while started, 0 when not. */
    public synchronized int queryAlarmServerState() {
        return running ? 1 : 0;
    }
}
