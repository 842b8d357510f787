/*
 * Single boolean query that implementers answer to report a bottom position.
 */
package com.dorbenix.eye.widget.XRefreshView.listener;

public interface OnBottomLoadMoreTime {
    boolean isBottom();
}
