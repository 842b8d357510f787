/*
 * Adds device-level queries and settings to PlayModel; each takes the PlayerCore of the connection
 * to use and returns an RxJava Observable that carries the result.
 */
package com.taltalia.eye.player.contract;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;

import io.reactivex.Observable;

public interface PlayerModel extends com.taltalia.eye.play.contract.PlayModel {

    Observable<TDevNodeInfor> queryDeviceNode(PlayerCore core);

    Observable<Integer> queryPlayState(PlayerCore core, int channel, int channelCount);

    Observable<Boolean> setOptionFlag(PlayerCore core, int optionFlag);

    Observable<Integer> switchChannel(PlayerCore core, int channel, int flag);

    Observable<Boolean> setDeviceSetting(PlayerCore core, int fromByteIndex, int toByteValue);

    Observable<Integer> queryDeviceValue(PlayerCore core, int index);

    Observable<Integer> queryStreamType(PlayerCore core, int mainOrSub);

}
