/*
 * Answers playback-state questions by comparing PlayerCore.GetPlayerState() with fixed codes, and
 * treats a null core as neither paused nor playing.
 */
package com.taltalia.eye.playback.model;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.playback.contract.PlayerStateCheck;

import com.velvelix.mvpart.base.BaseModel;

public class PlayerStateChecker extends BaseModel implements PlayerStateCheck {

    @Override
    public boolean isPaused(PlayerCore playerCore) {
        // True only for a non-null core whose state code is 6.
        return playerCore != null && playerCore.GetPlayerState() == 6;
    }

    @Override
    public boolean isPlaying(PlayerCore playerCore) {
        // True only for state code 1; any other code, including 6, gives false.
        return playerCore != null && playerCore.GetPlayerState() == 1;
    }
}
