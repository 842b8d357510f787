/*
 * Presenter for device management views; its protected constructor passes null for both
 * BasePresenter arguments, and it adds nothing more.
 */
package com.taltalia.eye.presenter;

import com.taltalia.eye.devicemodule.contract.DeviceManageView;
import com.taltalia.eye.devicemodule.contract.PresenterContract;

import com.velvelix.mvpart.base.BasePresenter;

public class DevicePresenter extends BasePresenter<Object, DeviceManageView> implements PresenterContract {

    protected DevicePresenter() {
        super(null, null);
    }
}
