/*
 * Device model: a BaseModel marked as DeviceEntity, with no members.
 */
package com.taltalia.eye.model;

import com.taltalia.eye.devicemodule.contract.DeviceEntity;

import com.velvelix.mvpart.base.BaseModel;

public class DeviceModel extends BaseModel implements DeviceEntity {
}
