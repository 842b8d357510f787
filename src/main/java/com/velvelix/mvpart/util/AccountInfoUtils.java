package com.velvelix.mvpart.util;

import android.content.Context;

import java.io.File;

/**
 * The two media folders the app keeps in the runtime config: "token" is the snapshot folder
 * and "account" the video folder (the player and the file list read them under these names).
 * Both are created when missing.
 */
public class AccountInfoUtils {

    public static String getToken(Context context) {
        return folder(context, "snapshot");
    }

    public static String getAccount(Context context) {
        return folder(context, "video");
    }

    private static String folder(Context context, String name) {
        // getStorageDir already ends with a separator, so e.g. ".../files/" + "video" gives
        // ".../files/video/".
        String path = PathUtils.getStorageDir(context) + name + File.separator;
        // A failed creation is not reported; the path is returned anyway.
        FileUtils.makeDirs(path);
        return path;
    }
}
