/*
 * Base fragment that runs the FragmentView hooks from the lifecycle. onCreateView inflates and
 * binds a root view that is kept for reuse. onActivityCreated optionally registers with EventBus,
 * creates the presenter, then runs initData, initView and initListener. onDestroyView undoes the
 * registration, destroys the presenter and releases the view bindings. Helpers add or show child
 * fragments, show toasts and start activities.
 */
package com.velvelix.mvpart.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvelix.mvpart.base.ActivityConfig;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velvelix.mvpart.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class QFragment<P extends ActivityConfig> extends Fragment implements FragmentView<P> {
    /**
     * Not cleared in onDestroyView, so a recreated view reuses the same inflated hierarchy.
     */
    protected View rootView;
    protected Context context;
    /**
     * Null until onActivityCreated runs initialize, so getPresenter returns null before that.
     */
    private P mPresenter;
    protected LayoutInflater mLayoutInflater;
    /**
     * Null means no live binding; onDestroyView resets it after unbinding so onCreateView binds
     * the kept root view again.
     */
    private Unbinder unbinder;

    public QFragment() {
        getClass().getSimpleName();
    }

    /**
     * Override to return true to use the default EventBus; both initialize and onDestroyView check
     * it, so it should stay constant.
     */
    public boolean useEventBus() {
        return false;
    }

    private void initialize(Bundle saveInstanceState) {
        if (this.useEventBus()) {
            EventBus.getDefault().register(this);
        }
        // Created first so initData, initView and initListener can already reach it through
        // getPresenter.
        this.mPresenter = this.createPresenter();
        this.initData(saveInstanceState);
        this.initView();
        this.initListener();
    }

    protected void addOrShowFragment(int containerViewId, Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            // An already added fragment is only shown; a new one is added with its simple class
            // name as tag.
            if (fragment.isAdded())
                transaction.show(fragment);
            else
                transaction.add(containerViewId, fragment, fragment.getClass().getSimpleName());
            // Allowing state loss avoids the exception thrown after state is saved, but the change
            // may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
    }

    public boolean isStringEmpty(String val) {
        return TextUtils.isEmpty(val);
    }

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public void showToastRes(int stringResId) {
        ToastUtil.showRes(stringResId);
    }

    public LayoutInflater obtainLayoutInflater() {
        // Reuses the inflater from onCreateView when present; otherwise it needs an attached
        // activity to fetch the layout inflater service.
        LayoutInflater inflater = this.mLayoutInflater != null ? this.mLayoutInflater : (LayoutInflater) this.getActivity().getSystemService("layout_inflater");
        this.mLayoutInflater = inflater;
        return inflater;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initialize(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        this.context = this.getContext();
        // The root view is inflated once and kept across view recreation, so ButterKnife binds
        // again whenever the previous binding was released; a layout id of zero or less yields a null view.
        if (this.rootView == null && this.getLayoutId() > 0) {
            this.rootView = inflater.inflate(this.getLayoutId(), null);
        }
        if (this.rootView != null && this.unbinder == null) {
            this.unbinder = ButterKnife.bind(this, this.rootView);
        }

        // a fragment without a layout has no root view to detach
        ViewGroup p = rootView != null ? (ViewGroup) rootView.getParent() : null;
        // A kept root view may still sit in the previous container, and a view that already has a
        // parent cannot be added to another.
        if (p != null) {
            p.removeView(rootView);
        }

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.useEventBus()) {
            EventBus.getDefault().unregister(this);
        }

        if (this.mPresenter != null) {
            this.mPresenter.onDestroy();
        }

        // Unbinder.EMPTY, returned when nothing was bound, needs no unbind.
        if (this.unbinder != null && this.unbinder != Unbinder.EMPTY) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
        this.context = null;
    }

    public P getPresenter() {
        return this.mPresenter;
    }

    public void openActivity(Class<? extends Activity> pClass) {
        this.openActivity(pClass, (Bundle) null);
    }

    public void openActivity(Class<? extends Activity> pClass, Bundle pBundle) {
        this.openActivity(pClass, pBundle, false);
    }

    public void openActivity(Class<? extends Activity> pClass, Bundle pBundle, boolean isSomePage) {
        if (this.getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this.getActivity(), pClass);
        if (pBundle != null) {
            intent.putExtra("BASE_INTENT_BUNDLE", pBundle);
        }

        this.startActivity(intent);
        // With isSomePage true the current activity finishes right after launching the new one.
        if (isSomePage) {
            this.getActivity().finish();
        }
    }
}
