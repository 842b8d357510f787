/*
 * Asks DeviceManager to load devices and publishes progress through the static state field. The
 * state goes from init to Loading when loading starts, then to success or failed when it ends. On
 * success the service broadcasts AppConfig.deviceLoadedAction and stops itself.
 */
package com.taltalia.eye.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.callback.base.OperationCallback;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.Logger;

public class LoadDeviceService extends Service {
    public enum LoadState {
        init,
        Loading,
        success,
        failed
    }

    /**
     * Static, so every instance shares it and it keeps its last value after the service stops.
     */
    public static LoadState state = LoadState.init;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        Logger.debug("onStartCommand");
        DeviceManager.getInstance().loadDevices(new OperationCallback() {
            @Override
            public void onFailure() {
                super.onFailure();
                // A failure only records the state; unlike onSuccess, it neither broadcasts nor
                // stops the service.
                state = LoadState.failed;
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                state = LoadState.success;
                Logger.debug("onStartCommand,sucess sendBroadcast");
                LoadDeviceService.this.sendBroadcast(new Intent(AppConfig.deviceLoadedAction));
                LoadDeviceService.this.stopSelf();

            }

            @Override
            public void onStart() {
                super.onStart();
                Logger.debug("onStartCommand,onStart");
                state = LoadState.Loading;
            }
        }, getApplicationContext(), false);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("service onDestroy");
    }
}
