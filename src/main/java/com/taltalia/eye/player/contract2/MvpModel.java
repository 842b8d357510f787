/*
 * Model contract for the player screen that adds nothing to IModel.
 */
package com.taltalia.eye.player.contract2;

import com.velvelix.mvpart.base.IModel;

public interface MvpModel extends IModel {
}
