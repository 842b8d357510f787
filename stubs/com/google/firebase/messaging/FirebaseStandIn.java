// Stand-in for Firebase messaging: the entry point a test or a run uses to send a data message (no SDK class).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Entry point of the Firebase stand-in (no SDK class): sends a data message to the app as the FCM
 * server would, to onMessageReceived of the app's messaging service (the manifest's service for
 * com.google.firebase.MESSAGING_EVENT), on the caller's thread.
 */
public final class FirebaseStandIn {

    private FirebaseStandIn() {
    }

    /** Returns false, delivering nothing, when the app declares no messaging service. */
    public static boolean deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        RemoteMessage message = new RemoteMessage(new HashMap<>(data), UUID.randomUUID().toString(), null);
        for (ResolveInfo info : services) {
            // Not created by the system: onCreate never runs and no base context is attached.
            try {
                ((FirebaseMessagingService) Class.forName(info.serviceInfo.name).newInstance()).onMessageReceived(message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + info.serviceInfo.name, e);
            }
        }
        return !services.isEmpty();
    }
}
