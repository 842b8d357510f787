// Stand-in for the vendor camera SDK (a device/player, plain): a date and time as record searches take it (month 1-based).
package com.Player.Source;

public class Date_Time {
    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
}
