/*
 * View contract for the player screen that adds nothing to IView.
 */
package com.taltalia.eye.player.contract2;

import com.velvelix.mvpart.base.IView;

public interface MvpView extends IView {

}
