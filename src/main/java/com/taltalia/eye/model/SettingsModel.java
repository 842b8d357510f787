/*
 * Settings model: a BaseModel marked as SettingsEntity, with no members.
 */
package com.taltalia.eye.model;

import com.taltalia.eye.devicemodule.contract.SettingsEntity;

import com.velvelix.mvpart.base.BaseModel;

public class SettingsModel extends BaseModel implements SettingsEntity {
}
