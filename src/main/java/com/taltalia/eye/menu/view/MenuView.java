package com.taltalia.eye.menu.view;

import lib.mvp.base.core.BaseView;

import com.taltalia.eye.callback.ResultCallback;

/**
 * Model contract for the menu: startup data loading and push and login state queries.
 */
public interface MenuView extends BaseView {
    void initData(ResultCallback callback);

    boolean isPushEnabled();

    boolean isLoginRequired();
}
