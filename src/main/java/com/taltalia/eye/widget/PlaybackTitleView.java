/*
 * Draws two white rectangles side by side, the left one filled and the right one outlined, sized
 * from the parent view's dimensions rather than its own.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PlaybackTitleView extends View {
	private int viewWidth;
	private int viewHeight;

	/**
	 * These paints are public, but onDraw sets both colors to white on every pass, so a color set
	 * from outside does not last.
	 */
	public Paint fillPaint = new Paint();
	public Paint strokePaint = new Paint();
	public PlaybackTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 尺寸取自父控件
		View tmpParent = (View)getParent();
		viewWidth = tmpParent.getWidth();
		viewHeight = tmpParent.getHeight();

		fillPaint.setColor(Color.WHITE);
		// Integer division on the parent size: for a 200×60 parent, the filled box spans (20,10)
		// to (100,50) and the outlined box spans (100,10) to (180,50), meeting at the horizontal
		// midpoint.
		canvas.drawRect(viewWidth / 10, viewHeight / 6,
				viewWidth / 2, viewHeight * 5 / 6, fillPaint);
		strokePaint.setColor(Color.WHITE);
		canvas.drawRect(viewWidth / 2, viewHeight / 6,
				viewWidth * 9 / 10, viewHeight * 5 / 6, strokePaint);
	}
}
