/*
 * Holds four image views, centred on the left, top, right and bottom edges, each with a frame
 * animation as its background and hidden at first. startAnim and stopAnim use the Type value to
 * pick one view, then start or stop its AnimationDrawable and show or hide that view. gone stops
 * and hides all four. getAnimDrawable is the shared lookup that both rely on.
 */
package com.dorbenix.eye.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;

/**
 * 云台（PTZ）方向动画视图
 */
public class PTZView extends RelativeLayout {
    private int mWidth;
    private int mHeight;

    private ImageView ivLeft;
    private ImageView ivTop;
    private ImageView ivRight;
    private ImageView ivBottom;

    /**
     * Each constant maps to one edge view in every switch below.
     */
    public enum Type {
        Left, Top, Right, Bottom
    }

    public PTZView(Context context) {
        super(context);
        init();
    }

    public PTZView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors, so the four child views exist before startAnim, stopAnim or
     * gone can be called.
     */
    private void init() {

        mHeight = Constants.sHeight;
        mWidth = Constants.sWidth;
        ivLeft = new ImageView(getContext());
        ivTop = new ImageView(getContext());
        ivRight = new ImageView(getContext());
        ivBottom = new ImageView(getContext());

        // These backgrounds must be animation drawables, because getAnimDrawable casts each
        // background to AnimationDrawable and the cast throws otherwise.
        ivLeft.setBackgroundResource(R.anim.ptz_left);
        ivTop.setBackgroundResource(R.anim.ptz_up);
        ivRight.setBackgroundResource(R.anim.ptz_right);
        ivBottom.setBackgroundResource(R.anim.ptz_down);

        LayoutParams lpLeft = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpLeft.addRule(ALIGN_PARENT_LEFT);
        lpLeft.addRule(CENTER_VERTICAL, TRUE);

        LayoutParams lpTop = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpTop.addRule(ALIGN_PARENT_TOP);
        lpTop.addRule(CENTER_HORIZONTAL, TRUE);

        LayoutParams lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpRight.addRule(ALIGN_PARENT_RIGHT);
        lpRight.addRule(CENTER_VERTICAL);

        LayoutParams lpBottom = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpBottom.addRule(ALIGN_PARENT_BOTTOM);
        lpBottom.addRule(CENTER_HORIZONTAL, TRUE);
        // All four start hidden, and only startAnim makes one visible.
        ivLeft.setVisibility(GONE);
        ivTop.setVisibility(GONE);
        ivRight.setVisibility(GONE);
        ivBottom.setVisibility(GONE);
        addView(ivLeft, lpLeft);
        addView(ivTop, lpTop);
        addView(ivRight, lpRight);
        addView(ivBottom, lpBottom);
    }

    /**
     * Stops and hides every direction; for views that are not animating, it only sets them to
     * GONE.
     */
    public void gone() {
        stopAnim(Type.Left);
        stopAnim(Type.Top);
        stopAnim(Type.Right);
        stopAnim(Type.Bottom);
    }

    public void startAnim(Type type) {
        AnimationDrawable mAnim = getAnimDrawable(type);
        // Starts the frames only when they are not already running, then shows the view either
        // way.
        if (mAnim != null && !mAnim.isRunning()) {
            mAnim.start();
        }
        switch (type) {
            case Left:
                ivLeft.setVisibility(VISIBLE);
                break;
            case Top:
                ivTop.setVisibility(VISIBLE);
                break;
            case Right:
                ivRight.setVisibility(VISIBLE);
                break;
            case Bottom:
                ivBottom.setVisibility(VISIBLE);
                break;
        }
    }

    public void stopAnim(Type type) {
        AnimationDrawable mAnim = getAnimDrawable(type);
        if (mAnim != null && mAnim.isRunning()) {
            // Stopping leaves the drawable on the frame it had reached; GONE then hides the view
            // and frees its layout space.
            mAnim.stop();
        }
        switch (type) {
            case Left:
                ivLeft.setVisibility(GONE);
                break;
            case Top:
                ivTop.setVisibility(GONE);
                break;
            case Right:
                ivRight.setVisibility(GONE);
                break;
            case Bottom:
                ivBottom.setVisibility(GONE);
                break;
        }
    }

    /**
     * Returns the background drawable set in init; the result is null only when that view has no
     * background.
     */
    public AnimationDrawable getAnimDrawable(Type type) {
        AnimationDrawable mAnim = null;
        switch (type) {
            case Left:
                mAnim = (AnimationDrawable) ivLeft.getBackground();
                break;
            case Top:
                mAnim = (AnimationDrawable) ivTop.getBackground();
                break;
            case Right:
                mAnim = (AnimationDrawable) ivRight.getBackground();
                break;
            case Bottom:
                mAnim = (AnimationDrawable) ivBottom.getBackground();
                break;
        }
        return mAnim;
    }
}
