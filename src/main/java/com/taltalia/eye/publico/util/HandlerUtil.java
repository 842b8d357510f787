/*
 * Sends what codes to an Android Handler, optionally carrying the first extra argument as a
 * Serializable under the Bundle key "result".
 */
package com.taltalia.eye.publico.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;

public class HandlerUtil {

    /**
     * Only result[0] travels with the message and later arguments are dropped; a first argument
     * that is not Serializable makes the cast throw ClassCastException.
     */
    public static void sendMessage(Handler handler, int what, Object... result) {
        Message msg = Message.obtain();
        if (result != null && result.length > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", (Serializable) result[0]);
            msg.setData(bundle);
            // what is set only on this branch because sendEmptyMessage builds its own message.
            msg.what = what;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Same as sendMessage, but delivery waits delayMillis milliseconds.
     */
    public static void sendDelayedMessage(Handler handler, int what, int delayMillis, Object... result) {
        Message msg = Message.obtain();
        if (result != null && result.length > 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", (Serializable) result[0]);
            msg.setData(bundle);
            msg.what = what;
            handler.sendMessageDelayed(msg, delayMillis);
        } else {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }
}
