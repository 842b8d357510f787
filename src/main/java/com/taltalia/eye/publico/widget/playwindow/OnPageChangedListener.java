/*
 * Called from PagedDragDropGrid.scrollToPage; onPageChanged fires only when the target differs
 * from the current page.
 */
package com.taltalia.eye.publico.widget.playwindow;

public interface OnPageChangedListener {
    void onPageSelected(int page);//第page页开始切换的时候
    void onPageChanged(PagedDragDropGrid view, int curPage, int oldPage);//第page页切换为当前页
}
