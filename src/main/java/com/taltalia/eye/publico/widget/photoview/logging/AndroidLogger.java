/*
 * Hands each message straight to android.util.Log at the matching level and returns Log's result.
 */
package com.taltalia.eye.publico.widget.photoview.logging;

import android.util.Log;

/**
 * Direct delegate for android.util.Log.
 */
public class AndroidLogger implements Logger {
    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

    @Override
    public int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }
}
