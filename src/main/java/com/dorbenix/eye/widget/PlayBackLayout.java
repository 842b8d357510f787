/*
 * Playback screen container that shows or hides its bottom menu and scale panel together each time
 * the window grid calls show through OnHideOrShowListener. After inflation it finds these views by
 * id and registers itself on the grid.
 */
package com.dorbenix.eye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.dorbenix.eye.listener.OnHideOrShowListener;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGrid;

/**
 * 视频回放窗口布局
 *
 */
public class PlayBackLayout extends RelativeLayout implements
        OnHideOrShowListener {

    private boolean isShow = true;

    private PagedDragDropGrid mPagedDragDropGrid;

    private ViewGroup bottomLayout;
    private ScalePanel scalePanel;

    private int mPlayLayoutBottom;
    private int mMenuTop;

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
    public void show() {
        // isShow starts true, so the first call hides both views and the next call shows them
        // again.
        isShow = !isShow;
        int visibility = isShow ? VISIBLE : GONE;
        bottomLayout.setVisibility(visibility);
        scalePanel.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bottomLayout = (ViewGroup) findViewById(R.id.menu_layout_container);
        scalePanel = (ScalePanel) findViewById(R.id.scalePanel);
        mPagedDragDropGrid = (PagedDragDropGrid) findViewById(R.id.gv_windows);
        // The grid gets this listener only once inflation has finished, so show cannot run before
        // the fields above are set.
        mPagedDragDropGrid.setHideOrShowListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

}
