package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of items laid out left to right (the device strip of the preview page).
 */
public class HorizontalListView extends LinearLayout {

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so an orientation attribute from XML is overridden.
        setOrientation(HORIZONTAL);
    }
}
