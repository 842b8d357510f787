package com.taltalia.eye.player.contract;

/**
 * Marker type of the preview menus.
 */
public interface PreviewMenuView {
}
