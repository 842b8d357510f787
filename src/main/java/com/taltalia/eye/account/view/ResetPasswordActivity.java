/*
 * Screen with one user-name field and a result text. It prefills the name from the launching
 * intent. When the send button is pressed, it passes the field's current text to a
 * ForgotPasswordPresenter built over a ForgotPasswordModel. The presenter's answer comes back
 * through showResult and the message and loading methods of ForgotPasswordViewApi.
 */
package com.taltalia.eye.account.view;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.account.contract.ForgotPasswordViewApi;
import com.taltalia.eye.account.model.ForgotPasswordModel;
import com.taltalia.eye.account.presenter.ForgotPasswordPresenter;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

/**
 * Forgot password: the server mails a new password to the account's e-mail. The login screen
 * passes the typed user name as the extra "userName".
 */
public class ResetPasswordActivity extends TitlebarBaseActivity<ForgotPasswordPresenter> implements ForgotPasswordViewApi {

    private EditText etUserName;
    private TextView tvResult;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_reset_password;
    }

    @Override
    public ForgotPasswordPresenter createPresenter() {
        return new ForgotPasswordPresenter(new ForgotPasswordModel(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleWithBack(getString(R.string.forgot_password));
    }

    @Override
    public void initView() {
        etUserName = (EditText) findViewById(R.id.et_find_username);
        tvResult = (TextView) findViewById(R.id.tv_reset_result);
        // A launch without the extra yields null here, and that null is passed to setInputText
        // unchanged.
        setInputText(etUserName, getIntent().getStringExtra("userName"));
    }

    @Override
    public void initListener() {
        findViewById(R.id.bt_send_to_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the name as typed, even if empty; the activity itself does no check.
                getPresenter().requestPasswordEmail(getInputText(etUserName));
            }
        });
    }

    @Override
    protected View[] getFocusViews() {
        return new View[]{etUserName};
    }

    @Override
    public void showResult(String result) {
        // Shows the presenter's string verbatim and replaces any earlier result, so only the
        // latest request's outcome stays visible.
        tvResult.setText(result);
    }
}
