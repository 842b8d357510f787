package com.velvelix.mvpart.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Click guards: each returns true (ignore the click) when the same view id, or any view for
 * isFastClick(), was accepted less than the interval ago. Only accepted clicks are recorded.
 */
public class ClickUtil {
    /**
     * Id used by isFastClick() with no id; it shares a key with a real id only if
     * Integer.MIN_VALUE is passed.
     */
    private static final int ANY = Integer.MIN_VALUE;
    private static final long FAST_INTERVAL = 500;
    private static final long DOUBLE_INTERVAL = 800;
    private static final long REPEAT_INTERVAL = 1000;
    private static final Map<String, Long> lastClicks = new HashMap<>();

    public static boolean isFastClick() {
        return check("fast", ANY, FAST_INTERVAL);
    }

    public static boolean isFastClick(int id) {
        return check("fast", id, FAST_INTERVAL);
    }

    public static boolean isFastDoubleClick(int id) {
        return check("double", id, DOUBLE_INTERVAL);
    }

    public static boolean isRepeatClick(int id) {
        return check("repeat", id, REPEAT_INTERVAL);
    }

    private static synchronized boolean check(String kind, int id, long interval) {
        // Each kind keeps its own time, so the same id can pass isFastClick and still be blocked
        // by isRepeatClick.
        String key = kind + id;
        // elapsedRealtime doesn't jump when the wall clock is changed.
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(key);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClicks.put(key, now);
        return false;
    }
}
