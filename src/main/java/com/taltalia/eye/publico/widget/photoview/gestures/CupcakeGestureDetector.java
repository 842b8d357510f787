/*
 * Turns single-pointer touch events into drag offsets and fling velocities for an
 * OnGestureListener. A down starts a VelocityTracker and records the point. Moves are ignored
 * until they pass the touch slop; after that, each move reports the offset since the last reported
 * point. An up after a drag reports a fling if it is fast enough. Every coordinate read goes
 * through getActiveX and getActiveY, so subclasses choose the pointer.
 */
package com.taltalia.eye.publico.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Single-pointer drag and fling detection.
 */
public class CupcakeGestureDetector implements GestureDetector {

    /**
     * It is called without a null check once a drag starts, so it must be set before touch events
     * arrive.
     */
    protected OnGestureListener listener;
    private final float touchSlop;
    private final float minVelocity;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /**
     * Holds the last point reported to onDrag, or the down point until the slop is passed.
     * Subclasses in this package reset it when the followed pointer changes.
     */
    float lastTouchX;
    float lastTouchY;

    public CupcakeGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                lastTouchX = getActiveX(ev);
                lastTouchY = getActiveY(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getActiveX(ev);
                float y = getActiveY(ev);
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                if (!dragging) {
                    // lastTouch does not move before dragging, so slop is measured from the down
                    // point. With slop 8, an offset of (3,4) gives 5 and nothing happens; a later
                    // (6,8) gives 10, starts the drag and reports all of 6,8 at once.
                    dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
                }
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null) {
                    lastTouchX = getActiveX(ev);
                    lastTouchY = getActiveY(ev);
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vX = velocityTracker.getXVelocity();
                    float vY = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vX), Math.abs(vY)) >= minVelocity) {
                        // The listener gets each velocity with its sign flipped: a finger moving
                        // right at 500 px/s arrives as -500.
                        listener.onFling(lastTouchX, lastTouchY, -vX, -vY);
                    }
                }
                recycleTracker();
                break;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
