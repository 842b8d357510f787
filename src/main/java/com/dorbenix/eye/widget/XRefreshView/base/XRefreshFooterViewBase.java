/*
 * Marker interface with no methods, for the refresh widget's footer views.
 */
package com.dorbenix.eye.widget.XRefreshView.base;

public interface XRefreshFooterViewBase {
}
