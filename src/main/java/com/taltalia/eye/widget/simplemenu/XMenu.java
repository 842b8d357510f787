/*
 * Stacks a full-size MenuView under a full-size ContentView; because the content is added second,
 * it draws on top. Styled attributes supply the content's left shadow, touch mode and edge width,
 * with a gradient and 10 dp as fallbacks. Showing, toggling and menu width are delegated to
 * ContentView, and menu width is also passed to MenuView so both stay in step.
 */
package com.taltalia.eye.widget.simplemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.taltalia.eye.StyleableAttrs;
import com.taltalia.eye.utils.DensityUtils;

public class XMenu extends RelativeLayout {

    private MenuView menuView;
    private ContentView contentView;

    public XMenu(Context context) {
        this(context, null);
    }

    public XMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public XMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        menuView = new MenuView(context);
        addView(menuView, lp);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentView = new ContentView(context);
        // Added after the menu, so it sits above it in drawing order.
        addView(contentView, lp);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                StyleableAttrs.Styleable.XMenu);
        try {
            // index 0: shadow drawable, 1: touch mode, 2: edge width
            Drawable shadowDrawable = typedArray.getDrawable(0);
            if (shadowDrawable == null) {
                // Fallback shadow is a left-to-right gradient.
                shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[] { 0x00000000, 0x63000000 });
            }
            contentView.setLeftShadowDrawable(shadowDrawable);
            int mode = typedArray.getInt(1, 0);
            // An invalid mode throws here; the catch below only prints it, so the edge width after
            // it is then never set.
            setTouchModeAbove(mode);
            // The default is 10 dp converted to pixels.
            int shadowWidth = typedArray.getInt(2, DensityUtils.dip2px(getContext(), 10.0F));
            contentView.setEdgeWith(shadowWidth);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycled in every case, including after an exception.
            typedArray.recycle();
        }
    }

    public void setMenu(int layoutId) {
        LayoutInflater inflator = LayoutInflater.from(getContext());
        // Inflating with no root drops the layout_ attributes of the inflated root view.
        setMenu(inflator.inflate(layoutId, null));
    }

    public void setMenu(View menuView) {
        this.menuView.setView(menuView);
    }

    public void setContent(int layoutId) {
        LayoutInflater inflator = LayoutInflater.from(getContext());
        setContent(inflator.inflate(layoutId, null));
    }

    public void setContent(View contentView) {
        this.contentView.setView(contentView);
    }

    public void showMenu() {
        contentView.showMenu();
    }

    public boolean isMenuShown() {
        return contentView.isMenuShown();
    }

    public void toggle() {
        contentView.toggle();
    }

    public void setMenuWidth(int menuWidth) {
        // Both views must get the same width, and MenuView uses its own value at its next measure
        // pass.
        contentView.setMenuWidth(menuWidth);
        menuView.setMenuWidth(menuWidth);
    }

    public void setLeftShadowWidth(int width) {
        contentView.setLeftShadowWidth(width);
    }

    public void setTouchModeAbove(int touchMode) {
        // Only 0, 1 and 2 are accepted; any other value throws IllegalStateException.
        if (touchMode != 1
                && touchMode != 0
                && touchMode != 2) {
            throw new IllegalStateException(
                    "TouchMode must be set to either"
                            + "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
        }
        contentView.setTouchMode(touchMode);
    }
}
