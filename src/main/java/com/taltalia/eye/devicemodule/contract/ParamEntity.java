package com.taltalia.eye.devicemodule.contract;

/**
 * View side of the preview channel picker (SelectChannelActivity).
 * No members: the screens talk to the device classes directly.
 */
public interface ParamEntity {
}
