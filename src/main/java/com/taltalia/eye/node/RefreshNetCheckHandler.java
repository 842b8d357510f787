/*
 * Completes a refresh once the network check replies: code 0 reports NodeListManager.nodeList as
 * it is, and any other code passes that list with the refresh's callback to
 * DeviceManager.refreshDevices.
 */
package com.taltalia.eye.node;

import android.os.Handler;
import android.os.Message;

import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.playback.device.DeviceManager;

class RefreshNetCheckHandler extends Handler {
    /**
     * Only its resultCallback field is read.
     */
    private final RefreshHandler refreshHandler;

    RefreshNetCheckHandler(RefreshHandler refreshHandler) {
        this.refreshHandler = refreshHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            ResultCallback resultCallback = refreshHandler.resultCallback;
            if (resultCallback != null) {
                resultCallback.onSuccess(NodeListManager.nodeList);
            }
        } else {
            DeviceManager.getInstance().refreshDevices(NodeListManager.nodeList, refreshHandler.resultCallback);
        }
    }
}
