/*
 * Android Handler that turns a message carrying a web response into one listener call. A
 * recognized response whose header code is 200 goes to onSuccess as the whole object, and any
 * other header code goes to onError as that code. A missing message, payload or header goes to
 * onError with Integer.MIN_VALUE, and an unrecognized payload type goes to onError with -10001.
 */
package com.taltalia.eye.response;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer;
import com.velvelix.mvpart.util.Logger;

public class ResponseHandler extends Handler {

    /**
     * May be null, in which case results are dropped.
     */
    private ResponseListener listener;

    public interface ResponseListener {
        void onSuccess(@NonNull Object object);
        void onError(int what);
    }

    public ResponseHandler(ResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the Looper of the thread that built the handler, because no Looper is passed to the
     * Handler constructor.
     */
    @Override
    public void handleMessage(Message msg) {
        Object object = null;
        if (msg != null && (object = msg.obj) != null) {
            // Types are tested in order, so an object that is an instance of several listed
            // classes takes the first branch that matches.
            if (object instanceof ResponseCommon) {
                ResponseCommon response = (ResponseCommon) object;
                if (response.h != null) {
                    // For example, a header code of 500 reaches onError as 500, and the payload
                    // itself is not forwarded.
                    if (response.h.e == 200) dispatchSuccess(response);
                    else dispatchError(response.h.e);

                } else dispatchNull();
            } else if (object instanceof ResponseServer) {
                ResponseServer response = (ResponseServer) object;
                if (response.h != null) {
                    if (response.h.e == 200) dispatchSuccess(response);
                    else dispatchError(response.h.e);

                } else dispatchNull();
            } else if (object instanceof ResponseQueryUserInfo) {
                ResponseQueryUserInfo responseQueryUserInfo = (ResponseQueryUserInfo) object;
                if (responseQueryUserInfo.h != null) {
                    if (responseQueryUserInfo.h.e == 200) dispatchSuccess(responseQueryUserInfo);
                    else dispatchError(responseQueryUserInfo.h.e);
                } else dispatchNull();
            } else if (object instanceof ResponseDevList) {
                ResponseDevList responseDevList = (ResponseDevList) object;
                if (responseDevList.h != null) {
                    if (responseDevList.h.e == 200) dispatchSuccess(responseDevList);
                    else dispatchError(responseDevList.h.e);
                } else dispatchNull();
            } else if (object instanceof ResponseQueryAlarmSettings) {
                ResponseQueryAlarmSettings response = (ResponseQueryAlarmSettings) object;
                if (response.h != null) {
                    if (response.h.e == 200) dispatchSuccess(response);
                    else dispatchError(response.h.e);
                } else dispatchNull();
            } else {				// 未处理该返回体Class类型...
                Logger.i("未处理该返回体Class类型");
                // -10001 marks a payload class that none of the branches above handles.
                dispatchError(-10001);
            }
        } else dispatchNull();
    }

    private void dispatchNull() {
        // Integer.MIN_VALUE signals an absent message, payload or header.
        dispatchError(Integer.MIN_VALUE);
    }

    private void dispatchError(int what) {
        if (this.listener != null) {
            this.listener.onError(what);
        }
    }

    private void dispatchSuccess(Object object) {
        if (this.listener != null) {
            this.listener.onSuccess(object);
        }
    }
}
