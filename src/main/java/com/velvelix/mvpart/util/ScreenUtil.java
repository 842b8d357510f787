package com.velvelix.mvpart.util;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.text.TextUtilsCompat;
import android.support.v4.view.ViewCompat;

import java.util.Locale;

public class ScreenUtil {
    /**
     * Last system UI visibility flags the play window reported.
     */
    public static int systemUiVisibility;

    /**
     * Width in pixels in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        // Changes with rotation, so don't keep it across configuration changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        // isPortrait and isLandscape can both be false when the orientation is undefined.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the default locale is written right to left.
     */
    public static boolean isRtl() {
        // Follows the default locale, not the layout direction set on a view or the app.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        // Size classes are ordered small 1, normal 2, large 3, xlarge 4, so >= catches both large
        // ones; undefined (0) is not a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
