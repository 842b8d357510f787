/*
 * A custom view that paints its own border and label, re-reading its size and setting up both
 * paints on each onDraw pass rather than once in the constructor.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.velvelix.mvpart.util.ByteUtils;

/**
 * Draws a red outlined box with a START or BACK label chosen from RuntimeConfig.isP2p on every
 * draw.
 */
public class ButtonStart extends View {

    // 控件的宽和高
    private int viewWidth;
    private int viewHeight;

    // 笔刷
    private Paint strokePaint;

    // 字体画笔
    private Paint textPaint;

    public ButtonStart(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint = new Paint();
        textPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Insets the rectangle 3% from each edge using integer arithmetic: a 200x60 view gets
        // corners (6, 1) and (194, 58), since 60 * 3 / 100 truncates 1.8 to 1.
        canvas.drawRect(viewWidth * 3 / 100, viewHeight * 3 / 100, viewWidth * 97 / 100, viewHeight * 97 / 100, strokePaint);


        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ByteUtils.dpToPx(getContext(), 10F));
        textPaint.setStyle(Paint.Style.FILL);
        // Center alignment makes the x passed to drawText the middle of the label rather than its
        // left edge.
        textPaint.setTextAlign(Paint.Align.CENTER);
        if(!RuntimeConfig.isP2p) {
            // The y value is the text baseline at 63% of the height, e.g. 37 in a 60-pixel-tall
            // view, so the glyphs sit roughly in the middle of the box.
            canvas.drawText(getContext().getString(R.string.START), viewWidth / 2, viewHeight * 63 / 100, textPaint);
        }
        else {
            canvas.drawText(getContext().getString(R.string.BACK), viewWidth / 2, viewHeight * 63 / 100, textPaint);
        }
    }
}
