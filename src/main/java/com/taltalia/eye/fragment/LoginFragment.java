/*
 * Builds the login screen: it prefills username and password from registration arguments or saved
 * settings, keeps the remember-password and auto-login boxes linked and persisted, and passes a
 * LoginInfo to the inherited login method. That LoginInfo carries either the typed credentials or
 * the fixed nologinuser pair for password-free entry. A settings dialog changes the server address
 * and port, writing them both to AppConfig and to AppSettings. In onCreateView, views are looked
 * up first, then device values are loaded, then listeners are bound, so the later setChecked calls
 * already run the linked-box listeners.
 */
package com.taltalia.eye.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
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
import com.taltalia.eye.activity.FindPassWordActivity;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.bean.LoginInfo;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.ui.listener.OnViewClickListener;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;

public class LoginFragment extends BaseFrg implements View.OnTouchListener {

	private EditText usernameEdit;
	private EditText passwordEdit;

	/* 免密登录 */
	private Button freeLoginButton;

	private Button loginButton;
	/* 忘记密码 */
	private Button lossPasswordButton;
	private CheckBox rememberCheckBox;
	private CheckBox autoLoginCheckBox;

	/* 当前输入用户名和密码 */
	private String pendingUsername;
	private String pendingPassword;

	private ImageView settingView2,backView2;
	private View rootView;
	private Dialog settingDialog;
	private Button okButton, cancelButton;

	/* 设置中输入的服务器地址和端口 */
	private EditText addressEdit, portEdit;
	private String address, port;
	private TextView titleText;

	/**
	 * Read by loadDeviceInfo on each view creation and attached to every LoginInfo sent from this
	 * screen.
	 */
	private String imsi, configPath;

	private AlarmChecker configManager;
	
