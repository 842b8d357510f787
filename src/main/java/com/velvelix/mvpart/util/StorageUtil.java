package com.velvelix.mvpart.util;

import android.content.Context;

import java.io.File;

public class StorageUtil {

    /**
     * The app's cache folder, external when mounted, with a trailing separator.
     */
    public static String getCachePath(Context context) {
        // getExternalCacheDir gives null when shared storage is unavailable, hence the internal
        // fallback.
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        return dir.getAbsolutePath() + File.separator;
    }
}
