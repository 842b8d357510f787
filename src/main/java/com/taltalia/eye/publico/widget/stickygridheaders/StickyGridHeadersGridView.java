/*
 * Shows a StickyHeaderAdapter in a GridView by building a flat cell list in SectionAdapter. Each
 * section starts a new row with a header cell followed by filler cells, then come its items, and
 * fillers close the last row of every section. The header cell lays its header out at the grid's
 * full width, drawing over the fillers beside it. Cell positions are translated back to adapter
 * positions for the click listeners, and the cell list is rebuilt whenever the column count or the
 * wrapped data changes.
 */
package com.taltalia.eye.publico.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid whose items are grouped in sections: each section starts on a new row under a full-width
 * header. Positions in the click listeners are the adapter's own positions.
 */
public class StickyGridHeadersGridView extends GridView {
    private int columns;
    private SectionAdapter sectionAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Kept at least 1 because build pads rows by positions.size() % columns; the rebuild then
        // pads every row to the new width.
        columns = Math.max(numColumns, 1);
        if (sectionAdapter != null) sectionAdapter.notifyDataSetChanged();
    }

    public void setAdapter(StickyHeaderAdapter adapter) {
        sectionAdapter = adapter == null ? null : new SectionAdapter(adapter);
        super.setAdapter(sectionAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the grid position to the adapter position through the cell list. Headers
                // and fillers map to a negative value, so taps on them are not passed on and a
                // long press on them is reported as not handled.
                int p = sectionAdapter == null ? -1 : sectionAdapter.positions.get(position);
                if (p >= 0) listener.onItemClick(parent, view, p, id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int p = sectionAdapter == null ? -1 : sectionAdapter.positions.get(position);
                return p >= 0 && listener.onItemLongClick(parent, view, p, id);
            }
        });
    }

    /** Cell holding a section header, laid out as wide as the grid. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            // Lets the header, wider than this one-column cell, draw past the cell's right edge
            // over the fillers of its row.
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int cellWidth = MeasureSpec.getSize(widthMeasureSpec);
            int gridWidth = StickyGridHeadersGridView.this.getWidth() - getListPaddingLeft() - getListPaddingRight();
            View header = getChildAt(0);
            // The header is measured at the grid's inner width (or the cell's, if larger) and any
            // height. The cell reports only its own width with the header's height, so the grid
            // lays out a normal-width cell as tall as the header.
            header.measure(MeasureSpec.makeMeasureSpec(Math.max(gridWidth, cellWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(cellWidth, header.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            View header = getChildAt(0);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    /** Empty cell that ends a row; as high as the cell before it. */
    private static class FillerView extends View {
        View target;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height follows the view getView returned just before this filler; with no such view
            // the filler is 0 high.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), target == null ? 0 : target.getMeasuredHeight());
        }
    }

    /**
     * Lays the adapter out in rows: a header row (header + fillers) per section, the section's
     * items, and fillers to end its last row.
     */
    private class SectionAdapter extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int FILLER = -2;
        private final StickyHeaderAdapter adapter;
        /** Adapter position of each cell, or HEADER / FILLER */
        final List<Integer> positions = new ArrayList<>();
        /** For a header cell, the first adapter position of its section */
        private final List<Integer> sectionStarts = new ArrayList<>();
        private View lastView;

        SectionAdapter(StickyHeaderAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
            build();
        }

        /**
         * Example with 3 columns and header ids A, A, B for items 0 to 2: positions become H F F 0
         * 1 F H F F 2 F F (H header, F filler), and sectionStarts becomes 0 -1 -1 0 1 -1 2 -1 -1 2
         * -1 -1. Items record their own position there, which is only read for headers.
         */
        private void build() {
            positions.clear();
            sectionStarts.clear();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    // Padding before the header puts it in the first column of a new row; padding
                    // after it reserves the rest of that row.
                    fillRow();
                    add(HEADER, i);
                    fillRow();
                }
                add(i, i);
            }
            fillRow();
        }

        private void fillRow() {
            while (positions.size() % columns != 0) {
                add(FILLER, -1);
            }
        }

        private void add(int position, int sectionStart) {
            positions.add(position);
            sectionStarts.add(sectionStart);
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilt before the super call so the grid reads the new count and cells.
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return positions.size();
        }

        @Override
        public Object getItem(int position) {
            int p = positions.get(position);
            return p >= 0 ? adapter.getItem(p) : null;
        }

        @Override
        public long getItemId(int position) {
            int p = positions.get(position);
            // Headers and fillers report their marker, -1 or -2, as the id.
            return p >= 0 ? adapter.getItemId(p) : p;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False makes the grid ask isEnabled for each cell, which keeps headers and fillers
            // from being selected or clicked.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int p = positions.get(position);
            return p >= 0 && adapter.isEnabled(p);
        }

        @Override
        public int getViewTypeCount() {
            // Two extra types go at the end, one for headers and one for fillers. Example: a
            // wrapped adapter with types 0 and 1 gives headers type 2 and fillers type 3, four in
            // all, so recycled views never cross kinds.
            return adapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int p = positions.get(position);
            if (p == HEADER) return adapter.getViewTypeCount();
            if (p == FILLER) return adapter.getViewTypeCount() + 1;
            return adapter.getItemViewType(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int p = positions.get(position);
            View view;
            if (p == HEADER) {
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(getContext());
                View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                // The header gets its section start as its position, and the header already in the
                // cell is offered back; the cell's child is swapped only when a different view
                // comes back.
                View header = adapter.getHeaderView(sectionStarts.get(position), old, cell);
                if (header != old) {
                    cell.removeAllViews();
                    cell.addView(header);
                }
                view = cell;
            } else if (p == FILLER) {
                FillerView filler = convertView instanceof FillerView ? (FillerView) convertView : new FillerView(getContext());
                filler.target = lastView;
                view = filler;
            } else {
                view = adapter.getView(p, convertView, parent);
            }
            // Remembered for the next filler's height.
            lastView = view;
            return view;
        }
    }
}
