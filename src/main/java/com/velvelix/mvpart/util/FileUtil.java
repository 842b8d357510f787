package com.velvelix.mvpart.util;

import android.content.Context;

public class FileUtil {

    /**
     * The folder that holds the per-device folders (the album root).
     */
    public static String getDeviceDir(Context context) {
        // Same path as getAlbumRootPath, ending in a separator; the folder is not created here.
        return PathUtils.getAlbumRootPath(context);
    }
}
