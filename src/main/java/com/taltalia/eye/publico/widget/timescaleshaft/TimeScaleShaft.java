/*
 * Draws a horizontal, draggable time axis: a fixed center line marks the selected time, while
 * labeled ticks and colored TimeRange bars slide beneath it. The selected time lives in a Calendar
 * plus hour, minute and second fields, and scrollOffset gives how far the current hour's tick sits
 * left of the center. Drags and flings change scrollOffset, and normalizeOffset moves whole hours
 * into hour. Each draw then wraps the hour into the date, derives minute and second from the
 * remaining offset and writes them into the Calendar. SessionState.speed sets the zoom, with one
 * tick spacing covering 1/speed hour. While a gesture or fling runs, isDragging makes setCalendar
 * and setData ignore outside updates; listeners get onOffsetChanged on release and when a fling
 * ends, and onTimeChanged when the shaft comes to rest.
 */
package com.taltalia.eye.publico.widget.timescaleshaft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.DateUtils;
import com.taltalia.eye.cache.SessionState;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时刻轴
 */

public class TimeScaleShaft extends View {

    /**
     * Held by reference: setCalendar and setData store the caller's object, and each draw writes
     * the time fields into it and may shift its date, so the caller's Calendar changes too.
     */
    private Calendar calendar;//当前最新时间
    private int hour;
    private int minute;
    private int second;

    private int minFlingVelocity;                   //获取系统界定的最小滑动速度
    /**
     * Rebuilt on each region draw as the center time plus and minus half the view width, converted
     * to milliseconds.
     */
    private Calendar visibleStart, visibleEnd;      //表示当前界面可见的时间段的起点和终点
    private float viewHeight;
    private float viewWidth;                        //控件的宽高

    private float tickBottom;                       //时刻轴的刻度线上下起始坐标
    private float tickTop;
    private float textWidth = 0f;                   //时间数字的宽度

    private TextPaint hourTextPaint;                //时间数字的画笔
    private TextPaint dateTextPaint;                //当前时间的画笔
    private Paint regionPaint;                      //时刻轴着色带的画笔
    private Paint tickPaint;                        //刻度线的画笔
    private Paint middleLinePaint;                  //中间线的画笔
    private VelocityTracker velocityTracker;        //用于完成滑动的帮助类
    private Scroller scroller;                      //可以产生滑动速度的帮助类
    private float lastTouchX;                       //上一次触碰的X坐标
    /**
     * Pixel spacing between adjacent ticks; at speed S one spacing covers 1/S hour, so a full hour
     * spans pixelsPerHour * S pixels.
     */
    private float pixelsPerHour;                    // 每小时像素个数
    /**
     * normalizeOffset keeps this between zero and one hour's width, and minute and second are
     * derived from it on each draw.
     */
    private float scrollOffset;                     //时刻轴相对中央刻度的偏移量（像素）

    /**
     * May be null or empty, in which case drawScale skips the bars; it is read again on every
     * draw.
     */
    private List<TimeRange> timeShaftData;
    /**
     * Set on touch down and cleared only by notifyTimeChanged, so it stays true through a fling.
     */
    private boolean isDragging;                     //用户是否正在操控时刻轴进行移动（按下时刻轴操作）

    /**
     * Read by drawRegions: false draws ranges one by one starting from the first visible one; true
     * fills one span from the first range's start to the last range's end.
     */
    public boolean continuous = false;

    private OnValueChangeListener valueChangeListener;

    public interface OnValueChangeListener {
        /**
         * 时间改变
         * @param selectedTime 选中的时间
         */
        void onTimeChanged(Calendar selectedTime);

        /**
         * 偏移量改变,回调小时
         */
        void onOffsetChanged(float hour);
    }

    public TimeScaleShaft(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        initValues();
    }

    /*** 初始化画笔 ***/
    private void initPaints(Context context) {
        scroller = new Scroller(getContext());

        // 普通刻度线
        tickPaint = new Paint();
        tickPaint.setStrokeWidth(2f);
        tickPaint.setColor(Color.parseColor("#464646"));

        // 中线
        middleLinePaint = new Paint();
        middleLinePaint.setStrokeWidth(4f);
        middleLinePaint.setColor(getResources().getColor(R.color.playback_scale_shaft_middle_line));

        // 小时数字画笔
        hourTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        hourTextPaint.setTextSize(spToPx(14f));

        // 时刻轴顶部的当前时间（如 2017-07-19  07：36）画笔
        dateTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dateTextPaint.setTextSize(spToPx(18f));

        // 标记录像或定时录像的颜色绘制画笔
        regionPaint = new Paint();
        regionPaint.setStrokeWidth(2f);
        regionPaint.setColor(context.getResources().getColor(R.color.playback_scale_shaft_time_region_default));
    }

