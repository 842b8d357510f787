package com.velvelix.mvpart.util;

import android.graphics.Color;

public class ColorUtils {

    /**
     * True when the colour's perceived brightness is at least half, so dark text suits it.
     */
    public static boolean isLightColor(int color) {
        // The weights sum to 1, so brightness spans 0 to 255; pure red is about 76, which is dark.
        // Alpha is ignored.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }
}
