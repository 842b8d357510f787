/*
 * Login screen that sends the entered credentials to a presenter and handles its callbacks by
 * filling fields, ticking checkboxes or opening the main screen. On start it first picks colours
 * to suit the background, then asks the presenter to restore the saved name, password and remember
 * state before calling its init. The two checkboxes are linked: ticking auto-login also ticks
 * remember-password, unticking remember also unticks auto-login, and each change is written to
 * AppSettings. A server dialog edits host and port in both ServerConfig and AppSettings and then
 * restarts the app, while registration returns its new credentials through an activity result.
 */
package com.taltalia.eye.account.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.ColorUtils;
import com.velvelix.mvpart.util.DrawableUtil;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.account.contract.LoginViewApi;
import com.taltalia.eye.account.model.LoginModel;
import com.taltalia.eye.account.presenter.LoginPresenter;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.cache.ServerConfig;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginViewApi {

    @BindView(R.id.et_username) EditText etUserName;
    @BindView(R.id.et_pwd) EditText etPwd;
    @BindView(R.id.cb_login_remember_pwd) CheckBox cbRememberPwd;
    @BindView(R.id.cb_login_auto_login) CheckBox cbAutoLogin;
    @BindView(R.id.bt_login) Button btLogin;
    @BindView(R.id.bt_register) Button btRegister;
    @BindView(R.id.tv_free_login) TextView tvFreeLogin;
    @BindView(R.id.tv_forgot_pwd) TextView tvforgotPwd;
    @BindView(R.id.account_iv_setting) ImageView ivSetting;
    @BindView(R.id.account_iv_logo) ImageView ivLogo;
    @BindView(R.id.account_tv_app_name) TextView tvAppName;
    @BindView(R.id.account_login_ll_bottom_logo) LinearLayout llBottomLogo;
    private Dialog loadingDialog;
    private String address;
    private String port;

    @Override
    public LoginPresenter createPresenter() {
        // The presenter gets this activity as its view and drives it through the LoginViewApi
        // methods below.
        return new LoginPresenter(new LoginModel(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        applyTheme();
        getPresenter().showUsername();
        getPresenter().showSavedPassword();
        getPresenter().refreshRememberState();
        getPresenter().init();

        // Hiding the settings icon means its click handler, and so the server dialog, can't be
        // reached by tapping.
        ivSetting.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.account_activity_login;
    }

    @Override
    public boolean isStatusBarDarkFont() {
        // Dark status-bar icons are used only when the login background counts as light, which is
        // the same test applyTheme uses.
        return ColorUtils.isLightColor(getResources().getColor(R.color.account_bg_color));
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void setUserName(String userName) {
        etUserName.setText(userName);
    }

    @Override
    public void setPassword(String password) {
        etPwd.setText(password);
    }

    @Override
    public void setAutoLoginChecked(boolean isChecked) {
        cbAutoLogin.setChecked(isChecked);
    }

    @Override
    public void setRememberPwdChecked(boolean isChecked) {
        cbRememberPwd.setChecked(isChecked);
    }

    /**
     * Request code 1 is the one onActivityResult checks before copying the new account's name and
     * password into the fields.
     */
    private void startRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the start screen and then ends the current process, which throws away this process's
     * in-memory static state.
     */
    private void restartApp() {
        openActivity(StartActivity.class);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The logo, app name and bottom logo are always shown. Icon tint and text colours switch to
     * white only when the background colour is not light.
     */
    private void applyTheme() {
        ivLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        tvAppName.setVisibility(View.VISIBLE);

        // Light text and icons on a dark background
        if (!ColorUtils.isLightColor(getResources().getColor(R.color.account_bg_color))) {
            Drawable drawableUserName = getResources().getDrawable(R.drawable.login_icon_username);
            DrawableUtil.tint(drawableUserName, getResources().getColor(R.color.white));

            Drawable drawablePwd = getResources().getDrawable(R.drawable.login_icon_password);
            DrawableUtil.tint(drawablePwd, getResources().getColor(R.color.white));

            etUserName.setCompoundDrawables(drawableUserName, null, null, null);
            etPwd.setCompoundDrawables(drawablePwd, null, null, null);

            int textColor = getResources().getColor(R.color.public_text_white);
            int textColorTint = getResources().getColor(R.color.public_text_white);
            int hintColor = getResources().getColor(R.color.public_text_hint_white);

            tvAppName.setTextColor(textColorTint);

            etUserName.setTextColor(textColor);
            etUserName.setHintTextColor(hintColor);

            etPwd.setTextColor(textColor);
            etPwd.setHintTextColor(hintColor);

            cbRememberPwd.setTextColor(textColor);
            cbAutoLogin.setTextColor(textColor);

            tvFreeLogin.setTextColor(textColor);
            tvforgotPwd.setTextColor(textColor);
        }

        llBottomLogo.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 1 with an intent is used. A missing extra
        // arrives as null, which leaves that field empty.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {

                String name = data.getStringExtra("userName");
                String pwd = data.getStringExtra("userPassword");

                setUserName(name);
                setPassword(pwd);
            }
        }
    }

    @Override
    protected View[] getFocusViews() {
        return new View[]{ etUserName, etPwd };
    }

    @Override
    public void initListener() {

        // Unticking remember also unticks auto-login, which fires the auto-login listener so that
        // false is stored there too.
        cbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppSettings.getInstance().setRememberPassword(true);
                } else {
                    AppSettings.getInstance().setRememberPassword(false);
                    cbAutoLogin.setChecked(false);
                }
            }
        });

        cbAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking auto-login ticks remember, whose listener then stores remember as true,
                // so these boxes never leave auto-login on with remember off.
                if (isChecked) {
                    AppSettings.with(getActivity()).setAutoLogin(true);
                    cbRememberPwd.setChecked(true);
                } else {
                    AppSettings.with(getActivity()).setAutoLogin(false);
                }
            }
        });
    }

    @Override
    public void gotoMain() {
        // Finishing the activity takes login off the back stack, so pressing back from the main
        // screen doesn't return here.
        openActivity(MainActivity.class);
        finish();
    }

    /**
     * Builds and shows a dialog for editing the server host and port. The fields start with the
     * saved values, or with the ServerConfig values when the saved string is empty.
     */
    private void showServerSettingDialog() {
        final LinearLayout loginDialog = (LinearLayout) getInflater().inflate(
                R.layout.alertdialog2, null);

        String myServer;
        TextView tvTitle = (TextView) loginDialog.findViewById(R.id.tv_title_alert2);

        final EditText serverAddressEt = loginDialog
                .findViewById(R.id.et_address_alert2);

        final EditText serverPortEt = loginDialog
                .findViewById(R.id.et_port_alert2);

        myServer = AppSettings.with(getActivity()).getServerAddress();
        // For example, a saved address of "" shows ServerConfig.serverHost instead.
        if (myServer.length() == 0) {
            myServer = ServerConfig.serverHost;
        }
        serverAddressEt.setText(myServer);

        String strPort = AppSettings.with(getActivity()).getServerPort();
        if (strPort.length() == 0) {
            strPort = String.valueOf(ServerConfig.serverPort);
        }
        serverPortEt.setText(strPort);

        Button btnOk = loginDialog.findViewById(R.id.bt_ok_alert2);
        Button btnCancel = loginDialog.findViewById(R.id.bt_cancel_alert2);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and saves nothing.
                loadingDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String serverAddress = serverAddressEt.getText().toString();
                address = serverAddress;
                // The address is checked and saved to ServerConfig and AppSettings before the port
                // is read. An empty or non-numeric port therefore keeps the new address while the
                // dialog stays open.
                if ((address.length() == 0)) {
                    showToast(getString(R.string.empty_address));
                } else {
                    ServerConfig.serverHost = serverAddress;
                    AppSettings.with(getActivity()).setServerAddress(serverAddress);
                    port = serverPortEt.getText().toString();
                    Logger.log("serverPort" + port);
                    if ((port.length() == 0)) {
                        showToast(getString(R.string.empty_port));
                    } else {
                        try {
                            // "8080" gives 8080. "80a" throws, shows the toast and returns, so the
                            // dialog stays open and nothing about the port is saved.
                            ServerConfig.serverPort = Integer.parseInt(port);
                        } catch (NumberFormatException e) {
                            showToast(getString(R.string.empty_port));
                            return;
                        }
                        AppSettings.with(getActivity()).setServerPort(port);
                        loadingDialog.dismiss();
                        restartApp();
                    }
                }
            }
        });

        // The window is 4/5 of the screen wide and 28% of its height, moved up by a fifth of the
        // height. On 1080x1920 that is 864 by 537, with y = -384. The int math multiplies before
        // dividing, so the casts change nothing.
        loadingDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        loadingDialog.setContentView(loginDialog);
        Window dialogWindow = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        lp.x = 0;
        lp.y = -height / 5;

        lp.width = (int) (width * 4 / 5);

        lp.height = (int) (height * 28 / 100);

        dialogWindow.setAttributes(lp);
        loadingDialog.show();
    }

    private void ensureProgressDialog() {
        // Both values are trimmed, so spaces at either end of a password are dropped. The false
        // flag separates this login from the guest login, which passes true.
        String name = etUserName.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();

        getPresenter().login(name, pwd, false);
    }

    private void openResetPassword() {
        Intent forgetIntent = new Intent(this, ResetPasswordActivity.class);
        forgetIntent.putExtra("userName", etUserName.getText().toString());
        startActivity(forgetIntent);
    }

    private void loginAsGuest() {
        // The guest login sends one fixed string as both name and password, with the flag set to
        // true.
        getPresenter().login("nologinuser", "nologinuser", true);
    }

    @OnClick({R.id.account_iv_setting, R.id.tv_forgot_pwd, R.id.tv_free_login, R.id.bt_register,
            R.id.bt_login})
    public void onViewClicked(View view) {

        // A tap on a view that ClickUtil judges too quick is dropped before the switch runs.
        if (ClickUtil.isFastClick(view.getId())) {
            return;
        }

        switch (view.getId()) {
            case R.id.account_iv_setting:
                showServerSettingDialog();
                break;
            case R.id.bt_login:
                ensureProgressDialog();
                break;
            case R.id.bt_register:
                startRegister();
                break;
            case R.id.tv_free_login:
                loginAsGuest();
                break;
            case R.id.tv_forgot_pwd:
                openResetPassword();
                break;
            // Any other id is ignored.
            default:
        }
    }
}