    // 初始化时间
    private void setTimeFromCalendar(Calendar calendar) {
        // Minute and second are only copied out here; they become the offset once
        // syncOffsetFromTime runs, so callers pair the two calls.
        this.calendar = calendar;
        hour =  calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    private int spToPx(float spValue) {
        return ByteUtils.sp2px(getContext(), spValue );
    }

    private int dpToPx(float dp) {
        return ByteUtils.dp2px(getContext(), dp);
    }

    // 绘制时刻轴
    private void drawScale(Canvas canvas) {
        canvas.save();
        //求得刻度线的上下起始坐标
        float scale = viewWidth;
        // Ticks stand 10dp tall above the bottom padding, and region bars share that band, so
        // tickTop and tickBottom must be set before drawRegions runs.
        tickBottom = viewHeight - getPaddingBottom();
        tickTop = tickBottom - dpToPx(10f);

        // 绘制着色区域
        if (timeShaftData != null && timeShaftData.size() > 0)
            drawRegions(canvas);

        // 时分秒处理
        if (hour >= 24) {
            // hour may have left 0..23 after normalizeOffset, so the date moves by one day before
            // wrapping: hour 25 becomes 1 on the next day, and hour -1 becomes 23 on the previous
            // day. Java's % keeps the sign, which is why negatives get a separate check.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
        }
        hour %= 24;
        if (hour < 0) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
            hour += 24;
        }
        // Must follow the wrap and come before drawCurrentTimeLabels, which writes the newly
        // derived minute and second into the Calendar.
        updateHourMinuteFromOffset();

        // 绘制当前时间
        drawCurrentTimeLabels(canvas);

        // 绘制刻度线，一侧越界后该侧不再绘制
        boolean rightFlag = true, leftFlag = true;
        // Walks outward from the current-hour tick one spacing per pass. Each side stops for good
        // once it leaves the view, and the loop ends when both have, which relies on pixelsPerHour
        // being positive.
        for (int i = 0 ; ; i++) {
            String tempLabel, tmpLabel;
            // The index is a count of tick spacings, not minutes; formatHourLabel turns it into a
            // clock label using speed.
            tempLabel = formatHourLabel(hour, i);           //中央刻度右侧刻度的时间
            tmpLabel = formatHourLabel(hour, 0 - i);        //中央刻度左侧刻度的时间

            // Tick 0 sits scrollOffset pixels left of the center line; for example, width 1000,
            // offset 40 and spacing 150 put tick 0 at 460 and tick 1 at 610.
            float xRight = scale / 2f - scrollOffset + (i) * pixelsPerHour;                 //存储右边刻度线的坐标
            float xLeft = scale / 2f - scrollOffset - (i) * pixelsPerHour;                  //存储左边刻度线的坐标

            if (rightFlag && xRight + getPaddingRight() < viewWidth) {
                canvas.drawLine(xRight, tickTop, xRight,tickBottom  , tickPaint);
                textWidth = Layout.getDesiredWidth(tempLabel, hourTextPaint);               //设置欲覆盖区域测量所需要的宽度
                canvas.drawText(tempLabel, (xRight - textWidth / 2f)  ,tickTop - 5f,hourTextPaint);
            }else {
                rightFlag = false;
            }

            // Index 0 is the shared tick already drawn in the right-hand pass, so the left side
            // starts at 1.
            if (i != 0) {
                if (leftFlag && xLeft > getPaddingLeft()){
                    canvas.drawLine(xLeft, tickTop, xLeft,tickBottom  , tickPaint);
                    textWidth = Layout.getDesiredWidth(tmpLabel, hourTextPaint);                //设置欲覆盖区域测量所需要的宽度
                    canvas.drawText(tmpLabel,(xLeft - textWidth / 2f)  , tickTop - 5f,hourTextPaint);
                }else {
                    leftFlag = false;
                }
            }

            if (!leftFlag && !rightFlag)
                break;
        }

        canvas.restore();
    }

