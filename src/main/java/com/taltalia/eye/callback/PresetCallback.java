package com.taltalia.eye.callback;

/**
 * Told the horizontal scroll offset of a menu scroll panel.
 */
public interface PresetCallback {

    /**
     * Receives only the new offset, not the previous one.
     */
    void onScrollChanged(int scrollX);
}
