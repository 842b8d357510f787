package com.velvelix.mvpart.base;

import android.app.Activity;
import android.content.Context;

/**
 * Presenter holding its model and view; both are released in onDestroy.
 */
public class BasePresenter<M, V> extends RxPresenter {
    private M model;
    private V view;
    private boolean alive = true;

    public BasePresenter(M model, V view) {
        this.model = model;
        this.view = view;
    }

    public M getModel() {
        return model;
    }

    public V getView() {
        return view;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public boolean isModelAttached() {
        return model != null;
    }

    /**
     * The application context, taken from the view's activity.
     */
    public Context getContext() {
        // Null when the view is not an IView, has no activity, or was released by onDestroy. The
        // application context keeps no activity alive.
        Activity activity = view instanceof IView ? ((IView) view).getActivity() : null;
        return activity != null ? activity.getApplicationContext() : null;
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void onDestroy() {
        // Marked dead before the base teardown runs, so isAlive is already false during it.
        alive = false;
        super.onDestroy();
        // Afterwards getView and getModel return null; callers check isViewAttached or isAlive.
        view = null;
        model = null;
    }

    /**
     * Subscriber of a request made by this presenter.
     */
    public abstract class ResultObserver<T> extends Subscriber<T> {
    }
}
