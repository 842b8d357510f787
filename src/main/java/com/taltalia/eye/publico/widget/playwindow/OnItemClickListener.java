/*
 * Callback reporting a click on a grid item, with its parent and index.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.view.ViewGroup;

public interface OnItemClickListener {

    void onItemClick(ViewGroup parent, int i, int j, int index);
}
