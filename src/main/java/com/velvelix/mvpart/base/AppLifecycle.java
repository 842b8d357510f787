package com.velvelix.mvpart.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows which activities are alive, so code outside a screen can tell whether the main screen is
 * open.
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycle INSTANCE = new AppLifecycle();
    /**
     * Activities created and not yet destroyed. They are held strongly until onActivityDestroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppLifecycle getInstance() {
        return INSTANCE;
    }

    /**
     * True while an activity named MainActivity is created and not yet destroyed.
     */
    public synchronized boolean isMainActive() {
        for (Activity activity : activities) {
            // Matched by simple class name, so a MainActivity in any package counts, and renaming
            // the class breaks this check.
            if ("MainActivity".equals(activity.getClass().getSimpleName())) return true;
        }
        return false;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Methods touching the list are synchronized so isMainActive can be read from another
        // thread.
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
