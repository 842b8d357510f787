/*
 * Declares the model calls that start playback, on a PlayerCore with extra int arguments or on a
 * PlayerClient for a device ID, each returning an RxJava Observable of Integer.
 */
package com.taltalia.eye.play.contract;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.player.contract2.MvpModel;

import io.reactivex.Observable;

public interface PlayModel extends MvpModel {
    Observable<Integer> startPlayByCore(PlayerCore playerCore, AbilityData abilityData, int... params);

    Observable<Integer> startPlayByClient(PlayerClient playerClient, String deviceID, AbilityData abilityData);
}
