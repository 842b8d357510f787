/*
 * Handles login state through shared singletons: login writes the entered credentials to
 * AppSettings and, for non-local logins, also sets static flags in RuntimeConfig and SessionState
 * and registers alarm push on ServerConfig.initialChannel. The getters read saved values back from
 * AppSettings. loginRemote hands the remote login to LoginManager, which reports back through the
 * callback.
 */
package com.taltalia.eye.account.model;

import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.LoginModelApi;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.playback.device.LoginManager;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.pushalarm.PushRegistrar;

import com.velvelix.mvpart.base.BaseModel;

public class LoginModel extends BaseModel implements LoginModelApi {

    @Override
    public void login(DeviceSearchInfo deviceSearchInfo) {
        AppSettings appSettings = AppSettings.getInstance();
        // Non-local logins save username, password and account and set both global flags; local
        // logins save only the username.
        if (!deviceSearchInfo.isLocalLogin()) {
            RuntimeConfig.isUpdating = true;
            SessionState.isConnected = true;
            appSettings.setSavedUsername(deviceSearchInfo.getUsername());
            appSettings.setSavedPassword(deviceSearchInfo.getPwd());
            appSettings.setAccount(deviceSearchInfo.getUsername());
            PushRegistrar.getInstance().registerAlarmPush(ServerConfig.initialChannel);
        } else {
            appSettings.setSavedUsername(deviceSearchInfo.getUsername());
        }
        // Both branches end here, recording the login with LoginManager using the app instance,
        // the username and 1.
        LoginManager.getInstance().recordLogin(App.getInstance(), deviceSearchInfo.getUsername(), 1);
    }

    @Override
    public String getSavedPassword() {
        return AppSettings.getInstance().getSavedPassword();
    }

    @Override
    public String getSavedUsername() {
        return AppSettings.getInstance().getSavedUsername();
    }

    @Override
    public boolean isRememberChecked() {
        return AppSettings.getInstance().isRememberChecked();
    }

    @Override
    public boolean isAutoLoginChecked() {
        return AppSettings.getInstance().isAutoLoginChecked();
    }

    @Override
    public void loginRemote(DeviceSearchInfo deviceSearchInfo, ResultCallback onLoadListener) {
        // Nothing is saved to AppSettings here; saving happens only in login.
        LoginManager.getInstance().login(deviceSearchInfo, onLoadListener);
    }
}
