package com.velvelix.mvpart.util;

import android.content.Context;

/**
 * Both methods pass straight to NetworkUtils.
 */
public class m {

    // Active network is connected.
    public static boolean b(Context context) {
        return NetworkUtils.isConnected(context);
    }

    // A network is available and connected.
    public static boolean c(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
