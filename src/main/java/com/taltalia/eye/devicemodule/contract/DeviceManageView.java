package com.taltalia.eye.devicemodule.contract;

/**
 * View side of the Devices page (DeviceManageFragment).
 * No members: the screens talk to the device classes directly.
 */
public interface DeviceManageView {
}
