package com.taltalia.eye.account.contract;

import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.velvelix.mvpart.base.IModel;

/**
 * Model of the login screen: the saved credentials and check boxes, and the login itself.
 */
public interface LoginModelApi extends IModel {
    void login(DeviceSearchInfo deviceSearchInfo);

    /**
     * Unlike login, this takes a callback and reports its outcome through onLoadListener.
     */
    void loginRemote(DeviceSearchInfo deviceSearchInfo, ResultCallback onLoadListener);

    /**
     * Used with getSavedUsername to refill the login fields.
     */
    String getSavedPassword();

    String getSavedUsername();

    boolean isRememberChecked();

    boolean isAutoLoginChecked();
}
