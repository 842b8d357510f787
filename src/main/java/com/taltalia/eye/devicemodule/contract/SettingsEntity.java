package com.taltalia.eye.devicemodule.contract;

/**
 * Model side of the playback channel picker (SettingsModel).
 * No members: the screens talk to the device classes directly.
 */
public interface SettingsEntity {
}
