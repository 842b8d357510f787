package com.taltalia.eye.callback;

import com.taltalia.eye.device.Device;

/**
 * Told when a channel of the picker is ticked or unticked.
 */
public interface ChannelSelectListener {

    /**
     * Returns false to refuse the selection.
     */
    boolean selectChannel(Device device);

    /**
     * No return value: unticking can't be refused.
     */
    void unselectChannel(Device device);
}
