/*
 * Adds pinch zoom, drag and fling to an ImageView by switching it to MATRIX scale type and drawing
 * it through baseMatrix, which fits the drawable into the padded view, followed by suppMatrix,
 * which holds the user's zoom and pan. Gestures arrive from the detector built in the constructor
 * through onScale, onDrag and onFling. Each one edits suppMatrix, then runs checkBounds to keep
 * the image placed, then applyMatrix pushes the combined matrix to the view. A fling runs as a
 * FlingRunnable reposted every animation frame. Gesture callbacks, update() and the layout
 * listener all check imageView, which release() sets to null, so they do nothing after release.
 */
package com.taltalia.eye.publico.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taltalia.eye.publico.widget.photoview.gestures.GestureDetector;
import com.taltalia.eye.publico.widget.photoview.gestures.GestureDetectorFactory;
import com.taltalia.eye.publico.widget.photoview.gestures.OnGestureListener;
import com.taltalia.eye.publico.widget.photoview.logging.Logs;
import com.taltalia.eye.publico.widget.photoview.scrollerproxy.ScrollerProxy;

/**
 * Digital zoom on an ImageView: pinch to zoom (1x to 4x), drag and fling to move the zoomed image.
 * While attached the image is drawn through a matrix; release() gives the view back its scale type.
 */
public class PhotoZoomHelper implements OnGestureListener, View.OnTouchListener {

    /**
     * Told when the image leaves or returns to its normal size.
     */
    public interface OnZoomListener {
        void onZoomChanged(boolean zoomed);
    }

    private static final String TAG = "PhotoZoomHelper";
    /**
     * Bounds on the scale held in suppMatrix, measured against the fitted size: 1 is the drawable
     * as baseMatrix fits it, 4 is four times that.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 4.0f;

    private ImageView imageView;
    private final ImageView.ScaleType originScaleType;
    private ImageView.ScaleType scaleType;
    private final GestureDetector gestureDetector;
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan, applied after baseMatrix; its X scale is what getScale reports.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private boolean zoomable = true;
    private OnZoomListener listener;
    private FlingRunnable flingRunnable;

    public PhotoZoomHelper(ImageView imageView) {
        this.imageView = imageView;
        this.originScaleType = imageView.getScaleType();
        // scaleType is what the view shows with zoom off and the fit that updateBaseMatrix
        // imitates. MATRIX is swapped for FIT_CENTER because the helper itself owns the view's
        // matrix, and setScaleType refuses MATRIX for the same reason.
        this.scaleType = originScaleType == ImageView.ScaleType.MATRIX ? ImageView.ScaleType.FIT_CENTER : originScaleType;
        gestureDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        imageView.setOnTouchListener(this);
        // a view not laid out yet (a new pager page) is fitted once it has its size
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Only a change of width or height refits; a move at the same size does nothing.
                // suppMatrix is left as it is, so the current zoom is applied on top of the new
                // fit.
                if (PhotoZoomHelper.this.imageView != null && zoomable && (r - l != or - ol || b - t != ob - ot)) {
                    updateBaseMatrix();
                    applyMatrix();
                }
            }
        });
        update();
    }

    public void setListener(OnZoomListener listener) {
        this.listener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != ImageView.ScaleType.MATRIX) {
            this.scaleType = scaleType;
            update();
        }
    }

    /**
     * Scaling is always uniform (postScale with one factor for both axes), so the X scale stands
     * for both; it is relative to the fit, not to the drawable's pixels.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Detaches from the view and restores its scale type.
     */
    public void release() {
        if (imageView == null) {
            return;
        }
        cancelFling();
        imageView.setOnTouchListener(null);
        imageView.setImageMatrix(null);
        imageView.setScaleType(originScaleType);
        // From here on, every gesture callback, update() and the still-registered layout listener
        // return without touching the view.
        imageView = null;
        listener = null;
    }

    private void update() {
        if (imageView == null) {
            return;
        }
        if (zoomable) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            updateBaseMatrix();
            suppMatrix.reset();
            applyMatrix();
        } else {
            imageView.setScaleType(scaleType);
        }
    }

    // fits the drawable into the view as the chosen scale type would
    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // A missing drawable, one with no intrinsic size, or a view not laid out yet (width 0)
        // cannot be fitted, so baseMatrix stays the identity; the layout listener fits again once
        // the size changes.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        // FIT_XY stretches; every other scale type gets a centered fit. Example: a 400x300
        // drawable in a 200x200 content area scales by 0.5 to 200x150 and sits 25 px down.
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        } else {
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    // keeps the zoomed image covering the view
    private void checkBounds() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(rect);
        float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // Per axis, an image no wider than the view is centered, and a wider one is pulled so no
        // gap shows at either edge. Example with a 200 px view: an image 150 wide at left 10 moves
        // by (200-150)/2-10 = 15; one 400 wide at left 20 moves by -20; one 400 wide with its
        // right edge at 180 moves by 20.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!zoomable || imageView == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cancelFling();
            // Each new gesture stops a fling under the finger and first claims the events from the
            // parent, so a pinch or drag reaches the detector.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        // at normal size the parent may take the gesture (page swipe)
        if (getScale() <= MIN_SCALE && !gestureDetector.isScaling()) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (imageView == null || gestureDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkBounds();
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // At 1x the image fits inside the view and checkBounds would undo any move, so no fling
        // starts.
        if (imageView == null || getScale() <= MIN_SCALE) {
            return;
        }
        flingRunnable = new FlingRunnable();
        flingRunnable.fling((int) velocityX, (int) velocityY);
        imageView.post(flingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (imageView == null) {
            return;
        }
        boolean wasZoomed = getScale() > MIN_SCALE;
        // The factor is clamped so the result lands exactly on a bound. Example: at 3.5 a factor
        // of 1.5 would give 5.25, so it becomes 4 / 3.5, about 1.143, leaving the scale at 4.
        float scale = getScale() * scaleFactor;
        if (scale > MAX_SCALE) {
            scaleFactor = MAX_SCALE / getScale();
        } else if (scale < MIN_SCALE) {
            scaleFactor = MIN_SCALE / getScale();
        }
        suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        checkBounds();
        applyMatrix();
        boolean zoomed = getScale() > MIN_SCALE;
        if (zoomed != wasZoomed) {
            Logs.getLogger().debug(TAG, "zoomed=" + zoomed);
            if (listener != null) {
                listener.onZoomChanged(zoomed);
            }
        }
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    private class FlingRunnable implements Runnable {
        private final ScrollerProxy scroller = ScrollerProxy.getScroller(imageView.getContext());
        private int currentX;
        private int currentY;

        void fling(int velocityX, int velocityY) {
            // The scroller runs in its own coordinates from 0,0. The range, the larger view side
            // times the current scale (1000 px at 2x gives 2000), only limits how far it travels,
            // since checkBounds holds the image at its edges.
            int range = (int) (Math.max(imageView.getWidth(), imageView.getHeight()) * getScale());
            scroller.fling(0, 0, velocityX, velocityY, -range, range, -range, range, 0, 0);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (imageView == null || scroller.isFinished()) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                int newX = scroller.getCurrX();
                int newY = scroller.getCurrY();
                // Moves the image by the step between the previous and the new scroller position,
                // then clamps it.
                suppMatrix.postTranslate(currentX - newX, currentY - newY);
                checkBounds();
                applyMatrix();
                currentX = newX;
                currentY = newY;
                imageView.postOnAnimation(this);
            }
        }
    }
}
