package com.taltalia.eye.publico.base;

import com.velvelix.mvpart.base.ActivityConfig;
import com.velvelix.mvpart.base.QFragment;

/**
 * Base of the v3 fragments; QFragment supplies the lifecycle hooks.
 */
public abstract class BaseFragment<P extends ActivityConfig> extends QFragment<P> {

    @Override
    public P createPresenter() {
        // Defaults: no presenter, and empty view and listener hooks for subclasses to override.
        return null;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }
}
