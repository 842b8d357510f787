/*
 * Holds shared state for the current login, the device list, device selection and playback as
 * public static fields that any code may read or assign directly. The values below apply until
 * other code changes them.
 */
package com.taltalia.eye.cache;

import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayPosition;

import java.util.ArrayList;
import java.util.List;

public class SessionState {
    public static String userName;
    public static String password;
    /**
     * The playback position starts with all three components at zero.
     */
    public static PlayPosition playbackPosition = new PlayPosition(0, 0, 0);
    public static boolean isRunning = false;
    public static boolean isPaused = false;
    public static boolean isLive = false;
    public static int speed = 1;
    public static boolean autoRefresh = true;
    public static int defaultPort = 5801;
    public static boolean isConnected = false;
    /**
     * Starts at -1, which is not a valid list index, together with a null selected id.
     */
    public static int selectedIndex = -1;
    public static String selectedId = null;
    /**
     * One mutable list shared by every reader, so adding, removing or replacing entries is seen
     * everywhere.
     */
    public static List<Device> deviceList = new ArrayList<>();
    public static long lastActiveTime = 0;
    /**
     * One-shot requests to the preview: stop every window, or restart them once stopped (only
     * while auto restart is enabled).
     */
    public static boolean stopAllPending = false;
    public static boolean restartPending = false;
    public static boolean autoRestartEnabled = false;
}
