/*
 * Presenter contract that supplies a PlayerCore, returns a Boolean Observable from
 * playWithTimeout, and takes cores back through releaseCore.
 */
package com.taltalia.eye.player.contract2;

import com.velvelix.mvpart.base.ActivityConfig;

import com.Player.Core.PlayerCore;

import io.reactivex.Observable;

public interface MvpPresenter extends ActivityConfig {

    PlayerCore getCore();
    Observable<Boolean> playWithTimeout(final PlayerCore core, final boolean isScreenShot);
    void releaseCore(PlayerCore core);
}
