/*
 * Builds Calendars for the start and end of a TVideoFile's recording, and a TimeRange spanning
 * them, from the separate year-to-second fields of the file. Both calendars use the default time
 * zone and take the month from a one-based field.
 */
package com.taltalia.eye.time;

import android.support.annotation.NonNull;

import com.Player.Source.TVideoFile;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRange;

import java.util.Calendar;

public class VideoFileTimeUtil {

    public static TimeRange createTimeRange(TVideoFile file) {
        TimeRange timeRange;
        // A null file yields an empty TimeRange from the no-argument constructor instead of
        // throwing.
        if (file == null) {
            timeRange = new TimeRange();
        } else {
            Calendar startCalendar = startCalendar(file);
            Calendar endCalendar = endCalendar(file);
            // The file's iCreateMode is passed through unchanged as the third TimeRange argument.
            timeRange = new TimeRange(startCalendar, endCalendar, file.iCreateMode);
        }
        return timeRange;
    }

    /**
     * MILLISECOND is never set, so it keeps the millisecond of the moment getInstance ran, and two
     * calls for the same file can differ by up to 999 ms.
     */
    public static Calendar startCalendar(@NonNull TVideoFile file) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, file.syear);
        // A one-based smonth of 1 becomes Calendar.JANUARY, which is 0.
        startCalendar.set(Calendar.MONTH, file.smonth - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, file.sday);

        startCalendar.set(Calendar.HOUR_OF_DAY, file.shour);
        startCalendar.set(Calendar.MINUTE, file.sminute);
        startCalendar.set(Calendar.SECOND, file.ssecond);
        return startCalendar;
    }

    public static Calendar endCalendar(TVideoFile file) {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.YEAR, file.eyear);
        endCalendar.set(Calendar.MONTH, file.emonth - 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, file.eday);

        endCalendar.set(Calendar.HOUR_OF_DAY, file.ehour);
        endCalendar.set(Calendar.MINUTE, file.eminute);
        // The Calendar is lenient by default, so out-of-range values roll over: an esecond of 60
        // with eminute 59 yields the next hour at second 0.
        endCalendar.set(Calendar.SECOND, file.esecond);
        return endCalendar;
    }
}
