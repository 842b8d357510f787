/*
 * Converts dp to whole pixels by handing the caller's context to ByteUtils.dp2px.
 */
package com.velvelix.mvpart.util;

import android.content.Context;

public class g {

    // dp to pixels.
    public static int a(Context context, float dp) {
        return ByteUtils.dp2px(context, dp);
    }
}
