/*
 * Reports whether external storage is mounted and gives its absolute path, or null when it is not
 * mounted. Both are reached through an eagerly created singleton.
 */
package com.dorbenix.eye.utils;

import android.os.Environment;

/**
 * android sdcard 管理类
 */
public class SdCard {

    private static SdCard instance = new SdCard();

    /**
     * 获取sdcard 路径
     *
     * @return
     */
    public String getSdCardPath() {
        boolean exist = isAvailable();
        String sdpath = null;
        if (exist) {
            sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdpath;
    }

    private SdCard() {

    }

    public static SdCard getInstance() {
        return instance;
    }


    /**
     * sdcard 是否可用
     *
     * @return
     */
    public boolean isAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
