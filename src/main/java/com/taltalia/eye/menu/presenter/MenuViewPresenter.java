/*
 * Model behind the menu screen. It prepares push, SDK, media and login settings and answers two
 * AppSettings queries for the presenter.
 */
package com.taltalia.eye.menu.presenter;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AccountInfoUtils;
import com.velvelix.mvpart.util.LogUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.menu.view.MenuView;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.MediaSaveUtil;
import com.taltalia.eye.pushalarm.PushRegistrar;

import com.velvelix.mvpart.base.BaseModel;

public class MenuViewPresenter extends BaseModel implements MenuView {

    @Override
    public void initData(ResultCallback callback) {
        //初始化平台
        PushRegistrar.getInstance().switchPlatform(ServerConfig.initialChannel);
        //初始化SDK
        SdkInitializer.initSdk(callback);
        // Setup runs in this order: the push platform switch and initSdk, which receives the
        // callback, run first, then the media save subfolder is set to the app name.
        MediaSaveUtil.setSubDirectory(App.getInstance().getString(R.string.app_name));
        String token = AccountInfoUtils.getToken(App.getInstance()), account = AccountInfoUtils.getAccount(App.getInstance());
        LogUtils.print(token);
        LogUtils.print(account);
        // The token and account are read from stored account info and copied into RuntimeConfig
        // only after initSdk has been called.
        RuntimeConfig.setToken(token);
        RuntimeConfig.setAccount(account);
    }

    @Override
    public boolean isPushEnabled() {
        return AppSettings.getInstance().isPushOn();
    }

    @Override
    public boolean isLoginRequired() {
        // True when AppSettings reports that no user is logged in.
        return !AppSettings.getInstance().isLoggedIn();
    }
}
