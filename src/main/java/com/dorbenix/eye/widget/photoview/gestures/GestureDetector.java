/*
 * Consumes touch events, reports whether scaling is under way, and forwards gestures to a
 * listener.
 */
package com.dorbenix.eye.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector  {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
