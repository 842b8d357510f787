/*
 * Decides how the app starts after launch. It first resets the notification and locked flags in
 * AppSettings and cancels notification id 1. If password protection is on, it shows a modal
 * password dialog. Otherwise it goes to HelloActivity after a 2000 ms delay. A correct password
 * dismisses the dialog and starts the same delayed navigation. Cancel closes the dialog and
 * finishes the activity.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.taltalia.eye.utils.AppSettings;

/**
 * 起始Activity activity启动首先进入这里，如果应用启动密码打开就显示密码输入框，密码正确再进入HelloActivtiy
 * 如果应用启动密码没有打开，打开应用两秒钟之后就会自动进入HelloActivtiy
 * **/
public class StartActivity extends Activity {
	/**
	 * Created on the thread that builds the activity, the main thread, so the delayed navigation
	 * runnable runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private EditText edit_passwordEditText;
	private Button btn_ok, btn_cancle;
	private String password;
	/**
	 * Assigned in showPasswordDialog before show(), so the button listeners, which can only fire
	 * after show, always see it set.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不是任务根且被带到前台时直接结束
		if (!isTaskRoot()) {
			// This flag is set when an existing task is brought forward rather than freshly
			// started. Finishing here leaves that task's current screen in place instead of
			// repeating the start sequence.
			if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_start);

		// Both flags are cleared on every fresh start, before the password check decides the next
		// step.
		AppSettings.getInstance(getApplicationContext()).setShowNotification(
				false);
		AppSettings.getInstance(getApplicationContext()).setLocked(false);
		NotificationManager managerNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification with id 1 is cancelled; notifications with other ids remain.
		managerNotificationManager.cancel(1);

		if (AppSettings.getInstance(this).isPasswordProtected()) {
			showPasswordDialog();
		} else
			navigateToHelloDelayed();
	}

	private void showPasswordDialog() {
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.passprotect, null);
       
		edit_passwordEditText = (EditText) layout
				.findViewById(R.id.et_pass_protect_alert);
		edit_passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD); // 输入为密码模式
		edit_passwordEditText
		.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		btn_ok = (Button)layout.findViewById(R.id.pass_protect_ok_alert2);
		btn_cancle = (Button)layout.findViewById(R.id.pass_protect_cancel_alert2);
		
		//"取消"监听器
		 btn_cancle.setOnClickListener(new View.OnClickListener() {
		    	
		    	@Override
		    	public void onClick(View v) {
		    		dialog.dismiss();
		    		StartActivity.this.finish();
		    		
		    	}
		    });

		// 确定监听器
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password = edit_passwordEditText.getText().toString();
				// Compares exactly and case-sensitively with the stored password. A mismatch only
				// shows a toast and leaves the dialog open for another attempt.
				if (!AppSettings.getInstance(StartActivity.this).getPassword().equals(password)) {
		    			
		    		Toast.makeText(StartActivity.this,
		    				R.string.PASS_ERROR,
		    				Toast.LENGTH_SHORT).show();
		    				
		    		} else {
		    			dialog.dismiss();
		    			navigateToHelloDelayed();
		    		}
				
			}
		});

		dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setContentView(layout);

		Window window = dialog.getWindow(); // 得到对话框窗口
		WindowManager.LayoutParams windowParam = window.getAttributes();
		Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		int width = display.getWidth();
		int height = display.getHeight();
		// Integer arithmetic sizes the dialog to 70% of the screen width and a quarter of its
		// height. For example, a 1080x1920 display gives 756x480.
		windowParam.width = width * 7 / 10;

		windowParam.height = height / 4;
	
        window.setAttributes(windowParam);

        dialog.show();
        
		
		// This still applies although it is called after show(). Back and outside touches then do
		// not close the dialog, so the two buttons are its only exits.
		dialog.setCancelable(false);// 设置点击空白处不隐藏窗口
	}

	private void navigateToHelloDelayed() {
		// After 2000 ms this starts HelloActivity and finishes this screen, so pressing Back there
		// does not return to it.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(new Intent(StartActivity.this, HelloActivity.class));
				finish();
			}
		}, 2000);
	}
}
