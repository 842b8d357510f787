/*
 * Login screen: it fills the name and password fields, keeps the remember-password and auto-login
 * boxes in step with SpUtil preferences, and lets the user pick a server. In onCreateView,
 * initView binds the widgets, initData reads imsi and configPath, and setListener wires the
 * handlers, in that order. Normal login and free login each build a User that carries imsi and
 * configPath and hand it to login. The settings dialog writes the server address and port to both
 * the static Constants fields and SpUtil. onDestroyView saves the typed text so the fields can be
 * restored on return from registration.
 */
package com.dorbenix.eye.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.FindPassWordActivity;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.UserHelper;
import com.dorbenix.eye.utils.Utils;

/**
 * 登录界面
 */
public class LoginFragment extends BaseFrg implements View.OnTouchListener {

    /**
     * Root of the inflated layout; initView looks up every widget inside it, so it must be set
     * before initView runs.
     */
    private View mview;
    private EditText etName, etPwd;
    private CheckBox cbRemenberPass;
    private CheckBox cbAutoLog;
    private Button btFreeLog;
    private Button btLossPass;
    private Button btLogin;
    private ImageView ivSetting;
    private ImageView ivBack;

    /**
     * Credentials of the last login attempt, overwritten by the login button or by freeLog.
     */
    private String username;
    private String pwd;
    /**
     * Filled once by initData and copied into every User that is built here.
     */
    private String imsi;
    private String configPath;

    // 设置界面
    private Dialog alertDialog;
    private EditText etAddress;
    private EditText etPort;
    private TextView tvAlertTitle;
    private Button btAlertOk;
    private Button btAlertCancel;

    /**
     * Values last confirmed in the settings dialog.
     */
    private String serverAddress;
    private String serverPort;

