package com.taltalia.eye.player.contract;

/**
 * Marker type carrying no members beyond PlayControlView.
 */
public interface DevicePlayerView extends com.taltalia.eye.play.contract.PlayControlView {

}
