package com.taltalia.eye.devicemodule.contract;

/**
 * Presenter contract of the LAN search screen (PresenterImpl).
 * No members: the screens talk to the device classes directly.
 */
public interface BaseContract {
}
