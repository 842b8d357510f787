/*
 * Base activity for the app's screens. It sets up the title bar from a numeric layout type and
 * reuses one Toast for all messages. It reads and writes text on widget objects, and hides the
 * soft keyboard on a touch-down when Utils.isHideInput allows it. It also releases the server
 * client held by AndroidApplication. Logout releases the client on a worker thread and reports
 * progress through a LoadHandler. Exit first asks for confirmation, then also stops
 * GetPushAlarmService, clears stored login flags and finishes.
 */
package com.dorbenix.eye.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.handler.LoadHandler;
import com.dorbenix.eye.listener.LoadListener;
import com.dorbenix.eye.service.GetPushAlarmService;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.Utils;

public class BaseActivity extends AndroidBaseActivity_SFA {
	private TextView tvTitle;
	private Toast toast;
	// 引用ImageView控件
	public ImageView ivBack;
	public ImageView ivMenu;
	public ImageView ivRight;
	public ImageView ivDevice;
	public ImageView ivSave;
	EditText etEmail;
	EditText etConfirmPwd;
	public Button btRegist;
	Button btLogin;
	Button btLossPass;
	CheckBox cbAutoLog;
	CheckBox cbRemenberPass;
	LinearLayout cbLinearLayout;
	ImageView iv;
	FrameLayout passFrameLayout;
	FrameLayout userFrameLayout;
	/**
	 * Static, so every BaseActivity subclass shares it; it is only assigned inside exit's confirm
	 * handler.
	 */
	public static SpUtil sp;

