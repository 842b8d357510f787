/*
 * Shared base for the app's activities: on creation it runs a start check against StartActivity,
 * hides the soft keyboard when a touch lands outside the focused view, and offers helpers for the
 * header bar, toasts and reading or writing widget text. connectClient and confirmExit both start
 * a ClientConnector connection with a local Handler and turn its message codes into 1 or -1, sent
 * to a MainLooperHandler built around the caller's ConnectCallback. The header helpers look views
 * up with findViewById, so they must run after the content view holding those ids is set.
 */
package com.taltalia.eye.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.taltalia.eye.activity.StartActivity;
import com.taltalia.eye.callback.ConnectCallback;
import com.taltalia.eye.common.ActivityNavigator;
import com.taltalia.eye.handler.MainLooperHandler;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;

/**
 * 本地程序基类
 */

public class BaseActivity extends AndroidBaseActivity_SFA {

	/**
	 * One Toast reused by showToast and showToastRes, so a new message replaces the text of the
	 * current one instead of queuing another; whichever method creates it first fixes the context
	 * it is built with.
	 */
	private Toast toast2;
	/**
	 * Header views filled in by setTitleBar and public so subclasses can attach their own
	 * listeners afterwards; each stays null until a setTitleBar case looks it up.
	 */
	public ImageView menuView,deviceView, backView,rightView,saveView;
	private TextView titleView;
	public ClientCore clientCore;
	public static AppSettings userPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, including re-creation after a configuration change, with
		// StartActivity as the target handed to ActivityNavigator.
		ActivityNavigator.checkStart(this, StartActivity.class);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the initial press is checked, so moves and releases of the same gesture never
		// retrigger the hide; the event goes to super in every case, so hiding the keyboard never
		// consumes the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (DeviceUtils.isTouchOutside(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void showTitle(String title) {
		titleView = (TextView) findViewById(R.id.tv_app_title_text);
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);


	}

	/**
	 * type picks the header layout: 1 back, 2 device, 3 device and menu, 4 back and right icon, 5
	 * back with right icon hidden, 6 back with add-playback icon, 7 back with save icon, 8 back
	 * and save view. Any other value looks up the title view but changes nothing. Only cases 1, 4,
	 * 5 and 6 wire back to finish(); in 7 and 8 backView gets no listener here.
	 */
	public void setTitleBar(String title, int type) {
		titleView = (TextView) findViewById(R.id.tv_app_title_text);
		switch (type) {
			case 1:
				titleView.setText(title);
				backView = (ImageView) findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();
					}
				});
				break;
			case 2:
				titleView.setText(title);
				deviceView = (ImageView) findViewById(R.id.iv_device);
				deviceView.setVisibility(View.VISIBLE);
				break;
			case 3:
				titleView.setText(title);
				deviceView = (ImageView) findViewById(R.id.iv_device);
				deviceView.setVisibility(View.VISIBLE);
				menuView = (ImageView) findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);
				break;
			case 4:
				titleView.setText(title);
				backView = (ImageView) findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();

					}
				});
				rightView = (ImageView) findViewById(R.id.iv_right);
				rightView.setVisibility(View.VISIBLE);
				break;
			case 5:
				titleView.setText(title);
				backView = (ImageView) findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();

					}
				});
				rightView = (ImageView) findViewById(R.id.iv_right);
				rightView.setVisibility(View.GONE);
				break;
			case 6:
				titleView.setText(title);
				backView = (ImageView) findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseActivity.this.finish();

					}
				});
				rightView = (ImageView) findViewById(R.id.iv_right);
				// The icon is swapped before showing, so the one right view serves cases 4, 6 and
				// 7 with different images.
				rightView.setImageResource(R.drawable.selector_add_playback);
				rightView.setVisibility(View.VISIBLE);
				break;
			case 7:
				titleView.setText(title);

				backView = (ImageView) findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);

				rightView = (ImageView) findViewById(R.id.iv_right);
				rightView.setImageResource(R.drawable.selector_devadd_save);
				rightView.setVisibility(View.VISIBLE);

				break;
			case 8:
				titleView.setText(title);
				saveView = (ImageView) findViewById(R.id.iv_save);

				backView = (ImageView) findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				saveView.setVisibility(View.VISIBLE);

				break;
		}
	}


	/**
	 * A null token means there is no focused view window, and nothing is hidden; HIDE_NOT_ALWAYS
	 * leaves a keyboard that was shown with SHOW_FORCED in place.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * String.format uses the default locale, so numbers follow device settings; a format that
	 * doesn't match args throws an IllegalFormatException.
	 */
	public String formatString(String format, Object... args) {
		return String.format(format, args);
	}
	
	/**
	 * 显示信息
	 */

	@Override
	public void showToast(String text) {
		// Null text is ignored, but empty text is still shown.
		if (text != null)
		{
			if (toast2 == null)
			{
				toast2 = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			}

			else
			{
				toast2.setText(text);
			}

			toast2.show();
		}

	}

	public void showToastRes(int para) {
		if (toast2 == null)
		{
			// Built on the application context; an unknown resource id makes makeText or setText
			// throw Resources.NotFoundException.
			toast2 = Toast.makeText(getApplicationContext(), para, Toast.LENGTH_SHORT);
		}

		else
		{
			toast2.setText(para);
		}

		toast2.show();
	}
	
	/*************************************************
	 * 功能：设置控件的内容
	 * 参数：  txt：支持EditText;TextView,Button
	 *************************************************/
	public void setTextValue(Object txt,String value){
		// Null or empty values return early, so a field can't be cleared through this helper; a
		// null target or an unlisted type is ignored without notice.
		if(isEmptyString(value)){
			return;
		}

		if(txt ==null){
			return;		
		}

		if(txt instanceof EditText){
			EditText view = (EditText)txt;
			view.setText(value);
		}
		else if(txt instanceof TextView){
			TextView view = (TextView)txt;
			view.setText(value);
		}
		else if(txt instanceof Button){
			Button button = (Button)txt;
			button.setText(value);
		}	
	}
	/**
	 * Returns "" for any unrecognised type, null included, after logging; for a CheckBox this is
	 * its label text, not its checked state.
	 */
	public String getTextValue(Object txt){
		String value = "";

		if(txt instanceof TextView){
			TextView view = (TextView)txt;
			value = view.getText().toString();
		}
		else if(txt instanceof EditText){
			EditText view = (EditText)txt;
			value = view.getText().toString();
		}
		else if(txt instanceof Button){
			Button button = (Button)txt;
			value = button.getText().toString();
		}
		else if(txt instanceof CheckBox){
			CheckBox view = (CheckBox)txt;
			value = view.getText().toString();
		}

		else{
			Logger.d("类型转换异常");
			return value;
		}
		
		return value;
	}

	/**
	 * A null target throws instead of reading as empty, unlike getTextValue, which turns null into
	 * "". Example: an EditText holding "" gives true.
	 */
	public boolean isEmptyText(Object txt){
		if(txt==null){
			throw new NullPointerException();
		}
		return this.isEmptyString(getTextValue(txt));
	}

	public boolean isEmptyString(String value){
		return TextUtils.isEmpty(value);
	}

	/**
	 * 连接客户端，结果通过回调返回
	 */

	public void connectClient(final ConnectCallback callregist) {
		// A fresh MainLooperHandler is built per call around callregist, so overlapping calls each
		// report to their own callback.
		final MainLooperHandler mainHandler = new MainLooperHandler(callregist);
		// The client core singleton is also kept in the public field for subclasses.
		clientCore = ClientCore.getInstance();
		try{
			ClientConnector.connect(this, clientCore, 1, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// The remembered flag is re-read as each message arrives, not when connect
					// starts. With it set, every message, even code -6, becomes 1; otherwise 6
					// becomes 1 and -6 or any other code becomes -1.
					if(!AppSettings.getInstance(BaseActivity.this).isRemembered()){
						switch (msg.what) {
							case 6:
								mainHandler.sendEmptyMessage(1);
								break;
							case -6:
								mainHandler.sendEmptyMessage(-1);
								break;
							default:
								mainHandler.sendEmptyMessage(-1);
								break;
						}
					}else{
						mainHandler.sendEmptyMessage(1);
					}

				}
			});
		}catch(Exception e){
			// An exception thrown by connect itself is only printed and no message is sent, so
			// callregist hears nothing in that case.
			e.printStackTrace();
		}

	}

	/**
	 * 确认退出
	 */

	public void confirmExit(final ConnectCallback callregist) {
		// Unlike connectClient, the remembered flag is not consulted: after OK, code 6 maps to 1
		// and any other code to -1.
		final MainLooperHandler mainHandler = new MainLooperHandler(callregist);
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
		builder.setTitle(getString(R.string.isExit))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClientConnector.connect(BaseActivity.this, ClientCore.getInstance(), 1, new Handler() {

							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
									case 6:
										mainHandler.sendEmptyMessage(1);
										break;
									case -6:
										mainHandler.sendEmptyMessage(-1);
										break;
									default:
										mainHandler.sendEmptyMessage(-1);
										break;
								}
							}
						});
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					// Cancel has an empty listener, so the dialog just closes and callregist is
					// never notified.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();

	}

	/**
	 * 获得LayoutInflater实例
	 */

	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
