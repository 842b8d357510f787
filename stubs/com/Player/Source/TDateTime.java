// Stand-in for the vendor camera SDK (a device/player, plain): a date and time as playback by time and downloads take it (month 1-based).
package com.Player.Source;

public class TDateTime {
    public int iYear;
    public int iMonth;
    public int iDay;
    public int iHour;
    public int iMinute;
    public int iSecond;
    public int iMinsecond;
}
