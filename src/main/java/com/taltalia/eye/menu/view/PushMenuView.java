/*
 * View callbacks that show or hide the push menu, given whether login is required.
 */
package com.taltalia.eye.menu.view;

import com.velvelix.mvpart.base.IView;

public interface PushMenuView extends IView {
	void showPushMenu(boolean isLoginRequired);

	void hidePushMenu(boolean isLoginRequired);
}
