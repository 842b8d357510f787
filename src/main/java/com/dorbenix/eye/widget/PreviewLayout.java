/*
 * Preview screen container that toggles its page indicator, speed text, vertical menu and bottom
 * menu together whenever the window grid calls show through OnHideOrShowListener. In portrait it
 * moves the indicator and the speed text after the normal layout, so each sits vertically centred
 * between the play area and the bottom menu.
 */
package com.dorbenix.eye.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.listener.OnHideOrShowListener;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.playwindow.PagedDragDropGrid;

/**
 * 预览窗口布局
 *
 */
public class PreviewLayout extends RelativeLayout implements OnHideOrShowListener {

    private boolean isShow = true;

    private PagedDragDropGrid mPagedDragDropGrid;

    private CircleFlowIndicator mIndicator;
    private ViewGroup mVerticalMenu;
    private View bottomMenuLayout;
    private TextView mSpeed;
    private int mPlayLayoutBottom;
    private int mMenuTop;

    public PreviewLayout(Context context) {
        super(context);

    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void show() {
        // isShow starts true while onFinishInflate hides the vertical menu, so the first call
        // hides the other three, and the second call shows all four.
        isShow = !isShow;
        int visibility = isShow ? VISIBLE : GONE;
        mIndicator.setVisibility(visibility);
        mSpeed.setVisibility(visibility);
        mVerticalMenu.setVisibility(visibility);
        bottomMenuLayout.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIndicator = (CircleFlowIndicator) findViewById(R.id.indicator);
        mSpeed = (TextView) findViewById(R.id.tv_speed);
        mVerticalMenu = (ViewGroup) findViewById(R.id.menu_vertical);
        mVerticalMenu.setVisibility(GONE);
        bottomMenuLayout = findViewById(R.id.menu_layout_container);
        mPagedDragDropGrid = (PagedDragDropGrid) findViewById(R.id.gv_windows);
        mPagedDragDropGrid.setHideOrShowListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Relies on child order: child 1 is a group whose first child gives the play area's bottom
        // edge, and child 4 is the menu below it.
        if (Utils.isPortait(getContext())) {
            ViewGroup playGroup = (ViewGroup) getChildAt(1);
            mPlayLayoutBottom = playGroup.getChildAt(0).getBottom();

            // 底部布局的位置
            View menu = getChildAt(4);
            mMenuTop = menu.getTop();

            int iLeft = mIndicator.getLeft();
            int iRight = mIndicator.getRight();
            // Centres the view in the gap and adds the status bar height. With a play bottom of
            // 600, a menu top of 800, a height of 20 and a status bar of 50: iTop = 600 + 90 + 50
            // = 740, and iBottom = 760.
            int iTop = mPlayLayoutBottom + (mMenuTop - mPlayLayoutBottom - mIndicator.getMeasuredHeight()) / 2 +
                    Utils.getStatusBarHeight(getContext());
            int iBottom = iTop + mIndicator.getMeasuredHeight();
            mIndicator.layout(iLeft, iTop, iRight, iBottom);

            int speedTop = mPlayLayoutBottom + (mMenuTop - mPlayLayoutBottom - mSpeed
                    .getMeasuredHeight()) / 2 + Utils.getStatusBarHeight(getContext());
            int speedBottom = speedTop + mSpeed.getMeasuredHeight();
            // Left and right are kept from super.onLayout; only the vertical placement is
            // replaced, on every layout pass.
            int speedLeft = mSpeed.getLeft();
            int speedRight = mSpeed.getRight();
            mSpeed.layout(speedLeft, speedTop, speedRight, speedBottom);
        }

    }

}
