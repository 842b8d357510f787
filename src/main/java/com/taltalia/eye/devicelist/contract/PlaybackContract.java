package com.taltalia.eye.devicelist.contract;

/**
 * Marker for the remote playback presenter; the view and model contracts are PlaybackView and
 * PlaybackModel.
 */
public interface PlaybackContract {
}
