package com.taltalia.eye.devicemodule.contract;

/**
 * Presenter contract of the preview channel picker (ParamPresenter).
 * No members: the screens talk to the device classes directly.
 */
public interface ParamContract {
}
