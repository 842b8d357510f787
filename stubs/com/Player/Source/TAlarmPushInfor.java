// Stand-in for the vendor camera SDK (a device/player, plain): one alarm delivered by AlarmServerClient.
package com.Player.Source;

public class TAlarmPushInfor {
    public int iAlarmState;
    public int iAlarmType;
    public String sAlarmInfo;
    public String sAlarmRecordId;
    public String sDevId;
    public String sDevName;
    public String tAlarmTime;
}
