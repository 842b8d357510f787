/*
 * Contract for a refresh header: it reports its content height and takes a refresh time and a
 * state.
 */
package com.dorbenix.eye.widget.XRefreshView.base;

import com.dorbenix.eye.widget.XRefreshView.XRefreshViewState;

public interface XRefreshHeaderViewBase {
    int getHeaderContentHeight();

    void setRefreshTime(long time);

    void setState(XRefreshViewState state);
}
