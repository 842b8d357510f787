/*
 * Loads a device's ability bytes before playback, taking them from the given AbilityData if it
 * already holds them, or else querying the device on an IO thread, and reports one integer on the
 * Android main thread. Both methods have the same two stages. A create step checks the inputs and
 * wraps the bytes in a DataPacket tagged with where they came from. A flatMap step writes queried
 * data back into the AbilityData and maps the packet to a result. The caller's AbilityData
 * therefore serves as the cache between calls.
 */
package com.taltalia.eye.ability;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.DataPacket;
import com.taltalia.eye.playback.core.model.BaseDeviceAbilityModel;
import com.taltalia.eye.play.contract.PlayModel;
import com.taltalia.eye.playback.device.AbilityStore;
import com.taltalia.eye.playback.device.PlayerControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DeviceAbilityModel extends BaseDeviceAbilityModel implements PlayModel {
    @Override
    public Observable<Integer> startPlayByClient(final PlayerClient playerClient, final String devNo, final AbilityData abilityData) {
        Observable<DataPacket> observable = Observable.create(new ObservableOnSubscribe<DataPacket>() {
            @Override
            public void subscribe(ObservableEmitter<DataPacket> e) throws Exception {
                // Missing arguments end the stream with a NullPointerException rather than a
                // result value, so callers must handle onError as well as -1 or 3.
                if (playerClient == null || TextUtils.isEmpty(devNo) || abilityData == null) {
                    Logger.e("queryDevAbilityState 传入参数为空");
                    e.onError(new NullPointerException());
                    return;
                }

                // packet type: 0 = cached data, 1 = freshly queried, 2 = query failed
                byte[] data = abilityData.getAbilityData();
                DataPacket dp;
                // A non-null cached array skips the device query entirely, so the cached bytes are
                // reused until the AbilityData is given new ones.
                if (data != null) {
                    dp = new DataPacket(0, data);
                } else {
                    data = AbilityStore.getAbility(App.getInstance().getPlayerClient(), devNo);
                    dp = new DataPacket(data != null ? 1 : 2, data);
                }
                e.onNext(dp);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

        return observable.flatMap(new Function<DataPacket, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(DataPacket dataPacket) throws Exception {
                int type = dataPacket.getType();
                // Type 0 bytes already live in abilityData, so only types 1 and 2 are written
                // back; for type 2 the value written is null.
                if (type == 1 || type == 2) {
                    abilityData.setAbilityData(dataPacket.getData());
                }
                // Example: cached or queried bytes give 0, a failed query gives -1.
                return Observable.just(type == 2 ? -1 : 0);
            }
        });
    }

    @Override
    public Observable<Integer> startPlayByCore(final PlayerCore playerCore, final AbilityData abilityData, final int... mask) {
        Observable<DataPacket> observable = Observable.create(new ObservableOnSubscribe<DataPacket>() {
            @Override
            public void subscribe(ObservableEmitter<DataPacket> e) throws Exception {
                if (playerCore == null || abilityData == null) {
                    Logger.e("queryDevAbilityState 传入参数为空");
                    e.onError(new NullPointerException());
                    return;
                }

                byte[] data = abilityData.getAbilityData();
                DataPacket dp;
                if (data != null) {
                    dp = new DataPacket(0, data);
                } else {
                    data = PlayerControl.queryCapability(playerCore);
                    dp = new DataPacket(data != null ? 1 : 2, data);
                }
                e.onNext(dp);
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());

        return observable.flatMap(new Function<DataPacket, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(DataPacket dataPacket) throws Exception {
                int type = dataPacket.getType();
                if (type == 1 || type == 2) {
                    abilityData.setAbilityData(dataPacket.getData());
                }

                // stops at the first mask whose state is 2; 3 means the query failed
                int state = 0;
                if (type != 2) {
                    // Each lookup overwrites state, so without a match the result is the last
                    // mask's state: masks with states 1 then 0 return 0, while a first mask with
                    // state 2 returns 2 after one lookup. An empty mask array returns 0.
                    for (int i = 0; i < mask.length; i ++) {
                        state = abilityData.getAbilityState(mask[i]);
                        Logger.i("queryDevAbilityState： mask = " + mask[i] + ", state = " + state);
                        if (state == 2) {
                            break;
                        }
                    }
                } else {
                    state = 3;
                }

                return Observable.just(state);
            }
        });
    }
}
