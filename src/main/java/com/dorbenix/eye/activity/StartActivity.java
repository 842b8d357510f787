/*
 * Entry screen that gates the app behind an optional password. When SpUtil reports protection
 * enabled, it shows a modal dialog that only the stored password can pass; otherwise it moves on
 * at once. Passing either way starts HelloActivity after a 2000 ms delay and finishes this screen.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.utils.SpUtil;

/**
 * 开始界面
 * 
 */
public class StartActivity extends Activity{

	private Handler handler = new Handler();
	private Button btPassProtect;
	private EditText etPassProtect;
	private String passProtect;
	private Dialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is not the task root and was brought to front, it finishes at once
		// without showing anything.
		if (!isTaskRoot()) {
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_start);
		if (SpUtil.getInstance(this).getPasswordProtect()) {
			showAlert();
		}else {
			startHelloActivity();
		}
	}
	private void showAlert() {	
		LinearLayout innerView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.passprotect, null);
		etPassProtect = (EditText) innerView.findViewById(R.id.et_pass_protect_alert);
		etPassProtect.setInputType(129);
		// Entry is limited to 10 characters.
		etPassProtect.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		btPassProtect = (Button) innerView
				.findViewById(R.id.pass_protect_ok_alert2);
		btPassProtect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				passProtect = etPassProtect.getText().toString();

				// Compares the input with the stored password; on a mismatch the dialog stays open
				// and only a toast is shown.
				if (SpUtil.getInstance(StartActivity.this).getPasswordProtectNumber().equals(
						passProtect)) {
					alertDialog.dismiss();
					startHelloActivity();

				} else {

					Toast.makeText(StartActivity.this,
							R.string.PASS_ERROR,
							Toast.LENGTH_LONG).show();

				}

			}
		});
		alertDialog = new Dialog(this, R.style.CustomDialogTheme);
		alertDialog.setContentView(innerView);
		Window dialogWindow = alertDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();// 获取屏幕宽、高
		int width = d.getWidth();
		int height = d.getHeight();
		// The dialog is sized from the display at 7/10 of its width and 1/4 of its height, so
		// 1080x1920 gives 756x480.
		lp.width = (int) (width * 7 / 10); // 宽度为屏幕宽度十分之七
		lp.height = (int) (height / 4);
		dialogWindow.setAttributes(lp);
		alertDialog.show();
		// Not cancelable, so the dialog can only be left by entering the right password.
		alertDialog.setCancelable(false);
	}
	private void startHelloActivity() {
		// Delayed by 2000 ms on the handler; finish follows the launch so that going back does not
		// return to this screen.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				startActivity(new Intent(StartActivity.this, HelloActivity.class));
				finish();
			}
		}, 2000);

	}
	
}
