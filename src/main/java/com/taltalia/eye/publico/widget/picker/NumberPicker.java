package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Number wheel with the app's own listeners: value changes with the old and new value, and scroll
 * callbacks for the date and time pickers built from these wheels.
 */
public class NumberPicker extends android.widget.NumberPicker {

    /**
     * Locale.US keeps ASCII digits whatever the device locale, e.g. 5 gives "05".
     */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public interface OnValueChangeListener {
        void onValueChanged(NumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Told when a picker built from wheels settles, and when the hour wheel wraps (newVal 0: 23 to
     * 0, 1: 0 to 23).
     */
    public interface OnScrollListener {
        void onScrollFinished();

        void onValueWrapped(NumberPicker picker, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An overload, not an override. It wraps the app's listener so the callback gets this
     * subclass. Null clears the platform listener.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChanged(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
