/*
 * Stand-in for the runtime-permission library: one runtime permission request
 * (permissions, granted action, denied action). Asks the system through PermissionActivity
 * unless every permission is held already.
 */
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Context context;
    private String[] permissions = new String[0];
    private a_2<List<String>> granted;
    private a_2<List<String>> denied;

    PermissionRequest(Context context) {
        this.context = context;
    }

    public PermissionRequest a(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public PermissionRequest a(a_2<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest b(a_2<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (getDenied().isEmpty()) {
            deliver();
        } else {
            PermissionActivity.startRequest(context, this);
        }
    }

    String[] getPermissions() {
        return permissions;
    }

    /**
     * Calls the granted action when every permission is held now, else the denied one with
     * those still missing.
     */
    void deliver() {
        List<String> missing = getDenied();
        if (missing.isEmpty()) {
            if (granted != null) granted.a(new ArrayList<>(Arrays.asList(permissions)));
        } else {
            if (denied != null) denied.a(missing);
        }
    }

    private List<String> getDenied() {
        List<String> missing = new ArrayList<>();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(app, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
