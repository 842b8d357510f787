package com.taltalia.eye.publico.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter of a StickyGridHeadersGridView or StickyListHeadersListView: items with the same header
 * id form one section, shown under the header view of its first item.
 */
public interface StickyHeaderAdapter extends ListAdapter {

    /**
     * position is the first adapter position of the section the header stands over.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Neighbouring items with equal ids share one section.
     */
    long getHeaderId(int position);
}
