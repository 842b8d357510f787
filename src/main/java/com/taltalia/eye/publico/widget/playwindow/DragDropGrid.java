/*
 * Lays out the cells of every page side by side in one wide view and handles tap, long press and
 * drag in its own dispatchTouchEvent. Cells are numbered globally in adapter order, and a global
 * index splits into page and slot by the first page's cell count. A down records the cell under
 * the finger and schedules the long press. Moving past the slop cancels the long press; otherwise
 * it lifts the cell, which follows the finger until up or cancel. The container is told to stop,
 * then allow, parent interception around a drag.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The pages of play cells side by side (one page is the width of the container). A tap selects a
 * cell; a long press lifts it, dropping it on another cell of the page swaps the two, dropping it
 * above the grid deletes it (when the delete view is on).
 */
public class DragDropGrid extends ViewGroup {

    /**
     * onDragStart and onDragEnd bracket each lift. onGestureCancel comes on every cancel, after
     * onDragEnd if a cell was lifted.
     */
    public interface DragDropGridListener {
        void onDeleteWindow(int position);

        void onDragStart();

        void onDragEnd();

        void onDragTo(int dragged, int target);

        void onGestureCancel();
    }

    private PlayGridAdapter adapter;
    private PageTouchHost container;
    private OnItemClickListener onItemClickListener;
    private GestureDetector gestureScanner;
    private DragDropGridListener listener;
    private boolean scrollAble;
    /**
     * Dropping above the grid's top deletes a cell only while this is on.
     */
    private boolean isPopDeleteView;
    /**
     * When false, the long press does nothing, so a still hold ends as a tap on up.
     */
    private boolean longClickEnable = true;

    /**
     * Size of one page, taken from the measure spec, or from the display when the spec gives 0.
     */
    private int pageWidth;
    private int pageHeight;
    // the page's height that the windows are sized for, 0 until the parent gives it
    private int sizedHeight;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downX;
    private float downY;
    /**
     * Cell under the last down, -1 if the down hit no cell. draggedIndex stays -1 except while a
     * cell is lifted.
     */
    private int downIndex = -1;
    private int draggedIndex = -1;
    /**
     * Set once the finger leaves the slop square around the down point; it blocks both the tap and
     * the long press.
     */
    private boolean moved;

    /**
     * Runs on the main looper after the long-press timeout, unless a move past slop, an up or a
     * cancel removed it first. The lifted cell stays at 0.7 alpha until endDrag.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (!longClickEnable || moved || downIndex < 0) {
                return;
            }
            draggedIndex = downIndex;
            getChildAt(draggedIndex).setAlpha(0.7f);
            if (container != null) {
                container.disallowParentIntercept();
            }
            if (listener != null) {
                listener.onDragStart();
            }
        }
    };

    public DragDropGrid(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PlayGridAdapter adapter) {
        this.adapter = adapter;
        addChildViews();
    }

    private void addChildViews() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Children are added in page order, so a child's index is its global index as long as
        // every page has the same count.
        for (int page = 0; page < adapter.getPageCount(); page++) {
            int count = adapter.getItemCount(page);
            for (int i = 0; i < count; i++) {
                // the third argument is the global index of the cell
                addView(adapter.createCellView(page, i, page * count + i, null));
            }
        }
    }

    public void setContainer(PageTouchHost container) {
        this.container = container;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setGestrureScanner(GestureDetector gestureScanner) {
        this.gestureScanner = gestureScanner;
    }

    public void setOnGestureDetectorListener(DragDropGridListener listener) {
        this.listener = listener;
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
    }

    public void setIsPopDeleteView(boolean isPopDeleteView) {
        this.isPopDeleteView = isPopDeleteView;
    }

    public void setLongClickEnable(boolean longClickEnable) {
        this.longClickEnable = longClickEnable;
    }

    private int cellsPerPage() {
        // Taken from page 0. It is 0 with no adapter or no pages, in which case onLayout places
        // nothing.
        return adapter == null || adapter.getPageCount() == 0 ? 0 : adapter.getItemCount(0);
    }

    private int columns() {
        // At least 1, so the cell width division never divides by zero.
        return adapter == null ? 1 : Math.max(1, adapter.getColumnCount());
    }

    /**
     * Global index of the cell at a slot of a page, -1 if there is none.
     */
    public int findIndexAt(int page, int index) {
        // Example: with 4 cells per page, page 1 slot 2 gives 6, or -1 if page or slot is negative
        // or 6 is past the last child.
        int i = page * cellsPerPage() + index;
        return page < 0 || index < 0 || i >= getChildCount() ? -1 : i;
    }

