/*
 * Draws a horizontal row of dots, one per page, centred in the view. The current page's dot is
 * white and the others are grey. Each setter stores its value and calls invalidate, and onDraw
 * derives the dot size and spacing from the view's height.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page, centred in the view; the current page's dot is filled white.
 */
public class CircleFlowIndicator extends View {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With zero or a negative count the drawing loop does not run, so no dots appear.
     */
    private int pageCount;
    /**
     * Not clamped: a value outside 0 to pageCount - 1 leaves every dot grey.
     */
    private int currentPage;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.WHITE);
        normalPaint.setColor(Color.GRAY);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is a quarter of the height, so each dot's diameter is half the view's height.
        float radius = getHeight() / 4f;
        float interval = radius * 4;
        // The row is symmetric about the middle. For example, width 200, height 20 and 3 pages
        // give radius 5 and interval 20, so start is 100 - 20 = 80 and the centres are at 80, 100
        // and 120.
        float start = getWidth() / 2f - interval * (pageCount - 1) / 2f;
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(start + interval * i, getHeight() / 2f, radius, i == currentPage ? selectedPaint : normalPaint);
        }
    }
}
