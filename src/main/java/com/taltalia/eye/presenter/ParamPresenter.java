/*
 * Parameter presenter that hands the given device entity and parameter entity straight to
 * BasePresenter; it implements ParamContract and declares no other members.
 */
package com.taltalia.eye.presenter;

import com.taltalia.eye.devicemodule.contract.DeviceEntity;
import com.taltalia.eye.devicemodule.contract.ParamContract;
import com.taltalia.eye.devicemodule.contract.ParamEntity;

import com.velvelix.mvpart.base.BasePresenter;

public class ParamPresenter extends BasePresenter<DeviceEntity, ParamEntity> implements ParamContract {

    public ParamPresenter(DeviceEntity deviceEntity, ParamEntity paramEntity) {
        super(deviceEntity, paramEntity);
    }
}
