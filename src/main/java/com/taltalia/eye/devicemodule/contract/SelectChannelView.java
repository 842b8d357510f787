package com.taltalia.eye.devicemodule.contract;

/**
 * View side of the playback channel picker (SelectPlaybackChannelActivity).
 * No members: the screens talk to the device classes directly.
 */
public interface SelectChannelView {
}
