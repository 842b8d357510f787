package com.taltalia.eye.playback.contract;

import com.taltalia.eye.media.bean.FileItem;
import com.velvelix.mvpart.base.IModel;

import java.util.List;

import io.reactivex.Observable;

/**
 * Local photos and videos: the list, and saving files to the gallery.
 */
public interface FileModel extends IModel {
    Observable<List<FileItem>> getFileList();

    /**
     * The multi-file form of FileDetailModel.verifyFile. It emits Boolean results.
     */
    Observable<Boolean> verifyFiles(List<String> paths);
}
