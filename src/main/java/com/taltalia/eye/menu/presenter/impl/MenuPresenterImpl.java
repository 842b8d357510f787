/*
 * Drives startup of the menu screen. It clears notifications, requests runtime permissions and,
 * once they are granted, loads the model and tells the view whether to show the push menu. The
 * MenuView model is reached through getModel() and the PushMenuView view through getView(). isShow
 * records whether the last request was granted, so checkPermissions asks again only after a denial
 * or before any grant. A denial shows a settings dialog whose callback restarts the request.
 */
package com.taltalia.eye.menu.presenter.impl;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.velvelix.mvpart.base.BasePresenter;

import com.velvelix.mvpart.util.AndPermissionUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.menu.view.MenuPresenter;
import com.taltalia.eye.menu.view.MenuView;
import com.taltalia.eye.menu.view.PushMenuView;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.yanzhenjie.permission.h;

import java.util.List;

public class MenuPresenterImpl extends BasePresenter<MenuView, PushMenuView> implements MenuPresenter {
    /**
     * Set to true on a grant and to false on either kind of denial.
     */
    private boolean isShow = false;

    public MenuPresenterImpl(MenuView activityBase, PushMenuView actBaseCallback) {
        super(activityBase, actBaseCallback);
    }

    public void onEnter() {
        // Notifications are cleared before the permission prompt appears.
        clearNotifications();
        requestPermissions();
    }

    public void checkPermissions() {
        // Asks again only when no grant is recorded, for example when the screen returns after a
        // denial.
        if (!isShow) requestPermissions();
    }

    private void requestPermissions() {
        AndPermissionUtils.PermissionCallback runnable = new AndPermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // loadAndShowState is called only from here, so the model's initData runs only
                // after permissions are granted.
                isShow = true;
                loadAndShowState();
            }

            @Override
            public void onAlwaysDenied(List<String> deniedPermissions) {
                isShow = false;
                // Like onDenied, this checks the view is still attached before using its
                // activity.
                if (isViewAttached() && getView().getActivity() != null) {
                    // The callback passed to the settings dialog calls requestPermissions again,
                    // which restarts the whole cycle.
                    AndPermissionUtils.showSettingDialog(getView().getActivity(), deniedPermissions, new h.a_2() {
                        @Override
                        public void a() {
                            requestPermissions();
                        }
                    });
                }
            }

            @Override
            public void onDenied(List<String> unCompletePermissions) {
                isShow = false;
                if (isViewAttached() && getView().getActivity() != null) {
                    AndPermissionUtils.showSettingDialog(getView().getActivity(), unCompletePermissions, new h.a_2() {
                        @Override
                        public void a() {
                            requestPermissions();
                        }
                    });
                }
            }
        };
        // On Android 10 and later, or when initialChannel is 1, no extra permissions are passed.
        // Otherwise storage read, storage write and phone state are requested as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ServerConfig.initialChannel == 1) {
            AndPermissionUtils.requestPermission(getView().getActivity(), runnable);
        } else {
            //低于Android 10时额外申请存储和电话权限
            AndPermissionUtils.requestPermission(getView().getActivity(), runnable,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
        }
    }

    private void clearNotifications() {
        // The flag is reset before all of this app's posted notifications are cancelled.
        AppSettings.getInstance().setNotificationsCleared(false);
        NotificationManager manager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, so the cancel is skipped in that case.
        if (manager != null)
            manager.cancelAll();
    }

    private void loadAndShowState() {
        getModel().initData(new LoadListenerImpl() {
            @Override
            public void onError(Object tag) {
                super.onError(tag);
                // The view may have detached before initData reports back, so it is checked before
                // each use.
                if (isViewAttached()) {
                    // On error, whether the push menu shows depends only on the push setting.
                    if (getModel().isPushEnabled()) {
                        getView().showPushMenu(getModel().isLoginRequired());
                    } else {
                        getView().hidePushMenu(getModel().isLoginRequired());
                    }
                }
            }

            @Override
            public void onSuccess(Object tag) {
                super.onSuccess(tag);
                if (isViewAttached()) {
                    // On success, the push menu also requires that the alarm has not been notified
                    // yet. Both branches pass the login requirement to the view.
                    if (getModel().isPushEnabled() && !AppSettings.getInstance().isAlarmNotified()) {
                        getView().showPushMenu(getModel().isLoginRequired());
                    } else {
                        getView().hidePushMenu(getModel().isLoginRequired());
                    }
                }
            }
        });
    }
}
