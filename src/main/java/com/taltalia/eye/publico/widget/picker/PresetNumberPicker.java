/*
 * A platform number wheel whose change listener receives this PresetNumberPicker type and not the
 * platform type. It also declares the scroll callback interface for the preset picker.
 */
package com.taltalia.eye.publico.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One digit wheel of the preset picker.
 */
public class PresetNumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangedListener {
        void onValueChanged(PresetNumberPicker picker, int oldVal, int newVal);
    }

    /**
     * Told when the preset number settles after the wheels moved.
     */
    public interface OnScrollListener {
        void onScrollFinished();

        void onScrollStateChange(PresetNumberPicker view, int scrollState);
    }

    public PresetNumberPicker(Context context) {
        super(context);
    }

    public PresetNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads the platform setter rather than overriding it. It wraps the listener so
     * callbacks get this picker, and null clears the listener.
     */
    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChanged(PresetNumberPicker.this, oldVal, newVal);
            }
        });
    }
}
