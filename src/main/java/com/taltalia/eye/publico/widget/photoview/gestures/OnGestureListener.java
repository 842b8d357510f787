package com.taltalia.eye.publico.widget.photoview.gestures;

/**
 * Drag, fling and pinch callbacks of a photoview GestureDetector.
 */
public interface OnGestureListener {

    /**
     * Pixels moved since the last reported position.
     */
    void onDrag(float dx, float dy);

    /**
     * Pixels per second, opposite to the finger's direction.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
