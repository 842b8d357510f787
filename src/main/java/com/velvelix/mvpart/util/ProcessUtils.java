/*
 * Answers whether a named process is running by scanning the activity manager's list of running
 * processes for an exact, case-sensitive name match.
 */
package com.velvelix.mvpart.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * True when a process of this app with the given name (e.g. "pkg:service") is running.
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A missing service or a null process list gives false, so callers read either case as
        // "not running" rather than failing.
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.processName != null && info.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }
}
