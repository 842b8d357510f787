package com.taltalia.eye.publico.util;

import android.util.Base64;

/**
 * Base64 text without line breaks, for keys kept in settings.
 */
public class Base64Codec {

    /**
     * NO_WRAP keeps the result on one line, so it fits a single setting value.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
