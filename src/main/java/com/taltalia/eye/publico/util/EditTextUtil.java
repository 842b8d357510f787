package com.taltalia.eye.publico.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class EditTextUtil {

    /**
     * Drops typed or pasted characters outside ASCII; replaces the field's other filters.
     */
    public static void applyAsciiFilter(EditText editText) {
        // Any earlier filter on the field, such as a length limit from XML, no longer applies.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    // Below 128 is ASCII. Pasting "café" keeps "caf", and emoji are dropped whole,
                    // since both surrogate halves are above 127.
                    if (source.charAt(i) < 128) {
                        kept.append(source.charAt(i));
                    }
                }
                // null keeps the input as it is.
                return kept.length() == end - start ? null : kept;
            }
        }});
    }
}
