/*
 * Callback fired when a paged grid moves from one page index to another.
 */
package com.dorbenix.eye.widget.playwindow;

/**
 * 页面更改监听
 */
public interface OnPageChangedListener {
    void onPageChanged(PagedDragDropGrid v, int oldPageIndex, int newPageIndex);
}
