/*
 * Draws a horizontal time ruler with a fixed cursor line at the center, tick labels spreading left
 * and right from the current hour, the current time and date above the cursor, and filled bars for
 * recorded video spans. Position is held as hour plus scrollOffset, the pixel distance into that
 * hour. Dragging and flinging change scrollOffset, and applyScrollDelta folds whole hours into
 * hour. Each onDraw then wraps hour into one day, derives minute and second from the offset and
 * writes them back into currentTime. External time updates arrive through setCalendar and are
 * dropped while a touch or fling is in progress. A ValueChangeListener receives the hour when a
 * finger lifts or a fling ends, and receives the final Calendar once motion stops.
 */
package com.taltalia.eye.widget;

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

import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.utils.VideoTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One tick is pixelsPerUnit pixels wide and stands for 1 / AppConfig.ticksPerHour of an hour, so
 * an hour spans ticksPerHour * pixelsPerUnit pixels; with density 2 and ticksPerHour 2 that is 120
 * * 2 = 240 pixels.
 */
public class ScalePanel extends View {

	// 右边都可见
	private boolean rightVisible;
	// 左边都可见
	private boolean leftVisible;
	// 刻度线标签显示内容
	String timeText, dateText;
	/**
	 * When true, drawVideoRanges paints one bar from the first file's start to the last file's end
	 * instead of one bar per file.
	 */
	public boolean simpleMode = false;
	// 刻度上方刻度线顶点纵坐标
	float scaleTop;
	// 刻度下方刻度线底点纵坐标
	float scaleBottom;
	// 刻度基准
	private int baseScale = 60;
	// 控件的宽度 控件的高度
	private float viewWidth, viewHeight;
	/**
	 * Scratch width shared by the label, time and date measurements; it holds whatever the last
	 * measurement wrote.
	 */
	float labelWidth = 0;
	// 最短刻度线高度
	int shortTick = 12;
	/**
	 * Stroke width in raw pixels for the center cursor line, not scaled by density.
	 */
	int cursorWidth = 4;
	// 一天的小时数量
	int hoursPerDay = 24;
	// 较长刻度线的长度
	int largeTick = 10;
	// 较短刻度线的长度
	int smallTick = 6;
	// 游标默认颜色
	String cursorColor = "#FA690C";
	/**
	 * These initializers run after View's constructor has stored the context, so getContext() is
	 * usable here; the scroller drives the fling that computeScroll reads each frame.
	 */
	private Scroller scroller = new Scroller(getContext());
	// 当前设备密度
	private float density = getContext().getResources().getDisplayMetrics().density;
	// 获得系统常量，表示视图在Fling模式下最小的速度
	private int minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
	// 刻度画笔
	private Paint scalePaint = new Paint();
	// 录像时间条画笔
	private Paint videoPaint;
	// 刻度线尖尖上的文本画笔，即刻度线标签文本画笔
	private TextPaint labelPaint;
	// 游标上面的时间显示文本画笔
	private TextPaint timePaint;
	// 游标画笔
	private Paint cursorPaint;
	/**
	 * Recorded spans from setTimeData; drawing walks them in list order and stops at the first one
	 * whose start lies past the right edge.
	 */
	private List<TVideoFile> videoFiles;
	/**
	 * True from ACTION_DOWN until notifyTimeChanged; while set, setCalendar drops incoming times
	 * so the ruler does not jump under the finger.
	 */
	private boolean userScrolling;
	// 滑动距离
	private float scrollOffset;
	// 上一次触摸的X坐标
	private float lastTouchX;
	// 当前小时、分、秒
	private int hour, minute, second;
	// 每一格的像素数量
	private float pixelsPerUnit;
	/**
	 * Created on the first touch event and reused for every later gesture.
	 */
	private VelocityTracker velocityTracker;
	// 数据更新监听器
	private ValueChangeListener valueListener;
	/**
	 * currentTime is the time under the cursor; rangeStart and rangeEnd are reused each frame to
	 * hold the visible window in drawVideoRanges.
	 */
	private Calendar currentTime, rangeStart, rangeEnd;

	public ScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 刻度线绘制
		scalePaint.setStrokeWidth(2f);
		scalePaint.setColor((Color.parseColor("#464646")));

		// 录像长度绘制
		videoPaint = new Paint();
		videoPaint.setStrokeWidth(2f);
		videoPaint.setColor(context.getResources().getColor(R.color.window_selected));

		// 刻度线尖尖上的文本绘制
		labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// 字体大小
		labelPaint.setTextSize(14 * density);

