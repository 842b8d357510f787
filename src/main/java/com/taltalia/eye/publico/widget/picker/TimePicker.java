/*
 * Hour-and-minute wheel picker with an optional am/pm switch, backed by a Calendar that holds the
 * chosen time. Wheel turns are written into the calendar, and a minute wrap moves the hour before
 * updateViews redraws the wheels from it. updateViews also picks the hour range and the switch's
 * visibility from is24Hour, so setIs24Hour shows only after its next call.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;

import com.dorbenix.eye.R;

import java.util.Calendar;

public class TimePicker extends FrameLayout implements View.OnClickListener {
    private NumberPicker hourPicker, minutePicker;
    private TextSwitcher amPmSwitcher;
    /**
     * The constructor forces is24Hour to true, and isAm holds until updateViews reads the
     * calendar.
     */
    boolean is24Hour, isAm = true;
    private NumberPicker.OnScrollListener listener;

    private Calendar calendar;
    private Context context;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Starts from the current date and time, so a new picker shows the time it was made.
        calendar = Calendar.getInstance();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.time_picker, this, true);
        hourPicker = (NumberPicker) findViewById(R.id.time_hours);
        minutePicker = (NumberPicker) findViewById(R.id.time_minutes);
        amPmSwitcher = (TextSwitcher) findViewById(R.id.time_switcher);

        // Only the minute range is fixed here; the hour range depends on the mode and is set in
        // updateViews.
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        hourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        is24Hour = true;

        amPmSwitcher.setOnClickListener(this);

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                calendar.set(Calendar.MINUTE, newVal);
                // A turn from 59 to 0 wraps forward: at 23:59, HOUR_OF_DAY becomes 24, which the
                // lenient Calendar carries into 0 of the next day.
                if (oldVal == 59 && newVal == 0) {
                    calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay() + 1);
                    updateViews();
                } else if (oldVal == 0 && newVal == 59) {
                    calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay() - 1);
                    updateViews();
                }
                if (listener != null)
                    listener.onScrollFinished();
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                // The calendar is updated even with no listener, since the early return comes
                // after.
                calendar.set(is24Hour ? Calendar.HOUR_OF_DAY : Calendar.HOUR, newVal);

                if (listener == null)
                    return;

                // Wraps are reported as 0 for 23 to 0 and 1 for 0 to 23, and the minute wheel is
                // left as it is.
                if (oldVal == 23 && newVal == 0) {
                    listener.onValueWrapped(hourPicker, 0);
                } else if (oldVal == 0 && newVal == 23) {
                    listener.onValueWrapped(hourPicker, 1);
                }
                listener.onScrollFinished();
            }
        });

        updateViews();
    }

    /**
     * Raw wheel value, 1 to 12 in 12-hour mode.
     */
    public int getHour() {
        return hourPicker.getValue();
    }

    public int getHourOfDay() {
        if (is24Hour)
            return hourPicker.getValue();
        else {
            // The wheel is taken modulo 12 and 12 is added in pm, so 3 pm gives 15 and 12 am gives 0.
            return isAm ? hourPicker.getValue() % 12 : hourPicker.getValue() % 12 + 12;
        }
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public String getTime() {
        // Joins raw wheel values without the two-digit formatter, so hour 9 and minute 5 give
        // "9:5".
        return is24Hour ?
                hourPicker.getValue() + ":" + minutePicker.getValue() :
                hourPicker.getValue() + ":" + minutePicker.getValue() + " " + (isAm ? "am" : "pm");
    }

    @Override
    public void onClick(View view) {
        isAm = !isAm;

        // roll changes only the hour of day, not the date, so 15 becomes 3 and 3 becomes 15; the
        // hour wheel keeps its value and no listener is called.
        if (isAm) {
            calendar.roll(Calendar.HOUR_OF_DAY, -12);
            amPmSwitcher.setText("am");
        }
        else {
            calendar.roll(Calendar.HOUR_OF_DAY, 12);
            amPmSwitcher.setText("pm");
        }
    }

    public void setCalendar(Calendar calendar) {
        // Copies only hour and minute; the date of the internal calendar is kept. The wheels
        // report the change once, as a turn does.
        this.calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        this.calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        updateViews();
        if (listener != null)
            listener.onScrollFinished();
    }

    public void setIs24Hour(boolean is24Hour) {
        this.is24Hour = is24Hour;
    }

    public void setOnScrollListener(NumberPicker.OnScrollListener scrollListener) {
        listener = scrollListener;
    }

    private void updateViews() {
        if (is24Hour) {
            // Each branch sets min and max before the value, so the value lies in the new range.
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
            amPmSwitcher.setVisibility(GONE);
        }
        else {
            hourPicker.setMinValue(1);
            hourPicker.setMaxValue(12);
            hourPicker.setValue(calendar.get(Calendar.HOUR));
            // 1 is Calendar.PM, so isAm and the switch text follow the calendar's half of the day.
            if (calendar.get(Calendar.AM_PM) == 1) {
                isAm = false;
                amPmSwitcher.setText("pm");
            }
            else {
                isAm = true;
                amPmSwitcher.setText("am");
            }
            amPmSwitcher.setVisibility(VISIBLE);
        }

        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }
}
