/*
 * Model query of whether a PlayerCore is playing or paused.
 */
package com.taltalia.eye.playback.contract;

import com.Player.Core.PlayerCore;
import com.velvelix.mvpart.base.IModel;

/**
 * Tells a player's state.
 */
public interface PlayerStateCheck extends IModel {
    boolean isPaused(PlayerCore playerCore);

    boolean isPlaying(PlayerCore playerCore);
}
