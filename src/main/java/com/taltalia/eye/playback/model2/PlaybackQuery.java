/*
 * Carries the conditions for a recording search: year, month, day, time of day, channel masks,
 * record type, file type and the month's day count. setCurrentDate or updateCurrentDate must run
 * before a day search, because they are the only methods that set dayNum, the number of bits read
 * from the reply.
 */
package com.taltalia.eye.playback.model2;

import com.velvelix.mvpart.util.CalendarUtils;
import com.velvelix.mvpart.util.DateUtils;
import com.taltalia.eye.device.Device;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 某天时间表的查询条件封装
 */

public class PlaybackQuery implements Serializable {

    private int year; // 查询起始年
    private int month; // 查询起始月
    private int day; // 查询时间点起始日
    private int hour; // 查询时间点起始时, 默认为0
    private int minute; // 查询时间点起始分, 默认为0

    /**
     * Index 0 collects channels for record type 0 and index 1 collects them for every other record
     * type. Bit n stands for channel n.
     */
    private long[] chanMask = new long[2]; // 通道掩码, 使能通道标志
    private int lastAbilityState; //上一次查询的状态
    /**
     * 录像类型
     */
    private int recordType;

    /**
     * 文件类型
     */
    private int fileType;

    private int dayNum; // 查询一个月的天数
    /**
     * Starts at 1 and has no setter, so a month search always begins on the first day.
     */
    private int startDay = 1; //起始日
    private Device device;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getStartDay() {
        return startDay;
    }

    /**
     * Bits are only ever OR-ed in, never cleared. Example: setChanMask(0, 0, 3) makes chanMask[0]
     * equal to 1 | 8 = 9, and a later call with channel 1 makes it 11.
     */
    public void setChanMask(int recdType, int... channels){
        if(recdType == 0){
            for(int i=0; i<channels.length; i++){
               chanMask[0] |= ((long)1) << channels[i];
            }
        }else{
            for(int i=0; i<channels.length; i++){
                chanMask[1] |= ((long)1) << channels[i];
            }
        }
    }

    /**
     * Returns the live array, so changes the caller makes to it alter this query.
     */
    public long[] getChanMask() {
        return chanMask;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * The string is parsed with pattern fm in the default locale. Calendar.MONTH is zero-based, so
     * one is added to store months as 1 to 12. dayNum is then set from that month's length.
     */
    public void setCurrentDate(String currentDate, String fm) {
        SimpleDateFormat sdf = new SimpleDateFormat(fm, Locale.getDefault());
        Date today = DateUtils.parse(currentDate, sdf);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dayNum = CalendarUtils.getDaysInMonth(year, month);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
    }

    /**
     * Only the year, month and day count change; day, hour and minute keep their previous values.
     */
    public void updateCurrentDate(int currentYear, int currentMonth){
        year = currentYear;
        month = currentMonth;
        dayNum = CalendarUtils.getDaysInMonth(year, month);
    }

    public int getLastAbilityState() {
        return lastAbilityState;
    }

    public void setLastAbilityState(int lastAbilityState) {
        this.lastAbilityState = lastAbilityState;
    }
}
