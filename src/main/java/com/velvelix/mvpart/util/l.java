package com.velvelix.mvpart.util;

/**
 * Short logger: a = debug, b = error, c = info, each with an optional tag.
 */
public class l {

    // Debug message.
    public static void a(Object... msgs) {
        Logger.debug(msgs);
    }

    // Debug message with a tag.
    public static void a(String tag, Object... msgs) {
        Logger.debug(tag, join(msgs));
    }

    // Error message.
    public static void b(Object... msgs) {
        Logger.error(msgs);
    }

    // Error message with a tag.
    public static void b(String tag, Object... msgs) {
        Logger.error(tag, join(msgs));
    }

    // Info message.
    public static void c(Object... msgs) {
        Logger.info(msgs);
    }

    /**
     * Space-separated; null elements print as "null", and a null array gives an empty string.
     */
    private static String join(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        if (msgs != null) {
            for (Object msg : msgs) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(msg);
            }
        }
        return sb.toString();
    }
}
