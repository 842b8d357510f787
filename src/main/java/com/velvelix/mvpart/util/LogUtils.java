/*
 * Forwards to Logger.debug, which skips these frames when naming the caller.
 */
package com.velvelix.mvpart.util;

public class LogUtils {

    public static void print(String msg) {
        Logger.debug(msg);
    }
}
