package com.velvelix.mvpart.base;

import android.app.Activity;
import android.os.Build;

/**
 * Holds the status bar color that the next page applies when it is created.
 */
public class StatusBarManager {
    private static final StatusBarManager INSTANCE = new StatusBarManager();
    /**
     * Boxed so that null means no colour is pending.
     */
    private Integer color;

    public static StatusBarManager getInstance() {
        return INSTANCE;
    }

    public void setStatusBarColor(int color) {
        this.color = color;
    }

    /**
     * Applies the color set last, once, to the given page.
     */
    public void apply(Activity activity) {
        if (color != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        // Cleared even when nothing was applied (below Lollipop), so a colour set once never
        // carries over to later pages.
        color = null;
    }
}
