/*
 * Contract for a fragment: its layout id, a presenter factory, and hooks that QFragment calls to
 * set up data, views and listeners once its activity is created.
 */
package com.velvelix.mvpart.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.velvelix.mvpart.base.ActivityConfig;

public interface FragmentView<P extends ActivityConfig> {

    @LayoutRes
    int getLayoutId();//布局

    //初始化Presenter
    P createPresenter();

    void initListener();//全局监听

    void initData(@Nullable Bundle savedInstanceState);//绑定数据，更新数据

    void initView();//初始化view

}
