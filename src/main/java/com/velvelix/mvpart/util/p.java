package com.velvelix.mvpart.util;

import android.content.Context;

/**
 * Passes straight to PathUtils.getAlbumRootPath.
 */
public class p {

    // Album root path (one folder per device inside).
    public static String d(Context context) {
        return PathUtils.getAlbumRootPath(context);
    }
}