    private UserHelper userService = UserHelper.getInstance();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mview = inflater.inflate(R.layout.fragment_login, container, false);
        mview.setOnTouchListener(this);
        initAppTitle(mview, getString(R.string.login), View.GONE);
        // initView must run before setListener, because setListener calls methods on the widget
        // fields that initView assigns.
        initView();
        initData();
        setListener();
        // Arguments fill the fields only when isFromeRegister is true; without arguments the
        // values come from preferences.
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean isFromeRegister = bundle.getBoolean("isFromeRegister");
            if (isFromeRegister) {
                etName.setText(bundle.getString("username"));
                etPwd.setText(bundle.getString("password"));
            }
        } else {
            String uname = SpUtil.getInstance(getActivity()).getUserName();
            String localUname = SpUtil.getInstance(getActivity()).getLocalUserName();
            // "nologinuser" is the name freeLog stores, so after a free login the local user name
            // is shown instead.
            if (uname.equals("nologinuser")) {
                etName.setText(localUname);
            } else {
                etName.setText(uname);
            }

            // setChecked fires the listeners set up by setListener; for example, stored
            // remember=false and auto=true leaves remember checked, because checking auto login
            // also checks remember.
            if (SpUtil.getInstance(getActivity()).getRemenberPass()) {
                String upwd = SpUtil.getInstance(getActivity()).getPassword();
                cbRemenberPass.setChecked(true);
                // When coming back from registration the stored password is skipped here, because
                // the block below restores the edited text instead.
                if (!RegisterFragment.isFromLogintoRegister) {
                    etPwd.setText(upwd);
                }
                cbAutoLog.setChecked(SpUtil.getInstance(getActivity()).getAutoLogin());
            } else {
                cbRemenberPass.setChecked(false);
                cbAutoLog.setChecked(SpUtil.getInstance(getActivity()).getAutoLogin());
            }
            // Overrides both fields with the text that onDestroyView saved when the user left for
            // registration.
            if (RegisterFragment.isFromLogintoRegister) {
                etPwd.setText(SpUtil.getInstance(getActivity()).getEditViewPassword());
                etName.setText(SpUtil.getInstance(getActivity()).getEditViewName());
            }
        }

        return mview;
    }

    @Override
    public void onDestroyView() {
        // The password text is kept only while remember is checked; otherwise an empty string is
        // stored, so it cannot be restored later.
        SpUtil.getInstance(getActivity()).setEditViewPassword(cbRemenberPass.isChecked() ? etPwd.getText().toString() : "");
        SpUtil.getInstance(getActivity()).setEditViewName(etName.getText().toString());
        super.onDestroyView();
    }


    private void initData() {
        imsi = Utils.GetIMSI(getActivity());
        configPath = Utils.getConfigPath(getActivity());
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        /**
         * 记住密码监听器
         */
        cbRemenberPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking remember also unchecks auto login, which runs that box's listener and
                // stores false.
                if (isChecked) {
                    SpUtil.getInstance(getActivity()).setRemenberPass(true);
                } else {
                    SpUtil.getInstance(getActivity()).setRemenberPass(false);
                    cbAutoLog.setChecked(false);
                }
            }
        });

        /**
         * 自动登录监听器
         */
        cbAutoLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Auto login needs a stored password, so checking it also checks remember and
                // saves that preference.
                if (isChecked) {
                    SpUtil.getInstance(getActivity()).setAutoLogin(true);
                    cbRemenberPass.setChecked(true);
                } else {
                    SpUtil.getInstance(getActivity()).setAutoLogin(false);
                }
            }
        });

        /**
         * 免登录监听器
         */
        btFreeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                freeLog();
            }
        });

        /**
         * 忘记密码监听器
         */
        btLossPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the currently typed name, which may be empty, to the password recovery
                // screen.
                Intent intent = new Intent(getActivity(), FindPassWordActivity.class);
                String name = etName.getText().toString();
                intent.putExtra("username", name);
                startActivity(intent);
            }
        });

        /**
         * 登录监听器
         */
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the local-login flag that freeLog sets, so this is treated as a real
                // account login.
                SpUtil.getInstance(getActivity()).setLocalLogin(false);
                username = etName.getText().toString();
                pwd = etPwd.getText().toString();
                // Only the first missing field is reported; the name is checked before the
                // password.
                if (isEmpty(username)) {
                    toast(getString(R.string.input_username));
                } else if (isEmpty(pwd)) {
                    toast(getString(R.string.input_pwd));
                } else {
                    User u = new User();
                    u.setUsername(username);
                    u.setPwd(pwd);
                    u.setImsi(imsi);
                    u.setConfigPath(configPath);
                    login(u);
                }
            }
        });

        /**
         * 设置监听器
         */
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }

            private void showAlertDialog() {
                // Inflated with a null parent because the Dialog created below supplies the
                // window.
                LinearLayout mLayout = (LinearLayout) getInflater().inflate(R.layout.alertdialog2, null);
                tvAlertTitle = (TextView) mLayout.findViewById(R.id.tv_title_alert2);
                etAddress = (EditText) mLayout.findViewById(R.id.et_address_alert2);
                etPort = (EditText) mLayout.findViewById(R.id.et_port_alert2);

                String addressInput = SpUtil.getInstance(getActivity()).getServerAddress();
                // An empty stored address falls back to Constants.server; the port does the same
                // with Constants.port.
                etAddress.setText(addressInput.length() == 0 ? Constants.server : addressInput);
                String portInput = SpUtil.getInstance(getActivity()).getServerPort();
                etPort.setText(portInput.length() == 0 ? String.valueOf(Constants.port) : portInput);
                btAlertOk = (Button) mLayout.findViewById(R.id.bt_ok_alert2);
                btAlertCancel = (Button) mLayout.findViewById(R.id.bt_cancel_alert2);
                btAlertCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                btAlertOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        serverAddress = etAddress.getText().toString();
                        if (serverAddress.length() == 0) {
                            toast(getString(R.string.empty_address));
                        } else {
                            // The address is applied and saved before the port is checked, so a
                            // bad port keeps the new address while the dialog stays open.
                            Constants.server = serverAddress;
                            SpUtil.getInstance(getActivity()).setServerAddress(serverAddress);
                            serverPort = etPort.getText().toString();
                            LogUtils.i("serverPort" + serverPort);
                            if (serverPort.length() == 0) {
                                toast(getString(R.string.empty_port));
                            } else {
                                try {
                                    // A non-numeric port such as "80a" throws, shows the
                                    // empty-port toast and returns, leaving Constants.port and the
                                    // saved port unchanged.
                                    Constants.port = Integer.parseInt(serverPort);
                                } catch (NumberFormatException e) {
                                    toast(getString(R.string.empty_port));
                                    return;
                                }
                                SpUtil.getInstance(getActivity()).setServerPort(serverPort);
                                alertDialog.dismiss();
                            }
                        }
                    }
                });

                // alertDialog is only assigned here, after the button listeners are made, but they
                // read it only on click, by which time it is set.
                alertDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
                alertDialog.setContentView(mLayout);
                Window win = alertDialog.getWindow();
                WindowManager.LayoutParams layoutParams = win.getAttributes();
                WindowManager winMgr = getActivity().getWindowManager();
                Display display = winMgr.getDefaultDisplay();
                // Sizes the dialog from the screen; for a 1080x1920 display it becomes 864 wide
                // and 537 high, with a y offset of -384.
                int curewidth = display.getWidth();
                int cureheight = display.getHeight();
                layoutParams.x = 0;
                layoutParams.y = -cureheight / 5;
                layoutParams.width = curewidth * 4 / 5;
                layoutParams.height = cureheight * 28 / 100;
                win.setAttributes(layoutParams);
                alertDialog.show();
            }
        });
    }

    /**
     * 免费登陆
     */
    private void freeLog() {
        // Set before login so the rest of the app can tell this is a free login.
        SpUtil.getInstance(getActivity()).setLocalLogin(true);
        User u = new User();
        // The same sentinel string that onCreateView checks when it chooses which saved name to
        // show.
        username = "nologinuser";
        pwd = "nologinuser";
        u.setUsername(username);
        u.setPwd(pwd);
        u.setImsi(imsi);
        u.setConfigPath(configPath);
        login(u);
    }


    /**
     * 初始化View
     */
    private void initView() {
        etName = (EditText) mview.findViewById(R.id.et_username);
        etPwd = (EditText) mview.findViewById(R.id.et_pwd_login);
        cbRemenberPass = (CheckBox) mview.findViewById(R.id.cb_login_remember_psw);
        cbAutoLog = (CheckBox) mview.findViewById(R.id.cb_login_auto_login);
        btFreeLog = (Button) mview.findViewById(R.id.bt_free_log);
        btLossPass = (Button) mview.findViewById(R.id.bt_loss_password);
        btLogin = (Button) mview.findViewById(R.id.bt_login);
        ivSetting = (ImageView) mview.findViewById(R.id.iv_setting);
        ivBack = (ImageView) mview.findViewById(R.id.iv_back);
        // The back icon is hidden on this screen.
        ivBack.setVisibility(View.GONE);
    }
}
