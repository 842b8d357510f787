/*
 * Actions of the files page: switching the list mode, reading it back and deleting files by path.
 */
package com.taltalia.eye.playback.contract;

import com.taltalia.eye.device.ListMode;

import java.util.List;

/**
 * Actions of the files page.
 */
public interface FileListPresenterApi {
    void changeMode(ListMode mode);

    ListMode getMode();

    void deleteFiles(List<String> files);
}
