/*
 * Three-wheel picker for a preset number from 001 to 255, one wheel per decimal digit. A change on
 * any wheel builds the three-digit string from the new digit and the other two wheels. If the
 * total passes 255, the changed digit is first pulled down. The string then goes to applyNumber,
 * the one place that writes all three wheels and notifies the optional scroll listener.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dorbenix.eye.R;

public class PresetPicker extends FrameLayout implements View.OnClickListener {
    private PresetNumberPicker startPicker, middlePicker, endPicker;
    /**
     * Labels for the ten wheel positions; index i shows digit i.
     */
    private String[] displayValues;

    private Context context;
    private PresetNumberPicker.OnScrollListener listener;

    public PresetPicker(Context context) {
        this(context, null);
    }

    public PresetPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Must run before the wheels get their labels, or setDisplayedValues would receive null.
        initDisplayValues();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.preset_picker, this, true);
        startPicker = (PresetNumberPicker) findViewById(R.id.start_num);
        middlePicker = (PresetNumberPicker) findViewById(R.id.middle_num);
        endPicker = (PresetNumberPicker) findViewById(R.id.end_num);

        // Each wheel spans digits 0 to 9, matching the ten labels, and its range is set before its
        // value.
        endPicker.setMinValue(0);
        endPicker.setMaxValue(9);
        endPicker.setDisplayedValues(displayValues);
        endPicker.setValue(1);

        middlePicker.setMinValue(0);
        middlePicker.setMaxValue(9);
        middlePicker.setDisplayedValues(displayValues);
        middlePicker.setValue(0);

        startPicker.setMinValue(0);
        startPicker.setMaxValue(9);
        startPicker.setDisplayedValues(displayValues);
        startPicker.setValue(0);

        middlePicker.setOnValueChangedListener(new PresetNumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal) {
                int mid = newVal;

                // Start 2, end 3 and a new middle digit 6 give 263, so the middle becomes 5 and
                // 253 is applied.
                if (startPicker.getValue() * 100 + newVal * 10 + endPicker.getValue() > 255) {
                    mid = 5;
                }

                String number = String.valueOf(startPicker.getValue()) + mid + endPicker.getValue();
                applyNumber(number);
            }
        });

        endPicker.setOnValueChangedListener(new PresetNumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal) {
                int end = newVal;

                // Start 2, middle 5 and a new end digit 9 give 259, so the end becomes 5 and 255
                // is applied.
                if (startPicker.getValue() * 100 + newVal + middlePicker.getValue() * 10 > 255) {
                    end = 5;
                }

                String number = String.valueOf(startPicker.getValue()) + middlePicker.getValue() + end;
                applyNumber(number);
            }
        });

        startPicker.setOnValueChangedListener(new PresetNumberPicker.OnValueChangedListener() {
            @Override
            public void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal) {
                int start = newVal;

                // Start 3 over 0 and 1 gives 301, so the start drops to 2 and 201 is applied; a
                // new start 3 over 9 and 9 gives 299, which applyNumber then lowers to 255.
                if (start * 100 + middlePicker.getValue() * 10 + endPicker.getValue() > 255) {
                    start = 2;
                }

                String number = String.valueOf(start) + middlePicker.getValue() + endPicker.getValue();
                applyNumber(number);
            }
        });

        // The wheels read 0, 0 and 1 here; the scroll listener is still null, so no callback
        // fires.
        applyNumber(String.valueOf(startPicker.getValue()) + middlePicker.getValue() + endPicker.getValue());
    }

    @Override
    public void onClick(View v) {

    }

    public int getEnd() { return Integer.valueOf(endPicker.getValue()); }

    public int getMiddle() { return Integer.valueOf(middlePicker.getValue()); }

    /**
     * String.valueOf first makes each + join text rather than add, so digits 1, 2 and 8 give "128"
     * and not 11.
     */
    public String getNumber() {
        return String.valueOf(startPicker.getValue()) + middlePicker.getValue() + endPicker.getValue();
    }

    public int getStart() { return Integer.valueOf(startPicker.getValue()); }

    /**
     * Expects exactly three decimal digits, since applyNumber splits the string by position.
     */
    public void setNumber(String number) { applyNumber(number); }


    public void setOnScrollListener(PresetNumberPicker.OnScrollListener scrollListener) {
        listener = scrollListener;
    }

    private void initDisplayValues() {
        displayValues = new String[10];

        displayValues[0] = "0";
        displayValues[1] = "1";
        displayValues[2] = "2";
        displayValues[3] = "3";
        displayValues[4] = "4";
        displayValues[5] = "5";
        displayValues[6] = "6";
        displayValues[7] = "7";
        displayValues[8] = "8";
        displayValues[9] = "9";
    }

    // Keeps the three-digit preset number within 001..255
    private void applyNumber(String number) {
        // The whole number is tested first: "300" sets 2, 5, 5 and "000" sets 0, 0, 1. Any other
        // value is split into its three characters, so "128" sets 1, 2 and 8. Non-digit text makes
        // Integer.valueOf throw before any wheel changes.
        if (Integer.valueOf(number)> 255) {
            startPicker.setValue(2);
            middlePicker.setValue(5);
            endPicker.setValue(5);
        }
        else if (Integer.valueOf(number) == 0) {
            startPicker.setValue(0);
            middlePicker.setValue(0);
            endPicker.setValue(1);
        }
        else {
            startPicker.setValue(Integer.valueOf(number.substring(0, 1)));
            middlePicker.setValue(Integer.valueOf(number.substring(1, 2)));
            endPicker.setValue(Integer.valueOf(number.substring(2)));
        }

        // Runs after every apply, whether from setNumber or a wheel turn.
        if(listener != null) {
            listener.onScrollFinished();
        }
    }
}
