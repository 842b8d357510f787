package com.taltalia.eye.playback.contract;

import com.velvelix.mvpart.base.IModel;

import io.reactivex.Observable;

/**
 * Saves one local file to the gallery.
 */
public interface FileDetailModel extends IModel {
    /**
     * Emits whether the file was saved, as PhotoPagerModel shows.
     */
    Observable<Boolean> verifyFile(String path);
}
