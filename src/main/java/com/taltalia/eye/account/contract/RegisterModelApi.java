/*
 * Model contract for registration: it takes the new account's name, password and e-mail in a
 * DeviceSearchInfo and reports the outcome through a ResultCallback.
 */
package com.taltalia.eye.account.contract;

import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.velvelix.mvpart.base.IModel;

/**
 * Model of the register screen.
 */
public interface RegisterModelApi extends IModel {
    void register(DeviceSearchInfo deviceSearchInfo, ResultCallback onLoadListener);
}
