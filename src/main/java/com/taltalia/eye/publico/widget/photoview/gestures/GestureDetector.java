/*
 * Contract for detectors that take motion events, report scaling and pass gestures to a listener.
 */
package com.taltalia.eye.publico.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

}
