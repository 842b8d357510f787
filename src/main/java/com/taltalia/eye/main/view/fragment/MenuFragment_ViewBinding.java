/*
 * Binds MenuFragment's three view fields to views found by id under the given root, and clears
 * them on unbind. findRequiredViewAsType fails if an id is missing or has the wrong view type, so
 * the layout must contain all three. Unbinding works once: target is nulled, so a second call
 * throws IllegalStateException.
 */
package com.taltalia.eye.main.view.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

public class MenuFragment_ViewBinding implements Unbinder {

	private MenuFragment target;

	@UiThread
	public MenuFragment_ViewBinding(MenuFragment target, View view) {
		this.target = target;

		target.ivTopLogo = Utils.findRequiredViewAsType(view, R.id.iv_menu_top_logo, "field 'ivTopLogo'", ImageView.class);
		target.lvList = Utils.findRequiredViewAsType(view, R.id.lv_menu_list, "field 'lvList'", ListView.class);
		target.llBottomLogo = Utils.findRequiredViewAsType(view, R.id.main_menu_ll_bottom_logo, "field 'llBottomLogo'", LinearLayout.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		MenuFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.ivTopLogo = null;
		target.lvList = null;
		target.llBottomLogo = null;
	}
}
