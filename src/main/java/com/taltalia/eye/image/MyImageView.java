/*
 * An ImageView that reports its measured width and height to an optional listener after each
 * measure pass, so callers can learn the size that layout computed.
 */
package com.taltalia.eye.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.measureListener = onMeasureListener;
    }

    private OnMeasureListener measureListener;

    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The listener runs only after super.onMeasure has stored the measured size; with no
        // listener set, measuring goes on without a callback.
        if (measureListener != null) {
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
