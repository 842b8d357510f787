/*
 * Lets the user pick an hour and minute on two number wheels, with an am/pm text switch shown only
 * in 12-hour mode. A Calendar holds the chosen time: wheel listeners write into it, updateDisplay
 * copies it back onto the wheels, and the scroll listener is told after each wheel move. A minute
 * wheel passing between 59 and 0 carries one hour into the calendar, while hour wheel wraps are
 * only reported to the listener. The picker starts in 24-hour mode showing the current time.
 */
package com.taltalia.eye.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.dorbenix.eye.R;

import java.util.Calendar;

public class TimePicker extends FrameLayout implements View.OnClickListener {

	private Context context;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private TextSwitcher amPmSwitcher;
	/**
	 * Tracks the am/pm switch; updateDisplay resets it from the calendar in 12-hour mode.
	 */
	boolean isAm = true;
	boolean is24Hour;
	private Calendar calendar;

	private NumberPicker.OnValueChangeListener scrollListener;

	public void setOnScrollListener(NumberPicker.OnValueChangeListener listener) {
		this.scrollListener = listener;
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		calendar = Calendar.getInstance();
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.time_picker, this, true);

		hourPicker = (NumberPicker) findViewById(R.id.time_hours);
		minutePicker = (NumberPicker) findViewById(R.id.time_minutes);
		amPmSwitcher = (TextSwitcher) findViewById(R.id.time_switcher);

		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(59);
		minutePicker.setFormatter(NumberPicker.TIME_FORMATTER);
		hourPicker.setFormatter(NumberPicker.TIME_FORMATTER);
		is24Hour = true;

		amPmSwitcher.setOnClickListener(this);

		minutePicker
				.setOnValueChangedListener(new NumberPicker.TimeValueChangedListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						calendar.set(Calendar.MINUTE, newVal);

						// Minutes wrapped around, so move the hour as well
						if (oldVal == 59 && newVal == 0) {
							// getHourOfDay() + 1 can reach 24, and the - 1 below can reach -1; the
							// lenient Calendar from getInstance normalizes these to 0 and 23 and
							// moves the date along.
							calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay() + 1);
							updateDisplay();
						}else if(oldVal == 0 && newVal == 59){
							calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay() - 1);
							updateDisplay();
						}

						if (null != scrollListener) {
							scrollListener.onScrolled();
						}
					}
				});

		hourPicker
				.setOnValueChangedListener(new NumberPicker.TimeValueChangedListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
						// In 12-hour mode Calendar.HOUR is set, so the calendar keeps its current
						// am/pm half.
						calendar.set(is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR, newVal);

						if (null != scrollListener) {

							// Direction code 0 means forward from 23 to 0 and 1 means backward;
							// with the 12-hour range of 1..12 neither case occurs.
							if(oldVal==23 && newVal==0){
								scrollListener.onHourWrap(hourPicker,0);
							}else if(oldVal==0 && newVal ==23){
								scrollListener.onHourWrap(hourPicker,1);
							}
							scrollListener.onScrolled();
						}
					}
				});
		updateDisplay();
	}

	public TimePicker(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		// roll shifts the hour by 12 within 0..23 without touching the date, so 9 becomes 21; the
		// wheels are not refreshed here, and in 12-hour mode they would show the same number.
		isAm = !isAm;
		if (isAm) {
			calendar.roll(Calendar.HOUR_OF_DAY, -12);
			amPmSwitcher.setText("am");
		} else {
			calendar.roll(Calendar.HOUR_OF_DAY, 12);
			amPmSwitcher.setText("pm");
		}
	}

	private void updateDisplay() {
		if (is24Hour) {
			hourPicker.setMinValue(0);
			hourPicker.setMaxValue(23);
			hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
			amPmSwitcher.setVisibility(GONE);
		} else {
			hourPicker.setMinValue(1);
			hourPicker.setMaxValue(12);
			hourPicker.setValue(calendar.get(Calendar.HOUR));
			if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
				isAm = false;
				amPmSwitcher.setText("pm");
			} else {
				isAm = true;
				amPmSwitcher.setText("am");
			}
			amPmSwitcher.setVisibility(VISIBLE);
		}
		minutePicker.setValue(calendar.get(Calendar.MINUTE));

	}

	/**
	 * Only stores the flag; the hour wheel changes range at the next updateDisplay, which
	 * setCalendar or a minute wrap runs.
	 */
	public void setIs24Hour(boolean is24Hour) {
		this.is24Hour = is24Hour;
	}

	public String getTime() {
		if (is24Hour) {
			// Minutes are not zero-padded, so five past nine gives 9:5.
			return hourPicker.getValue() + ":" + minutePicker.getValue();
		} else {
			return hourPicker.getValue() + ":" + minutePicker.getValue() + " "
					+ (isAm ? "am" : "pm");
		}

	}

	/**
	 * In 12 hour mode the wheel value is taken modulo 12 and shifted by 12 for pm, so 3 pm gives
	 * 15, 12 pm gives 12 and 12 am gives 0.
	 */
	public int getHourOfDay() {
		if (is24Hour) {
			return hourPicker.getValue();
		} else {
			return hourPicker.getValue() % 12 + (isAm ? 0 : 12);
		}

		
	}

	public int getHour() {
		return hourPicker.getValue();
	}
	public int getMinute() {
		// Read from the calendar, which the minute listener keeps in step with the wheel.
		return calendar.get(Calendar.MINUTE);
	}

	public void setCalendar(Calendar calendar) {
		// Only the hour and minute are copied; the date in this picker's calendar stays as it is.
		this.calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
		this.calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
		updateDisplay();
	}

}
