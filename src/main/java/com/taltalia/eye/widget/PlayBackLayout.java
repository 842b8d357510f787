/*
 * Playback screen container that shows or hides its menu container, time-scale panel and
 * scale-adjust button each time its window grid calls back through BooleanCallback. The child
 * views are looked up in onFinishInflate, which also registers this layout with the grid, so the
 * layout must finish inflating from XML before any callback can arrive.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.taltalia.eye.callback.BooleanCallback;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;

public class PlayBackLayout extends RelativeLayout implements BooleanCallback {

	private ViewGroup menuContainer;
	/**
	 * Starts true to match the views' visibility in XML; the first onResult (grid tap) hides them.
	 */
	private boolean menuVisible = true;
	private TimeScaleShaft scalePanel;
	private Button scaleAdjustButton;
	private PagedDragDropGrid windowGrid;
	
	public PlayBackLayout(Context context) {
		super(context);
	}

	public PlayBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onResult(boolean result){
		// The result argument is ignored and every call flips the state, so two calls in a row
		// restore the original visibility.
		menuVisible = !menuVisible;

		int menuVisibility = menuVisible ? View.VISIBLE : View.GONE;

		menuContainer.setVisibility(menuVisibility);
		scalePanel.setVisibility(menuVisibility);
		scaleAdjustButton.setVisibility(menuVisibility);
	}
	
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	menuContainer = (ViewGroup)findViewById(R.id.menu_layout_container);
    	scalePanel = (TimeScaleShaft)findViewById(R.id.scalePanel);
    	scaleAdjustButton = (Button) findViewById(R.id.scaleAdjustBtn);
    	windowGrid = (PagedDragDropGrid)findViewById(R.id.gv_windows);
    	// Registering in the same step that fills the three fields means that onResult cannot be
    	// reached through the grid before those fields are set.
    	windowGrid.setHideOrShowListener(this);
    }
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
}
