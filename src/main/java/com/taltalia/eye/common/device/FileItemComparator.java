package com.taltalia.eye.common.device;

import com.taltalia.eye.media.bean.FileItem;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts by time, newest first.
 *
 */
public class FileItemComparator implements Comparator<FileItem> {

    /**
     * When the times are equal, a null path throws as well, since File rejects a null path.
     */
    @Override
    public int compare(FileItem o1, FileItem o2) {
        // Arguments are swapped so later times sort first; a null time throws.
        int byDay = o2.getTime().compareTo(o1.getTime());
        // The time is only the day; within it the name (yyyyMMddHHmmssSSS) puts the newest first.
        return byDay != 0 ? byDay : new File(o2.getPath()).getName().compareTo(new File(o1.getPath()).getName());
    }
}
