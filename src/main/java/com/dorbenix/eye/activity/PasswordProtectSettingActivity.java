/*
 * Sets a new protection password: save needs two non-empty, equal entries, then turns protection
 * on in SpUtil, stores the password and closes. Unlike ModifyPasswordActivity, no old password is
 * asked for. A static flag in Constants is true from onCreate until onDestroy.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;

public class PasswordProtectSettingActivity extends Activity implements
		OnClickListener {
	private String passProtect, confirmPassProtect;
	private EditText etInputPassProtect, etConfirmPassProtect;
	private ImageView ivSave, ivBack;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_setting_pass_protect);
		initView();
		setListener();
		Constants.passprotectSettingFrg=true;
		LogUtils.i("popBackStack onCreate");
	}

	private void setListener() {
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
	}

	private void initView() {

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivSave = (ImageView) findViewById(R.id.iv_save);
		ivBack.setVisibility(View.VISIBLE);
		ivSave.setVisibility(View.VISIBLE);

		etInputPassProtect = (EditText) findViewById(R.id.et_input_pass);
		etConfirmPassProtect = (EditText) findViewById(R.id.et_confirm_pass);
		tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
		tvTitle.setText(getString(R.string.PASSWORD_PROTECT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			passProtect = etInputPassProtect.getText().toString();
			confirmPassProtect = etConfirmPassProtect.getText().toString();
			// Checks stop at the first failure with a toast and keep the screen open: first field
			// empty, confirmation empty, entries differ; e.g. abc and abd give the
			// different_password toast.
			if (TextUtils.isEmpty(passProtect)) {
				Toast.makeText(PasswordProtectSettingActivity.this,
						getString(R.string.input_pwd), Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(confirmPassProtect)) {
				Toast.makeText(PasswordProtectSettingActivity.this,
						getString(R.string.input_pwd), Toast.LENGTH_SHORT)
						.show();
			} else if (!passProtect.equals(confirmPassProtect)) {
				Toast.makeText(PasswordProtectSettingActivity.this,
						getString(R.string.different_password),
						Toast.LENGTH_SHORT).show();

			} else {
				// The flag and password are written only after every check passes, both through
				// SpUtil.
				SpUtil.getInstance(PasswordProtectSettingActivity.this)
						.setPasswordProtect(true);
				SpUtil.getInstance(PasswordProtectSettingActivity.this)
						.setPasswordProtectNumber(passProtect);

				ivBack.setVisibility(View.GONE);
				ivSave.setVisibility(View.GONE);

				finish();

			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Constants.passprotectSettingFrg=false;
	}
}
