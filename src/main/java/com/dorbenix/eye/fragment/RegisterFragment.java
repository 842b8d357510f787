/*
 * Collects registration input, checks it locally and submits a User through UserHelper. On success
 * it swaps in LoginFragment with the credentials as arguments and stores them through SpUtil. A
 * second button skips registration: it marks local login and logs in a fixed placeholder user
 * carrying the device IMSI and config path. onCreateView must call initView before setListener,
 * because the listeners go on the buttons that initView finds, while initData fills imsi and
 * configPath for later clicks.
 */
package com.dorbenix.eye.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.UserHelper;
import com.dorbenix.eye.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends BaseFrg implements View.OnTouchListener {
	private View mview;
	private EditText etName, etPwd, etConfirmPass, etEmail;
	private Button btRegister, btFreeLog;
	/**
	 * Static, so the value outlives this fragment; it is set true when the view is destroyed and
	 * never reset here.
	 */
	public static boolean isFromLogintoRegister = false;
	private UserHelper userService = UserHelper.getInstance();
	/**
	 * Kept as fields because the success callback reads username and pwd after regist has
	 * returned.
	 */
	private String username, pwd, confirmPass, email, imsi, configPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.fragment_register, container, false);
		mview.setOnTouchListener(this);
		initAppTitle(mview, getString(R.string.regist), 9);
		initView();
		initData();
		setListener();
		return mview;
	}

	private void initData() {
		imsi = Utils.GetIMSI(getActivity());
		configPath = Utils.getConfigPath(getActivity());
	}

	private void initView() {
		etName = (EditText) mview.findViewById(R.id.et_username_register);
		etPwd = (EditText) mview.findViewById(R.id.et_pwd_register);
		etConfirmPass = (EditText) mview
				.findViewById(R.id.et_pwd_confirm_register);
		etEmail = (EditText) mview.findViewById(R.id.et_email_register);
		btRegister = (Button) mview.findViewById(R.id.bt_regist_in_regist);
		btFreeLog = (Button) mview.findViewById(R.id.bt_free_log_register);

	}

	private void setListener() {
		btFreeLog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				freeLog();
			}
		});
		btRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regist();
			}
		});
	}

	private void freeLog() {
		SpUtil.getInstance(getActivity()).setLocalLogin(true);
		User u = new User();
		u.setUsername("nologinuser");
		u.setPwd("nologinuser");
		u.setImsi(imsi);
		u.setConfigPath(configPath);
		// The placeholder user's name and password are the same fixed string, and unlike a
		// registered user it carries configPath.
		login(u);
	}

	private void regist() {
		email = etEmail.getText().toString();
		confirmPass = etConfirmPass.getText().toString();
		username = etName.getText().toString();
		pwd = etPwd.getText().toString();
		// Checks run in this order and only the first failure is shown, so a 5-character password
		// with an empty email reports only the length message.
		if (isEmpty(username)) {
			toast(getString(R.string.input_username));
		} else if (isEmpty(pwd)) {
			toast(getString(R.string.input_pwd));
		} else if (pwd.length() < 6) {
			toast(getString(R.string.pwd_length));
		} else if (isEmpty(confirmPass)) {
			toast(getString(R.string.input_confirm_pass));
		} else if (isEmpty(email)) {
			toast(getString(R.string.input_email));
		} else if (!pwd.toString().equals(confirmPass.toString())) {
			toast(getString(R.string.different_password));
		} else {
			Pattern pattern = Pattern
					.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
			Matcher matcher = pattern.matcher(email);
			boolean b;
			b = matcher.matches();
			if (!b) {
				toast(getString(R.string.email_error));
			} else {
				// No configPath is set here, unlike the free-login user.
				User user = new User();
				user.setImsi(imsi);
				user.setUsername(username);
				user.setPwd(pwd);
				user.setEmail(email);
				try {
					userService.userRegist(user, new LoadListenerImpl(
							getActivity()) {

						@Override
						public void onSuccess(Object result) {
							super.onSuccess(result);
							// 跳转到登陆界面，然后登陆
							LoginFragment loginFragment = new LoginFragment();
							Bundle bundle = new Bundle();
							bundle.putString("username", username);
							bundle.putBoolean("isFromeRegister", true);
							bundle.putString("password", pwd);
							loginFragment.setArguments(bundle);
							// Replaces whatever is in relativlayout_login with LoginFragment,
							// passing "username", "password" and "isFromeRegister" as arguments.
							getActivity()
									.getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.relativlayout_login,
											loginFragment).commit();
							SpUtil.getInstance(getActivity()).setLocalUserName(
									username);
							SpUtil.getInstance(getActivity()).setPassword(pwd);
							toast(getString(R.string.keep_your_account)
									+ "\n"
									+ getString(R.string.username)
									+ username
									+ " "
									+ getString(R.string.pwd_register)
									+ pwd);
						}

						@Override
						public void onFail(Object info) {
							super.onFail();
							// Assumes the failure info is a String; any other type throws
							// ClassCastException.
							String result = (String) info;
							toast(result);
						}
					}, getActivity());
				} catch (Exception e) {
					// Exceptions thrown directly by userRegist are only printed, and the user sees
					// no message.
					e.printStackTrace();
				}
				// 使用完后关闭与线程连接的服务器
				AndroidApplication.getInstance().getPc().RealseClient();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Set true each time this view is torn down.
		isFromLogintoRegister = true;
		super.onDestroyView();
	}
}
