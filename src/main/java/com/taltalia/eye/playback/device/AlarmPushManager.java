/*
 * Singleton that forwards alarm push on/off requests to CloudApi. One path serves a logged-in
 * session and the other passes an explicit user name and client id.
 */
package com.taltalia.eye.playback.device;

import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.cloud.api.CloudApi;

public class AlarmPushManager {

    public static synchronized AlarmPushManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AlarmPushManager() {
    }

    /**
     * The holder class delays creating the instance until getInstance first touches it.
     */
    private static class SingletonHolder {
        private static final AlarmPushManager INSTANCE = new AlarmPushManager();
    }

    public void enablePush(String startTime, String pushToken, ResultCallback callback) {
        // Value 1 is the enable flag and becomes the first CloudApi argument.
        sendPushSwitch(1, startTime, pushToken, callback);
    }

    private synchronized void sendPushSwitch(int isEnablePush, String startTime, String pushToken, ResultCallback callback) {
        // Adds the app's current language code, and the remaining fixed arguments are passed
        // unchanged on every call.
        CloudApi.setUserPush(isEnablePush, LanguageUtil.getLanguageCode(App.getInstance()), pushToken, 1, 0, "", "", startTime, callback);
    }

    public void disablePushWhenLoggedOut(String userName, String pushToken, String clientId, ResultCallback callback) {
        Logger.w("未登陆状态下设置禁用报警推送功能");
        // Passes 0 as the first argument of the no-login call.
        sendPushRequest(0, userName, pushToken, clientId, callback);
    }

    private synchronized void sendPushRequest(int ismove, String userName, String pushToken, String clientId, ResultCallback callback) {
        CloudApi.setUserPushWithNoLogin(ismove, userName, clientId, pushToken, callback);
    }
}
