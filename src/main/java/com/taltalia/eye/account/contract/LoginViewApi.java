/*
 * Calls the login presenter makes on its screen: it fills the credential fields and check boxes,
 * shows messages by resource id or by text, toggles loading, and moves to the main screen.
 */
package com.taltalia.eye.account.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The login screen as its presenter sees it.
 */
public interface LoginViewApi extends IView {
    void setUserName(String userName);

    void setPassword(String password);

    void setAutoLoginChecked(boolean isChecked);

    void setRememberPwdChecked(boolean isChecked);

    void showMessage(int resId);

    void showMessageText(String msg);

    void showLoading();

    void hideLoading();

    void gotoMain();
}
