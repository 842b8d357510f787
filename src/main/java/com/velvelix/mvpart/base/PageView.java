/*
 * Contract for a page: its layout id, a presenter factory, and hooks to set up data, views and
 * listeners.
 */
package com.velvelix.mvpart.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvelix.mvpart.base.ActivityConfig;

public interface PageView<P extends ActivityConfig> {

    int getLayoutId();//布局

    void initListener(); //监听

    void initData(@Nullable Bundle bundle);//数据

    P createPresenter();

    void initView();//view

}
