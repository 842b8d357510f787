/*
 * Shows the sign-up form and either registers a new account or logs in as a guest. Register checks
 * the fields in a fixed order and stops at the first failure with a toast. When every check passes
 * and a network is available, it hands a LoginInfo to the AlarmChecker singleton, and on success
 * it replaces the login container with a LoginFragment prefilled with the new credentials. Guest
 * login skips the form and logs in with fixed credentials plus the device IMSI and config path
 * read in onCreateView.
 */
package com.taltalia.eye.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.entity.LoginInfo;
import com.taltalia.eye.listener.callback.OnViewClickListener;
import com.taltalia.eye.listener.callback.OperationCallback;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;

import java.util.regex.Pattern;

public class RegisterFragment extends BaseFrg implements View.OnTouchListener {

	private View rootView;
	private Button registerButton2;
	private Button freeLoginButton;
	private String configPath;
	private String imsi;
	/**
	 * Static flag set when the view is destroyed; nothing here resets it.
	 */
	public static boolean registerFinished = false;
	private AlarmChecker registrationService;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private EditText emailEdit;
	private String username;
	private String password;
	private String confirmPassword;
	private String email;

	public RegisterFragment() {
		registrationService = AlarmChecker.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate( R.layout.fragment_register, container, false);
		rootView.setOnTouchListener(this);
		setTitleBar(rootView, getString(R.string.regist), 9);
		initViews();
		// Fills imsi and configPath before any listener is bound; guest login sends both and
		// register sends only imsi.
		initDeviceInfo();
		bindListeners();
		return rootView;
	}

	private void initDeviceInfo() {
		imsi = DeviceUtils.getImsi(getActivity());
		configPath = DeviceUtils.getConfigPath(getActivity());
	}

	private void initViews() {
		usernameEdit = (EditText) rootView.findViewById(R.id.et_username_register);
		passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd_register);
		confirmEdit = (EditText) rootView.findViewById(R.id.et_pwd_confirm_register);
		emailEdit = (EditText) rootView.findViewById(R.id.et_email_register);
		registerButton2 = (Button) rootView.findViewById(R.id.bt_regist_in_regist);
		freeLoginButton = (Button) rootView.findViewById(R.id.bt_free_log_register);
	}

	private void bindListeners() {
		freeLoginButton.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				guestLogin();
			}
		});
		registerButton2.setOnClickListener(new OnViewClickListener() {
			@Override
			public void onViewClick(View v) {
				doRegister();
			}
		});
	}

	private void guestLogin() {
		// The free-login setting is written before login is called, whatever the login result.
		AppSettings.getInstance(getActivity()).setFreeLogin(true);
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setUsername("nologinuser");
		loginInfo.setPwd("nologinuser");
		loginInfo.setImsi(imsi);
		loginInfo.setConfigPath(configPath);
		login(loginInfo);
	}

	private void doRegister() {
		email = emailEdit.getText().toString();
		confirmPassword = confirmEdit.getText().toString();
		username = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();
		// Checks run in this order: username empty, password empty, password under 6 characters,
		// confirmation empty, email empty, mismatch, email format, network. For example, password
		// "abc" fails with pwd_length even when the confirmation is also empty.
		if (isEmptyString(username)) {
			showToast(getString(R.string.input_username));
		} else if (isEmptyString(password)) {
			showToast(getString(R.string.input_pwd));
		} else if (password.length() < 6) {
			showToast(getString(R.string.pwd_length));
		} else if (isEmptyString(confirmPassword)) {
			showToast(getString(R.string.input_confirm_pass));
		} else if (isEmptyString(email)) {
			showToast(getString(R.string.input_email));
		} else if (!password.toString().equals(confirmPassword.toString())) {
			showToast(getString(R.string.different_password));
		} else if (!Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+").matcher(email).matches()) {
			showToast(getString(R.string.email_error));
		} else if (!DeviceUtils.isNetworkAvailable((Context) getActivity())) {
			showToast(getString(R.string.networkerro));
		} else {
			// configPath is not set for registration, unlike guest login.
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setImsi(imsi);
			loginInfo.setUsername(username);
			loginInfo.setPwd(password);
			loginInfo.setEmail(email);
			Logger.debug("注册-userRegist");
			try {
				// Success opens login with the typed username and password and the isFromeRegister
				// flag; failure expects its data to be a String message.
				registrationService.register(loginInfo, new OperationCallback(getActivity()) {
					@Override
					public void onSuccess(Object data) {
						super.onSuccess(data);
						LoginFragment loginFragment = new LoginFragment();
						Bundle extras = new Bundle();
						extras.putString("username", username);
						extras.putBoolean("isFromeRegister", true);
						extras.putString("password", password);
						loginFragment.setArguments(extras);
						getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.relativlayout_login, loginFragment).commit();
						showToast(getString(R.string.keep_your_account)
								+ "\n"
								+ getString(R.string.username)
								+ username
								+ " "
								+ getString(R.string.pwd_register)
								+ password);
					}

					@Override
					public void onFailure(Object data) {
						// Only the progress dialog is dismissed; the inherited onFailure is not
						// called.
						super.dismissProgress();
						String errorTip = (String) data;
						showToast(errorTip);
					}
				}, getActivity());
			} catch (Exception ex) {
				// Exceptions thrown while starting the request are only printed, and no message is
				// shown to the user.
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Set before the superclass teardown runs.
		registerFinished = true;
		super.onDestroyView();
	}
}
