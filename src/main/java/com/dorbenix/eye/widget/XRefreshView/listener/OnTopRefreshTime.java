/*
 * Single boolean query that implementers answer to report a top position.
 */
package com.dorbenix.eye.widget.XRefreshView.listener;

public interface OnTopRefreshTime {
    boolean isTop();
}
