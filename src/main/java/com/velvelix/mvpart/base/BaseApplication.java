package com.velvelix.mvpart.base;

import android.app.Application;

/**
 * Application base: tracks the activities for AppLifecycle.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Activities created before this runs are not tracked, so subclasses must call
        // super.onCreate first.
        registerActivityLifecycleCallbacks(AppLifecycle.getInstance());
    }
}
