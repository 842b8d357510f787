package com.taltalia.eye.devicemodule.contract;

/**
 * View side of the add / edit device screen (AddDeviceActivity).
 * No members: the screens talk to the device classes directly.
 */
public interface DeviceView {
}