	/**
	 * 初始化标题
	 * 
	 * @param title
	 */
	public void initAppTitle(String title) {
		tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 按类型初始化标题栏
	 * 
	 * @param title
	 */
	public void initAppTitle(String title, int type) {
		// Views are looked up by id on each call, so the layout must contain every id the chosen
		// type touches. Types 1, 4, 5 and 6 make back call finish. Types 7 and 8 show back but
		// attach no click handler here. Any other type, e.g. 0, leaves even the title text unset.
		tvTitle = (TextView) findViewById(R.id.tv_app_title_text);

		switch (type) {
		case 1:// 返回和中文
			tvTitle.setText(title);
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case 2: // 标题和添加设备按钮
			tvTitle.setText(title);
			ivDevice = (ImageView) findViewById(R.id.iv_device);
			ivDevice.setVisibility(View.VISIBLE);
			break;
		case 3: // 标题和添加设备,右侧按钮
			tvTitle.setText(title);
			ivDevice = (ImageView) findViewById(R.id.iv_device);
			ivDevice.setVisibility(View.VISIBLE);
			ivMenu = (ImageView) findViewById(R.id.iv_menu);
			ivMenu.setVisibility(View.VISIBLE);
			break;
		case 4: // 返回、中文和右侧按钮
			tvTitle.setText(title);
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivRight = (ImageView) findViewById(R.id.iv_right);
			ivRight.setVisibility(View.VISIBLE);
			break;
		case 5: // 返回和中文
			tvTitle.setText(title);
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivRight = (ImageView) findViewById(R.id.iv_right);
			// Type 5 hides the right icon explicitly, so an icon made visible by an earlier call
			// with type 4, 6 or 7 disappears.
			ivRight.setVisibility(View.GONE);
			break;
		case 6: // 返回和中文，添加录像段
			tvTitle.setText(title);
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ivRight = (ImageView) findViewById(R.id.iv_right);
			// Types 6 and 7 swap the right icon's drawable; type 4 keeps whatever the layout or an
			// earlier call set.
			ivRight.setImageResource(R.drawable.selector_add_playback);
			ivRight.setVisibility(View.VISIBLE);
			break;
		case 7: // 添加设备界面的标题
			tvTitle.setText(title);
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivRight = (ImageView) findViewById(R.id.iv_right);
			ivRight.setImageResource(R.drawable.selector_devadd_save);
			ivRight.setVisibility(View.VISIBLE);
			break;
		case 8:// 返回和保存按钮
			tvTitle.setText(title);
			ivSave = (ImageView) findViewById(R.id.iv_save);
			ivBack = (ImageView) findViewById(R.id.iv_back);
			ivBack.setVisibility(View.VISIBLE);
			ivSave.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void HideSoftInput(IBinder token) {
		// A null token means there is no focused view window, so nothing is done. HIDE_NOT_ALWAYS
		// leaves a keyboard shown with SHOW_FORCED open.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 格式化字符串
	public String format(String format, Object... args) {
		return String.format(format, args);
	}

	// 显示消息
	@Override
	public void toast(String msg) {
		// Null messages are ignored. A single Toast is created lazily and reused, so a second
		// message shown quickly replaces the first one's text instead of queueing behind it.
		if (msg != null) {
			if (toast == null) {
				toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msg);
			}
			toast.show();
		}
	}

	// 显示消息
	public void toast(int id) {
		// The Toast is built on the application context here but on the activity in the String
		// overload; whichever overload runs first fixes the context of the shared Toast.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), id,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(id);
		}
		toast.show();
	}

	// 设置文本
	public void setText(Object obj, String str) {
		// A null or empty string leaves the widget unchanged; an object of any other type is
		// ignored.
		if (isEmpty(str)) {
			return;
		}
		if (obj != null) {
			if (obj instanceof EditText) {
				((EditText) obj).setText(str);
			} else if (obj instanceof TextView) {
				((TextView) obj).setText(str);
			} else if (obj instanceof Button) {
				((Button) obj).setText(str);
			}
		}
	}

	// 获取文本类型的值
	public String getText(Object obj) {
		String result = "";
		// EditText, Button and CheckBox all extend TextView, so this first branch handles them. A
		// null or non-text object logs a warning and yields "".
		if (obj instanceof TextView) {
			result = ((TextView) obj).getText().toString();
		} else if (obj instanceof EditText) {
			result = ((EditText) obj).getText().toString();
		} else if (obj instanceof Button) {
			result = ((Button) obj).getText().toString();
		} else if (obj instanceof CheckBox) {
			result = ((CheckBox) obj).getText().toString();
		} else {
			LogUtils.w("类型转换异常");
		}
		return result;
	}

	// 判断编辑框是否为空
	public boolean isEmpty(Object obj) {
		// A null object throws rather than counting as empty. A String argument binds to the other
		// overload at compile time, so strings never reach this check.
		if (obj == null) {
			throw new NullPointerException();
		}
		return TextUtils.isEmpty(getText(obj));
	}

	// 判断字符串是否为空
	public boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	public void logout(final LoadListener listener) {
		// The handler gets message 0 before the release starts and message 1 only after the client
		// is released and cleared. If releasing throws, 1 is never sent and the stack trace is
		// only printed.
		final LoadHandler handler = new LoadHandler(listener);
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				try {
					// 断开和服务器的连接
					AndroidApplication.getInstance().getPc().RealseClient();
					AndroidApplication.getInstance().setPc(null);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void exit(LoadListener listener) {

		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.isExit))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// 断开和服务器的连接
								new Thread(new Runnable() {

									@Override
									public void run() {
										// The client is released on a new thread, so stopService,
										// the flag resets and finish run without waiting for it.
										AndroidApplication.getInstance()
												.getPc().RealseClient();
										AndroidApplication.getInstance()
												.setPc(null);
									}
								}).start();
								Intent i = new Intent(BaseActivity.this,
										GetPushAlarmService.class);
								stopService(i);
								// Assigns the shared static sp, then sets the login, local-login
								// and clicked-cancel flags to false before the activity finishes.
								sp = SpUtil.getInstance(getApplicationContext());
								sp.setIsLogin(false);
								sp.setLocalLogin(false);
								sp.setIsClickedCancel(false);

								finish();
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	public LayoutInflater getInflater() {
		LayoutInflater mInflater;
		// Fetched from the system service on every call rather than cached.
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only touch-down is checked, so one gesture hides the keyboard at most once. The event
		// always continues to super, so views still receive it after the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (Utils.isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
