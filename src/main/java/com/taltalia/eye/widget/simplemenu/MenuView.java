/*
 * Measures itself to the full size its parent allows and gives each visible child a width of
 * menuWidth (400 px unless changed) and its own full height. It places children at the top-left
 * padding corner, and setView keeps at most one child.
 */
package com.taltalia.eye.widget.simplemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class MenuView extends ViewGroup {

    private int menuWidth = 400;

    public MenuView(Context context) {
        super(context);
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
                        .getDisplayMetrics());
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, both AT_MOST and EXACTLY specs yield the spec size, and UNSPECIFIED
        // yields 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        // A non-negative child size makes the spec EXACTLY menuWidth, even when the parent is
        // narrower.
        final int menuWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0,
                menuWidth);
        final int menuHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0,
                height);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(menuWidthSpec, menuHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int paddingLeft = getPaddingLeft();
                int paddingTop = getPaddingTop();
                // Padding moves the child but does not shrink it, so a child can reach past the
                // right and bottom padding.
                child.layout(paddingLeft, paddingTop, paddingLeft
                        + child.getMeasuredWidth(), paddingTop
                        + child.getMeasuredHeight());
            }
        }
    }

    /**
     * Takes effect at the next measure pass; nothing here asks for a new layout.
     */
    public void setMenuWidth(int menuWidth) {
        this.menuWidth = menuWidth;
    }

    public void setView(View view) {
        if (getChildCount() > 0) {
            removeAllViews();
        }
        addView(view);
    }
}
