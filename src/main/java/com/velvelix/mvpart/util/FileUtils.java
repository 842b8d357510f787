package com.velvelix.mvpart.util;

import java.io.File;

public class FileUtils {

    /**
     * Creates the folder and its parents; true when it exists afterwards.
     */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, so that case is checked first; a
        // file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }
}
