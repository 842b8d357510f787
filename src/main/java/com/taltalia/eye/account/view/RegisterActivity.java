/*
 * Form screen that collects a user name, a password, its confirmation and an e-mail, and hands the
 * raw text to a RegisterPresenter built over a RegisterModel with this activity as its view.
 * initView looks up the four fields. The click handler and getFocusViews both read those fields,
 * so they rely on initView having run. When the presenter calls fillCredentials, the activity
 * returns RESULT_OK with the credentials and closes.
 */
package com.taltalia.eye.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.taltalia.eye.account.contract.RegisterViewApi;
import com.taltalia.eye.account.model.RegisterModel;
import com.taltalia.eye.account.presenter.RegisterPresenter;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

/**
 * Registers a new account; on success the user name and password go back to the login screen
 * as the extras "userName" and "userPassword".
 */
public class RegisterActivity extends TitlebarBaseActivity<RegisterPresenter> implements RegisterViewApi {

    private EditText etUserName;
    private EditText etPwd;
    private EditText etConfirmPwd;
    private EditText etEmail;

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_register;
    }

    @Override
    public RegisterPresenter createPresenter() {
        // The presenter gets this activity as its RegisterViewApi, so its callbacks, such as
        // fillCredentials, arrive here.
        return new RegisterPresenter(new RegisterModel(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleWithBack(getString(R.string.regist));
    }

    @Override
    public void initView() {
        etUserName = (EditText) findViewById(R.id.et_username_register);
        etPwd = (EditText) findViewById(R.id.et_pwd_register);
        etConfirmPwd = (EditText) findViewById(R.id.et_pwd_confirm_register);
        etEmail = (EditText) findViewById(R.id.et_email_register);
    }

    @Override
    public void initListener() {
        findViewById(R.id.bt_regist_in_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the four fields exactly as typed; the activity compares nothing itself,
                // so matching the password with its confirmation and checking for empty input
                // happen past this point.
                getPresenter().register(getInputText(etUserName), getInputText(etPwd),
                        getInputText(etConfirmPwd), getInputText(etEmail));
            }
        });
    }

    @Override
    protected View[] getFocusViews() {
        return new View[]{etUserName, etPwd, etConfirmPwd, etEmail};
    }

    @Override
    public void fillCredentials(String userName, String password) {
        // The launching screen gets this Intent in onActivityResult only if it started this one
        // for a result; finish then closes the form at once.
        Intent data = new Intent();
        data.putExtra("userName", userName);
        data.putExtra("userPassword", password);
        setResult(RESULT_OK, data);
        finish();
    }
}
