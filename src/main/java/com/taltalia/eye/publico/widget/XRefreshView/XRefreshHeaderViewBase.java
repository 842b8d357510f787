/*
 * Header view contract: take the last refresh time and state, and report content height.
 */
package com.taltalia.eye.publico.widget.XRefreshView;

public interface XRefreshHeaderViewBase{

    void setRefreshTime(long lastRefreshTime);

    int getHeaderContentHeight();


    void setState(XRefreshViewState refreshState);
}
