package com.taltalia.eye.push.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the Getui SDK runs in (PushManager.initialize); the SDK does the work, the app only
 * names it.
 */
public class GTPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the SDK starts and drives this service itself.
        return null;
    }
}
