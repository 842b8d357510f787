/*
 * Asks the device which days of a month have recordings. It packs the query into an auth packet
 * and runs the search on an io thread. The result reaches the subscriber on the Android main
 * thread.
 */
package com.taltalia.eye.playback.impl;

import com.velvelix.mvpart.base.BaseModel;
import com.taltalia.eye.App;
import com.taltalia.eye.playback.contract.PlaybackCalendarRepository;
import com.taltalia.eye.playback.model2.PlaybackDayResult;
import com.taltalia.eye.playback.model2.PlaybackQuery;
import com.taltalia.eye.playback.device.PlaybackService;
import com.taltalia.eye.device.auth.AuthPacket;
import com.taltalia.eye.device.auth.DeviceInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PlaybackCalendarRepositoryImpl extends BaseModel implements PlaybackCalendarRepository {
    @Override
    public Observable<PlaybackDayResult> queryRecordDays(final PlaybackQuery query) {
        // The packet's device info carries the query's year, month and first day, which is the day
        // matching bit 0 of the reply.
        DeviceInfo deviceInfo = new DeviceInfo(query.getYear(), query.getMonth(), query.getStartDay());
        final AuthPacket packet = new AuthPacket();
        packet.setKeys(query.getChanMask());
        packet.setDeviceInfo(deviceInfo);
        // The day count, record type and file type are cast to char and stored in the packet
        // fields named channel, stream and mode.
        packet.setChannel((char) query.getDayNum());
        packet.setStream((char) query.getRecordType());
        packet.setMode((char) query.getFileType());
        return Observable.create(new ObservableOnSubscribe<PlaybackDayResult>() {
            @Override
            public void subscribe(ObservableEmitter<PlaybackDayResult> emitter) throws Exception {
                // The search runs only when the Observable is subscribed. An exception it throws
                // reaches the subscriber as onError through Observable.create. Otherwise exactly
                // one result is emitted with onNext.
                PlaybackDayResult result = PlaybackService.getInstance().searchRecordDays(App.getInstance().getPlayerClient(), query, packet.toBytes());
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
