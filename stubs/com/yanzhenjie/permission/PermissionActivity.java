/*
 * Stand-in for the runtime-permission library: the invisible activity that asks the system
 * for permissions (or opens the app's settings page) and hands the answer back to the
 * pending request it was started for.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionActivity extends Activity {
    public static final String EXTRA_ID = "permission_request_id";
    public static final int REQUEST_PERMISSION = 1;
    public static final int REQUEST_SETTING = 2;

    // Pending requests (PermissionRequest or h.a_2) by id; the started activity takes its own.
    private static final Map<Integer, Object> PENDING = new HashMap<>();
    private static int nextId = 1;

    private Object pending;

    static void startRequest(Context context, PermissionRequest request) {
        start(context, request);
    }

    static void startSetting(Context context, h.a_2 comeback) {
        start(context, comeback == null ? new Object() : comeback);
    }

    private static void start(Context context, Object pending) {
        int id;
        synchronized (PENDING) {
            id = nextId++;
            PENDING.put(id, pending);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_ID, id);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (PENDING) {
            pending = PENDING.remove(getIntent().getIntExtra(EXTRA_ID, 0));
        }
        if (pending == null) {
            finish();
        } else if (pending instanceof PermissionRequest) {
            ActivityCompat.requestPermissions(this, ((PermissionRequest) pending).getPermissions(), REQUEST_PERMISSION);
        } else {
            try {
                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)), REQUEST_SETTING);
            } catch (ActivityNotFoundException e) {
                onActivityResult(REQUEST_SETTING, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION || !(pending instanceof PermissionRequest)) return;
        PermissionRequest request = (PermissionRequest) pending;
        pending = null;
        finish();
        // The answer is read back from the granted state, as the system now records it.
        request.deliver();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SETTING || pending == null) return;
        Object comeback = pending;
        pending = null;
        finish();
        if (comeback instanceof h.a_2) ((h.a_2) comeback).a();
    }
}
