package com.taltalia.eye.devicemodule.contract;

/**
 * Presenter contract of the add / edit device screen (ObjectPresenter).
 * No members: the screens talk to the device classes directly.
 */
public interface ObjectContract {
}
