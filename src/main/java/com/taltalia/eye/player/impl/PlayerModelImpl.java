/*
 * Implements the PlayerModel queries on top of DeviceAbilityModel by wrapping blocking device
 * calls, mostly PlayerControl.callCustomFunc with a numeric code and a byte buffer, in
 * Observable.create. The call runs once per subscription on the io scheduler; setOptionFlag,
 * switchChannel, setDeviceSetting and queryStreamType then deliver on the Android main thread,
 * while the other three deliver on the io thread. A null reply from callCustomFunc or
 * queryChannelInfo becomes a fallback value or an empty stream rather than an error.
 */
package com.taltalia.eye.player.impl;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.taltalia.eye.ability.DeviceAbilityModel;
import com.taltalia.eye.player.contract.PlayerModel;
import com.taltalia.eye.playback.device.PlayerControl;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PlayerModelImpl extends DeviceAbilityModel implements PlayerModel {

    @Override
    public Observable<TDevNodeInfor> queryDeviceNode(final PlayerCore core) {
        return Observable.create(new ObservableOnSubscribe<TDevNodeInfor>() {
            @Override
            public void subscribe(ObservableEmitter<TDevNodeInfor> emitter) throws Exception {
                TDevNodeInfor info = PlayerControl.queryChannelInfo(core);
                // A null node info completes the stream with no item, so subscribers see
                // onComplete without onNext.
                if (info != null) {
                    emitter.onNext(info);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Integer> queryPlayState(final PlayerCore core, final int channel, final int category) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // only category 0 is queried on the device; otherwise the category is echoed back
                byte[] data = null;
                if (category == 0) {
                    data = new byte[1];
                    data = PlayerControl.callCustomFunc(core, 1952, data);
                }

                if (data != null) {
                    // Only the lowest bit of the first reply byte counts: set gives 1, clear gives
                    // 2, so 0x03 yields 1 and 0x02 yields 2.
                    int status = data[0] & 0x01;
                    status = status == 1 ? 1 : 2;
                    emitter.onNext(status);
                } else {
                    emitter.onNext(category);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Boolean> setOptionFlag(final PlayerCore core, final int optionFlag) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                byte[] data = new byte[1];
                // Sent as a single byte, so only the low 8 bits reach the device (256 arrives as
                // 0); any non-null reply counts as success, whatever its content.
                data[0] = (byte) optionFlag;
                data = PlayerControl.callCustomFunc(core, 1959, data);
                emitter.onNext(data != null);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> switchChannel(final PlayerCore core, final int channel, final int mainOrSub) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // With a null core nothing is emitted and the stream just completes; otherwise
                // CameraSwitchChannel's return value is passed through unchanged.
                if (core != null) {
                    int result = core.CameraSwitchChannel(channel, mainOrSub);
                    emitter.onNext(result);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> setDeviceSetting(final PlayerCore core, final int fromByteIndex, final int toByteValue) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                byte[] extras = new byte[20];
                // The read request is a 20-byte buffer, zero except for the setting index in byte
                // 5.
                extras[5] = (byte) fromByteIndex;

                // read the current settings first, then write them back with the new value in byte 0
                byte[] data = PlayerControl.callCustomFunc(core, 1954, extras);

                if (data != null) {
                    // A fresh buffer: byte 0 is the new value, bytes 1 to 4 are copied from the
                    // read reply so they keep their current values, byte 5 repeats the index, and
                    // bytes 6 to 19 go out as zero. A reply shorter than five bytes throws here,
                    // which Observable.create delivers as onError.
                    extras = new byte[20];
                    extras[0] = (byte) toByteValue;
                    extras[1] = data[1];
                    extras[2] = data[2];
                    extras[3] = data[3];
                    extras[4] = data[4];
                    extras[5] = (byte) fromByteIndex;
                    data = PlayerControl.callCustomFunc(core, 1953, extras);

                    emitter.onNext(data != null);
                } else {
                    // A failed read writes nothing and emits false.
                    emitter.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Integer> queryDeviceValue(final PlayerCore core, final int index) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                byte[] extras = new byte[20];
                extras[5] = (byte) index;
                byte[] data = PlayerControl.callCustomFunc(core, 1954, extras);
                if (data != null) {
                    // Bytes are signed, so a reply byte 0xFF becomes -1; Integer.MIN_VALUE lies
                    // outside the byte range, so it cannot be mistaken for a real reading.
                    emitter.onNext((int) data[0]);
                } else {
                    emitter.onNext(Integer.MIN_VALUE);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Integer> queryStreamType(final PlayerCore core, final int mainOrSub) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // Byte 0 of the two-byte request carries the main/sub selector.
                byte[] data = new byte[2];
                data[0] = (byte) mainOrSub;
                data = PlayerControl.callCustomFunc(core, 1958, data);
                int streamType;
                if (data != null && data.length >= 2) {
                    // Reply byte 1 maps 0 to 2 and 1 to 1; any other value, a null reply or one
                    // shorter than two bytes gives 3, so a reply of {x, 1} emits 1.
                    switch (data[1]) {
                        case 0:
                            streamType = 2;
                            break;
                        case 1:
                            streamType = 1;
                            break;
                        default:
                            streamType = 3;
                    }
                    emitter.onNext(streamType);
                } else {
                    emitter.onNext(3);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
