package com.velvelix.mvpart.util;

import java.util.Calendar;

public class CalendarUtils {

    /**
     * Days in the month; month is 1-based (1 = January).
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Cleared first so that fields of the current time can't carry over.
        calendar.clear();
        // Calendar months count from 0, hence month - 1; e.g. (2024, 2) returns 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
