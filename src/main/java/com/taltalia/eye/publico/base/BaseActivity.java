/*
 * Base for FragmentActivity screens that drives the setup order: status bar, layout, view binding,
 * optional EventBus registration, presenter, then initData, initView and initListener, so those
 * hooks already see bound views and the presenter. onDestroy unregisters, destroys the presenter,
 * unbinds and dismisses the loading dialog. The rest are shared helpers for subclasses: hiding the
 * keyboard on outside touches, opening screens, toasts, one reusable loading dialog, text fields,
 * fragment show and hide, and the navigation bar.
 */
package com.taltalia.eye.publico.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.base.ActivityConfig;
import com.velvelix.mvpart.base.IView;
import com.velvelix.mvpart.base.PageView;
import com.velvelix.mvpart.base.StatusBarManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of every v3 screen: sets the layout, binds the views, creates the presenter, then runs
 * initData, initView and initListener. A screen with @Subscribe methods is registered on EventBus
 * while it exists.
 */
public abstract class BaseActivity<P extends ActivityConfig> extends FragmentActivity implements PageView<P>, IView {
    protected Context context;
    private P presenter;
    private Unbinder unbinder;
    private Dialog loadingDialog;
    /**
     * Records that register ran, so onDestroy calls unregister only for a screen that was
     * registered.
     */
    private boolean eventBusRegistered;

    /**
     * Told when the navigation bar has been shown or hidden.
     */
    public interface SystemBarCallback {
        void onSystemBarChanged(boolean visible);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        StatusBarManager.getInstance().apply(this);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        // EventBus.register throws for a class with no @Subscribe methods, so the scan decides
        // first.
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
            eventBusRegistered = true;
        }
        // Made before the init hooks so they can use getPresenter; the default createPresenter
        // returns null, so the presenter may stay null.
        presenter = createPresenter();
        initData(savedInstanceState);
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBusRegistered) EventBus.getDefault().unregister(this);
        if (presenter != null) presenter.onDestroy();
        // ButterKnife hands back Unbinder.EMPTY when the class has no bindings, and that one is
        // skipped.
        if (unbinder != null && unbinder != Unbinder.EMPTY) unbinder.unbind();
        hideLoading();
    }

    private boolean hasSubscribers() {
        // getDeclaredMethods excludes inherited methods, so each class from the runtime one up to,
        // but not including, BaseActivity is checked; a @Subscribe method declared only in a
        // middle subclass is still found.
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }

    @Override
    public P createPresenter() {
        return null;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initListener() {
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public LayoutInflater getInflater() {
        return LayoutInflater.from(this);
    }

    public boolean shouldShowStatusBar() {
        return true;
    }

    public boolean isStatusBarDarkFont() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Views that keep the soft keyboard; a touch outside them hides it.
     */
    protected View[] getFocusViews() {
        return null;
    }

    public void onDataEmpty() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View[] views = getFocusViews();
        // Acts only on ACTION_DOWN and only when a subclass returns views; an empty array matches
        // no view, so every press hides the keyboard.
        if (views != null && ev.getAction() == MotionEvent.ACTION_DOWN && !isTouchInside(views, ev)) {
            View focus = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // The touch is always passed on, so the pressed view still gets it after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchInside(View[] views, MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : views) {
            // getGlobalVisibleRect is false for a view with no visible area, so hidden views never
            // count as touched.
            if (view != null && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    public void openActivity(Class<? extends Activity> pClass) {
        openActivity(pClass, null);
    }

    public void openActivity(Class<? extends Activity> pClass, Bundle pBundle) {
        openActivity(pClass, pBundle, false);
    }

    /**
     * The bundle travels under the "BASE_INTENT_BUNDLE" key; with isSomePage the current screen
     * finishes after the start, replacing it.
     */
    public void openActivity(Class<? extends Activity> pClass, Bundle pBundle, boolean isSomePage) {
        Intent intent = new Intent(this, pClass);
        if (pBundle != null) {
            intent.putExtra("BASE_INTENT_BUNDLE", pBundle);
        }
        startActivity(intent);
        if (isSomePage) finish();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessageText(String msg) {
        showToast(msg);
    }

    public void showLoading() {
        // One dialog per screen, built on first use and reused; not cancellable, so only
        // hideLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.public_dialog_load);
            loadingDialog.setContentView(R.layout.publico_load_dialog);
            loadingDialog.setCancelable(false);
        }
        // A finishing screen does not show it.
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public String getInputText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public void setInputText(EditText editText, String text) {
        editText.setText(text);
        // Puts the caret after the last character; null text skips this.
        if (text != null) editText.setSelection(editText.getText().length());
    }

    public boolean isInputEmpty(EditText editText) {
        return getInputText(editText).isEmpty();
    }

    public String getViewText(TextView textView) {
        return textView.getText().toString().trim();
    }

    public void showFragment(int containerId, Fragment fragment) {
        if (fragment == null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An added fragment is only shown again; a new one is added with its simple class name as
        // tag. commitAllowingStateLoss lets this run after the state was saved, at the cost of the
        // change being lost on restore.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(containerId, fragment, fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    public void hideFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
    }

    public void showNavigationBar(SystemBarCallback callback) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        if (callback != null) callback.onSystemBarChanged(true);
    }

    public void hideNavigationBar(SystemBarCallback callback) {
        // IMMERSIVE_STICKY keeps the bar hidden; a swipe shows it only for a moment.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (callback != null) callback.onSystemBarChanged(false);
    }
}
