package com.taltalia.eye.common.data;

/**
 * Process-wide values; the playback search screen keeps its picked start and end times here.
 */
public class AppGlobal {
    /**
     * Plain static fields shared by the whole process, with no synchronization.
     */
    public static String userName;
    public static String password;
}
