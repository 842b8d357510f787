/*
 * First half of a replay started by PlaybackPresenter.play. On a pool thread it stops the window's
 * core, then posts PostPlayRunnable to the handler, so initPlayer runs there with the same window,
 * device and file. The post comes after stopPlayer returns, so the core is set up again only once
 * the stop call has finished.
 */
package com.taltalia.eye.devicelist.presenter;

import android.os.Handler;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.playback.device.PlayerControl;

class PrepareRunnable implements Runnable {

    final PlaybackPresenter presenter;
    final PlayerCore core;
    final Handler handler;
    final int position;
    final Device device;
    final TVideoFile file;

    PrepareRunnable(PlaybackPresenter presenter, PlayerCore core, Handler handler, int position, Device device, TVideoFile file) {
        this.presenter = presenter;
        this.core = core;
        this.handler = handler;
        this.position = position;
        this.device = device;
        this.file = file;
    }

    @Override
    public void run() {
        PlayerControl.stopPlayer(core);
        handler.post(new PostPlayRunnable(this));
    }
}
