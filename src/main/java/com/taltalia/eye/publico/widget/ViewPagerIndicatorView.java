/*
 * Draws a five-dot page indicator: gray dots spaced interval pixels apart and centred
 * horizontally, with a red dot over the one at currentPosition.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicatorView extends View{
	
	private Paint selectedPaint = new Paint();
	private Paint normalPaint = new Paint();
	private int currentPosition;
	private int interval = 30;

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Only stores the position, without calling invalidate, so the red dot moves on the next
	 * redraw.
	 */
	public void setCurrentPage(int position){
		this.currentPosition = position;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		selectedPaint.setAntiAlias(true);
		normalPaint.setAntiAlias(true);
		selectedPaint.setColor(Color.RED);
		normalPaint.setColor(Color.GRAY);
		int width = getWidth();
		int heigth = getHeight();
		// Dots sit at width/2 + (i - 2) * interval, so for width 300 they are at 90, 120, 150, 180
		// and 210, each with radius 5.
		for(int i=0;i<5;i++){
			canvas.drawCircle(width/2 - interval*2 + interval*i, heigth/2, 5, normalPaint);
		}
		canvas.drawCircle(width/2 - interval*2 + currentPosition*interval, heigth/2, 5, selectedPaint);
	}
}
