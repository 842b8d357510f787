package com.velvelix.mvpart.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Short toasts with the application context, which init sets once at start.
 */
public class ToastUtil {
    private static Context appContext;

    /**
     * Keeps the application context rather than an activity, so the static holds no screen; uses
     * the given context when that is null.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void show(final String msg) {
        // Read once, so the posted runnable uses the same context the null check saw.
        final Context context = appContext;
        if (context == null) {
            Log.w("ToastUtil", "not initialised, toast dropped: " + msg);
            return;
        }
        // Toasts need a looper, so calls from other threads are posted to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showRes(int stringResId) {
        if (appContext == null) {
            Log.w("ToastUtil", "not initialised, toast dropped: " + stringResId);
            return;
        }
        show(appContext.getString(stringResId));
    }
}
