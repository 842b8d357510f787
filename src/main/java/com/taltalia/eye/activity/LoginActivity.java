/*
 * Hosts the login screen and, when saved settings allow it, logs in automatically without user
 * input. onCreate places LoginFragment, starts the SDK log task only if AppConfig.sdkLogOpened is
 * still false, and on API levels above 16 calls autoLogin if auto-login is on, the user has not
 * logged out and a network is available. autoLogin connects through ConnectionManager, then logs
 * in through AlarmChecker; success stores the account, starts LoadDeviceService and opens
 * MainActivity. The back key asks for confirmation and then clears the login flags before closing.
 */
package com.taltalia.eye.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.model.LoginInfo;
import com.taltalia.eye.exception.LoginException;
import com.taltalia.eye.listener.base.OperationCallback;
import com.taltalia.eye.fragment.LoginFragment;
import com.taltalia.eye.fragment.RegisterFragment;
import com.taltalia.eye.thread.AppExecutors;
import com.taltalia.eye.service.GetPushAlarmService;
import com.taltalia.eye.service.LoadDeviceService;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.ConnectionManager;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.SdkLogTask;
import com.taltalia.eye.utils.VersionUtils;

public class LoginActivity extends BaseActivity {
    /**
     * Set from the intent's "layout" extra, false when absent.
     */
    public boolean launchedWithLayout = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showLoginFragment();
        this.launchedWithLayout = getIntent().getBooleanExtra("layout", false);
        Log.i("qualvision", getString(R.string.app_name) + "--version=" + VersionUtils.getVersionName(this));
        // The static flag is set before the task is queued, so later creations of this screen do
        // not start a second log task.
        if (!AppConfig.sdkLogOpened) {
            AppConfig.sdkLogOpened = true;
            Log.i("qualvison", "open sdk log");
            AppExecutors.getInstance().getLogExecutor().execute(new SdkLogTask());
        }
        if (Build.VERSION.SDK_INT > 16) {
            // The shared static userPrefs is set here before autoLogin, whose success callback
            // writes through it.
            userPrefs = AppSettings.getInstance(this);
            boolean Autologin = userPrefs.isAutoLogin();
            boolean isloggedOut = userPrefs.isLoggedOut();
            // Auto-login needs both the auto-login setting on and no explicit logout; without a
            // network only a toast is shown.
            if (Autologin && !isloggedOut) {
                if (DeviceUtils.isNetworkAvailable(this)) {
                    autoLogin(this);
                } else {
                    showToastRes(R.string.networkerro);
                }
            }
        }
    }

    public void showLoginFragment() {
        LoginFragment login = new LoginFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.relativlayout_login, login).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key; returning true consumes it, so the activity only closes
        // through the dialog's OK button.
        if (keyCode == 4) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.isExit)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming exit stops the alarm push service and turns off logged-in,
                    // auto-login and remember-password, so onCreate will not start autoLogin on
                    // the next launch.
                    Intent service = new Intent(LoginActivity.this, GetPushAlarmService.class);
                    LoginActivity.this.stopService(service);
                    BaseActivity.userPrefs = AppSettings.getInstance(LoginActivity.this.getApplicationContext());
                    BaseActivity.userPrefs.setLoggedIn(false);
                    BaseActivity.userPrefs.setAutoLogin(false);
                    BaseActivity.userPrefs.setRememberPassword(false);
                    RegisterFragment.registerFinished = false;
                    LoginActivity.this.finish();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void autoLogin(final Context context) {
        // The login request is assembled from the saved username and password plus the device IMSI
        // and config path.
        final LoginInfo info = new LoginInfo();
        info.setUsername(AppSettings.getInstance(this).getUsername());
        info.setPwd(AppSettings.getInstance(this).getPassword());
        info.setImsi(DeviceUtils.getImsi(getApplicationContext()));
        info.setConfigPath(DeviceUtils.getConfigPath(getApplicationContext()));
        final boolean remember = AppSettings.getInstance(getApplicationContext()).isRememberPassword();
        // A session without a remembered password is flagged globally in
        // AppConfig.passwordNotSaved.
        if (!remember) {
            AppConfig.passwordNotSaved = true;
        }
        // Missing saved credentials stop here with a prompt, so no connection is attempted.
        if (isEmptyString(info.getUsername())) {
            showToast(getString(R.string.input_username));
        } else if (isEmptyString(info.getPwd())) {
            showToast(getString(R.string.input_pwd));
        } else {
            // Login runs in two stages: the connection must succeed first, and only its onSuccess
            // sends the login request.
            ConnectionManager.connect(context, new OperationCallback(context) {
                @Override
                public void onSuccess(Object obj) {
                    try {
                        AlarmChecker.getInstance().login(info, remember, new OperationCallback(context) {
                            @Override
                            public void onSuccess(Object obj2) {
                                super.onSuccess(obj2);
                                LoginActivity.this.showToast(LoginActivity.this.getString(R.string.login_succeed));
                                // getCurrentServer is read as two entries, index 0 logged as the
                                // traversal server and index 1 as the user authentication server.
                                String[] serverAddress = ClientCore.getInstance().getCurrentServer();
                                Log.i("WriteLogThread", "当前穿透服务器地址:" + serverAddress[0]);
                                Log.i("WriteLogThread", "当前用户认证服务器地址:" + serverAddress[1]);
                                LoginActivity.this.startService(new Intent(LoginActivity.this.getApplicationContext(), LoadDeviceService.class));
                                // The credentials used are saved as current, and result code 100
                                // with "islogin" true is set before MainActivity opens and this
                                // screen finishes.
                                BaseActivity.userPrefs.setLoggedIn(true);
                                BaseActivity.userPrefs.setUsername(info.getUsername());
                                BaseActivity.userPrefs.setPassword(info.getPwd());
                                Intent intent = new Intent();
                                intent.putExtra("islogin", true);
                                LoginActivity.this.setResult(100, intent);
                                LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                LoginActivity.this.finish();
                            }

                            @Override
                            public void onFailure(Object obj2) {
                                super.onFailure(obj2);
                                String msg = (String) obj2;
                                LoginActivity.this.showToast(msg);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        }, LoginActivity.this);
                    } catch (LoginException e) {
                        // A LoginException thrown while starting the request shows the generic
                        // login-failure toast, the same as a failed connection.
                        e.printStackTrace();
                        LoginActivity.this.showToast(LoginActivity.this.getString(R.string.loginfail));
                    }
                }

                @Override
                public void onFailure(Object obj) {
                    super.onFailure(obj);
                    // Connection failures show the generic failure text instead of the callback's
                    // payload.
                    LoginActivity.this.showToast(LoginActivity.this.getString(R.string.loginfail));
                }
            });
        }
    }
}
