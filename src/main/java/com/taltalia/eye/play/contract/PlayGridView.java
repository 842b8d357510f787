/*
 * Declares the play grid's view side as an MvpView. Most setters address one cell by index,
 * covering loading, selection, recording, online state, sound and device state. Other members
 * toggle the whole grid, move or swap cells, or return the PagedDragDropGrid and a cell's record
 * or preview ImageView.
 */
package com.taltalia.eye.play.contract;

import android.widget.ImageView;

import com.taltalia.eye.player.contract2.MvpView;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

public interface PlayGridView extends MvpView {

    void setFullScreen(boolean full);

    void setGridEnabled(boolean enabled);

    void setCellLoading(int cellIndex, boolean loading);

    void setCellSelected(int cellIndex, boolean selected);

    void setCellRecording(int cellIndex, boolean recording);

    void setCellDeviceState(int cellIndex, int resId, int status);

    void hideRecordIcon(int cellIndex);

    /**
     * Takes the visibility flag before the cell index, unlike the other per-cell setters.
     */
    void setCellVisible(boolean visible, int cellIndex);

    void setCellOnline(int cellIndex, boolean online);

    void setCellSound(int cellIndex, boolean value);

    void setAllSelected(boolean selected);

    void removeCell(int cellIndex);

    void moveCell(int cellIndex, int coverIndex);

    void showCellOverlay(int cellIndex);

    void setCellState(int cellIndex, int visibility);

    void swapCells(int cellIndex, int coverIndex);

    ImageView getRecordIcon(int cellIndex);

    PagedDragDropGrid getPlayGrid();

    void setPagingEnabled(boolean value);

    ImageView getPreviewImage(int index);

    void showToast(int resId);

    void clearCellView(int cellIndex);

    void setLoadingVisible(int cellIndex, boolean visible);

    void setupAdapter(boolean enable, int mode);
}
