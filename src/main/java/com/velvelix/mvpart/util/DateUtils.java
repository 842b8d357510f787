package com.velvelix.mvpart.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the app's text form, "yyyy-MM-dd HH:mm:ss" unless a pattern is given.
 */
public class DateUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        return format(date, DEFAULT_PATTERN);
    }

    public static String format(Date date, String pattern) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Null when the text is null or not in the default form.
     */
    public static Date parse(String text) {
        return parse(text, new SimpleDateFormat(DEFAULT_PATTERN, Locale.US));
    }

    public static Date parse(String text, SimpleDateFormat format) {
        if (text == null) return null;
        try {
            // parse may stop before the end of the text, so trailing characters are accepted.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(int seconds) {
        // Negative input shows as zero.
        if (seconds < 0) seconds = 0;
        // E.g. 3725 gives "01:02:05" and 65 gives "01:05".
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Milliseconds of a default-form text, 0 when it can't be parsed.
     */
    public static long toMillis(String text) {
        Date date = parse(text);
        return date == null ? 0 : date.getTime();
    }

    public static Calendar toCalendar(Date date) {
        // Uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