	{
		configManager = AlarmChecker.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		rootView.setOnTouchListener(this);
		setTitleBar(rootView,getString(R.string.login),View.GONE);
		findViews();
		loadDeviceInfo();
		bindListeners();
		// Arguments take priority. When present, only the registration flag decides whether
		// username and password are prefilled, and saved settings are not read at all.
		Bundle extra = getArguments();
		if (extra != null) {
			boolean isFromeRegister = extra.getBoolean("isFromeRegister");
			if (isFromeRegister) {
				usernameEdit.setText(extra.getString("username"));
				passwordEdit.setText(extra.getString("password"));
			}
		} else {
			/* 获取用户名和密码 */
			String username = AppSettings.getInstance(getActivity()).getUsername();
			String ps = AppSettings.getInstance(getActivity()).getLastInputUsername();
			// nologinuser is the name loginAsFreeUser logs in with. After a password-free session
			// the field therefore shows the last username the user actually typed.
			if (username.equals("nologinuser")) {
				usernameEdit.setText(ps);
			} else {
				usernameEdit.setText(username);
			}
			boolean isRemeber = AppSettings.getInstance(getActivity()).isRememberPassword();

			// Listeners are already bound, so each setChecked that changes a box runs its
			// listener. That listener rewrites the saved flags and may flip the other box; for
			// example, auto-login restored as true ticks remember-password again.
			if (isRemeber) {
				String psw = AppSettings.getInstance(getActivity()).getPassword();
				rememberCheckBox.setChecked(true);
				// Right after registration the saved password is skipped, because the registered
				// credentials are filled in just below.
				if (!RegisterFragment.registerFinished) {
					passwordEdit.setText(psw);
				}
				autoLoginCheckBox.setChecked(AppSettings.getInstance(getActivity()).isAutoLogin());
			} else {
				rememberCheckBox.setChecked(false);
				autoLoginCheckBox.setChecked(AppSettings.getInstance(getActivity()).isAutoLogin());
			}
			/* 注册成功后填入注册时的用户名和密码 */
			if (RegisterFragment.registerFinished) {
				passwordEdit.setText(AppSettings.getInstance(getActivity()).getRegisterPassword());
				usernameEdit.setText(AppSettings.getInstance(getActivity())
						.getRegisterUsername());
			}
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		/* The typed password is kept only while remember-password is ticked. */
		AppSettings.getInstance(getActivity()).setLastInputPassword(
				rememberCheckBox.isChecked() ? passwordEdit.getText().toString() : "");
		/* 控件被回收时保存用户名到AppSetting */
		AppSettings.getInstance(getActivity()).setLastInputUsername(
				usernameEdit.getText().toString());
		// Saving runs before super.onDestroyView. The username is kept whatever the checkbox says,
		// so the next opening can show it even after a password-free session.
		super.onDestroyView();
	}

	/**
	 * Runs from onCreateView, before any button can be pressed, so imsi and configPath are set by
	 * the time a LoginInfo is built.
	 */
	private void loadDeviceInfo() {
		imsi = DeviceUtils.getImsi(getActivity());
		configPath = DeviceUtils.getConfigPath(getActivity());
	}

	private void bindListeners() {

		// The two boxes stay consistent in both directions: clearing remember also clears
		// auto-login, and setting auto-login also sets remember. Through these boxes, auto-login
		// cannot stay on while remember is off.
		rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						AppSettings.getInstance(getActivity()).setRememberPassword(true);
					} else {
						AppSettings.getInstance(getActivity()).setRememberPassword(false);
						autoLoginCheckBox.setChecked(false);
					}
				}
		});
		autoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						AppSettings.getInstance(getActivity()).setAutoLogin(true);
						rememberCheckBox.setChecked(true);
					} else {
						AppSettings.getInstance(getActivity()).setAutoLogin(false);
					}
				}
		});
		freeLoginButton.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				loginAsFreeUser();
			}
		});

		lossPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 跳转到”找回登录密码”界面 */
				Intent intent = new Intent(getActivity(), FindPassWordActivity.class);
				/* 获取”登陆”界面中填的用户名参数 */
				String username = usernameEdit.getText().toString();
				intent.putExtra("username", username);
				startActivity(intent);
			}
		});

		loginButton.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				// The free-login flag is cleared before validation, so even a rejected attempt
				// leaves it false. Username is checked before password, and only one toast is
				// shown.
				AppSettings.getInstance(getActivity()).setFreeLogin(false);
				pendingUsername = usernameEdit.getText().toString();
				pendingPassword = passwordEdit.getText().toString();
				if (isEmptyString(pendingUsername)) {
					showToast(getString(R.string.input_username));
				} else if (isEmptyString(pendingPassword)) {
					showToast(getString(R.string.input_pwd));
				} else {
					LoginInfo li = new LoginInfo();
					li.setUsername(pendingUsername);
					li.setPwd(pendingPassword);
					li.setImsi(imsi);
					li.setConfigPath(configPath);
					login(li);
				}
			}
		});

		settingView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showSettingDialog();
			}

			private void showSettingDialog() {// 显示设置对话框
				// The dialog is rebuilt on every click, so its fields are reloaded from settings
				// each time. An empty saved value falls back to the AppConfig default.
				LinearLayout layout = (LinearLayout) getInflater().inflate(R.layout.alertdialog2, null);
				addressEdit = (EditText) layout.findViewById(R.id.et_address_alert2);
				portEdit = (EditText) layout.findViewById(R.id.et_port_alert2);
				titleText = (TextView)layout.findViewById(R.id.tv_title_alert2);

				String savedAddress = AppSettings.getInstance(getActivity()).getServerAddress();
				addressEdit.setText(savedAddress.length() == 0 ? AppConfig.serverAddress : savedAddress);
				String savedPort = AppSettings.getInstance(getActivity()).getServerPort();
				portEdit.setText(savedPort.length() == 0 ? String.valueOf(AppConfig.serverPort) : savedPort);

				okButton = (Button) layout.findViewById(R.id.bt_ok_alert2);
				cancelButton = (Button) layout.findViewById(R.id.bt_cancel_alert2);

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						settingDialog.dismiss();
					}
				});

				okButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						/* 获取地址信息 */
						address = addressEdit.getText().toString();
						// The address is applied to AppConfig and saved before the port is
						// examined. An empty or non-numeric port therefore keeps the dialog open
						// with the new address already in effect.
						if (address.length() == 0) {
							showToast(getString(R.string.empty_address));
						} else {
							AppConfig.serverAddress = address;
							AppSettings.getInstance(getActivity()).setServerAddress(address);
							port = portEdit.getText().toString();
							Logger.debug("serverPort" + port);
							if (port.length() == 0) {
								showToast(getString(R.string.empty_port));
							} else {
								// parseInt rejects text such as 80a or values beyond int range.
								// The empty-port message is then shown, and the method returns
								// before the port is saved or the dialog closed.
								try {
									AppConfig.serverPort = Integer.parseInt(port);
								} catch (NumberFormatException e) {
									showToast(getString(R.string.empty_port));
									return;
								}
								AppSettings.getInstance(getActivity()).setServerPort(port);
								settingDialog.dismiss();
							}
						}
					}
				});

				// Created after the button listeners are set but before show, so settingDialog is
				// assigned by the time either button can be pressed.
				settingDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
				settingDialog.setContentView(layout);
				Window window = settingDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				// 设置好参数
				Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
				int width = d.getWidth();
				int height = d.getHeight();

				// Sizes the dialog from the screen. On a 1080 by 1920 display it is 864 wide and
				// 537 high (1920 * 28 / 100 = 537.6, truncated), with y set to -384, a fifth of
				// the height.
				params.x = 0;
				params.y = -height/5 ;
				params.width = width * 4 / 5;
				params.height = height * 28 / 100;
				window.setAttributes(params);
				settingDialog.show();
			}
		});
	}

	/**
	 * Password-free entry sets the free-login flag and logs in with the fixed nologinuser name and
	 * password, plus the same device values as a normal login.
	 */
	private void loginAsFreeUser() {

		AppSettings.getInstance(getActivity()).setFreeLogin(true);
		LoginInfo li = new LoginInfo();
		pendingUsername = "nologinuser";
		pendingPassword = "nologinuser";
		li.setUsername(pendingUsername);
		li.setPwd(pendingPassword);
		li.setImsi(imsi);
		li.setConfigPath(configPath);
		login(li);
	}

	private void findViews() {
		usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
		passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd_login);
		rememberCheckBox = (CheckBox) rootView.findViewById(R.id.cb_login_remember_psw);
		autoLoginCheckBox = (CheckBox) rootView.findViewById(R.id.cb_login_auto_login);
		freeLoginButton = (Button) rootView.findViewById(R.id.bt_free_log);
		lossPasswordButton = (Button) rootView.findViewById(R.id.bt_loss_password);
		loginButton = (Button) rootView.findViewById(R.id.bt_login);
		settingView2 = (ImageView) rootView.findViewById(R.id.iv_setting);
		backView2 = (ImageView)rootView.findViewById(R.id.iv_back);
		backView2.setVisibility(View.GONE);
		/* 小于或等于4.1版本，自动隐藏 */
		if (Build.VERSION.SDK_INT <= 16) {
			// On API 16 and below the box is hidden but keeps its space, and the saved auto-login
			// flag is forced off so a stored value is not carried over.
			autoLoginCheckBox.setVisibility(View.INVISIBLE);
			AppSettings.getInstance(getActivity()).setAutoLogin(false);
		}

	}
}
