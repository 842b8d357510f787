/*
 * Presenter contract of the login screen. The view calls init first, then the remember and show
 * methods to fill the form, and login with the typed credentials and a local flag.
 */
package com.taltalia.eye.account.contract;

import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Presenter of the login screen.
 */
public interface LoginPresenterApi extends ActivityConfig {
    void init();

    void refreshRememberState();

    void showUsername();

    void showSavedPassword();

    void login(String username, String password, boolean isLocal);
}
