package com.taltalia.eye.account.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The forgot-password screen as its presenter sees it.
 */
public interface ForgotPasswordViewApi extends IView {
    void showMessage(int resId);

    void showMessageText(String msg);

    void showLoading();

    void hideLoading();

    /**
     * ResetPasswordActivity shows this in its result line, replacing any earlier text.
     */
    void showResult(String result);
}
