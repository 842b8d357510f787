/*
 * Player screen view that adds nothing to BasePlayerView.
 */
package com.taltalia.eye.player.contract;

public interface PlayerView extends BasePlayerView {
}
