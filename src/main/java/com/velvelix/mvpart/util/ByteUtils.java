package com.velvelix.mvpart.util;

import android.content.Context;

/**
 * Unit conversions (dp/sp to pixels) and little-endian byte packing of numbers, the byte order
 * of the device protocol.
 */
public class ByteUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 10dp at density 2.75 is 27.5 and becomes
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Lowest byte first: 0x12345678 gives 78 56 34 12.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * Reads the first 4 bytes (fewer if the array is shorter).
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            // & 0xFF stops sign extension, so byte 0x80 adds 128, not -128.
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
