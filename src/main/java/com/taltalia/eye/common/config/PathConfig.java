package com.taltalia.eye.common.config;

import com.taltalia.eye.App;
import com.velvelix.mvpart.util.PathUtils;

import java.io.File;

/**
 * Fixed storage folders; each path ends with a separator.
 */
public class PathConfig {
    /** Playback thumbnails, in the album root (kept when a device's files are deleted). */
    public static String thumbnailDir = PathUtils.getAlbumRootPath(App.getInstance()) + "thumbnail" + File.separator;

    static {
        new File(thumbnailDir).mkdirs();
    }
}
