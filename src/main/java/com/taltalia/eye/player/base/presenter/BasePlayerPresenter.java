package com.taltalia.eye.player.base.presenter;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.playback.device.PlayerControl;
import com.velvelix.mvpart.base.BasePresenter;

import io.reactivex.disposables.Disposable;

/**
 * Presenter that owns one player core: pause/resume, stop and release.
 */
public abstract class BasePlayerPresenter<M, V> extends BasePresenter<M, V> {
    protected PlayerCore player;
    /** Set when this presenter paused the player and should resume it. */
    protected boolean resumePending;

    public BasePlayerPresenter(M model, V view) {
        super(model, view);
    }

    public abstract void initPlayer();

    public PlayerCore getPlayer() {
        return player;
    }

    /**
     * Both calls do nothing on a null core.
     */
    public void pausePlayback(PlayerCore core) {
        if (core != null) core.Pause();
    }

    public void resumePlayback(PlayerCore core) {
        if (core != null) core.Resume();
    }

    /**
     * The file has played to its end: stop the core off the main thread.
     */
    public void finishPlayback(PlayerCore core) {
        // This stops the same way as releasePlayer. Both leave the actual stop to PlayerControl
        // off the calling thread.
        PlayerControl.stopPlayerAsync(core);
    }

    public void releasePlayer(PlayerCore core) {
        PlayerControl.stopPlayerAsync(core);
    }

    public void disposeSubscription(Disposable disposable) {
        // Disposing twice is skipped, so this can be called on an already finished or null
        // subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
