package com.velvelix.mvpart.base;

import android.app.Activity;

/**
 * View side of the MVP base; presenters reach the screen through getActivity.
 */
public interface IView {

    /**
     * May be null; BasePresenter.getContext then returns null.
     */
    Activity getActivity();
}
