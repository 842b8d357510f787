/*
 * Creates a directory path with any missing parents, ignoring the result.
 */
package com.dorbenix.eye.utils;

import java.io.File;

public class FileUtils {

    public static void mkdir(String path) {
        File file = new File(path);
        file.mkdirs();
    }
}
