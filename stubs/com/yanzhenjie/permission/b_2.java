/*
 * Stand-in for the runtime-permission library, under the obfuscated names the app calls:
 * the entry point, b_2.a(activity).a() starts a runtime permission request.
 */
package com.yanzhenjie.permission;

import android.app.Activity;

public class b_2 {
    private final Activity activity;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /**
     * A runtime permission request for this activity.
     */
    public PermissionRequest a() {
        return new PermissionRequest(activity);
    }
}
