package com.taltalia.eye.playback.core.model;

import com.velvelix.mvpart.base.BaseModel;

/**
 * Base of the models that query device capabilities.
 */
public abstract class BaseDeviceAbilityModel extends BaseModel {
}
