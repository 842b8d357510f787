package com.taltalia.eye.devicelist.contract;

/**
 * Marker for the presenter that lists the record types of the search screen.
 */
public interface ChannelListContract {
}
