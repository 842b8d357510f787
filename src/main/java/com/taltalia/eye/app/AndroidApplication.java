/*
 * Holds process-wide state for the app. This includes static device maps, a synchronized string
 * list, the list of live activities kept by AndroidBaseActivity_SFA, and the player and client
 * objects. onCreate swaps the field-initialised instance for the framework-created one and creates
 * the player client. It then runs AppInitializer before calling super.onCreate.
 */
package com.taltalia.eye.app;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.web.websocket.ClientCore;
import com.taltalia.eye.entity.ChannelInfo;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.startup.AppInitializer;
import com.taltalia.eye.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * App管理
 */
public class AndroidApplication extends Application {
    public static Map<String, DeviceInfo> deviceMap = new HashMap<String, DeviceInfo>();
    public static Map<String, DeviceInfo> secondaryDeviceMap = new HashMap<String, DeviceInfo>();
    public static final List<String> syncStringList = Collections.synchronizedList(new LinkedList<String>());
    private static List<Activity> activityStack = new ArrayList<Activity>();
    /**
     * This object is not the framework-created Application. getInstance returns it only until
     * onCreate reassigns instance.
     */
    private static AndroidApplication instance = new AndroidApplication();
    private PlayerClient playerClient;//播放客户端对象
    private ClientCore clientCore;
    private List<ChannelInfo> channelList;
    public boolean isDebugMode = false;
    private Timer timer = new Timer(true);
    private int timerIntervalMs = 1500;
    /**
     * Starts true, so the log-reading thread in onCreate is skipped; it only starts when this is
     * false at that point.
     */
    private boolean isLogWriting = true;
    private int launchCount = 0;

    public static AndroidApplication getInstance() {
        return instance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn("application onLowMemory");
    }

    /**
     * Duplicates are ignored. Entries are removed in AndroidBaseActivity_SFA.finish() and
     * onDestroy(), so an activity destroyed without finish() leaves the list too.
     */
    public void registerActivity(Activity activity) {
        // Activity does not override equals, so this is an identity check, and registering the
        // same activity twice adds one entry.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public List<Activity> getActivities() {
        // Returns the live list itself, and callers such as AndroidBaseActivity_SFA remove entries
        // from it directly.
        return activityStack;
    }

    @Override
    public void onCreate() {

        LogOut.isShow = true;
        instance = this;
        channelList = new ArrayList<ChannelInfo>();
        clientCore = ClientCore.getInstance();
        ClientCore.isSuportLocalAlarmPush = false;
        playerClient = new PlayerClient();
        /*获取CLTLogData的日志，默认情况未开启*/
        if (!isLogWriting) {
            isLogWriting = true;
            new Thread() {
                public void run() {
                    // Polls CLTLogData(100) continuously and logs each non-empty result, until
                    // isLogWriting becomes false.
                    while (isLogWriting) {
                        String str = clientCore.CLTLogData(100);
                        if (!TextUtils.isEmpty(str)) {
                            Log.d("WriteLogThread", str);
                        }
                    }
                }
            }.start();
        }
        Logger.info("total memory=" + (int) Runtime.getRuntime().maxMemory());

        // App-wide initialisation runs before super.onCreate and after the player client exists.
        AppInitializer.getInstance().init(getApplicationContext());
        super.onCreate();
    }

    /**
     * 获取播放核心
     */
    public PlayerClient getPlayerClient() {
        // A fallback for the case where playerClient is null; onCreate normally sets it first, so
        // this branch rarely runs.
        if (playerClient == null) {
            synchronized (AndroidApplication.class) {
                if (playerClient == null) {
                    playerClient = new PlayerClient();
                }
            }
        }
        return playerClient;
    }

}
