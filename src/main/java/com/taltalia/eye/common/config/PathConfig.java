package com.taltalia.eye.common.config;

import com.taltalia.eye.App;
import com.velvelix.mvpart.util.PathUtils;

import java.io.File;

/**
 * Fixed storage folders; each path ends with a separator.
 */
public class PathConfig {
    /** Playback picture thumbnails: the picture cache the playback page shows them from (.load_pic). */
    public static String thumbnailDir = PathUtils.getStorageDir(App.getInstance()) + ".load_pic" + File.separator;

    static {
        // Runs once, when the class loads; mkdirs' result is ignored and an existing folder is
        // left as it is.
        new File(thumbnailDir).mkdirs();
    }
}