    // global index of the cell under a point of this view, -1 if none
    private int indexAtPoint(float x, float y) {
        // This uses laid-out bounds, which ignore translation, so a drop over the lifted cell's
        // own slot finds that cell.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Height of a page once the parent has given it (0 before): the rows of windows share it.
     */
    public int getPageHeight() {
        return sizedHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        pageWidth = MeasureSpec.getSize(widthMeasureSpec);
        pageHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (pageWidth == 0) {
            pageWidth = getResources().getDisplayMetrics().widthPixels;
        }
        if (pageHeight == 0) {
            pageHeight = getResources().getDisplayMetrics().heightPixels;
        }
        // This runs at most once. Only the first exact height becomes sizedHeight, and each
        // PlayCellLayout child has layoutPreview run on its first child, a RelativeLayout.
        if (sizedHeight == 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // the page's height is known: the windows bound before are sized again
            sizedHeight = pageHeight;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof PlayCellLayout) {
                    PlayCellLayout cell = (PlayCellLayout) getChildAt(i);
                    cell.layoutPreview((RelativeLayout) cell.getChildAt(0));
                }
            }
        }
        // Cells are measured unconstrained, so each cell's own size sets its box in onLayout.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
        int pages = adapter == null ? 1 : Math.max(1, adapter.getPageCount());
        // Example: a page 1080 px wide with 3 pages gives a width of 3240.
        setMeasuredDimension(pageWidth * pages, pageHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int perPage = cellsPerPage();
        if (perPage == 0) {
            return;
        }
        int cols = columns();
        int cellWidth = pageWidth / cols;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int page = i / perPage;
            int slot = i % perPage;
            // Example with 4 cells per page, 2 columns, page width 1000 and cells 300 high: child
            // 6 is page 1, slot 2, column 0, row 1, so left is 1000 and top is 300.
            int left = page * pageWidth + (slot % cols) * cellWidth;
            int top = (slot / cols) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // the container sees the down first; then the grid holds the gesture and passes it on
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (container != null) {
                container.disallowParentIntercept();
            }
        } else if (gestureScanner != null) {
            // the detector had the down in the container's coordinates (this grid scrolls in it)
            MotionEvent event = MotionEvent.obtain(ev);
            View parent = (View) getParent();
            // For example, with the parent scrolled by 1080, a touch at grid x 1200 reaches the
            // detector at 120.
            event.offsetLocation(getLeft() - parent.getScrollX(), getTop() - parent.getScrollY());
            gestureScanner.onTouchEvent(event);
            event.recycle();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                draggedIndex = -1;
                downIndex = indexAtPoint(downX, downY);
                // The long press is scheduled even when the down hit no cell; the runnable then
                // returns early on downIndex < 0.
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // While a cell is lifted, it moves by the finger's offset from the down point, and
                // the move is not passed to the children.
                if (draggedIndex >= 0) {
                    View cell = getChildAt(draggedIndex);
                    cell.setTranslationX(ev.getX() - downX);
                    cell.setTranslationY(ev.getY() - downY);
                    return true;
                }
                // Slop is checked on each axis separately, so the area is a square and not a
                // circle.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                if (draggedIndex >= 0) {
                    drop(ev.getX(), ev.getY());
                    return true;
                }
                if (!moved && downIndex >= 0 && onItemClickListener != null) {
                    int perPage = cellsPerPage();
                    // Example: a tap on child 6 with 4 cells per page reports page 1, slot 2,
                    // index 6.
                    onItemClickListener.onItemClick(this, downIndex / perPage, downIndex % perPage, downIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                if (draggedIndex >= 0) {
                    endDrag();
                }
                if (listener != null) {
                    listener.onGestureCancel();
                }
                break;
        }
        // Events not consumed above still reach the children, and returning true keeps the whole
        // gesture in this grid.
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void drop(float x, float y) {
        // The index is saved first because endDrag resets draggedIndex to -1 before the target is
        // judged.
        int dragged = draggedIndex;
        endDrag();
        int perPage = cellsPerPage();
        int target = indexAtPoint(x, y);
        // A swap needs a different cell on the same page. With 4 cells per page, dropping 5 onto 7
        // swaps them, while 5 onto 9 does nothing.
        if (target >= 0 && target != dragged && target / perPage == dragged / perPage) {
            swapCells(dragged, target);
            if (adapter != null) {
                // bindCellView gets the dragged cell's page and slot and the target's slot.
                adapter.bindCellView(dragged / perPage, dragged % perPage, target % perPage);
            }
            if (listener != null) {
                listener.onDragTo(dragged, target);
            }
        } else if (y < 0 && isPopDeleteView && listener != null) {
            listener.onDeleteWindow(dragged);
        }
    }

    private void endDrag() {
        // Requires draggedIndex >= 0. It puts the cell back in its slot at full opacity, lets the
        // container's parent intercept again, and tells the listener.
        View cell = getChildAt(draggedIndex);
        cell.setTranslationX(0);
        cell.setTranslationY(0);
        cell.setAlpha(1f);
        draggedIndex = -1;
        if (container != null) {
            container.allowParentIntercept();
        }
        if (listener != null) {
            listener.onDragEnd();
        }
    }

    // the two cell views change places, so each player keeps drawing into its own view
    private void swapCells(int from, int to) {
        // Both views are taken out, then the later view goes into the earlier index before the
        // earlier view goes into the later one, so each index counts the right neighbours.
        // Swapping 2 and 5 turns 2,3,4,5 into 5,3,4,2. The in-layout calls defer layout to the
        // single requestLayout after them.
        int first = Math.min(from, to);
        int second = Math.max(from, to);
        View firstView = getChildAt(first);
        View secondView = getChildAt(second);
        removeViewInLayout(secondView);
        removeViewInLayout(firstView);
        addViewInLayout(secondView, first, secondView.getLayoutParams(), true);
        addViewInLayout(firstView, second, firstView.getLayoutParams(), true);
        requestLayout();
        invalidate();
    }
}
