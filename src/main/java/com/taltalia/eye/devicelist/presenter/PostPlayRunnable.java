/*
 * Second half of a replay: run through the handler after PrepareRunnable has stopped the core, it
 * passes that runnable's window, core, device and file to initPlayer.
 */
package com.taltalia.eye.devicelist.presenter;

class PostPlayRunnable implements Runnable {

    final PrepareRunnable prepareRunnable;

    PostPlayRunnable(PrepareRunnable prepareRunnable) {
        this.prepareRunnable = prepareRunnable;
    }

    @Override
    public void run() {
        prepareRunnable.presenter.initPlayer(prepareRunnable.position, prepareRunnable.core,
                prepareRunnable.device, prepareRunnable.file);
    }
}
