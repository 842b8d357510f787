/*
 * Draws a red outlined button with one centred red label. At each draw the label is chosen from a
 * shared flag: the START string when Constants.isFromHelpFrag is false, and the BACK string
 * otherwise.
 */
package com.dorbenix.eye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.utils.DensityUtil;

public class ButtonStart extends View {
    public ButtonStart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private Paint strokePaint=new Paint();//整个按钮的画笔
    private Paint textPaint =new Paint();//按钮内部的画笔
    private int width;//控件的宽度
    private int height;//控件的高度
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        width = this.getWidth();
        height=this.getHeight();
         strokePaint.setAntiAlias(true);//取消图形边缘锯齿
        strokePaint.setColor(Color.RED);//设置画笔颜色
        strokePaint.setStyle( Style.STROKE);//只描边，不填充


        // Insets the outline by 3% of the width and height on every side so the stroke stays
        // inside the view; a 200x100 view gets the rectangle (6,3)-(194,97).
        canvas.drawRect(3*width/100,3*height/100,97*width/100,97*height/100, strokePaint);//整个按钮的画方法



        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);//去除锯齿
        float TextSize = DensityUtil.sp2px(getContext(), 10);//sp2px方法将sp转化为px
        textPaint.setTextSize(TextSize);
        textPaint.setStyle(Style.FILL);//填充
        textPaint.setTextAlign(Paint.Align.CENTER);//设置字体居中
        // The flag is read only while drawing, so a change shows only after the view is redrawn.
        if(Constants.isFromHelpFrag==false){
            canvas.drawText(getContext().getString(R.string.START), width / 2, 63 * height / 100, textPaint);
        }else{
            canvas.drawText(getContext().getString(R.string.BACK), width / 2, 63 * height / 100, textPaint);
        }

    }

}
