/*
 * Prepares the player SDK client once and starts server selection. initSdk calls setupClient first
 * and may then unregister push for the saved user. It then hands the callback to
 * CloudApi.fetchBestServer.
 */
package com.taltalia.eye.playback.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.AppUtils;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.pushalarm.PushRegistrar;
import com.taltalia.eye.cloud.api.CloudApi;
import com.stream.NewAllStreamParser;

public class SdkInitializer {
    /**
     * Set at the end of setupClient, after which later calls return at once.
     */
    public static boolean initialized = false;
    public static boolean serverIpReady = false;
    public static boolean initializing = false;

    public static void initSdk(ResultCallback callback) {
        // The callback is dereferenced directly, so it must not be null.
        callback.onStart();
        setupClient();
        String clientId = PushRegistrar.getInstance().getTokenOrFetch(ServerConfig.initialChannel);
        String loginName = LoginManager.getInstance().readUserMess(getAppContext(), 1);
        Logger.w("初始化sdk -readUserMess(1):" + loginName + ",clientID:" + clientId);
        // Unregisters push only when push is enabled, a login name is saved and is not the
        // nologinuser marker, and a client id is available.
        if (AppSettings.getInstance().isPushEnabled() && !TextUtils.isEmpty(loginName) && !loginName.equals("nologinuser") && !TextUtils.isEmpty(clientId))
            PushRegistrar.getInstance().unregisterPush(loginName);
        CloudApi.fetchBestServer(callback);
    }

    public static void setupClient() {
        if (initialized) {
            return;
        }
        NewAllStreamParser.in_headType = 1;
        ClientCore client = ClientCore.getInstance();
        String cloudCodeStr = "C0000";
        int cloudCodeNum = 1;
        // Joins all cloud codes with no separator and passes their count. Codes A1 and B2 give
        // A1B2 and 2, while an empty list keeps C0000 and 1.
        if (ServerConfig.cloudCodes.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String s : ServerConfig.cloudCodes) {
                builder.append(s);
            }
            cloudCodeStr = builder.toString();
            cloudCodeNum = ServerConfig.cloudCodes.length;
        }
        ClientCore.setClientCustomFlag(cloudCodeStr, cloudCodeNum);
        client.setSaveDirName(CommonUtil.getConfigPath(getAppContext()));
        int languageCode = LanguageUtil.getLanguageCode(getAppContext());
        ClientCore.isAppointServer = false;
        // A server saved on the login screen replaces the default.
        String savedHost = AppSettings.getInstance().getServerAddress(), savedPort = AppSettings.getInstance().getServerPort();
        // These overrides must come before setupHost, which reads ServerConfig. A non-numeric
        // saved port makes parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(savedHost)) ServerConfig.serverHost = savedHost;
        if (!TextUtils.isEmpty(savedPort)) ServerConfig.serverPort = Integer.parseInt(savedPort);
        client.setupHost(getAppContext(), ServerConfig.serverHost, ServerConfig.serverPort, AppSettings.getInstance().getDeviceUuid(getAppContext()), languageCode, "YOUR_APP_ID", String.valueOf(AppUtils.getVersionCode(getAppContext())), "");
        // The vendor flag is set only when the host differs from this default host.
        if (!"api.cloudservice.example".equals(ServerConfig.serverHost)) {
            Log.i("sDevVendorFlag", "sDevVendorFlag: tdks");
            NewAllStreamParser.SetVendorClientFlag("tdks", "tiandikuanshi");
        }
        // The flag is set last, so a throw midway leaves setup to be retried.
        initialized = true;
    }

    private static Context getAppContext() {
        return App.getInstance();
    }
}
