package com.taltalia.eye.account.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The register screen as its presenter sees it.
 */
public interface RegisterViewApi extends IView {
    void showMessage(int resId);

    void showMessageText(String msg);

    void showLoading();

    void hideLoading();

    /**
     * RegisterActivity answers by returning these to its caller and closing itself.
     */
    void fillCredentials(String userName, String password);
}
