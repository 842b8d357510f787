/*
 * Tests two raw negative camera-state codes as connecting and stopped, and a null core gives false
 * for both.
 */
package com.taltalia.eye.player.state;

import com.Player.Core.PlayerCore;

public class PlayerStateChecker {
    public static boolean isConnecting(PlayerCore core) {
        return core != null && core.PlayCoreGetCameraPlayerState() == -151;
    }

    public static boolean isStopped(PlayerCore core) {
        return core != null && core.PlayCoreGetCameraPlayerState() == -138;
    }
}
