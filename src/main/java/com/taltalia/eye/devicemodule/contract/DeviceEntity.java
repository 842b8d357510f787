package com.taltalia.eye.devicemodule.contract;

/**
 * Model side of the preview channel picker (DeviceModel).
 * No members: the screens talk to the device classes directly.
 */
public interface DeviceEntity {
}
