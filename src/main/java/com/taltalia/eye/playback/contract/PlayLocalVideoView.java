/*
 * Updates for the local video screen: audio and play state, duration and progress with their text,
 * end of playback and messages by resource id.
 */
package com.taltalia.eye.playback.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The local video player screen.
 */
public interface PlayLocalVideoView extends IView {
    void setAudioOn(boolean isOpen);

    void setPlaying(boolean isOpen);

    void setDuration(int duration, String time);

    void updateProgress(int progress, String timeStr);

    void onPlaybackFinished();

    void showMessage(int resId);
}
