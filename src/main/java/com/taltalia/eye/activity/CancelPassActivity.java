/*
 * Turns off password protection once the user retypes the stored password. Save compares the input
 * with AppSettings.getProtectPassword(). On a match it disables protection, clears the stored
 * password and closes; otherwise it shows an error toast and stays open.
 * RuntimeConfig.cancelPassShowing is true from onCreate until onDestroy.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.util.AppSettings;

public class CancelPassActivity extends Activity implements View.OnClickListener {

	private ImageView backView;
	private EditText passwordInput;
	private ImageView saveView;
	private TextView titleView;
	private String tempPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_cancel_pass);
		initViews();
		RuntimeConfig.cancelPassShowing = true;
		bindListeners();
	}

	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		saveView = (ImageView) findViewById(R.id.iv_save);
		backView.setVisibility(View.VISIBLE);
		saveView.setVisibility(View.VISIBLE);
		passwordInput = (EditText) findViewById(R.id.et_input_pass_cancel);
		titleView = (TextView) findViewById(R.id.tv_app_title_text);
		titleView.setText(getString(R.string.PASSWORD_PROTECT));
	}

	private void bindListeners() {
		backView.setOnClickListener(this);
		saveView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			tempPass = passwordInput.getText().toString();
			// Empty input is rejected before the comparison, so an empty field always gets the
			// error toast.
			if ((!TextUtils.isEmpty(tempPass))
					&& (AppSettings.getInstance(this).getProtectPassword().equals(tempPass))) {
				// The protection flag is switched off before the stored password is cleared, and
				// the screen closes only after both writes.
				AppSettings.getInstance(this).setPasswordProtectEnabled(false);
				AppSettings.getInstance(this).setProtectPassword(null);
				finish();
			} else
				Toast.makeText(
						this,
						getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR),
						Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag here pairs it with the set in onCreate, so it is true only while this
		// screen exists.
		RuntimeConfig.cancelPassShowing = false;
	}
}
