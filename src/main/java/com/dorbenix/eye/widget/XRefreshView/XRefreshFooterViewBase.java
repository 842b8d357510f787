/*
 * Empty marker interface for footer views, declaring no methods.
 */
package com.dorbenix.eye.widget.XRefreshView;

public interface XRefreshFooterViewBase {
}
