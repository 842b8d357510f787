/*
 * Finishes a load after the network check: code 0 reports the shared node list unchanged, and any
 * other code hands that list and the load's callback to DeviceManager.refreshDevices.
 */
package com.taltalia.eye.node;

import android.os.Handler;
import android.os.Message;

import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.playback.device.DeviceManager;

class LoadNetCheckHandler extends Handler {
    /**
     * Kept only to reach the caller's callback.
     */
    private final LoadHandler loadHandler;

    LoadNetCheckHandler(LoadHandler loadHandler) {
        this.loadHandler = loadHandler;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            ResultCallback resultCallback = loadHandler.resultCallback;
            if (resultCallback != null) {
                resultCallback.onSuccess(NodeListManager.nodeList);
            }
        } else {
            DeviceManager.getInstance().refreshDevices(NodeListManager.nodeList, loadHandler.resultCallback);
        }
    }
}
