// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): alarm settings of one device, as set by alarmSettingsEx.
package com.Player.web.response;

public class DevAlarmInfo {
    public String dev_id;
    /** 1 = alarms are pushed to the phone, 0 = not */
    public int notify_state;
    /** alarm types reported, comma separated, e.g. "2,3,33" (empty = none) */
    public String alarm_types;
    /** push ids (tokens) that receive this device's alarms */
    public String[] push_ids;
}
