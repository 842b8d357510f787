/*
 * Hands a registration request to the shared LoginManager, which reports back through the given
 * ResultCallback. The request is a DeviceSearchInfo that the presenter builds from a username,
 * password and email.
 */
package com.taltalia.eye.account.model;

import com.taltalia.eye.account.contract.RegisterModelApi;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.playback.device.LoginManager;

import com.velvelix.mvpart.base.BaseModel;

public class RegisterModel extends BaseModel implements RegisterModelApi {
    @Override
    public void register(DeviceSearchInfo deviceSearchInfo, ResultCallback onLoadListener) {
        LoginManager.getInstance().register(deviceSearchInfo, onLoadListener);
    }
}
