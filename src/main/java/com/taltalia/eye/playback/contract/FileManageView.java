/*
 * What the files page presenter drives: the loading indicator, the file list, the current list
 * mode, the title and whether an operation succeeded.
 */
package com.taltalia.eye.playback.contract;

import com.taltalia.eye.device.ListMode;
import com.taltalia.eye.media.bean.FileItem;
import com.velvelix.mvpart.base.IView;

import java.util.List;

/**
 * The files page.
 */
public interface FileManageView extends IView {
    void showLoading();

    void hideLoading();

    void showFiles(List<FileItem> files);

    void onModeChanged(ListMode mode);

    void showTitle(String title);

    void onOperationResult(boolean success);
}
