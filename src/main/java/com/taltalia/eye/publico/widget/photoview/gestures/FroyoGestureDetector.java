/*
 * Feeds every touch event to a platform ScaleGestureDetector and forwards valid scale steps to the
 * listener. The drag and fling logic then runs on the same event, and isScaling reports whether a
 * pinch is in progress.
 */
package com.taltalia.eye.publico.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling through the platform ScaleGestureDetector.
 */
public class FroyoGestureDetector extends EclairGestureDetector {

    private final ScaleGestureDetector detector;

    public FroyoGestureDetector(Context context) {
        super(context);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false leaves the step unhandled, so the platform detector keeps
                // accumulating and the next factor is measured from the last reported span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both detectors see every event, so one pinch can produce both onScale and onDrag calls.
        detector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
