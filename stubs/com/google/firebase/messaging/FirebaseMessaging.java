// Stand-in for Firebase's FirebaseMessaging (not the library's own code): see the class comment.
package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging: holds the auto-init flag (on by default).
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /**
     * Memory only; Firebase persists this flag.
     */
    private volatile boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
