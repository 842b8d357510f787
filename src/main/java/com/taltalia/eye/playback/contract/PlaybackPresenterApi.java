/*
 * Actions of the local video player: audio, play and pause, snapshots, setup, pausing and resuming
 * the PlayerCore, and seeking split into requesting a position and applying it.
 */
package com.taltalia.eye.playback.contract;

import android.widget.ImageView;

import com.Player.Core.PlayerCore;

/**
 * Actions of the local video player.
 */
public interface PlaybackPresenterApi {
    void toggleAudio();

    void playFile(String file, ImageView screenImage);

    void togglePlayPause();

    void onPlayerResumed(PlayerCore playerCore);

    void onPlayerPaused(PlayerCore playerCore);

    void takeSnapshot();

    void initPlayer();

    void applySeek();

    void requestSeek(int progress);
}
