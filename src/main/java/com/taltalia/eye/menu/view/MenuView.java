/*
 * Model contract that MenuPresenterImpl calls: data setup with a result callback, plus push and
 * login queries.
 */
package com.taltalia.eye.menu.view;

import com.velvelix.mvpart.base.IModel;

import com.taltalia.eye.callback.ResultCallback;

public interface MenuView extends IModel {
    void initData(ResultCallback callback);

    boolean isPushEnabled();

    boolean isLoginRequired();
}
