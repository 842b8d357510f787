// Stand-in for Firebase's FirebaseMessagingService (not the library's own code): see the class comment.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService: the Service base class whose callbacks
 * FirebaseInstanceId (onNewToken) and FirebaseStandIn.deliver (onMessageReceived) call on an
 * instance of the app's subclass.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
