/*
 * Login screen that hosts LoginFragment and can log in automatically. In onCreate, if auto login
 * is on and the cancel flag is not set, it builds a User from the stored name and password plus
 * the IMSI and config path, and passes it to UserHelper. On success it marks the user logged in,
 * starts LoadDeviceService and GetPushAlarmService, sets result 100, opens MainActivity and
 * finishes. On failure it shows the returned message. The back key goes to exit() instead of the
 * default handling.
 */
package com.dorbenix.eye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.exception.UserException;
import com.dorbenix.eye.fragment.LoginFragment;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.service.GetPushAlarmService;
import com.dorbenix.eye.service.LoadDeviceService;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.UserHelper;
import com.dorbenix.eye.utils.Utils;

public class LoginActivity extends BaseActivity {
    private EditText etPwd;

    private EditText etPwdRegister;
    private EditText etConfirmPwdRegister;
    private EditText etNameRegister;
    private EditText etEmailRegister;
    private EditText etName;
    private EditText et;
    private LinearLayout linearLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initFragment();
        sp = SpUtil.getInstance(this);
        // Auto login runs only when getAutoLogin is true and getIsClickedCancel is false;
        // otherwise the user stays on the fragment.
        if (sp.getAutoLogin() && !sp.getIsClickedCancel())
            autoLogin();
    }

    public void initFragment() {
        LoginFragment loginFragment = new LoginFragment();
        // replace() puts the fragment into relativlayout_login, so repeated calls leave only one
        // LoginFragment in that container.
        getSupportFragmentManager().beginTransaction().replace(R.id.relativlayout_login, loginFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean reflag;
        // Back is consumed: exit() gets an anonymous LoadListenerImpl and true is returned, so the
        // default finish does not run. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(new LoadListenerImpl(this, null) {
            });
            reflag = true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return reflag;
    }

    private void showLoginFrag() {
        String s = SpUtil.getInstance(this).getPasswordProtect();
        setContentView(R.layout.activity_login);

    }


    private void autoLogin() {

        User u = new User();
        u.setUsername(SpUtil.getInstance(this).getLocalUserName());
        u.setPwd(SpUtil.getInstance(this).getPassword());
        u.setImsi(Utils.GetIMSI(getApplicationContext()));
        u.setConfigPath(Utils.getConfigPath(getApplicationContext()));
        final boolean isLocalLogin = SpUtil.getInstance(getApplicationContext()).isLocalLogin();

        // Only a non-local login sets Constants.GetAlarmInfo to true before the call; a local
        // login leaves it as it was.
        if (!isLocalLogin)
            Constants.GetAlarmInfo = true;
        try {
            // Results arrive through the callback's onStart, onSuccess and onFail. A UserException
            // is only printed, so the user sees no message in that case.
            UserHelper.getInstance().userLogin(u, isLocalLogin, new LoadListenerImpl(this) {
                @Override
                public void onStart() {
                    super.onStart();

                }

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    toast(getString(R.string.login_succeed));
                    // The logged-in flag is saved before either service is started.
                    SpUtil.getInstance(LoginActivity.this).setIsLogin(true);

                    Intent startLoadDeviceService = new Intent(getApplicationContext(), LoadDeviceService.class);
                    startService(startLoadDeviceService);
                    Intent startGetPushAlarmInfoService = new Intent(LoginActivity.this, GetPushAlarmService.class);
                    startService(startGetPushAlarmInfoService);
                    Intent i = new Intent();
                    i.putExtra("islogin", true);
                    // Result 100 with "islogin" true is set before finish(), so the launching
                    // activity receives it while MainActivity opens.
                    setResult(100, i);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }

                @Override
                public void onFail(Object result) {
                    super.onFail(result);
                    // The failure result must be a String, because it is cast directly and shown
                    // as the toast text.
                    String msg = (String) result;
                    toast(msg);
                }

            }, LoginActivity.this);
        } catch (UserException e) {
            e.printStackTrace();
        }

    }

}
