package com.taltalia.eye.menu.view;

import lib.mvp.base.core.LifecycleView;

/**
 * Screen callbacks; both carry whether login is still required.
 */
public interface PushMenuView extends LifecycleView {
	void showPushMenu(boolean isLoginRequired);

	void hidePushMenu(boolean isLoginRequired);
}
