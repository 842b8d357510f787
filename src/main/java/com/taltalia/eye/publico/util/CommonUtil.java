package com.taltalia.eye.publico.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.Player.Core.PlayerClient;
import com.Player.Source.Date_Time;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * Format of the date-time pickers' text: minutes, no seconds.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Folder for the camera SDK's own files (the local device list), created on first use.
     */
    public static String getConfigPath(Context context) {
        File dir = new File(context.getFilesDir(), "config");
        // mkdirs returns false when the folder already exists; the result is ignored, so every
        // call still gives the path.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static PlayerClient getPlayerClient() {
        return App.getInstance().getPlayerClient();
    }

    /**
     * Parses the start of the text, so a file name such as "20240101120000123.jpeg" parses with
     * "yyyyMMddHHmmssSSS". Returns null when it does not parse.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call, since the class is not thread safe; Locale.US keeps
            // the digits ASCII whatever the phone's language.
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static Date parseDateTime(String text) {
        return parseDate(text, DATE_TIME_FORMAT);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME_FORMAT);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to the SDK's Date_Time; null when it does not parse.
     */
    public static Date_Time parseTime(String text) {
        Date date = parseDate(text, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return null;
        }
        // parse and Calendar both use the default time zone, so "2024-03-05 08:09:10" gives the
        // fields 2024, 3, 5, 8, 9, 10.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Date_Time dateTime = new Date_Time();
        dateTime.year = (short) calendar.get(Calendar.YEAR);
        // Calendar counts months from 0 and the SDK from 1: January is 0 here and is stored as 1.
        dateTime.month = (short) (calendar.get(Calendar.MONTH) + 1);
        dateTime.day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        dateTime.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        dateTime.minute = (byte) calendar.get(Calendar.MINUTE);
        dateTime.second = (byte) calendar.get(Calendar.SECOND);
        return dateTime;
    }

    /**
     * By extension; never null, a wildcard type for an unknown one. The app itself writes .jpeg
     * snapshots and .mp4 recordings.
     */
    public static String getMimeType(String path) {
        // Without a dot lastIndexOf is -1, so the whole path counts as the extension and falls to
        // the wildcard.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp4":
                return "video/mp4";
            default:
                return "*/*";
        }
    }

    public static boolean isImageFile(String path) {
        return getMimeType(path).startsWith("image/");
    }

    public static boolean isVideoFile(String path) {
        return getMimeType(path).startsWith("video/");
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name among the platform's resources; a height of 0 when that name is not
        // found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Measures the screen again and stores the size in RuntimeConfig.
     */
    public static Point getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RuntimeConfig.setScreenWidth(metrics.widthPixels);
        RuntimeConfig.setScreenHeight(metrics.heightPixels);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Scales red, green and blue by 1 + factor, so a negative factor darkens.
     */
    public static ColorMatrix createColorMatrix(float factor) {
        ColorMatrix matrix = new ColorMatrix();
        // Alpha stays at 1. For example, factor -0.2 gives 0.8 per channel, and factor 0.5 gives
        // 1.5, where bright colours clip at 255.
        matrix.setScale(1 + factor, 1 + factor, 1 + factor, 1);
        return matrix;
    }

    /**
     * A cloud account has logged in on this phone before.
     */
    public static boolean hasAccount(Context context) {
        return !AppSettings.getInstance(context).getAccount().isEmpty();
    }

    public static boolean isAutoLogin(Context context) {
        return AppSettings.getInstance(context).isAutoLoginChecked();
    }

    /**
     * Logged in to the cloud in this run (set by LoginModel).
     */
    public static boolean isLoggedIn(Context context) {
        // Reads only the in-memory flag, so the context is not used.
        return SessionState.isConnected;
    }

    public static boolean contains(Integer[] values, int value) {
        // Arrays.asList wraps the array, and value is boxed and compared with equals, so null
        // entries never match.
        return Arrays.asList(values).contains(value);
    }
}
