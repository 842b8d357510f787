package com.taltalia.eye.player.contract;

/**
 * PlayControlView of the live preview: adds the window mode (0 normal, 1 PTZ).
 */
public interface DevicePlayerView extends com.taltalia.eye.play.contract.PlayControlView {

    boolean changeCurrentPosition(int newMode, int position);
}
