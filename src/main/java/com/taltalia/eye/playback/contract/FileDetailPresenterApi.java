package com.taltalia.eye.playback.contract;

/**
 * Actions on the photo shown in the pager.
 */
public interface FileDetailPresenterApi {
    /**
     * Both act on the photo currently shown in the pager.
     */
    void deleteFile(String file);

    void verifyFile(String file);
}
