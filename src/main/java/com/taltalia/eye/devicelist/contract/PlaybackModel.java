package com.taltalia.eye.devicelist.contract;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.play.contract.PlayModel;
import com.taltalia.eye.playback.model2.PlaybackSpeed;

import io.reactivex.Observable;

import java.util.List;

/**
 * Model of the remote playback screen: record search and speed control on top of the stream
 * session calls of PlayModel.
 */
public interface PlaybackModel extends PlayModel {
    /**
     * Emits the recordings found for the device, using the file list's search and the device's
     * capability data.
     */
    Observable<List<TVideoFile>> searchVideoFiles(Device device, PlaybackFileList playbackFileList, AbilityData abilityData);

    /**
     * speed is passed as an int code for channel chn of the given core.
     */
    Observable<Integer> setPlaybackSpeed(PlayerCore core, int chn, int speed);

    /**
     * Forward speeds, normal speed first.
     */
    PlaybackSpeed[] getSpeedOptions();

    /**
     * Rewind speeds, "resume normal" first.
     */
    PlaybackSpeed[] getSpeedOptionsWithNormal(Context context);
}
