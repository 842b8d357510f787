/*
 * A horizontal slider drawn with fixed pixel offsets across the middle 80% of the screen width,
 * with the thumb showing a step number. The constructor restores the thumb position and step from
 * AppSettings. ACTION_MOVE moves the thumb and recomputes the step, and ACTION_UP publishes the
 * step and position in the static seekResult. setPosition and setCloudStep overwrite the same
 * state without calling invalidate.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.taltalia.eye.model.SeekResult;
import com.taltalia.eye.publico.util.AppSettings;

public class MySeekbar extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint thumbPaint;
    private Paint labelPaint;


    private int step;

    private int position;
    private String cloudStep;

    private int screenWidth;


    /**
     * A static field shared by all instances, replaced with a new object on each ACTION_UP.
     */
    public static SeekResult seekResult;

    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        /*
         * 获取数据
         */

        backgroundPaint = new Paint();
        progressPaint = new Paint();
        thumbPaint = new Paint();
        labelPaint = new Paint();

        // The track is measured against the full display width, not the view's own width.
        screenWidth = ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getWidth();
        // A stored position of -1 selects the default of 58% of the screen width, e.g. 1080 * 29 /
        // 50 = 626 on a 1080-pixel display.
        position = AppSettings.getInstance(this.getContext()).getSeekPosition() == -1 ? screenWidth * 29 / 50 : AppSettings.getInstance(this.getContext()).getSeekPosition();
        // A saved step of 0 falls back to "5", which matches the default position: on 1080 pixels,
        // (626 - 108) / 123.4 + 1 truncates to 5.
        cloudStep = AppSettings.getInstance(this.getContext()).getCloudStep() == 0 ? "5" : Integer.toString(AppSettings.getInstance(this.getContext()).getCloudStep());

    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCloudStep(String cloudStep){
        this.cloudStep = cloudStep;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        backgroundPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);
        labelPaint.setAntiAlias(true);

        backgroundPaint.setColor(Color.GRAY);
        backgroundPaint.setStyle(Style.FILL);
        // The track is a 5-pixel bar at y 35 to 40, running from 10% to 90% of the screen width;
        // the thumb circle, radius 20, is centered at y 37.
        canvas.drawRect(screenWidth / 10, 37 - 2, screenWidth * 9 / 10, 42 - 2, backgroundPaint);

        progressPaint.setColor(0xFFF96A0E);
        progressPaint.setStyle(Style.FILL);
        canvas.drawRect(screenWidth / 10, 37 - 2, position, 42 - 2, progressPaint);

        thumbPaint.setColor(0xFFF96A0E);
        thumbPaint.setStyle(Style.FILL);
        canvas.drawCircle(position, 39 - 2, 20, thumbPaint);

        // One-digit labels shift 8 pixels left and longer ones 15 to roughly center them on the
        // thumb; cloudStep must parse as an int or parseInt throws.
        if (Integer.parseInt(cloudStep) < 10) {
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextSize(25);
            labelPaint.setStyle(Style.FILL);
            canvas.drawText(cloudStep, position - 8, 45, labelPaint);
        } else {
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextSize(25);
            labelPaint.setStyle(Style.FILL);
            canvas.drawText(cloudStep, position - 15, 45, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();

                // The left clamp keeps the thumb one pixel inside the start of the track.
                if (x <= screenWidth / 10) {
                    x = screenWidth / 10 + 1;
                }
                // The right clamp lands one pixel short of 90%, so the step stays at most 7.
                if (x >= screenWidth * 9 / 10) {
                    x = screenWidth * 9 / 10 - 1;
                }
                position = x;   //设置坐标就实现了滑动
                // The 80% track is split into 7 equal segments, and the step is the 1-based
                // segment index. On 1080 pixels each segment is 123.4 pixels wide, so x = 109
                // gives step 1 and x = 971 gives (971 - 108) / 123.4 + 1 = 7.99, which truncates
                // to 7.
                step = (int) (((position - screenWidth / 10) / (0.8 * screenWidth / 7)) + 1);
                cloudStep = Integer.toString(step);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // A tap with no move keeps the shown step with the current position.
                seekResult = new SeekResult(Integer.parseInt(cloudStep), position);
                break;

        }
        // Returning true for every action keeps the view receiving the rest of the gesture,
        // including its move and up events.
        return true;
    }
}
