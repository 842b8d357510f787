package com.taltalia.eye.player.contract2;

import base.core.arch.mvp.IModel;

/**
 * Marker model type for this MVP contract; it adds no members.
 */
public interface MvpModel extends IModel {
}
