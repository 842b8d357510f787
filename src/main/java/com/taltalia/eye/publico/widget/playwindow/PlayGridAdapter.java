/*
 * The source of pages and play cells that DragDropGrid creates, counts and rebinds.
 */
package com.taltalia.eye.publico.widget.playwindow;

/**
 * 播放窗口编辑接口
 */
public interface PlayGridAdapter {
    /**
     * 获取分页页数
     * @return
     */
    int getPageCount();

    /**
     * 获取播放窗口行数
     * @return
     */
    int getRowCount();

    /**
     * 获取播放窗口列数
     * @return
     */
    int getColumnCount();

    /**
     * 获取播放窗口数量
     * @return
     */
    int getPageSize();

    /**
     * 创建播放窗口
     */
    PlayCellLayout createCellView(int page, int row, int col, PlayCellLayout cell);

    /**
     * 绑定播放窗口数据
     */
    void bindCellView(int page, int row, int col);

    /**
     * 是否为空
     * @return
     */
    boolean isEmpty();

    void notifyDataChanged();

    /**
     * DragDropGrid uses page 0's count as the size of every page when it splits global indices.
     */
    int getItemCount(int whichPage);
}
