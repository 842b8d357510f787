package com.taltalia.eye.playback.contract;

import com.taltalia.eye.device.ChannelItem;
import com.velvelix.mvpart.base.IModel;

import java.util.ArrayList;

/**
 * Source of the record types offered on the playback search screen.
 */
public interface ChannelListView extends IModel {
    /**
     * loadChannels copies these into its own list, and only outside playback mode.
     */
    ArrayList<ChannelItem> getChannelTypes();
}
