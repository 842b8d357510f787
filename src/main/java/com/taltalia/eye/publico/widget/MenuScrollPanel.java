/*
 * Forwards a left coordinate to the callback from two places: after a layout pass that changed the
 * bounds, and on each scroll.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.taltalia.eye.callback.PresetCallback;

/**
 * Horizontal scroll view that reports its horizontal offset to an optional PresetCallback.
 */
public class MenuScrollPanel extends HorizontalScrollView{
	private PresetCallback scrollListener;

	public MenuScrollPanel(Context context) {
		super(context);
	}

	public void setScrollListener(PresetCallback scrollListener) {
		this.scrollListener = scrollListener;
	}

	public MenuScrollPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuScrollPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Here l is the view's left edge in its parent, not the scroll offset that onScrollChanged
		// reports; with no listener set, nothing is sent.
		if(changed){
			if(scrollListener != null){
				scrollListener.onScrollChanged(l);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The value l is the new horizontal scroll position; vertical values are dropped because
		// the view scrolls only sideways.
		if(scrollListener != null){
			scrollListener.onScrollChanged(l);
		}
	}

}
