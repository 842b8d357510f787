package com.taltalia.eye.menu.view;

import lib.mvp.base.core.ActivityConfig;

/**
 * Marker type for the menu presenter; adds nothing to ActivityConfig.
 */
public interface MenuPresenter extends ActivityConfig {

}
