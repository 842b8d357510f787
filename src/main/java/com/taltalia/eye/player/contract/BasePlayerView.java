package com.taltalia.eye.player.contract;

/**
 * Marker type of the player menus.
 */
public interface BasePlayerView {
}
