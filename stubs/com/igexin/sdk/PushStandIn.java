// Stand-in for the Getui push SDK: the entry point a test or a run uses to send a push message (no SDK class).
package com.igexin.sdk;

import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Test entry point of the Getui stand-in (no SDK class): sends a transmission message to the app
 * as the Getui server would, through the registered GTIntentService subclass.
 */
public final class PushStandIn {

    private PushStandIn() {
    }

    /**
     * Calls onReceiveMessageData on the caller's thread with the payload as UTF-8 bytes. Returns
     * false, delivering nothing, while push is not initialized, turned on and registered.
     */
    public static boolean deliver(Context context, String payload) {
        PushManager manager = PushManager.getInstance();
        if (!manager.isRunning()) {
            return false;
        }
        Context app = context.getApplicationContext();
        GTTransmitMessage message = new GTTransmitMessage(app.getPackageName(),
                UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""),
                payload == null ? null : payload.getBytes(StandardCharsets.UTF_8),
                app.getPackageName(), manager.getClientid(app));
        manager.newIntentService().onReceiveMessageData(app, message);
        return true;
    }
}
