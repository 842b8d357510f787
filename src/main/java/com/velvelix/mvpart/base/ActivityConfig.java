package com.velvelix.mvpart.base;

/**
 * Presenter contract of the MVP base: the page calls onDestroy when it goes away.
 */
public interface ActivityConfig {

    /**
     * The page calls this when it goes away; BasePresenter drops its view and model here.
     */
    void onDestroy();
}
