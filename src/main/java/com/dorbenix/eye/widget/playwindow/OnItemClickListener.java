/*
 * Callback for a click on a grid cell, given its page, row and column.
 */
package com.dorbenix.eye.widget.playwindow;

import android.view.ViewGroup;

/**
 * 项点击接口
 */
public interface OnItemClickListener {
    void onItemClick(ViewGroup parent, int page, int row, int col);
}
