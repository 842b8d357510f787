/*
 * Passes the folder check to EmptyDirUtil with the path unchanged.
 */
package com.taltalia.eye.publico.util;

public class PathUtil {

    public static boolean isEmptyDir(String path) {
        return EmptyDirUtil.isDirectoryEmpty(path);
    }
}
