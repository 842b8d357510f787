package com.velvelix.mvpart.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.yanzhenjie.permission.a_2;
import com.yanzhenjie.permission.b_2;
import com.yanzhenjie.permission.d_2;
import com.yanzhenjie.permission.h;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper over the permission library: runs the callback once the
 * permissions are held, asking the user first when they are not.
 */
public class AndPermissionUtils {

    public interface PermissionCallback {
        void onGranted();

        void onDenied(List<String> permissions);

        /**
         * Denied with "don't ask again": only the settings page can grant them now.
         */
        void onAlwaysDenied(List<String> permissions);
    }

    /**
     * Callers override one of onGranted(), onPermissionGranted() or a(); each default passes on
     * to the next, so the overridden one runs once on a grant. A permanent denial offers the
     * settings page; a plain denial does nothing.
     */
    public static class SimpleRequestPermission implements PermissionCallback {
        private final Context context;

        public SimpleRequestPermission(Context context) {
            this.context = context;
        }

        @Override
        public void onGranted() {
            onPermissionGranted();
        }

        public void onPermissionGranted() {
            a();
        }

        public void a() {
        }

        @Override
        public void onDenied(List<String> permissions) {
        }

        @Override
        public void onAlwaysDenied(List<String> permissions) {
            // Without an Activity no dialog can be shown, so a permanent denial then goes
            // unreported.
            if (context instanceof Activity) {
                // No comeback action is passed here, unlike in checkPermissions.
                showSettingDialog((Activity) context, permissions, null);
            }
        }
    }

    /**
     * Asks for the default set (notifications from Android 13 on) plus the given permissions.
     */
    public static void requestPermission(final Activity activity, final PermissionCallback callback, String... permissions) {
        List<String> list = new ArrayList<>();
        // 33 is Android 13, the first release where posting notifications needs a runtime grant.
        if (Build.VERSION.SDK_INT >= 33) {
            list.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        // A null array asks for the default set alone.
        if (permissions != null) {
            for (String permission : permissions) {
                // Skips duplicates, e.g. a caller that also passes POST_NOTIFICATIONS on Android
                // 13.
                if (!list.contains(permission)) list.add(permission);
            }
        }
        request(activity, callback, list.toArray(new String[0]));
    }

    /**
     * This and the next four overloads make the same storage request and differ only in name.
     */
    public static void requestPermission(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, storage());
    }

    public static void requestStorage(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, storage());
    }

    public static void requestStoragePermission(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, storage());
    }

    public static void runWithPermission(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, storage());
    }

    /**
     * Storage for recording.
     */
    public static void a(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, storage());
    }

    public static void requestCamera(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, Manifest.permission.CAMERA);
    }

    public static void requestRecordAudioPermission(Activity activity, SimpleRequestPermission callback) {
        request(activity, callback, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Runs the action when the permissions are held now; otherwise offers the settings page,
     * and the action runs when the user comes back from it.
     */
    public static void checkPermissions(Activity activity, List<String> permissions, h.a_2 action) {
        List<String> denied = new ArrayList<>();
        // A null list counts as fully granted, and the action runs at once.
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            // The action may be null; then nothing runs.
            if (action != null) action.a();
        } else {
            showSettingDialog(activity, denied, action);
        }
    }

    /**
     * Tells which permissions are missing and offers the app's settings page; comeback runs
     * when the user returns from it. Cancel runs nothing.
     */
    public static void showSettingDialog(final Activity activity, List<String> permissions, final h.a_2 comeback) {
        // A dialog can't be shown on a finishing page; the request is then dropped and no callback
        // runs.
        if (activity == null || activity.isFinishing()) return;
        StringBuilder names = new StringBuilder();
        if (permissions != null) {
            for (String permission : permissions) {
                if (names.length() > 0) names.append(", ");
                // Keeps the part after the last dot in lower case, e.g.
                // "android.permission.RECORD_AUDIO" becomes "record audio"; a name with no dot is
                // kept whole.
                names.append(permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ').toLowerCase());
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("Permission required")
                .setMessage("Please allow these permissions in Settings: " + names)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new h(activity).start(comeback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Storage permissions are needed only before Android 10; from then on the app's files need
     * none.
     */
    private static String[] storage() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? d_2.a_2.c : new String[0];
    }

    /**
     * callback must not be null: it is called on both grant and denial.
     */
    private static void request(final Activity activity, final PermissionCallback callback, String... permissions) {
        b_2.a(activity).a()
                .a(permissions)
                .a(new a_2<List<String>>() {
                    @Override
                    public void a(List<String> data) {
                        callback.onGranted();
                    }
                })
                .b(new a_2<List<String>>() {
                    @Override
                    public void a(List<String> denied) {
                        // Without a rationale to show, the user chose "don't ask again".
                        for (String permission : denied) {
                            // One permission without a rationale is enough to report the whole
                            // denied list as always denied, and onDenied is then skipped.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                                callback.onAlwaysDenied(denied);
                                return;
                            }
                        }
                        callback.onDenied(denied);
                    }
                })
                .start();
    }
}
