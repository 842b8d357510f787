/*
 * Turns the reply to the channel-count update sent by DevParamObserver into bookkeeping on the
 * shared pendingDevIds list.
 */
package com.taltalia.eye.preview.presenter;

import android.os.Handler;
import android.os.Message;

import com.Player.web.response.ResponseCommon;

class DevParamHandler extends Handler {
    final DevParamObserver observer;

    DevParamHandler(DevParamObserver observer) {
        this.observer = observer;
    }

    @Override
    public void handleMessage(Message msg) {
        ResponseCommon response = (ResponseCommon) msg.obj;
        // A null reply, or a reply with no header, frees the device's parent id so a later poll
        // can check it again.
        if (response == null || response.h == null) {
            PreviewPresenter.pendingDevIds.remove(observer.device.getParentDevId());
        } else {
            // On header code 200 the id stays in pendingDevIds, so checkDevicesParams skips this
            // device from then on. Any other code frees it.
            if (response.h.e == 200) {
                return;
            } else {
                PreviewPresenter.pendingDevIds.remove(observer.device.getParentDevId());
            }
        }
    }
}
