/*
 * Drives the login screen: it fills the username, password and checkbox state from the model,
 * validates input and starts a login with isLocal either set or not. A non-local login first runs
 * an asynchronous network probe, and the probe's Handler reply decides whether doLogin runs; a
 * local login goes straight to doLogin. doLogin asks the model for a remote login. On success it
 * passes the same info to the model's login method before the view navigates to the main screen.
 * AppSettings holds the shared local-login flag and a login-requested flag; when that flag is set,
 * the next init skips auto-login once.
 */
package com.taltalia.eye.account.presenter;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.web.websocket.NetTool;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.LoginModelApi;
import com.taltalia.eye.account.contract.LoginPresenterApi;
import com.taltalia.eye.account.contract.LoginViewApi;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;

import com.velvelix.mvpart.base.BasePresenter;

public class LoginPresenter extends BasePresenter<LoginModelApi, LoginViewApi> implements LoginPresenterApi {

    public LoginPresenter(LoginModelApi loginModelApi, LoginViewApi loginViewApi) {
        super(loginModelApi, loginViewApi);
    }

    private String getSavedUsername() {
        return getModel().getSavedUsername();
    }

    private boolean shouldAutoLogin() {
        return getModel().isAutoLoginChecked();
    }

    public void init() {
        getView().setAutoLoginChecked(shouldAutoLogin());
        // Auto-login runs only above API level 16. When auto-login is unchecked or the
        // login-requested flag is already set, the flag is reset instead, so a later init can
        // auto-login again.
        if (Build.VERSION.SDK_INT > 16) {
            if (shouldAutoLogin() && !AppSettings.getInstance().isLoginRequested())
                this.login(getSavedUsername(), getModel().getSavedPassword(), false);
            else
                AppSettings.getInstance().setLoginRequested(false);
        }
    }

    public void refreshRememberState() {
        getView().setRememberPwdChecked(getModel().isRememberChecked());
    }

    public void showUsername() {
        getView().setUserName(getSavedUsername());
    }

    /**
     * Only a remembered password is filled in; otherwise the field is set empty.
     */
    public void showSavedPassword() {
        String password = "";
        if (getModel().isRememberChecked())
            password = getModel().getSavedPassword();
        getView().setPassword(password);
    }

    @SuppressLint("HandlerLeak")
    public void login(String username, String password, boolean isLocal) {
        if (TextUtils.isEmpty(username)) {
            getView().showMessage(R.string.input_username);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            getView().showMessage(R.string.input_pwd);
            return;
        }
        // The network check is skipped for a local login, so a local login can proceed offline.
        if (!isLocal && !NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showMessage(R.string.net_error);
            return;
        }
        getView().showLoading();

        AppSettings.getInstance().setLocalLogin(isLocal);

        DeviceSearchInfo info = new DeviceSearchInfo(username, password, isLocal);
        if (!isLocal) {
            // new Handler() binds to the calling thread's Looper, so login must be called from a
            // thread that has one, normally the main thread. A probe reply whose what is 0 is
            // treated as no network.
            NetTool.isNetWorkAvailable(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (0 == msg.what) {
                        Logger.warn("isNetWorkAvailable", "no network");
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().showMessage(R.string.loginfail);
                        }
                    } else {
                        Logger.info("isNetWorkAvailable", "has network");
                        doLogin(info);
                    }
                }
            });
        } else {
            doLogin(info);
        }
    }

    private void doLogin(final DeviceSearchInfo info) {
        // Returns silently if the presenter was detached while the probe ran.
        if (!isViewAttached() || !isModelAttached()) return;
        getModel().loginRemote(info, new LoadListenerImpl() {
            @Override
            public void onError(Object o) {
                super.onError(o);
                if (o instanceof String) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showMessageText((String) o);
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (isModelAttached())
                    getModel().login(info);
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showMessage(R.string.login_succeed);
                    getView().gotoMain();
                }
            }
        });
    }
}
