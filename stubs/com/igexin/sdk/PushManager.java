// Stand-in for the Getui push SDK's PushManager (not the library's own code): see the class comment.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.igexin.sdk.message.FeedbackCmdMessage;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK's PushManager: records the app's intent service class, keeps a
 * client id generated once per install in the app's SharedPreferences, and reports client id,
 * online state and feedback results to the registered intent service on the main thread, as the
 * SDK's connection would. Messages come in through PushStandIn.deliver.
 */
public class PushManager {
    private static final String PREFS = "getui_standin";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private Class<? extends GTIntentService> intentServiceClass;
    private boolean pushOn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * userServiceClass is ignored here; the SDK uses that class as its push service.
     */
    public synchronized void initialize(Context context, Class userServiceClass) {
        appContext = context.getApplicationContext();
        // The SDK reports its pid and the client id once it has started.
        final int pid = android.os.Process.myPid();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = newIntentService();
                if (service != null) {
                    service.onReceiveServicePid(appContext, pid);
                    service.onReceiveClientId(appContext, getClientid(appContext));
                }
            }
        });
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = newIntentService();
                if (service != null) {
                    service.onReceiveOnlineState(appContext, true);
                }
            }
        });
    }

    /**
     * Null until initialize has run, like the SDK before it has started.
     */
    public synchronized String getClientid(Context context) {
        if (appContext == null) {
            return null;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = sp.getString(KEY_CLIENT_ID, null);
        if (TextUtils.isEmpty(cid)) {
            // Made locally and kept across runs; the SDK gets it from the Getui server.
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, cid).commit();
        }
        return cid;
    }

    /**
     * Sends a receipt for a received message; its result comes back as command result 10006.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        final FeedbackCmdMessage feedback;
        synchronized (this) {
            if (appContext == null || !pushOn || TextUtils.isEmpty(taskid) || TextUtils.isEmpty(messageid)) {
                return false;
            }
            feedback = new FeedbackCmdMessage(appContext.getPackageName(), taskid, String.valueOf(actionid),
                    "0", System.currentTimeMillis(), getClientid(appContext));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = newIntentService();
                if (service != null) {
                    service.onReceiveCommandResult(appContext, feedback);
                }
            }
        });
        return true;
    }

    synchronized boolean isRunning() {
        return appContext != null && pushOn && intentServiceClass != null;
    }

    /**
     * A new instance of the registered intent service, or null when none is registered.
     */
    synchronized GTIntentService newIntentService() {
        if (intentServiceClass == null) {
            return null;
        }
        try {
            // Not started by the system, so onCreate never runs and no base context is attached.
            return intentServiceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + intentServiceClass.getName(), e);
        }
    }
}
