/*
 * Makes the drag logic follow one pointer through multi-touch. It keeps the id of the followed
 * pointer, turns it into this event's pointer index, and then lets the base class read coordinates
 * at that index. When the followed finger lifts, another pointer takes over.
 */
package com.taltalia.eye.publico.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the first pointer still down when other pointers come and go.
 */
public class EclairGestureDetector extends CupcakeGestureDetector {

    /**
     * -1 means no pointer is followed; the lookup then uses pointer id 0.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public EclairGestureDetector(Context context) {
        super(context);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        // If the index is not valid for this event, the reading falls back to the first pointer.
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int pointerIndex = ev.getActionIndex();
                if (ev.getPointerId(pointerIndex) == activePointerId) {
                    // the active pointer went up: continue with another one
                    int newIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newIndex);
                    // The last point moves to the remaining finger, so the next move's delta
                    // starts from there and not from the lifted finger.
                    lastTouchX = ev.getX(newIndex);
                    lastTouchY = ev.getY(newIndex);
                }
                break;
            }
        }
        // The index is resolved after the switch and before super, so the base class reads the
        // updated pointer. An id that is absent from this event gives -1, which is clamped to 0.
        int index = ev.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        activePointerIndex = index < 0 ? 0 : index;
        return super.onTouchEvent(ev);
    }
}
