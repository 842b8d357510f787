/*
 * A serializable query for recorded files: a file type code, a start and end time range as
 * strings, and a search date. The two-argument constructor derives the range from the search date,
 * and getDefaultInstance builds one covering the whole current day. getSearchDate fills an empty
 * date lazily with the current minute.
 */
package com.taltalia.eye.device;

import android.text.TextUtils;

import com.velvelix.mvpart.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;

public class SearchCondition implements Serializable {
    private int type;//查询文件类型

    private String startTime; //yyyy-MM-dd HH:mm:ss
    private String endTime; //yyyy-MM-dd HH:mm:ss
    private String searchDate;//yyyy-MM-dd HH:mm


    /**
     * searchDate stays null here, so getSearchDate later fills it with the current time.
     */
    public SearchCondition(int type, String startTime, String endTime) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public SearchCondition(int type, String startTime, String endTime, String searchDate) {
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.searchDate = searchDate;
    }



    /**
     * searchDate must be non-null in yyyy-MM-dd HH:mm form: for D hh:mm, start becomes D hh:mm:00
     * and end becomes D 23:59:59, with D taken as the text before the first space.
     */
    public SearchCondition(int type, String searchDate) {
        this.type = type;
        this.searchDate = searchDate;
        this.startTime = searchDate + ":00";
        this.endTime = searchDate.split(" ")[0] + " 23:59:59";
    }

    public static SearchCondition getDefaultInstance() {
        String dateString = DateUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd"); //得到默认当天日期
        String searchDate = dateString + " " + "00:00";//yyyy-MM-dd 00:00
        String startTime = dateString + " " + "00:00:00";//yyyy-MM-dd 00:00:00
        String endTime = dateString + " " + "23:59:59";//yyyy-MM-dd 23:59:59
        // Passes 0xff as the type code; the range spans the current day in the default time zone.
        return new SearchCondition(0xff, startTime, endTime, searchDate);
    }

    public String getEndTime() {
        return endTime;
    }

    public String getSearchDate() {
        // Null and empty are treated alike; the generated value is stored, so later calls return
        // the same minute.
        if (TextUtils.isEmpty(searchDate)) {
            searchDate = DateUtils.format(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm");
        }
        return searchDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
