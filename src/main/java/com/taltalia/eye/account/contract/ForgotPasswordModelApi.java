/*
 * Model contract for the forgot-password request: it takes a user name and reports the outcome
 * through a ResultCallback.
 */
package com.taltalia.eye.account.contract;

import com.taltalia.eye.callback.ResultCallback;
import com.velvelix.mvpart.base.IModel;

/**
 * Model of the forgot-password screen.
 */
public interface ForgotPasswordModelApi extends IModel {
    void requestPasswordEmail(String username, ResultCallback onLoadListener);
}
