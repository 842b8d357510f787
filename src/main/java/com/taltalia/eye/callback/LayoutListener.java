package com.taltalia.eye.callback;

/**
 * Told by the play cell adapter when its mode or page size changes.
 */
public interface LayoutListener {

    /**
     * true on entering playback mode, false on leaving it.
     */
    void onPlaybackMode(boolean isPlaybackMode);

    void onPageSizeChanged(int pageSize);
}
