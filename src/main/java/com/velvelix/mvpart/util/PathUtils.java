package com.velvelix.mvpart.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage folders; each path ends with a separator.
 */
public class PathUtils {

    /**
     * The app's files folder, external when mounted.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable; the internal folder
        // then stands in, so the path can differ between calls.
        if (dir == null) dir = context.getFilesDir();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Holds one folder per device (named by its id or name) for its snapshots.
     */
    public static String getAlbumRootPath(Context context) {
        // The folder is not created here.
        return getStorageDir(context) + "album" + File.separator;
    }
}
