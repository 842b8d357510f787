/*
 * Turns messages posted to a Handler into ResultCallback calls, so the callback runs on the thread
 * that owns this handler's Looper. The message's what code picks the method, and each listed code
 * except 0 first reads the payload stored under the "result" key of the message bundle; unlisted
 * codes are dropped.
 */
package com.taltalia.eye.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.taltalia.eye.callback.ResultCallback;

public class ResultHandler extends Handler {
    private ResultCallback callback;

    public ResultHandler(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Stays null when the bundle holds no "result" entry, and the callback then receives null.
        Object result = null;
        Bundle data = msg.getData();
        switch (msg.what) {
            // Failure invokes both onFailure overloads, the one without an argument first.
            case -1:
                // A null callback turns every message into a no-op.
                if (callback != null) {
                    if (data != null) {
                        result = data.get("result");
                    }
                    callback.onFailure();
                    callback.onFailure(result);
                }
                break;
            case 0: 
                if (callback != null) {
                    callback.onStart();
                }
                break;
            case 1: 
                if (callback != null) {
                    if (data != null) {
                        result = data.get("result");
                    }
                    callback.onSuccess(result);
                }
                break;
            case 2:
                if (callback != null) {
                    if (data != null) {
                        result = data.get("result");
                    }
                    callback.onCancel(result);
                }
                break;
            case 3: 
                if (callback != null) {
                    if (data != null) {
                        result = data.get("result");
                    }
                    callback.onProgress(result);
                }
                break;
            // Code 8 goes to onError, which is separate from the -1 failure path.
            case 8:
                if (callback != null) {
                    if (data != null) {
                        result = data.get("result");
                    }
                    callback.onError(result);
                }
                break;

            default:
                break;
        }
    }
}
