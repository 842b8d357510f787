package com.taltalia.eye.publico.util;

import android.os.Build;

public class DeviceUtil {

    public static boolean isJpg(String fileName) {
        // Case is ignored, so "IMG.JPG" counts.
        String name = fileName.toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg");
    }

    /**
     * From Android 10 on, media goes through MediaStore and needs no storage permission.
     */
    public static boolean isAndroidQOrLater() {
        // Q is API level 29.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
