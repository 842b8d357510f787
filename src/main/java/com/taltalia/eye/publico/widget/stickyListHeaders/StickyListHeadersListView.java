/*
 * Shows a StickyHeaderAdapter in a ListView by wrapping it in SectionAdapter. The wrapper's rows
 * are vertical LinearLayouts holding the section header, when the row starts a section, above the
 * adapter's own item view. Because each wrapped row is exactly one adapter row, positions, ids and
 * counts pass straight through.
 */
package com.taltalia.eye.publico.widget.stickyListHeaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltalia.eye.publico.widget.stickygridheaders.StickyHeaderAdapter;

/**
 * List whose rows are grouped in sections: the section header is shown above the first row of
 * each section. Positions in listeners are the adapter's own positions.
 */
public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(StickyHeaderAdapter adapter) {
        // The view sees only the wrapper; a null adapter clears the list instead of being wrapped.
        super.setAdapter(adapter == null ? null : new SectionAdapter(adapter));
    }

    private static class Row {
        View header;
        View item;
    }

    /**
     * Wraps each row of the adapter in a vertical layout, with the header first when the row
     * starts a section.
     */
    private static class SectionAdapter extends BaseAdapter {
        private final StickyHeaderAdapter adapter;

        SectionAdapter(StickyHeaderAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's change signals so the list redraws when the wrapped
            // data changes.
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
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            // View types pass through, so a recycled layout comes from a row whose item view had
            // the same type, and its Row.item can be offered back as the convertView.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            Row row;
            if (convertView == null) {
                layout = new LinearLayout(parent.getContext());
                layout.setOrientation(LinearLayout.VERTICAL);
                row = new Row();
                layout.setTag(row);
            } else {
                layout = (LinearLayout) convertView;
                row = (Row) layout.getTag();
            }
            // A view can have only one parent, so the old children are removed before the same or
            // new views are added again.
            layout.removeAllViews();
            // A row starts a section when its header id differs from the row above. Example:
            // header ids 5, 5, 7 give headers on rows 0 and 2 only.
            if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                // The header last made for this layout is offered back for reuse, even when the
                // layout's previous row had no header.
                row.header = adapter.getHeaderView(position, row.header, layout);
                layout.addView(row.header);
            }
            row.item = adapter.getView(position, row.item, layout);
            layout.addView(row.item);
            return layout;
        }
    }
}
