/*
 * Reports whether a path has nothing to list, treating a missing path or a plain file as empty.
 */
package com.taltalia.eye.publico.util;

import java.io.File;

public class EmptyDirUtil {

    public static boolean isDirectoryEmpty(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return true;
        }
        int cnt = file.list().length;
        if (cnt > 0) {
            return false;
        } else {
            return true;
        }
    }
}
