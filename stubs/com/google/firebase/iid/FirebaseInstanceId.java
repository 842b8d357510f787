// Stand-in for Firebase's FirebaseInstanceId (not the library's own code): see the class comment.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's FirebaseInstanceId: a token generated once per install and kept in the
 * app's SharedPreferences; getInstanceId gives it in a Task that is already complete. A new token
 * is reported, as Firebase does, to onNewToken of the app's messaging service (the manifest's
 * service for com.google.firebase.MESSAGING_EVENT) on the main thread.
 */
public class FirebaseInstanceId {
    private static final String PREFS = "firebase_standin";
    private static final String KEY_TOKEN = "token";

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * Throws IllegalStateException while FirebaseApp is not initialized.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = sp.getString(KEY_TOKEN, null);
            if (token == null) {
                // instance id, then the token proper
                SecureRandom random = new SecureRandom();
                byte[] id = new byte[8];
                byte[] secret = new byte[96];
                random.nextBytes(id);
                random.nextBytes(secret);
                int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
                token = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(secret, flags);
                sp.edit().putString(KEY_TOKEN, token).commit();
                reportNewToken(token);
            }
            return token;
        }
    }

    private void reportNewToken(final String token) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        for (final ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            // Main thread here; Firebase calls onNewToken on a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A plain instance with no onCreate or Context, unlike a service the system
                    // starts.
                    try {
                        ((FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance()).onNewToken(token);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + info.serviceInfo.name, e);
                    }
                }
            });
        }
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Task.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
