/*
 * Stand-in for the runtime-permission library, under the obfuscated names the app calls:
 * the permission names and groups.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class d_2 {

    /**
     * Permission groups.
     */
    public static final class a_2 {
        // Storage group: read and write external storage.
        public static final String[] c = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