    // 初始化滑动变量并设置参数
    private void initValues() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // 获取系统界定的最小滑动速度，当滑动速度大于这个值才开始滑动（快滑），否则不会滑动（慢滑，不会快速运动）
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setTimeFromCalendar(Calendar.getInstance());
        visibleStart = Calendar.getInstance();
        visibleEnd = Calendar.getInstance();
        // Must be set before syncOffsetFromTime, which scales the time by this spacing.
        pixelsPerHour = dpToPx(60f);
        syncOffsetFromTime();
    }

    /**
     * 触发当前时间变化，并通知外界
     */
    private void notifyTimeChanged() {
        // Clearing isDragging ends the gesture; after a slow release or a finished fling,
        // setCalendar and setData take effect again.
        isDragging = false;
        if (valueChangeListener != null)
            valueChangeListener.onTimeChanged(calendar);
    }

    // 触发离中央刻度的偏移量变化，通知外界
    private void notifyOffsetChanged() {
        // Passes only the whole hour; the int widens to the float parameter, so the fraction held
        // in scrollOffset is left out.
        if (valueChangeListener != null)
            valueChangeListener.onOffsetChanged(hour);
    }

    //将偏移量（distance）正则化，偏移量为负或超过右刻度则修正
    private void normalizeOffset() {
        // Converts the pixel offset into whole hours, truncated toward zero, where one hour is
        // pixelsPerHour * speed pixels.
        float formatHours = scrollOffset / pixelsPerHour / SessionState.speed;
        int hours = (int) formatHours;
        // Moves whole hours into hour and leaves less than one hour's width; for example, speed 1,
        // spacing 100 and offset 250 give hour +2 and offset 50.
        if (hours >= 1) { // 右滑
            hour += hours;
            scrollOffset -= hours * pixelsPerHour * SessionState.speed;
        } else if (scrollOffset < 0) { // 左滑
            hour += hours - 1;
            scrollOffset -= (hours - 1) * pixelsPerHour * SessionState.speed;
        }
        // hour may now lie outside 0..23; drawScale wraps it and changes the date on the next
        // draw.
        postInvalidate();  // 在UI线程调用View.invalidate()
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // 根据速度返回有效值，如果滑动操作结束则返回false
        if (scroller.computeScrollOffset()) {
            // The fling runs from x 0; once it reaches its final x the gesture is closed, which
            // zeroes lastTouchX and reports the offset and the time.
            if (scroller.getCurrX() == scroller.getFinalX()){
                resetScroll();
                notifyTimeChanged();
            } else {
                // resetScroll zeroed lastTouchX on release, so the first frame measures from the
                // fling's start at 0. A positive velocity raises currX and lowers the offset,
                // moving toward earlier times just as a rightward drag does.
                scrollOffset += (lastTouchX - scroller.getCurrX()); // 得到distanceX
                normalizeOffset();
                lastTouchX = scroller.getCurrX();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 后续可能要用到控件的宽高来进行计算
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画中心加粗线
        drawCenterLine(canvas);
        //画初始时刻轴
        drawScale(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX(); // 获取触点横坐标

        // Every event, including the down, is fed to the tracker before handleRelease reads the
        // velocity.
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event); // 记录用户滑动操作

        switch (action) {
            case MotionEvent.ACTION_DOWN: //手指按下
                // A touch during a fling stops it in place, so computeScroll stops moving the
                // offset.
                scroller.forceFinished(true); // 强制停止当前滑动
                lastTouchX = touchX;
                isDragging = true;
                break;
            case MotionEvent.ACTION_MOVE: //手指滑动
                // Dragging right makes touchX grow, which shrinks the offset and moves toward
                // earlier times; for example, lastTouchX 200 and touchX 230 subtract 30 pixels.
                scrollOffset += (lastTouchX - touchX); // distanceX
                normalizeOffset();              //正则化偏移量
                break;
            case MotionEvent.ACTION_UP: //手指离开
            case MotionEvent.ACTION_CANCEL:
                resetScroll();
                handleRelease(event);
                // Returning here skips the lastTouchX update below, keeping the 0 set by
                // resetScroll as the fling's starting point for computeScroll.
                return false;
        }
        lastTouchX = touchX;
        return true;
    }

    /**
     * Does nothing during a drag or fling; otherwise jumps to the given time and keeps that object
     * as the Calendar later draws modify.
     */
    public void setCalendar(Calendar calendar) {
        if (!isDragging) {
            setTimeFromCalendar(calendar);
            syncOffsetFromTime();   // 对齐时间和偏移量
            invalidate();
        }
    }

    public List<TimeRange> getTimeShaftData() {
        return timeShaftData;
    }

    /**
     * Unlike setData, this replaces the ranges even while a gesture is running.
     */
    public void setTimeShaftData(List<TimeRange> timeShaftData) {
        this.timeShaftData = timeShaftData;
        invalidate();
    }

    public void setValueChangeListener(OnValueChangeListener l) {
        valueChangeListener = l;
    }

    private void drawCenterLine(Canvas canvas) {
        canvas.save();

        float scale = viewWidth;
        //画中央加粗线
        canvas.drawLine(scale / 2f, 0, scale/2f,viewHeight,middleLinePaint);
        canvas.restore();
    }

    /*** 离中央刻度距离转毫秒 ***/
    private long pixelsToMillis(float px) {
        // px / spacing gives tick spacings, each worth 1/speed hour; for example, speed 2, spacing
        // 100 and 250 px give 1.25 hours, or 4,500,000 ms.
        double tempMillis = (px / pixelsPerHour) * 3600 * 1000 / SessionState.speed;
        return (long) tempMillis;
    }

    private void drawCurrentTimeLabels(Canvas canvas) {
        // 绘制当前时分秒（如：07：36：00）
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND,second);
        String temp = formatTime(calendar.getTime());
        textWidth = Layout.getDesiredWidth(temp, hourTextPaint);        //设置欲覆盖区域测量所需要的宽度
        Rect textBounds = new Rect();
        dateTextPaint.getTextBounds(temp, 0, temp.length(), textBounds);      //获得文本宽高距离并通过rect返回
        // The time label starts 15dp right of the center line, with its baseline one tenth of the
        // view height plus the text height from the top.
        canvas.drawText(temp, viewWidth / 2f + dpToPx(15f) , getHeight()*1/10 + textBounds.height(), dateTextPaint);

        // 绘制当前年月日（如：2017-01-01）
        temp = formatDate(calendar.getTime());
        textWidth = Layout.getDesiredWidth(temp, hourTextPaint);
        dateTextPaint.getTextBounds(temp, 0, temp.length(), textBounds);
        // The date label sits left of the center line, ending about 35dp before it.
        canvas.drawText(temp, viewWidth / 2f - textWidth - dpToPx(35f) , getHeight()*1/10 + textBounds.height(), dateTextPaint);
    }

    private void updateHourMinuteFromOffset() {
        // 60 / speed is integer division giving minutes per tick spacing, such as 5 at speed 12;
        // at speed 2 an offset of 1.5 spacings yields 45 minutes and 0 seconds.
        float dmHours = scrollOffset / pixelsPerHour * (60 / SessionState.speed);
        minute = (int) dmHours;
        second = (int) ((dmHours - minute) * 60);
    }

    /**
     * 格式化日期
     * @param date
     * @return 格式化后的日期
     */
    public String formatDate(Date date) {
        return DateUtils.format(date, "yyyy-MM-dd");
    }

    public void syncOffsetFromTime() {
        // Seconds past the hour times speed spacings per hour; for example, 45:00 at speed 2 gives
        // 2700 * 2 / 3600 = 1.5 spacings.
        scrollOffset = (minute * 60 + second) * SessionState.speed * pixelsPerHour / (3600);
    }

    /**
     * Uses the same guard as setCalendar; a null calendar keeps the current time and only swaps
     * the ranges.
     */
    public void setData(List<TimeRange> data, Calendar calendar) {
        if (!isDragging) {
            timeShaftData = data;
            if (calendar != null) {
                setTimeFromCalendar(calendar);
                syncOffsetFromTime();
            }
            invalidate();
        }
    }

    private void drawRegions(Canvas canvas) {
        // Half the view width in milliseconds; for example, speed 1, spacing 100 and width 1000
        // give 5 hours on each side of the center time.
        long tmpMillis = pixelsToMillis(viewWidth / 2f);

        long currentMillis = calendar.getTimeInMillis();
        visibleStart.setTimeInMillis(currentMillis - tmpMillis);
        visibleEnd.setTimeInMillis(currentMillis + tmpMillis);

        // 非连续播放（按天）
        if (!continuous) {
            // Walks the ranges in list order; the first one matching any test below is drawn
            // clipped to the window, and drawRegion continues with the ranges after it. Ranges
            // that end before the window starts match no test and are skipped.
            for (int i = 0; i < timeShaftData.size(); i++) {
                TimeRange region = timeShaftData.get(i);
                Calendar s = region.getStart(), e = region.getEnd();
                int regionType = region.getType();
                // 1.录像区域头在选中时间轴界面内部
                if (visibleStart.before(s) && visibleEnd.after(s)) {
                    drawRegion(canvas, s, e, i, regionType);
                    break;
                }
                // 2.录像区域尾在选中时间轴界面内部
                if (visibleStart.after(s) && visibleStart.before(e)) {
                    drawRegion(canvas, visibleStart, e, i, regionType);
                    break;
                }
                // 3.录像区域全在界面右边
                if (visibleEnd.before(s)) {
                    drawRegion(canvas, s, visibleEnd, i, regionType);
                    break;
                }
                // 4.界面全在录像区域内
                if (visibleStart.after(s) && visibleEnd.before(e)) {
                    drawRegion(canvas, visibleStart, visibleEnd, i, regionType);
                    break;
                }
            }
        } else { // 连续播放（按月）
            // Continuous mode treats the whole list as one span from the first start to the last
            // end.
            TimeRange firstRegion = timeShaftData.get(0);
            TimeRange lastRegion = timeShaftData.get(timeShaftData.size() - 1);
            Calendar s = firstRegion.getStart(), e = lastRegion.getEnd();
            // 1.录像区域头在选中时间轴界面内部
            if (visibleStart.before(s) && visibleEnd.after(s)) {
                // The four-argument overload fills the span in the default color, then paints
                // ranges from index 1 onward over it in their own type colors.
                drawRegion(canvas, s, e, 0);
            } else if (visibleStart.after(s) && visibleStart.before(e)) {
                drawRegion(canvas, visibleStart, e, 0);          // 2.录像区域尾在选中时间轴界面内部
            } else if (visibleStart.before(s) && visibleEnd.before(s)) {
                // 3.录像区域全在界面右边
                drawRegion(canvas, s, visibleEnd, 0);
            } else if (visibleStart.after(s) && visibleEnd.before(e)) {
                // 4.界面全在录像区域内
                drawRegion(canvas, visibleStart, visibleEnd, 0);
            }
        }
    }

    private void drawRegion(Canvas canvas, Calendar start, Calendar end, int startIndex) {
        drawRegion(canvas, start, end, startIndex, 0);
    }

    private void drawRegion(Canvas canvas, Calendar start, Calendar end, int startIndex, int type) {
        // Both edges come from calendarToX, so bars scroll together with the ticks.
        float rectLeft = calendarToX(start);
        float rectRight = calendarToX(end);
        fillRegion(canvas, rectLeft,tickTop,rectRight,tickBottom,type);
        // Later ranges are drawn unclipped, and the loop stops at the first one whose left edge
        // lies past the view width, which assumes starts rise with the index.
        for (int i = startIndex + 1; i < timeShaftData.size(); i++) {
            TimeRange region = timeShaftData.get(i);
            Calendar tmpS = region.getStart(), tmpE = region.getEnd();
            float tmpRectLeft = calendarToX(tmpS);
            float tmpRectRight = calendarToX(tmpE);
            if (tmpRectLeft <= viewWidth) {
                fillRegion(canvas, tmpRectLeft, tickTop , tmpRectRight, tickBottom, region.getType());
            } else {
                break;
            }
        }
    }

    private void fillRegion(Canvas canvas, float left, float top, float right, float bottom, int type){
        // Types 1, 2 and 3 pick the alarm, manual and timer colors; any other type, including the
        // 0 from the overload, uses the default. The shared paint is recolored on every call.
        int color = R.color.playback_scale_shaft_time_region_default;
        switch (type) {
            case 1:
                color = R.color.playback_scale_shaft_time_region_alarm;
                break;
            case 2:
                color = R.color.playback_scale_shaft_time_region_manual;
                break;
            case 3:
                color = R.color.playback_scale_shaft_time_region_timer;
                break;
            default:
                break;
        }
        regionPaint.setColor(getContext().getResources().getColor(color));
        canvas.drawRect(left, top, right, bottom, regionPaint);
    }

    // 由时间转化为时刻轴刻度线的x坐标
    private float calendarToX(Calendar c) {
        // Positive when c is earlier than the center time, which places it left of the center
        // line.
        long timeInterval = calendar.getTimeInMillis() - c.getTimeInMillis();
        // One hour equals speed tick spacings; for example, at speed 2 and spacing 100, a time one
        // hour earlier lands at width/2 - 200.
        return (float) (viewWidth / 2f - 1.0 * timeInterval / 3600 / 1000 * SessionState.speed * pixelsPerHour);
    }

    private void handleRelease(MotionEvent event) {
        // 计算获得最近时间内的移动速度，参数【1000】指1000毫秒内移动的像素个数,
        // 参数【1500】表示允许的最大滑动速度（像素），大于该值的速度没作用。
        velocityTracker.computeCurrentVelocity(1000, 1500);
        // Pixels per second, capped at 1500 by the call above.
        float xVelocity = velocityTracker.getXVelocity();
        // A fast release starts a fling with an unbounded x range and leaves isDragging set until
        // computeScroll sees it finish; a slow release reports the time at once.
        if (Math.abs(xVelocity) > minFlingVelocity) {
            // 速度大于scaledMinimumFlingVelocity则认为是滑动操作，否则是慢滑，不会快速运动
            scroller.fling(0,0,(int)xVelocity, 0,Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        } else
            notifyTimeChanged();
    }

    private void resetScroll() {
        // Zero is the fling's start x, so computeScroll's first step measures from it.
        lastTouchX = 0f;
        notifyOffsetChanged();
        postInvalidate();
    }

    private String formatHourLabel(int baseHour, int minuteOffset) {
        // Each tick index is worth 1/speed hour. For example, speed 12, base hour 0 and index -1
        // give hh = -1/12, which wraps to 23.92 and hour 23, while noInt goes from -5 to 55,
        // producing 23:55.
        float hourOffset = (float)minuteOffset / SessionState.speed;
        float hh = baseHour + hourOffset;
        if (hh < 0) {
            hh += 24;
        }
        // The cast happens before % 24, so the hour is truncated and then wrapped; 24.5 becomes 0.
        int hInt = (int) hh % 24;

        // Integer arithmetic, so speed must be non-zero here.
        int noInt = (minuteOffset * 60 / SessionState.speed) % 60;
        if (noInt < 0) {
            noInt += 60;
        }
        String hours = String.valueOf(hInt), no = String.valueOf(noInt);
        // Only speeds 12, 2 and 1 produce labels; any other speed leaves every tick with an empty
        // string.
        switch (SessionState.speed) {
            case 12:
                if (hours.length() == 1) { // 时数1位
                    if (no.length() == 1) {
                        return "0" + hours + ":0" + no;
                    } else if (no.length() == 2) {
                        return "0" + hours + ":" + no;
                    }
                } else if (hours.length() == 2) { // 时数2位
                    if (no.length() == 1) {
                        return hours + ":0" + no;
                    } else if (no.length() == 2) {
                        return hours + ":" + no;
                    }
                }
                return "";
            case 2:
                // At speed 2 the ticks alternate between whole and half hours, so the minute part
                // follows the index's parity; a negative odd index gives -1 here and also shows
                // :30.
                if (minuteOffset % 2 == 0) {
                    if (hours.length() == 1) { // 时数1位
                        return "0" + hours + ":00";
                    } else if (hours.length() == 2) { // 时数2位
                        return hours + ":00";
                    }
                } else {
                    if (hours.length() == 1) { // 时数1位
                        return "0" + hours + ":30";
                    } else if (hours.length() == 2) { // 时数2位
                        return hours + ":30";
                    }
                }
                return "";
            case 1:
                if (hours.length() == 1) { // 时数1位
                    return "0" + hours + ":00";
                } else if (hours.length() == 2) { // 时数2位
                    return hours + ":00";
                }
                return "";
            default:
                return "";
        }
    }

    /**
     * 格式化时间
     * @param date
     * @return 格式化后的时间
     */
    public String formatTime(Date date) {
        // HH is the 24-hour field, so a result looks like 07:36:00.
        return DateUtils.format(date, "HH:mm:ss");
    }
}
