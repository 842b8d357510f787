/*
 * Converts a TDateTime from the player library into a java.util.Calendar, or into epoch
 * milliseconds, in the device's default time zone.
 */
package com.taltalia.eye.time;

import android.support.annotation.NonNull;

import com.Player.Source.TDateTime;

import java.util.Calendar;

public class DateTimeUtil {

    /**
     * Starts from the current time and overwrites every field from year to millisecond, so only
     * the default time zone carries over.
     */
    public static Calendar toCalendar(@NonNull TDateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, dateTime.iYear);
        // Calendar months are zero-based, so a TDateTime month of 12 becomes 11, which is
        // Calendar.DECEMBER.
        calendar.set(Calendar.MONTH, dateTime.iMonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dateTime.iDay);

        calendar.set(Calendar.HOUR_OF_DAY, dateTime.iHour);
        calendar.set(Calendar.MINUTE, dateTime.iMinute);
        calendar.set(Calendar.SECOND, dateTime.iSecond);
        calendar.set(Calendar.MILLISECOND, dateTime.iMinsecond);
        return calendar;
    }

    /**
     * The result depends on the default time zone, because toCalendar builds the calendar in that
     * zone.
     */
    public static long toMillis(@NonNull TDateTime dateTime) {
        return toCalendar(dateTime).getTimeInMillis();
    }
}
