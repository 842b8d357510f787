/*
 * Immutable holder of one Device, set at construction and read through getNode.
 */
package com.taltalia.eye.model2;

import com.taltalia.eye.device.Device;

public class DeviceNodeHolder {
    private Device node;

    public DeviceNodeHolder(Device node) {
        this.node = node;
    }

    public Device getNode() {
        return node;
    }
}
