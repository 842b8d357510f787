/*
 * Connects a StartActivity to its layout. The constructor finds the required main_fl_layout view,
 * stores it in the activity's flLayout field, and attaches a debouncing click listener that calls
 * onViewClicked. Calling unbind reverses all of this exactly once.
 */
package com.taltalia.eye.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorbenix.eye.R;

public class StartActivity_ViewBinding implements Unbinder {

	private StartActivity target;
	private View clickedView;

	@UiThread
	public StartActivity_ViewBinding(StartActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.main_fl_layout, "field 'flLayout' and method 'onViewClicked'");
		target.flLayout = Utils.castView(view, R.id.main_fl_layout, "field 'flLayout'", FrameLayout.class);
		// Kept so that unbind can detach the listener after the activity's field has been cleared.
		clickedView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked();
			}
		});
	}

	@CallSuper
	@Override
	public void unbind() {
		StartActivity target = this.target;
		// A second unbind finds target already null and throws here.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.flLayout = null;

		clickedView.setOnClickListener(null);
		clickedView = null;
	}
}
