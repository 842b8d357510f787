package com.taltalia.eye.publico.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to a new place: a long press lifts the row, moving the
 * finger carries it, and releasing it over another row reports drop(from, to). A long press
 * released without moving stays an ordinary long click (told on release).
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);

        void onDragEnd();

        void onDragStart();
    }

    private DropListener dropListener;
    private OnItemLongClickListener longClickListener;
    private View dragView;
    private int dragFrom = INVALID_POSITION;
    private long dragId;
    private float downY;
    private boolean moved;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * The listener is told of a long press only when the row was not moved after it.
     */
    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        longClickListener = listener;
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a drop listener or a row view, the long press goes straight to the
                // caller's listener.
                if (dropListener == null || view == null) {
                    return listener.onItemLongClick(parent, view, position, id);
                }
                dragView = view;
                dragFrom = position;
                dragId = id;
                moved = false;
                // Keeps parents, such as a pull-to-refresh container, from taking over the drag
                // for the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                dropListener.onDragStart();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Recorded on every down, before any drag starts, so the drag offset counts from where
            // the finger first touched.
            downY = ev.getY();
        }
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // For example, a 100 px row must travel more than 25 px to count as moved. Once
                // moved, it stays moved until the next long press.
                moved = moved || Math.abs(dy) > dragView.getHeight() / 4f;
                dragView.setTranslationY(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Kept before the reset, because the listeners run after the drag state is
                // cleared.
                int from = dragFrom;
                View child = dragView;
                dragView.setTranslationY(0);
                int to = positionAt(ev.getY());
                dragView = null;
                dragFrom = INVALID_POSITION;
                // The list itself gets a cancel, so the release is not also taken as a click on
                // the row underneath.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // onDragEnd runs before drop or the long click, and also on a cancel, which
                // reports neither.
                dropListener.onDragEnd();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (moved) {
                        dropListener.drop(from, to);
                    } else {
                        longClickListener.onItemLongClick(this, child, from, dragId);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * The row under y; above the first row is the first, below the last row the last.
     */
    private int positionAt(float y) {
        int count = getCount();
        if (count == 0) {
            // With no rows, INVALID_POSITION is passed on to drop unchanged.
            return INVALID_POSITION;
        }
        int position = pointToPosition(getWidth() / 2, (int) y);
        if (position != INVALID_POSITION) {
            return position;
        }
        // Off every row: above the first child gives the first visible position, anywhere else the
        // last visible one.
        return y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
    }
}
