// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): one alarm a device raised, as the server keeps it.
package com.Player.web.response;

public class AlarmInfo {
    public String alarm_id;
    /** device id of the node that raised it (a channel node for channel alarms) */
    public String dev_id;
    /** alarm type (2 motion, 3 blind, 4 video loss, 33 alarm input ...) */
    public int alarm_event;
    /** 0 = new */
    public int alarm_state;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String alarm_time;
    public String alarm_info;
}