		// 游标上面的时间显示文本绘制
		timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// 字体大小
		timePaint.setTextSize(18 * density);
		cursorPaint = new Paint();
		// 基本像素个数 = 基准 * 像素密度
		pixelsPerUnit = baseScale * density;
		// pixelsPerUnit is set above before updateOffsetFromTime runs, because the offset scales
		// with it.
		currentTime = Calendar.getInstance();
		setCurrentTime(currentTime);
		updateOffsetFromTime();
		rangeStart = Calendar.getInstance();
		rangeEnd = Calendar.getInstance();
	}

	/**
	 * Converts minute and second into pixels past the start of the hour, the inverse of
	 * updateTimeFromOffset; with ticksPerHour 2 and pixelsPerUnit 60, 10:30:00 gives 1800 * 2 * 60
	 * / 3600 = 60 pixels.
	 */
	public void updateOffsetFromTime() {
		// 计算当前偏移。给这个变量变化了，才能在不触摸的情况下滚动
		// 每秒钟像素 * 现在时间 = 获取当前刻度线偏移量
		scrollOffset = (minute * 60 + second) * AppConfig.ticksPerHour * pixelsPerUnit / 3600f;
	}

	/**
	 * Keeps the caller's Calendar object itself, so later draws write the folded hour, minute and
	 * second back into it.
	 */
	private void setCurrentTime(Calendar calendar) {
		currentTime = calendar;
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}

	/**
	 * Otherwise replaces the time, recomputes the offset from it and redraws.
	 */
	public void setCalendar(Calendar time) {
		if (!userScrolling) {
			setCurrentTime(time);
			updateOffsetFromTime();
			invalidate();
		}
	}

	public void setValueChangeListener(ValueChangeListener valueListener) {
		this.valueListener = valueListener;
	}

	/**
	 * Caches the size used by all drawing; both stay 0 until the first layout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// 获取控件的宽度 控件的高度
		viewWidth = getWidth();
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The cursor is drawn first, so ticks and labels paint over it.
		drawCursor(canvas);
		drawScale(canvas);
	}

	private void drawScale(Canvas canvas) {
		canvas.save();
		// 左右可见都设置为可见
		leftVisible = true;
		rightVisible = true;

		// 线条移动位置，从左向右移动
		float position = viewWidth;
		// 刻度圆头 y坐标
		scaleBottom = viewHeight - getPaddingBottom();
		// 最短刻度线高度
		scaleTop = scaleBottom - 10 * density;
		// 当时间列表不为空时，绘制录像时间条
		if (videoFiles != null && videoFiles.size() > 0) {
			// scaleTop and scaleBottom are set just above because the bars use them as their
			// vertical extent.
			drawVideoRanges(canvas);
		}

		// hour can leave 0..23 after applyScrollDelta; this shifts the date and wraps the hour,
		// e.g. 25 becomes 1 on the next day, and -1 stays -1 after % (Java keeps the sign) and
		// becomes 23 on the previous day.
		if (hour >= 24) {
			// 凌晨12点，日期 +1
			currentTime.set(Calendar.DATE, currentTime.get(Calendar.DATE) + 1);
		}
		hour = hour % 24;
		if (hour < 0) {
			currentTime.set(Calendar.DATE, currentTime.get(Calendar.DATE) - 1);
			hour += 24;
		}
		// applyScrollDelta keeps scrollOffset non-negative and below one hour's width, so minute
		// and second come out in range.
		updateTimeFromOffset();

		// 绘制时间
		drawCurrentTime(canvas);

		// The hour:00 tick sits scrollOffset left of the center so the cursor lands on the current
		// minute; tick i on the right and tick -i on the left sit i * pixelsPerUnit from it, and
		// the loop ends once both sides run past the padding.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			// 获取刻度线标签显示内容，即刻度线尖尖上的文本
			String label1 = formatTime(hour, i);
			String label2 = formatTime(hour, 0 - i);

			// 移动X坐标
			float x1 = position / 2 - scrollOffset;
			float x = x1 + i * pixelsPerUnit;

			// 向右绘制刻度和文字
			if (rightVisible && getPaddingRight() + x < viewWidth) {
				canvas.drawLine(x, scaleTop, x, scaleBottom, scalePaint);
				labelWidth = Layout.getDesiredWidth(label1, labelPaint);
				canvas.drawText(label1, x - labelWidth / 2, scaleTop - 5, labelPaint);
			} else {
				// Once a side runs off screen it stays off for the rest of this draw, since the
				// flags are reset only at the top of drawScale.
				rightVisible = false;
			}

			// 向左绘制刻度和文字
			if (i > 0) {
				float xOld = position / 2 - scrollOffset - i * pixelsPerUnit;
				if (leftVisible && xOld > getPaddingLeft()) {
					canvas.drawLine(xOld, scaleTop, xOld, scaleBottom, scalePaint);
					labelWidth = Layout.getDesiredWidth(label2, labelPaint);
					canvas.drawText(label2, xOld - labelWidth / 2, scaleTop - 5, labelPaint);
				} else {
					leftVisible = false;
				}
			}

			// 如果左边和右边都不可见，则停止绘制
			if (!leftVisible && !rightVisible) {
				break;
			}
		}
		canvas.restore();
	}

	private void drawVideoRanges(Canvas canvas) {
		// The window is currentTime plus or minus half the view width, with pixelsPerUnit pixels
		// counted as one hour: a 1080 pixel view with pixelsPerUnit 60 gives 9 hours, 32,400,000
		// ms.
		long halfWidthInMillis = (long) (viewWidth / 2 / pixelsPerUnit * 3600 * 1000);
		long currentTimeInMillis = currentTime.getTimeInMillis();
		rangeStart.setTimeInMillis(currentTimeInMillis - halfWidthInMillis);
		rangeEnd.setTimeInMillis(currentTimeInMillis + halfWidthInMillis);

		if (!simpleMode) {
			Calendar startTime, endTime;
			// Takes the first file that meets one of these cases, lets drawVideoRange draw it and
			// the files after it, and returns so nothing is drawn twice.
			for (int i = 0; i < videoFiles.size(); i++) {
				TVideoFile videoFile = videoFiles.get(i);
				startTime = VideoTimeUtils.getStartTime(videoFile);
				endTime = VideoTimeUtils.getEndTime(videoFile);
				if (rangeStart.before(startTime) && rangeEnd.after(startTime)) {
					drawVideoRange(canvas, startTime, endTime, i);
					return;
				} else if (rangeStart.after(startTime) && rangeStart.before(endTime)) {
					drawVideoRange(canvas, rangeStart, endTime, i);
					return;
				} else if (rangeStart.before(startTime) && rangeEnd.before(startTime)) {
					drawVideoRange(canvas, startTime, rangeEnd, i);
					return;
				} else if (rangeStart.after(startTime) && rangeEnd.before(endTime)) {
					drawVideoRange(canvas, rangeStart, rangeEnd, i);
					return;
				}
			}
		} else {
			// simple 模式下不管有几个录像文件，都只画一个时间条
			TVideoFile videoFile = videoFiles.get(0);
			TVideoFile lastVideoFile = videoFiles.get(videoFiles.size() - 1);
			Calendar startTime = VideoTimeUtils.getStartTime(videoFile);
			Calendar endTime = VideoTimeUtils.getEndTime(lastVideoFile);
			if (rangeStart.before(startTime) && rangeEnd.after(startTime)) {
				drawVideoRange(canvas, startTime, endTime, 0);
			} else if (rangeStart.after(startTime) && rangeStart.before(endTime)) {
				drawVideoRange(canvas, rangeStart, endTime, 0);
			} else if (rangeStart.before(startTime) && rangeEnd.before(startTime)) {
				drawVideoRange(canvas, startTime, rangeEnd, 0);
			} else if (rangeStart.after(startTime) && rangeEnd.before(endTime)) {
				drawVideoRange(canvas, rangeStart, rangeEnd, 0);
			}
		}

	}

	/**
	 * Fills the given span, then each file after startIndex at its own times until one starts past
	 * the right edge; files after that one are not visited.
	 */
	public void drawVideoRange(Canvas canvas, Calendar start, Calendar end, int startIndex) {
		float startX = timeToX(start);
		float endX = timeToX(end);
		fillRect(startX, scaleTop, endX, scaleBottom, canvas);
		for (int i = startIndex + 1; i < videoFiles.size(); i++) {
			TVideoFile videoFile = videoFiles.get(i);
			Calendar startTime = VideoTimeUtils.getStartTime(videoFile);
			Calendar endTime = VideoTimeUtils.getEndTime(videoFile);
			startX = timeToX(startTime);
			endX = timeToX(endTime);
			if (startX <= viewWidth) {
				fillRect(startX, scaleTop, endX, scaleBottom, canvas);
			} else {
				return;
			}
		}
	}

	private void fillRect(float startX, float startY, float endX, float endY, Canvas canvas) {
		canvas.drawRect(startX, startY, endX, endY, videoPaint);
	}

	/**
	 * Times before currentTime land left of the center: with ticksPerHour 2 and pixelsPerUnit 60,
	 * a time 30 minutes earlier maps to viewWidth / 2 - 0.5 * 2 * 60, that is center - 60.
	 */
	public float timeToX(Calendar time) {
		long distanceInMillis = currentTime.getTimeInMillis() - time.getTimeInMillis();
		// 获得距离正中央的距离X
		return (float) (viewWidth / 2 - ((distanceInMillis * 1.0) / 3600 / 1000) * AppConfig.ticksPerHour * pixelsPerUnit);
	}

	/**
	 * Keeps the caller's list object and redraws with it.
	 */
	public void setTimeData(List<TVideoFile> videoFiles) {
		this.videoFiles = videoFiles;
		invalidate();
	}

	/**
	 * Writing the folded fields into currentTime is how scrolling changes the Calendar later
	 * passed to onTimeChanged.
	 */
	private void drawCurrentTime(Canvas canvas) {
		currentTime.set(Calendar.HOUR_OF_DAY, hour);
		currentTime.set(Calendar.MINUTE, minute);
		currentTime.set(Calendar.SECOND, second);
		timeText = formatTimeOfDay(currentTime.getTime());
		labelWidth = Layout.getDesiredWidth(timeText, labelPaint);
		// Only the first character is measured; its height places the baseline one tenth of the
		// view height plus that height from the top.
		Rect bounds = new Rect();
		// 获取文本边界
		timePaint.getTextBounds(timeText, 0, 1, bounds);

		// 绘制时间
		canvas.drawText(timeText, viewWidth / 2 + 15 * density, bounds.height() + getHeight() * 1 / 10, timePaint);

		drawDate(canvas, bounds.height());
	}

	/**
	 * Draws the date left of the cursor, shifted by its measured width plus 35 dp, on the same
	 * baseline as the time.
	 */
	private void drawDate(Canvas canvas, int y) {
		Date date = currentTime.getTime();
		dateText = formatDate(date);
		labelWidth = Layout.getDesiredWidth(dateText, labelPaint);
		canvas.drawText(dateText, viewWidth / 2 - labelWidth - + 35 * density, getHeight() * 1 / 10 + y, timePaint);
	}

	/**
	 * Example with ticksPerHour 2 and pixelsPerUnit 60: an offset of 45 pixels gives 45 / 60 * 30
	 * = 22.5, so minute 22 and second 30.
	 */
	public void updateTimeFromOffset() {
		// 负数已经在调用该方法之前做了处理
		float timeUnit = (float) scrollOffset / pixelsPerUnit * (60 / AppConfig.ticksPerHour);
		minute = (int) timeUnit;
		second = (int) ((timeUnit - minute) * 60);
	}

	private void drawCursor(Canvas canvas) {
		canvas.save();
		cursorPaint.setStrokeWidth(cursorWidth);
		cursorPaint.setColor(Color.parseColor(cursorColor));
		canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight, cursorPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// 获取X坐标
		int x = (int) event.getX();
		if (velocityTracker == null) {
			// 速率追踪器
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 强行停止滚动，起始点重置
				scroller.forceFinished(true);
				lastTouchX = x;
				// 正在被滑动
				userScrolling = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging left makes x smaller, which grows the offset and moves time forward.
				scrollOffset += lastTouchX - x;
				applyScrollDelta();
				break;
			case MotionEvent.ACTION_CANCEL:
			// Release and cancel both end the drag: onScrollEnd reports the hour and zeroes
			// lastTouchX, then handleFling either starts inertia or reports the final time.
			case MotionEvent.ACTION_UP:
				// 滑动结束
				onScrollEnd();
				handleFling(event);
				return false;
		}
		// DOWN and MOVE both record x as the base for the next MOVE delta.
		lastTouchX = x;
		return true;
	}

	/**
	 * Folds whole hours into hour so scrollOffset stays in [0, one hour's width); with 120 pixels
	 * per hour, 250 gives hour + 2 and 10 left over, while -150 truncates to -1, giving hour - 2
	 * and -150 + 240 = 90.
	 */
	private void applyScrollDelta() {
		// 根据偏移计算小时
		int offset = (int) (scrollOffset / pixelsPerUnit/AppConfig.ticksPerHour);
		if (offset >= 1) {
			hour = hour + offset;
			scrollOffset = scrollOffset - offset * pixelsPerUnit*AppConfig.ticksPerHour;
		} else if (scrollOffset < 0) {
			hour = hour + offset - 1;
			scrollOffset = scrollOffset - (offset - 1) * pixelsPerUnit*AppConfig.ticksPerHour;
		}
		postInvalidate();
	}

	/**
	 * Velocity is in pixels per second, capped at 1500; the fling starts at x = 0, matching the
	 * lastTouchX just zeroed, so computeScroll can use lastTouchX - currX as each step.
	 */
	private void handleFling(MotionEvent event) {
		// 计算VelocityTracker的瞬时速度
		velocityTracker.computeCurrentVelocity(1000, 1500);
		// 获取x方向上的速度
		float xVelocity = velocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > minFlingVelocity) {
			// 滑动速度过快松手
			// 惯性滑动
			scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		} else {
			// 停止了，通知时间改变
			notifyTimeChanged();
		}
	}

	private void onScrollEnd() {
		// Zeroed so a following fling, which starts at x = 0, measures its first step from the
		// same origin.
		lastTouchX = 0;
		notifyHourChanged();
		postInvalidate();
	}

	/**
	 * Passes the raw hour, which may still lie outside 0..23 until the next draw wraps it.
	 */
	private void notifyHourChanged() {
		if (valueListener != null) {
			valueListener.onOffsetChanged(hour);
		}
	}

	/**
	 * userScrolling is cleared before the listener check, so setCalendar updates resume even with
	 * no listener set.
	 */
	private void notifyTimeChanged() {
		userScrolling = false;
		if (valueListener != null) {
			valueListener.onTimeChanged(currentTime);
		}
	}

	/**
	 * Called by the framework while drawing; each fling step is applied like a drag step, and
	 * postInvalidate in applyScrollDelta requests the frame that calls this again.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// 如果返回true,表示惯性滑动还没有结束
		if (scroller.computeScrollOffset()) {
			// 惯性滑动结束
			if (scroller.getCurrX() == scroller.getFinalX()) {
				onScrollEnd();

				// 停止了，通知时间改变
				notifyTimeChanged();
			} else {
				int x = scroller.getCurrX();
				scrollOffset += (lastTouchX - x);
				// 根据偏移计算小时
				applyScrollDelta();
				lastTouchX = x;
			}
		}
	}

	/**
	 * 数据刷新监听器.当刻度变化时，通过它刷新时间条上的时刻表
	 */
	public static interface ValueChangeListener {

		/**
		 * 刻度发生改变时调用此方法
		 */
		void onOffsetChanged(float value);

		/**
		 * 选中范围发生改变时调用此方法
		 */
		void onTimeChanged(Calendar timeCalendar);

	}

	/**
	 * 刻度尖尖上时间
	 */
	public String formatTime(int hour, int offset) {
		// 获取小时数
		float unit = hour + ((float) offset / (AppConfig.ticksPerHour));
		// Negative units are lifted by one day before the wrap; with ticksPerHour 12 and hour 23,
		// offset -3 gives 22.75, minute -15 + 60 = 45, label 22:45, and offset 13 gives 24.08,
		// hour 0, minute 65 % 60 = 5, label 00:05.
		if (unit < 0) {
			unit += 24;
		}
		unit = unit % 24;
		// 获取小时数,int类型
		int theHour = (int) unit;

		// 获取分
		int minute = 60 * offset / (AppConfig.ticksPerHour) % 60;
		if (minute < 0) {
			minute += 60;
		}
		String min = minute + "";

		String hourNumber = String.valueOf(theHour);
		// Only ticksPerHour values 1, 2 and 12 produce a label, and any other value returns the
		// empty string; for 2, odd offsets, negative ones included since -1 % 2 is -1, are the
		// half-hour ticks.
		switch (AppConfig.ticksPerHour) {
			case 1:
				if (hourNumber.length() == 1) {
					return "0" + hourNumber + ":00";
				} else if (hourNumber.length() == 2) {
					return hourNumber + ":00";
				}
			case 2:
				if (offset % 2 == 0) {
					if (hourNumber.length() == 1) {
						return "0" + hourNumber + ":00";
					} else if (hourNumber.length() == 2) {
						return hourNumber + ":00";
					}
				} else {
					if (hourNumber.length() == 1) {
						return "0" + hourNumber + ":30";
					} else if (hourNumber.length() == 2) {
						return hourNumber + ":30";
					}
				}
			case 12:
				if (hourNumber.length() == 1) {
					if (min.length() == 1) {
						return "0" + hourNumber + ":" + "0" + min;
					} else if (min.length() == 2) {
						return "0" + hourNumber + ":" + min;
					}
				} else if (hourNumber.length() == 2) {
					if (min.length() == 1) {
						return hourNumber + ":" + "0" + min;
					} else if (min.length() == 2) {
						return hourNumber + ":" + min;
					}
				}
			default:
				break;
		}
		return "";
	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone.
	 */
	public String formatDate(Date date) {
		// 获取日期
		String pattern = "yyyy-MM-dd";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}

	public String formatTimeOfDay(Date date) {
		// 获取时间
		String pattern = "HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
}
