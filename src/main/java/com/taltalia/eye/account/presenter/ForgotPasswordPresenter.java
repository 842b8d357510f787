/*
 * Validates a username, checks the network and asks the model to send a password-reset email, then
 * reports the result to the view. The model's callback decides what the view shows. An error
 * String is shown as text, an empty success value means the username is not registered, and any
 * other success value is an email address that is masked before it is shown. The loading indicator
 * is shown before the request and hidden whenever one of these messages is shown.
 */
package com.taltalia.eye.account.presenter;

import android.text.TextUtils;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.ForgotPasswordModelApi;
import com.taltalia.eye.account.contract.ForgotPasswordPresenterApi;
import com.taltalia.eye.account.contract.ForgotPasswordViewApi;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import com.velvelix.mvpart.base.BasePresenter;

public class ForgotPasswordPresenter extends BasePresenter<ForgotPasswordModelApi, ForgotPasswordViewApi>
        implements ForgotPasswordPresenterApi {

    public ForgotPasswordPresenter(ForgotPasswordModelApi forgotPasswordModelApi, ForgotPasswordViewApi forgotPasswordViewApi) {
        super(forgotPasswordModelApi, forgotPasswordViewApi);
    }


    /**
     * Keeps the first three characters of the part before the last '@' and replaces the rest of
     * that part with '*', so a local part abcdef becomes abc***. A local part of three or fewer
     * characters is fully starred, so ab gives **. Text without '@' is returned unchanged.
     */
    private String maskEmail(String email) {
        Logger.log("disposeEmail = " + email);
        if (email.lastIndexOf('@') < 0) return email;
        String username = email.substring(0, email.lastIndexOf('@'));
        StringBuilder codeBuilder = new StringBuilder();
        if (username.length() > 3) {
            for (int i = 3; i < username.length(); i++) {
                codeBuilder.append('*');
            }
            return email.substring(0, 3) + codeBuilder.toString() + email.substring(email.lastIndexOf('@'));
        } else {
            for (int i = 0; i < username.length(); i++) {
                codeBuilder.append('*');
            }
            return codeBuilder.toString() + email.substring(email.lastIndexOf('@'));
        }
    }


    public void requestPasswordEmail(String username) {
        if (TextUtils.isEmpty(username)) {
            getView().showMessage(R.string.input_username);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showMessage(R.string.net_error);
            return;
        }
        getView().showLoading();
        // Each callback checks isViewAttached because the view may be gone when the reply arrives.
        getModel().requestPasswordEmail(username, new LoadListenerImpl() {
            @Override
            public void onError(Object o) {
                super.onError(o);
                if (o instanceof String)
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showMessageText((String) o);
                    }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                // The success value is cast to String, so the model must deliver the address, or
                // an empty value, as a String.
                String realEmail = (String) o;
                if (TextUtils.isEmpty(realEmail)) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showResult(getContext().getString(R.string.login_username_not_registered));
                    }
                } else {
                    String email = maskEmail(realEmail);
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showResult(getContext().getString(R.string.has_sent) + " : " + email);
                    }
                }
            }
        });
    }
}
