/*
 * Receives modifyDevice's probe packet on the main thread and asks DeviceManager to load node
 * files for the activity's device, passing a SaveListener that carries the packet.
 */
package com.taltalia.eye.device.view;

import android.os.Handler;

import com.taltalia.eye.packet.Packet;
import com.taltalia.eye.publico.util.HandlerUtil;
import com.taltalia.eye.playback.device.DeviceManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class SaveObserver implements Observer<Packet> {
   final AddDeviceActivity activity;
   final Handler handler;

    SaveObserver(AddDeviceActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Packet packet) {
        DeviceManager.getInstance().loadNodeFiles(activity.device, new SaveListener(this, packet));
    }

    @Override
    public void onError(Throwable e) {
        // An error from the probe stream ends progress with -1, and no file loading starts.
        HandlerUtil.sendMessage(handler, -1);
    }

    @Override
    public void onComplete() {

    }
}
