/*
 * Holds the reply of a month-recording search and turns its bit mask into calendar days. Once data
 * is set, buildDayMap reads it as one int in which bit i stands for the query's start day plus i.
 * Each set bit becomes a Calendar entry in a map keyed by that entry's string form.
 */
package com.taltalia.eye.playback.model2;

import com.haibin.calendarview.Calendar;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PlaybackDayResult {
    private int flags;
    private int recordCount;
    private Map<String, Calendar> dayMap = new HashMap<>();
    private byte[] data;

    public PlaybackDayResult() {
        this(0);
    }

    public PlaybackDayResult(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void buildDayMap(PlaybackQuery query) {
        // When data or the query is null the method returns early and dayMap keeps whatever it
        // held before, which is empty for a new result.
        if (this.data == null || query == null) {
            return;
        }
        // Only the int that ByteUtils.bytesToInt forms from the data is used; its byte order is
        // decided by that helper.
        int iRetData = ByteUtils.bytesToInt(this.data);
        Logger.debug(new Object[]{"iRetData = " + iRetData});
        int year = query.getYear();
        int month = query.getMonth();
        int startDay = query.getStartDay();
        Map<String, Calendar> myDays = new HashMap<>();
        // 每一位对应一天, 置位表示当天有录像
        for (int i = 0; i < query.getDayNum(); i++) {
            int delta = 1 << i;
            boolean hasVideo = (delta & iRetData) != 0;
            if (hasVideo) {
                Calendar calendarDay = createCalendarDay(year, month, startDay);
                myDays.put(calendarDay.toString(), calendarDay);
            }
            startDay++;
        }
        // The map is replaced as a whole, so days from an earlier build do not remain.
        dayMap = myDays;
    }

    private Calendar createCalendarDay(int year, int month, int day) {
        Calendar calendarDay = new Calendar();
        calendarDay.setYear(year);
        calendarDay.setMonth(month);
        calendarDay.setDay(day);
        return calendarDay;
    }

    public Map<String, Calendar> getDayMap() {
        return dayMap;
    }

}
