/*
 * Checks registration input in a fixed order and stops at the first failure with a message. The
 * order is username, password, password length, confirmation, match, email presence, email format
 * and then network. Only after every check passes is loading shown and a DeviceSearchInfo with the
 * username, password and email sent to the model. On success the view shows the new credentials as
 * text and fills them into its fields; on a String error it shows that text.
 */
package com.taltalia.eye.account.presenter;

import android.text.TextUtils;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.EmailUtils;
import com.velvelix.mvpart.util.NetworkUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.account.contract.RegisterModelApi;
import com.taltalia.eye.account.contract.RegisterPresenterApi;
import com.taltalia.eye.account.contract.RegisterViewApi;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;

import com.velvelix.mvpart.base.BasePresenter;

public class RegisterPresenter extends BasePresenter<RegisterModelApi, RegisterViewApi> implements RegisterPresenterApi {

    public RegisterPresenter(RegisterModelApi registerModelApi, RegisterViewApi registerViewApi) {
        super(registerModelApi, registerViewApi);
    }

    public void register(String username, String pwd, String confirmPwd, String email) {
        if (TextUtils.isEmpty(username)) {
            getView().showMessage(R.string.input_username);
            return;
        }

        if (TextUtils.isEmpty(pwd)) {
            getView().showMessage(R.string.input_pwd);
            return;
        }

        // Six characters is the minimum: a five-character password stops here, and a six-character
        // one passes.
        if (pwd.length() < 6) {
            getView().showMessage(R.string.pwd_length);
            return;
        }

        if (TextUtils.isEmpty(confirmPwd)) {
            getView().showMessage(R.string.input_confirm_pass);
            return;
        }

        // The comparison is exact and case-sensitive, so a trailing space in only one field fails
        // the check.
        if (!pwd.equals(confirmPwd)) {
            getView().showMessage(R.string.different_password);
            return;
        }

        if (TextUtils.isEmpty(email)) {
            getView().showMessage(R.string.input_email);
            return;
        }

        if (!EmailUtils.isValidEmail(email)) {
            getView().showMessage(R.string.email_error);
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            getView().showMessage(R.string.net_error);
            return;
        }

        getView().showLoading();

        // Final so the callback can read the same username and password back on success.
        final DeviceSearchInfo info = new DeviceSearchInfo(username, pwd, email);

        getModel().register(info, new LoadListenerImpl() {
            @Override
            public void onError(Object o) {
                super.onError(o);
                if (o instanceof String) {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showMessageText((String) o);
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (isViewAttached()) {
                    getView().hideLoading();
                    String showPwd;
                    // Builds one message: a header line, then the username and password separated
                    // by a comma. Both values are read from info rather than from the text fields.
                    showPwd = getContext().getString(R.string.keep_your_account) + "\n";
                    showPwd += getContext().getString(R.string.username) + info.getUsername() + ", ";
                    showPwd += getContext().getString(R.string.pwd_register) + info.getPwd();
                    getView().showMessageText(showPwd);
                    getView().fillCredentials(info.getUsername(), info.getPwd());
                }
            }
        });
    }
}
