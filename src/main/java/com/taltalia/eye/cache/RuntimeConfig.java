package com.taltalia.eye.cache;

import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.App;

public class RuntimeConfig {
    public static boolean isFirstStart = false;
    /**
     * Minus one marks a size that has not been measured yet; the getters fill it in lazily.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    public static int retryCount = 0;
    public static boolean isOnline = false;
    public static boolean isP2p = false;
    public static boolean isDebug = false;
    /**
     * Minus one marks a network type that has not been set yet.
     */
    private static int networkType = -1;
    public static boolean networkAvailable = false;
    public static boolean isPreview = false;
    public static boolean isRecording = false;
    private static String token = "";
    private static String account = "";
    public static boolean isUpdating = false;
    /**
     * While set, preview's playback button closes the playback opened from preview instead.
     */
    public static boolean backFromPlayback = false;
    /**
     * Playback was opened from preview with a device list, so its title has a back button.
     */
    public static boolean fromDeviceList = false;
    public static boolean playbackInitialized = false;
    /**
     * Set while the settings screens of the same names are open (or once opened).
     */
    public static boolean passwordSettingShowing = false;
    public static boolean modifyPasswordShowing = false;
    public static boolean cancelPassShowing = false;
    public static boolean alarmSettingShown = false;
    public static boolean cloudOpened = false;
    public static boolean aboutOpened = false;
    /**
     * Version update screen: downloading on mobile data was allowed, cancelled, or stopped.
     */
    public static boolean isDownloadAllowed = false;
    public static boolean isDownloadCancelled = false;
    public static boolean isDownloadStopped = false;

    public static void setNetworkType(int type) {
        networkType = type;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    /**
     * Zero or negative means not yet known, so the size is read from the app context on first use
     * and cached.
     */
    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = ScreenUtil.getScreenWidth(App.getInstance());
        }
        return screenWidth;
    }

    /**
     * Never returns null: a null set through setAccount becomes an empty string here.
     */
    public static String getAccount() {
        if (account == null) {
            account = "";
        }
        return account;
    }

    /**
     * Never returns null: a null set through setToken becomes an empty string here.
     */
    public static String getToken() {
        if (token == null) {
            token = "";
        }
        return token;
    }

    public static int getNetworkType() {
        return networkType;
    }

    /**
     * Zero or negative means not yet known, so the height is read from the app context on first
     * use and cached.
     */
    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            screenHeight = ScreenUtil.getScreenHeight(App.getInstance());
        }
        return screenHeight;
    }

    public static void setToken(String value) {
        token = value;
    }

    public static void setAccount(String value) {
        account = value;
    }
}
