/*
 * Application class that, on creation, stores itself as the static instance, sets up toasts,
 * logging, the player client, a key store and a crash handler, and only then calls the base
 * onCreate. Two static maps of Device by string key are shared app-wide, and their getters put in
 * a new empty map if the field has been set to null. The player client sits in a volatile static
 * field: onCreate replaces it, and getPlayerClient builds one under a class lock only if it is
 * still null.
 */
package com.taltalia.eye;

import com.velvelix.mvpart.base.BaseApplication;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.StorageUtil;
import com.velvelix.mvpart.util.ToastUtil;
import com.taltalia.eye.publico.util.CryptoUtil;
import com.taltalia.eye.crash.CrashHandler;
import com.taltalia.eye.device.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class App extends BaseApplication {
    private static volatile PlayerClient playerClient;
    private static App instance;
    public static Map<String, Device> sessionMap = new HashMap<>();
    public static Map<String, Device> alarmMap = new HashMap<>();

    public App() {
        new Timer(true);
    }

    /**
     * Returns null until onCreate has run, because instance is only assigned there.
     */
    public static App getInstance() {
        return instance;
    }

    public static Map<String, Device> getSessionMap() {
        if (sessionMap == null) {
            sessionMap = new HashMap<>();
        }
        return sessionMap;
    }

    public static Map<String, Device> getAlarmMap() {
        if (alarmMap == null) {
            alarmMap = new HashMap<>();
        }
        return alarmMap;
    }

    /**
     * Needs instance to be set already, since the cache path comes from getInstance(). Logs go to
     * a "log/" folder under that path, with console output off and keepDays set to 7.
     */
    private void initLog() {
        String cacheDir = StorageUtil.getCachePath(getInstance());
        String logDir = cacheDir + "log/";

        Logger.Config config = Logger.getConfig();
        config.setShowThreadInfo(true);
        config.setShowBorder(true);
        config.setShowStackTrace(false);
        config.setShowMethod(false);
        config.setDirectory(logDir);
        config.setTag("Log");
        config.setShowLine(false);
        config.setConsole(false);
        config.setKeepDays(7);
    }

    /**
     * Check, lock, check again. The second null test inside the lock stops two threads that both
     * saw null from each building a client.
     */
    public PlayerClient getPlayerClient() {
        if (playerClient == null) {
            synchronized (App.class) {
                if (playerClient == null) {
                    playerClient = new PlayerClient();
                }
            }
        }
        return playerClient;
    }

    @Override
    public void onCreate() {
        // Set first so that initLog and anything else calling getInstance() during startup sees
        // this object.
        instance = this;
        ToastUtil.init(this);
        LogOut.isShow = true;

        new ArrayList<>();

        ClientCore.isSuportLocalAlarmPush = false;

        playerClient = new PlayerClient();
        initLog();
        CryptoUtil.initKeyStore(this);

        // maxMemory returns a long in bytes, and the int cast wraps any value above
        // Integer.MAX_VALUE.
        int mem = (int) Runtime.getRuntime().maxMemory();
        Logger.log("total memory=" + mem);

        CrashHandler.getInstance().init(getApplicationContext());

        super.onCreate();
    }
}
