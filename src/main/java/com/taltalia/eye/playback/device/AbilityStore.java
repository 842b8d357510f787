package com.taltalia.eye.playback.device;

import com.Player.Core.PlayerClient;

/**
 * Capability queries made through the application's PlayerClient.
 */
public class AbilityStore {

    /**
     * The capability bytes of a device (custom function 1952), or null when it gives none. One
     * query at a time.
     */
    public static synchronized byte[] getAbility(PlayerClient playerClient, String devNo) {
        // A new one-byte buffer is sent as the input. The lock is on the class, so concurrent
        // callers wait here in turn.
        return playerClient.CallCustomFunc(devNo, 1952, new byte[1]);
    }
}
