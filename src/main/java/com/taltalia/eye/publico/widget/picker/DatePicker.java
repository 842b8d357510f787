/*
 * Keeps the chosen date in a Calendar and shows it on three NumberPicker wheels laid out in a row.
 * Any wheel change rebuilds the date from all three wheels, caps the day at the month's length,
 * writes the result back to the wheels and tells the scroll listener. setCalendar does the same
 * from outside. The getters read the Calendar, not the wheels.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Year, month and day wheels; the day range follows the month shown.
 */
public class DatePicker extends LinearLayout {
    private final NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * Starts at the current date and time; the wheels change only year, month and day.
     */
    private final Calendar calendar = Calendar.getInstance();
    private NumberPicker.OnScrollListener listener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearPicker = addWheel(context);
        monthPicker = addWheel(context);
        dayPicker = addWheel(context);
        yearPicker.setMinValue(1970);
        yearPicker.setMaxValue(2099);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        dayPicker.setMinValue(1);
        dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                // the day is kept within the new month
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.YEAR, yearPicker.getValue());
                calendar.set(Calendar.MONTH, monthPicker.getValue() - 1);
                // Setting the day to 1 first lets getActualMaximum measure the chosen month. From
                // 31 January, choosing month 2 of 2023 would otherwise be read as 3 March and give
                // 31; here it gives 28, and the day becomes 28.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(),
                        calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // Resyncs all wheels, including the day wheel's new maximum.
                updateViews();
                if (listener != null) {
                    listener.onScrollFinished();
                }
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        dayPicker.setOnValueChangedListener(changeListener);
        updateViews();
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Zero width with weight 1 gives the three wheels equal shares of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private void updateViews() {
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);
        // The maximum is set before the value, so the day is placed within the new month's range.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** Zero-based, as Calendar.MONTH. */
    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The wheels move to the new date and report it once, as a turn does. */
    public void setCalendar(Calendar calendar) {
        // Only the instant is copied; later changes to the argument do not reach this picker.
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
        updateViews();
        if (listener != null) {
            listener.onScrollFinished();
        }
    }

    public void setOnScrollListener(NumberPicker.OnScrollListener scrollListener) {
        listener = scrollListener;
    }
}
