package com.taltalia.eye.account.contract;

import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Presenter of the forgot-password screen.
 */
public interface ForgotPasswordPresenterApi extends ActivityConfig {
    /**
     * Receives the user name as read from the reset screen's field.
     */
    void requestPasswordEmail(String username);
}
