// Stand-in for the CalendarView library's Calendar (not the library's own code): see the class comment.
package com.haibin.calendarview;

/**
 * Stand-in for the CalendarView library's Calendar: a plain day value whose toString
 * (yyyyMMdd) is the key of a day in the callers' maps.
 */
public class Calendar {
    private int year;
    private int month;
    private int day;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return year + (month < 10 ? "0" + month : String.valueOf(month)) + (day < 10 ? "0" + day : String.valueOf(day));
    }
}
