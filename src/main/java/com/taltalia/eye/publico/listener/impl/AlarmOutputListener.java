/*
 * Callback set whose every method has an empty body, so a subclass overrides only the events it
 * handles and the rest do nothing. Each call carries one new state: a flag, a count or mode, an
 * AlarmOutput, or a PlaybackSpeed.
 */
package com.taltalia.eye.publico.listener.impl;

import com.taltalia.eye.device.AlarmOutput;
import com.taltalia.eye.playback.model2.PlaybackSpeed;

/**
 * Callbacks from the play pages to their menus; each menu overrides the ones it shows.
 */
public abstract class AlarmOutputListener {

    public void onTalkStateChanged(boolean talking) {
    }

    public void onWindowCountChanged(int windowCount) {
    }

    public void onStreamChanged(int stream) {
    }

    public void onRecordStateChanged(boolean recording) {
    }

    public void onSoundStateChanged(boolean isOpen) {
    }

    public void onLightModeChanged(int lightMode) {
    }

    public void onCorridorModeChanged(boolean isTileMode) {
    }

    public void onAlarmOutputChanged(AlarmOutput alarmOutput) {
    }

    public void onPlayAllStateChanged(boolean allPlaying) {
    }

    public void onZoomChanged(boolean zoomed) {
    }

    public void onLoadingChanged(boolean loading) {
    }

    public void onStopPlayback(boolean isPlayDestroy) {
    }

    public void onPauseStateChanged(boolean isPlaying) {
    }

    public void onCodeSwapped(boolean isSwapCodePlay) {
    }

    /**
     * Rewind and forward arrive as separate calls with the same PlaybackSpeed type, so the
     * direction is known by which method fires.
     */
    public void onRewindSpeedChanged(PlaybackSpeed playbackSpeed) {
    }

    public void onForwardSpeedChanged(PlaybackSpeed playbackSpeed) {
    }
}
