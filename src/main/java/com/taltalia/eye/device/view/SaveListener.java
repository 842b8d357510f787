/*
 * Completes the modify flow after DeviceManager has loaded the node files for the activity's
 * device. Failure shows the modify-fail toast and sends -1 to the progress handler. Success posts
 * what 0 to the activity's handler, with the probed channel count (0 without a packet) in arg1 and
 * the channel field value in arg2.
 */
package com.taltalia.eye.device.view;

import android.os.Message;

import com.dorbenix.eye.R;
import com.taltalia.eye.packet.Packet;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.HandlerUtil;

class SaveListener extends LoadListenerImpl {
    final SaveObserver observer;
    final Packet packet;

    SaveListener(SaveObserver observer, Packet packet) {
        super();
        this.observer = observer;
        this.packet = packet;
    }

    @Override
    public void onFailed(Object o) {
        super.onFailed(o);
        observer.activity.showToast(observer.activity.getString(R.string.modify_fail));
        HandlerUtil.sendMessage(observer.handler, -1);
    }

    @Override
    public void onSuccess(Object o) {
        super.onSuccess(o);
        String newChan = observer.activity.getInputText(observer.activity.channelEdit);
        int channel;
        if (packet == null) {
            channel = 0;
        } else {
            channel = packet.getType();
        }


        Message message = new Message();
        message.what = 0;
        message.arg1 = channel;
        // Parses the channel field as shown, so a field that is not a whole number throws here.
        message.arg2 = Integer.parseInt(newChan);
        message.obj = observer.handler;
        observer.activity.handler.sendMessage(message);
    }
}
