/*
 * Presenter typed with Object for both parameters; its constructor passes null for both.
 */
package com.taltalia.eye.presenter;

import com.taltalia.eye.devicemodule.contract.BaseContract;

import com.velvelix.mvpart.base.BasePresenter;

public class PresenterImpl extends BasePresenter<Object, Object> implements BaseContract {

    protected PresenterImpl() {
        super(null, null);
    }
}
