/*
 * Presenter typed for DeviceView; its protected constructor passes null for both BasePresenter
 * arguments and adds nothing else.
 */
package com.taltalia.eye.presenter;

import com.taltalia.eye.devicemodule.contract.DeviceView;
import com.taltalia.eye.devicemodule.contract.ObjectContract;

import com.velvelix.mvpart.base.BasePresenter;

public class ObjectPresenter extends BasePresenter<Object, DeviceView> implements ObjectContract {

    protected ObjectPresenter() {
        super(null, null);
    }
}
