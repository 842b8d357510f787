/*
 * Presenter contract for the menu screen; it adds no members to ActivityConfig.
 */
package com.taltalia.eye.menu.view;

import com.velvelix.mvpart.base.ActivityConfig;

public interface MenuPresenter extends ActivityConfig {

}
