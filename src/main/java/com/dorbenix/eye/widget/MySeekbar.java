/*
 * Draws a slider across the middle 80% of the screen width, with a round thumb that the user drags
 * to pick one of seven speed steps. Dragging moves the thumb, updates the step label and redraws.
 * Lifting the finger stores both values in the static SeekBarEntity. Starting values come from
 * SpUtil or from setPosition and setCloudStep.
 */
package com.dorbenix.eye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dorbenix.eye.entity.SeekBarEntity;
import com.dorbenix.eye.utils.SpUtil;

public class MySeekbar extends View {
    /**
     * Replaced on every ACTION_UP, and null until the first drag ends.
     */
    public static SeekBarEntity seekBarEntity;
    public MySeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

        private Paint trackPaint=new Paint();//滑动背景的画笔
        private Paint progressPaint=new Paint();//拖动进度的画笔
        private Paint thumbPaint=new Paint();//拖动块的画笔
        private Paint textPaint =new Paint();//云台转动速度的画笔
        /**
         * This is the display width, not the view width, so every x below is screen-based; it must
         * be declared before position because position's initializer reads it.
         */
        private int width= ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();//获取屏幕的宽度
        /**
         * When SpUtil returns -1, the thumb starts at width*29/50, which is 58% of the width.
         */
        private int position=(SpUtil.getInstance(getContext()).getPosition()==-1?width*29/50:SpUtil.getInstance(getContext()).getPosition());//拖动块的位置
        private int y;
    public void setPosition(int position) {
        this.position = position;
    }

    public void setCloudStep(String cloudStep) {
        this.cloudStep = cloudStep;
    }

    /**
     * Stored as text because it is drawn directly; a stored step of 0 falls back to "5". onDraw
     * and ACTION_UP parse it with Integer.parseInt.
     */
    private String cloudStep=(SpUtil.getInstance(getContext()).getCloudStep()==0?"5": Integer.toString(SpUtil.getInstance(getContext()).getCloudStep()));

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            trackPaint.setAntiAlias(true);//取消图形边缘锯齿
            progressPaint.setAntiAlias(true);
            thumbPaint.setAntiAlias(true);
            textPaint.setAntiAlias(true);

          trackPaint.setColor(Color.GRAY);//滑动条背景颜色
            trackPaint.setStyle( Style.FILL);//填充
            canvas.drawRect(width/10,35, width*9/10,40,trackPaint);
          progressPaint.setColor((int)0xfff96a0e);
          progressPaint.setStyle(Style.FILL);//填充
            canvas.drawRect(width/10,35, position,40,progressPaint);

            thumbPaint.setColor((int)0xfff96a0e);//圆形滑块
            thumbPaint.setStyle(Style.FILL);//填充
            canvas.drawCircle(position,37,20,thumbPaint);

            // Two-digit labels shift 15 pixels left instead of 8, so the text stays roughly
            // centred on the thumb.
            if(Integer.parseInt(cloudStep)<10){
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(25) ;
            textPaint.setStyle(Style.FILL);//填充
            canvas.drawText(cloudStep,position-8,45,textPaint);
            }else{
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(25) ;
                textPaint.setStyle(Style.FILL);
                canvas.drawText(cloudStep,position-15,45,textPaint);

            }

        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = (int)event.getX();
                    if(x<=width/10){
                        x=width/10+1;
                    }
                    // Positions at or past the right end become one pixel before it.
                    if(x>=width*9/10){
                        x=width*9/10-1;
                    }
                    position = x;
                    // 滑动条分为7档速度
                    y = (int)((x-width/10)/(0.8*width/7))+1;
                    cloudStep=Integer.toString(y);
                    invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // The saved step is the one currently displayed.
                seekBarEntity=new SeekBarEntity(Integer.parseInt(cloudStep),position);
                  break;

            }
            // Returning true, including for ACTION_DOWN, keeps the gesture's MOVE and UP events
            // coming to this view.
            return true;
        }

}
