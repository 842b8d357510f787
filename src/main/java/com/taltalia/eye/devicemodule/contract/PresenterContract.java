package com.taltalia.eye.devicemodule.contract;

/**
 * Presenter contract of the Devices page (DevicePresenter).
 * No members: the screens talk to the device classes directly.
 */
public interface PresenterContract {
}
