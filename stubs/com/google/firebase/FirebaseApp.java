// Stand-in for Firebase's FirebaseApp (not the library's own code): see the class comment.
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's FirebaseApp: initializeApp keeps the application context for the other
 * Firebase stand-ins; no network, no configuration file.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // Replaced when the context differs; Firebase returns the first default app.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The default app; throws like Firebase when initializeApp has not run.
     */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
