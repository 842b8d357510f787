/*
 * Shows text with a newline inserted after its tenth character whenever it is longer than ten, so
 * a "yyyy-MM-dd HH:mm:ss" value splits into a date line and a time line.
 */
package com.taltalia.eye.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 在第10个字符后插入'\n'
 *
 */
public class TimeTextView extends TextView {

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimeTextView(Context context) {
		super(context);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null is replaced by an empty string before it is copied into the builder.
		StringBuilder newText = new StringBuilder(text == null ? "" : text);
		if (!TextUtils.isEmpty(newText) && newText.length() > 10) {
			newText.insert(10, "\n");
		}
		super.setText(newText, type);
	}

}
