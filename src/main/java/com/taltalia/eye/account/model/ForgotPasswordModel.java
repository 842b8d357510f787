/*
 * Forwards a password-reset email request for a username to the shared LoginManager instance.
 * LoginManager reports the outcome through the supplied ResultCallback.
 */
package com.taltalia.eye.account.model;

import com.taltalia.eye.account.contract.ForgotPasswordModelApi;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.playback.device.LoginManager;

import com.velvelix.mvpart.base.BaseModel;

public class ForgotPasswordModel extends BaseModel implements ForgotPasswordModelApi {

    @Override
    public void requestPasswordEmail(String username, ResultCallback onLoadListener) {
        LoginManager.getInstance().requestPasswordEmail(username, onLoadListener);
    }
}
