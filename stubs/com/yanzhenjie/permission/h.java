/*
 * Stand-in for the runtime-permission library, under the obfuscated names the app calls:
 * opens the app's system settings page and runs an action when the user comes back.
 */
package com.yanzhenjie.permission;

import android.content.Context;

public class h {

    /**
     * Runs when the user comes back from the settings page.
     */
    public interface a_2 {
        void a();
    }

    private final Context context;

    public h(Context context) {
        this.context = context;
    }

    public void start(a_2 comeback) {
        PermissionActivity.startSetting(context, comeback);
    }
}
