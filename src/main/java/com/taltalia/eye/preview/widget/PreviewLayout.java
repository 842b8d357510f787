/*
 * Lays out the preview screen and toggles its overlay menus when the window grid calls back.
 * onFinishInflate finds the indicator, speed text, vertical and bottom menus, window grid and
 * window menu, and registers this layout with the grid as its BooleanCallback. onLayout then
 * repositions the window menu, plus the indicator and speed text in landscape, relative to other
 * children, some picked by child index. onResult flips a shared menuVisible flag to hide or show
 * overlays, while setWindowMenuEnableShow decides whether the window menu takes part.
 */
package com.taltalia.eye.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.callback.BooleanCallback;
import com.taltalia.eye.publico.widget.CircleFlowIndicator;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

public class PreviewLayout extends RelativeLayout implements BooleanCallback {

    private Context context;
    /**
     * Flipped on every onResult call, whichever menus that call affects; it starts true, so the
     * first onResult hides the menus.
     */
    private boolean menuVisible = true;
    private int bottomMenuTop;
    private int[] gridLocation = new int[2];
    /**
     * While false, onResult leaves the window menu as it is; only setWindowMenuEnableShow changes
     * it then.
     */
    private boolean menuShowEnabled = false;


    private PagedDragDropGrid windowGrid;
    private WindowMenuLayout windowMenu;
    private CircleFlowIndicator flowIndicator;
    private TextView speedText;
    private ViewGroup verticalMenu;
    private View bottomMenuLayout;
    public PreviewLayout(Context context) {
        super(context);
        this.context = context;
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        flowIndicator = (CircleFlowIndicator) findViewById(R.id.indicator);
        speedText= (TextView) findViewById(R.id.tv_speed);
        verticalMenu=(ViewGroup) findViewById(R.id.menu_vertical);
        // Hidden here although menuVisible starts true: the first onResult sets it GONE again and
        // only the second shows it.
        verticalMenu.setVisibility(GONE);
        bottomMenuLayout=findViewById(R.id.menu_layout_container);
        findViewById(R.id.layout_dev_list);
        windowGrid = (PagedDragDropGrid) findViewById(R.id.gv_windows);
        // Routes the grid's hide-or-show events to onResult.
        windowGrid.setHideOrShowListener(this);
        windowMenu = (WindowMenuLayout) findViewById(R.id.preview_ll_window_menu);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Children are read by index here, at 7, 2 and 5, so the layout's child order is a
        // precondition; reordering its children changes which views these are.
        View anchorView = getChildAt(7);
        if(ScreenUtil.isLandscape(getContext())) {
            windowGrid.getGrid().getLocationInWindow(gridLocation);
            int winMenuWidth = windowMenu.getWidth();
            int winMenuHeight = windowMenu.getHeight();
            // Landscape: the menu's top is 16 dp below the grid's top, and windowMenuLeft holds
            // the right edge, 16 dp in from r, with windowMenuRight holding the left edge.
            // Example: r = 1920, a 16 dp offset of 32 px and a 200 px wide menu give a right edge
            // of 1888 and a left edge of 1688.
            int windowMenuTop = gridLocation[1] + ByteUtils.dpToPx(getContext(), 16.0F);
            int windowMenuLeft = r - ByteUtils.dpToPx(getContext(), 16.0F);
            int windowMenuRight = windowMenuLeft - winMenuWidth;
            windowMenu.layout(windowMenuRight, windowMenuTop, windowMenuLeft, windowMenuTop + winMenuHeight);

            View ll_menu_top_home = ((ViewGroup) getChildAt(2)).getChildAt(0);
            int verticalMenuTop = ll_menu_top_home.getBottom();
            bottomMenuTop = getChildAt(5).getTop();

            int flowIndicatorLeft = flowIndicator.getLeft();
            int flowIndicatorRight = flowIndicator.getRight();
            // The indicator and speed text keep their horizontal position but move to start 26 dp
            // above the top of child 5, keeping their measured heights.
            int flowIndicatorTop = bottomMenuTop - ByteUtils.dpToPx(context, 26.0F);
            int flowIndicatorBottom = flowIndicatorTop + flowIndicator.getMeasuredHeight();
            this.flowIndicator.layout(flowIndicatorLeft, flowIndicatorTop, flowIndicatorRight, flowIndicatorBottom);

            int tvSpeedTop = bottomMenuTop - ByteUtils.dpToPx(context, 26.0F);
            int tvSpeedBottom = tvSpeedTop + this.speedText.getMeasuredHeight();
            int tvSpeedLeft = this.speedText.getLeft();
            int tvSpeedRight = this.speedText.getRight();
            this.speedText.layout(tvSpeedLeft, tvSpeedTop, tvSpeedRight, tvSpeedBottom);
        }else {
            // Portrait: the window menu takes child 7's bounds shifted down by 25 dp, so its size
            // follows that child rather than its own measurement.
            int offset = ByteUtils.dpToPx(getContext(), 25.0F);
            int windowMenuLeft = anchorView.getLeft();
            int windowMenuRight = anchorView.getRight();
            int windowMenuTop = anchorView.getTop() + offset;
            int windowMenuBottom = anchorView.getBottom() + offset;
            windowMenu.layout(windowMenuLeft, windowMenuTop, windowMenuRight, windowMenuBottom);
        }
    }
    @Override
    public void onResult(boolean onlyWindowMenu) {
        // The flag flips even when onlyWindowMenu is true or the window menu is gated off, so all
        // overlays share one on/off state.
        menuVisible = !menuVisible;
        int visible = menuVisible ? VISIBLE : GONE;
        if(!onlyWindowMenu) {
            flowIndicator.setVisibility(visible);
            speedText.setVisibility(visible);
            verticalMenu.setVisibility(visible);
            bottomMenuLayout.setVisibility(visible);
            if (menuShowEnabled) {
                windowMenu.setVisibility(visible);
            }
        }else{
            if (menuShowEnabled) {
                windowMenu.setVisibility(visible);
            }
        }
    }

    public void setWindowMenuEnableShow(boolean isEnable) {
        // Repeating the current value returns early, leaving the menu's visibility untouched.
        if(menuShowEnabled == isEnable) return;

        menuShowEnabled = isEnable;

        // Enabling shows the window menu at once and disabling hides it, regardless of
        // menuVisible.
        windowMenu.setVisibility(isEnable ? VISIBLE : GONE);
    }

}
