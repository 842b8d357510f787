/*
 * Supplies playback operations for a device: a file search and a speed change, each wrapped in an
 * Observable that runs on an io thread, plus two fixed lists of speed options. No observeOn is
 * applied here, so emissions arrive on the io thread unless the caller switches threads.
 */
package com.taltalia.eye.playback.impl;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.ability.DeviceAbilityModel;
import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.playback.model2.PlaybackSpeed;
import com.taltalia.eye.playback.device.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PlaybackRepositoryImpl extends DeviceAbilityModel implements PlaybackModel {
    @Override
    public Observable<List<TVideoFile>> searchVideoFiles(Device device, PlaybackFileList playbackFileList, AbilityData abilityData) {
        return Observable.create(new ObservableOnSubscribe<List<TVideoFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TVideoFile>> emitter) throws Exception {
                // The null check runs inside subscribe, so missing arguments surface as onError
                // with a NullPointerException at subscription time rather than when the Observable
                // is built.
                if (device == null || playbackFileList == null || abilityData == null) {
                    Logger.error("searchVideoFileList 传入参数为空");
                    emitter.onError(new NullPointerException());
                    return;
                }
                // The device query blocks on the io thread, and its list is emitted as a single
                // onNext.
                List<TVideoFile> videoFileList = DeviceManager.getInstance().queryPlaybackFiles(device, playbackFileList, abilityData);
                emitter.onNext(videoFileList);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Integer> setPlaybackSpeed(PlayerCore core, int chn, int speed) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The player core's return code is logged and passed through unchanged;
                // interpreting it is left to the subscriber.
                int result = core.SetPlayBackSpeed(chn, speed);
                Logger.info("SetPlayBackSpeed result == " + result);
                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public PlaybackSpeed[] getSpeedOptions() {
        // Five options: x1 uses type 0 and speed 0, the same pair as NORMAL, while x2 to x16 use
        // type 1 with speed indexes 1 to 4.
        PlaybackSpeed[] speeds = new PlaybackSpeed[5];
        speeds[0] = new PlaybackSpeed(0, 0, "x1");
        speeds[1] = new PlaybackSpeed(1, 1, "x2");
        speeds[2] = new PlaybackSpeed(1, 2, "x4");
        speeds[3] = new PlaybackSpeed(1, 3, "x8");
        speeds[4] = new PlaybackSpeed(1, 4, "x16");
        return speeds;
    }

    @Override
    public PlaybackSpeed[] getSpeedOptionsWithNormal(Context context) {
        // Six options: the first is normal play (type 0, speed 0) with a localized label. The
        // other five use type -2 with speed indexes 0 to 4, so this list's x1 is distinct from
        // normal under matches.
        PlaybackSpeed [] speeds = new PlaybackSpeed[6];
        speeds[0] = new PlaybackSpeed(0, 0, context.getString(R.string.playback_resume_normal));
        speeds[1] = new PlaybackSpeed(-2, 0, "x1");
        speeds[2] = new PlaybackSpeed(-2, 1, "x2");
        speeds[3] = new PlaybackSpeed(-2, 2, "x4");
        speeds[4] = new PlaybackSpeed(-2, 3, "x8");
        speeds[5] = new PlaybackSpeed(-2, 4, "x16");

        return speeds;
    }

}
