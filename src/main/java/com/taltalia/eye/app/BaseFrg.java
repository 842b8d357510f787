/*
 * Base fragment for the app's screens, bundling a configurable header bar, toast helpers and the
 * login flow. login checks the remembered flag and network, starts an OperationCallback, then
 * either refreshes ConnectionManager and probes the network through NetTool when the P2P state is
 * 2, or opens a connection through ConnectionManager; each route ends in doLogin or a failure
 * report. doLogin hands the credentials to the AlarmChecker singleton and, on success, stores
 * settings, writes the username through saveLocalInfo, opens MainActivity and finishes the host
 * activity. Header view fields persist between setTitleBar calls, which lets edit-mode styles hide
 * views found by an earlier style.
 */
package com.taltalia.eye.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.NetTool;
import com.dorbenix.eye.R;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.callback.impl.OperationCallback;
import com.taltalia.eye.common.LoginInfo;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.exception.LoginException;
import com.taltalia.eye.fragment.ConfigFragment;
import com.taltalia.eye.fragment.LoginFragment;
import com.taltalia.eye.fragment.RegisterFragment;
import com.taltalia.eye.service.LoadDeviceService;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.ConnectionManager;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.FileUtils;
import com.taltalia.eye.utils.StorageManager;

/**
 * 应用所有界面的基类。
 */

public class BaseFrg extends Fragment {

	private Toast toast;
	public static BaseFrg instance = new BaseFrg();
	/**
	 * Header views looked up by setTitleBar; each stays null until a style finds it and keeps its
	 * last reference afterwards, which cases 1, 6, 7 and 14 rely on to hide views from an earlier
	 * style.
	 */
	public ImageView menuView,deviceView, editView, addDeviceView, saveView, cancelEditView;
	private ImageView backView, settingView;

	public ImageView deleteAllView;


	protected TextView titleView,leftTitleView;

	private Button registerButton;
	/**
	 * Static, so every fragment instance shares the paths last computed by saveLocalInfo.
	 */
	private static String userNameFileName, messageDirPath, clientIdFileName;
	private String storageDir;
	/**
	 * AlarmChecker singleton that performs the login in doLogin; saveLocalInfo calls getInstance
	 * again rather than using this field.
	 */
	private AlarmChecker fileStore = AlarmChecker.getInstance();

	/**
	 * 以fragmeng中的ActionBar为基准，设置成自定义的ActionBar
	 *
	 * @param view
	 *            从onCreateView返回值获得的view
	 * @param txt
	 *            当前类的标题
	 * @param type
	 *            标题栏样式
	 */
	
	public void setTitleBar(View view, String txt, int type) {
		titleView = (TextView) view.findViewById(R.id.tv_app_title_text);
		// Focus is requested for every type, including values that match no case and otherwise
		// change nothing.
		titleView.requestFocus();

		switch (type) {
			// Type 0 only shows back and wires it to finish the host activity; the title text
			// stays as the layout has it.
			case 0:
				backView = (ImageView) view.findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();

					}
				});
				break;
			case 1:
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);

				// cancelEditView is only set by type 7, so this hide takes effect when the same
				// fragment goes from edit style back to type 1; before that it is null and
				// skipped.
				if (cancelEditView != null) {
					cancelEditView.setVisibility(View.GONE);
				}
				break;
			case 2:
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				deviceView = (ImageView) view.findViewById(R.id.iv_device);
				deviceView.setVisibility(View.GONE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.GONE);
				break;
			case 3:
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				deviceView = (ImageView) view.findViewById(R.id.iv_device);
				deviceView.setVisibility(View.VISIBLE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);
				break;

			case 4:
				titleView.setText(txt);
				// Type 4 hides the single title and shows the rl_center2 block instead; txt is set
				// but not visible, and leftTitleView is looked up for subclasses to fill.
				titleView.setVisibility(View.GONE);

				deviceView = (ImageView) view.findViewById(R.id.iv_device);
				deviceView.setVisibility(View.VISIBLE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);

				RelativeLayout center2Layout =  (RelativeLayout) view.findViewById(R.id.rl_center2);

				leftTitleView = (TextView)view.findViewById(R.id.title_center_left);
				center2Layout.setVisibility(View.VISIBLE);

				break;

			case 5:
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);
				addDeviceView = (ImageView) view.findViewById(R.id.iv_add_dev);
				addDeviceView.setVisibility(View.VISIBLE);
				break;
			case 6:
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				editView = (ImageView) view.findViewById(R.id.iv_file_edit);
				editView.setVisibility(View.VISIBLE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);
				if (cancelEditView != null) {
					cancelEditView.setVisibility(View.GONE);
				}
				break;
			// Edit style shows cancel and hides edit and menu views left from an earlier call.
			// Example: setTitleBar(v, t, 6) then (v, t, 7) ends with only cancel visible; calling
			// 6 again shows edit and menu and hides cancel.
			case 7://编辑状态下的title样式
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				cancelEditView = (ImageView) view.findViewById(R.id.iv_file_eidt_cancel);
				cancelEditView.setVisibility(View.VISIBLE);
				if (editView != null) {
					editView.setVisibility(View.GONE);
				}
				if(menuView != null){
					menuView.setVisibility(View.GONE);
				}
				break;
			case 8://登陆界面title栏的样式
				titleView.setText(txt);
				registerButton = (Button) view.findViewById(R.id.bt_to_regist);
				registerButton.setVisibility(View.VISIBLE);
				registerButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Register here and back in type 9 swap RegisterFragment and LoginFragment
						// in relativlayout_login, each time with a new instance, and hide the
						// button that was pressed; neither transaction is added to the back stack.
						RegisterFragment registFrg = new RegisterFragment();
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.replace(R.id.relativlayout_login, registFrg).commit();
						registerButton.setVisibility(View.GONE);
					}
				});
				settingView = (ImageView) view.findViewById(R.id.iv_setting);
				// INVISIBLE keeps the setting icon's space in the layout, unlike GONE.
				settingView.setVisibility(View.INVISIBLE);
				break;
			case 9://注册界面title栏的样式
				titleView.setText(txt);
				backView = (ImageView) view.findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LoginFragment loginFrg = new LoginFragment();
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.replace(R.id.relativlayout_login, loginFrg).commit();
						backView.setVisibility(View.GONE);
					}
				});
				break;
			case 10://配置界面title栏的样式
				titleView.setText(txt);
				backView = (ImageView) view.findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);
				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Back in types 10 and 12 replaces config_content with a new
						// ConfigFragment rather than finishing or popping, so the config screen is
						// built afresh.
						ConfigFragment confg = new ConfigFragment();
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.replace(R.id.config_content, confg).commit();

					}
				});
				break;


			case 12://配置界面title栏的样式
				titleView.setText(txt);
				backView = (ImageView) view.findViewById(R.id.iv_back);
				backView.setVisibility(View.VISIBLE);

				saveView = (ImageView) view.findViewById(R.id.iv_save);
				saveView.setVisibility(View.VISIBLE);

				backView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ConfigFragment confg = new ConfigFragment();
						FragmentManager fm = getActivity().getSupportFragmentManager();
						FragmentTransaction transaction = fm.beginTransaction();
						transaction.replace(R.id.config_content, confg).commit();

					}
				});
				break;

			case 14:
				titleView.setText(txt);
				titleView.setVisibility(View.VISIBLE);
				menuView = (ImageView) view.findViewById(R.id.iv_menu);
				menuView.setVisibility(View.VISIBLE);
				if (cancelEditView != null) {
					cancelEditView.setVisibility(View.GONE);
				}

				// Type 14 is type 1 plus the delete-all icon. Types 11, 13 and other values match
				// no case, leaving only the focus request.
				deleteAllView = (ImageView) view.findViewById(R.id.iv_delete_all);
				deleteAllView.setVisibility(View.VISIBLE);
				break;

		}


	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a change to AppConfig.canRotate applies to the host activity
		// the next time any BaseFrg resumes.
		if (AppConfig.canRotate) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * 信息显示统一用Toast
	 * @param string
	 * 				显示的字符串
	 */

	public void showToast(String string) {
		// Null and empty strings are dropped, and nothing shows unless the fragment is added, so
		// getActivity is non-null for makeText. A new Toast is made per call, so rapid calls queue
		// rather than replace.
		if (string != null && !string.equals("")) {
			if (isAdded()) {
				toast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}

	/**
	 * runOnUIThread时候必须用主线程，所以此方法也用于显示Toast
	 * @param string
	 *            显示的字符串
	 */

	public void showToastOnUiThread(final String string) {
		// getActivity is called before the Runnable is posted, so this must be invoked while
		// attached; the isAdded check in showToast covers only detachment between posting and
		// running.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showToast(string);

			}
		});
	}

	public String formatString(String format, String string) {
		return String.format(format, string);
	}

	/**
	 * 获得LayoutInflater实例
	 */

	public LayoutInflater getInflater() {
		return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 判断字符串空
	 * @param value
	 * 				待判断的字符串
	 */

	public boolean isEmptyString(String value) {
		return TextUtils.isEmpty(value);
	}


	/**
	 * Always reports the touch as handled.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * 登陆业务处理
	 *
	 * @param loginInfo
	 */

	public void login(final LoginInfo loginInfo) {
		// Read once and captured by the callbacks below, so a change to the setting during login
		// has no effect on this attempt.
		final boolean isRemembered = AppSettings.getInstance(getActivity()).isRemembered();

		// Without network only a remembered session may continue; otherwise the toast is shown and
		// operationCallback is never started.
		if (!isRemembered && !DeviceUtils.isNetworkAvailable(getActivity())) {
			showToast(getString(R.string.net_error));
			return;
		}

		final OperationCallback operationCallback = new OperationCallback(getActivity());
		operationCallback.onStart();

		// State 2 takes the refresh-and-probe path; any other value opens a connection through
		// ConnectionManager first.
		int curStatus = ClientCore.getInstance().QueryP2pServerConnState();
		if (curStatus == 2) {
			ConnectionManager.refresh(AndroidApplication.getInstance());
			NetTool.isNetWorkAvailable(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// A probe result of 0 counts as failure: a new login gets a toast and
					// onFinish, while a remembered one still goes to doLogin with true. Any other
					// result passes the read flag through.
					if(0 == msg.what){
						Log.i("isNetWorkAvailable","login onFail");
						if (!isRemembered) {
							showToast(getString(R.string.loginfail));							
							operationCallback.onFinish();
					    }else{
							doLogin(loginInfo, true, operationCallback);
					    }
					}else{
						Log.i("isNetWorkAvailable","login suc");
						doLogin(loginInfo, isRemembered, operationCallback);
				    }
				}				
			});				
		} else {
			ConnectionManager.connect(getActivity(), new OperationCallback() {
				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
					doLogin(loginInfo, isRemembered, operationCallback);
				}

				@Override
				public void onFailure(Object result) {
					super.onFailure(result);
					// Example: remembered user and a failed connection gives doLogin(loginInfo,
					// true, ...); a new user gets a toast and onFailure, not onFinish as on the
					// probe path.
					if (!isRemembered) {
						showToast(getString(R.string.loginfail));						
						operationCallback.onFailure(result);
					}else{
						doLogin(loginInfo, true, operationCallback);
					}
				}
			});
		}
	}

	/**
	 * If login throws LoginException, it is printed, a login failure toast is shown and
	 * operationCallback is finished.
	 */
	private void doLogin(final LoginInfo loginInfo, final boolean isRemembered, final OperationCallback operationCallback) {
			try {
				fileStore.login(loginInfo, isRemembered, new OperationCallback(){

				    @Override
				    public void onSuccess(Object result) {
				        super.onSuccess(result);
						BaseFrg.this.showToast(getString(R.string.login_succeed));
						                           
                        // Indexes 0 and 1 are read without a length check, so getCurrentServer
                        // must return at least two entries here.
                        String strServer[] = ClientCore.getInstance().getCurrentServer();
                        Log.i("WriteLogThread", "当前穿透服务器地址:"+strServer[0]);
                        Log.i("WriteLogThread", "当前用户认证服务器地址:"+strServer[1]);
						final AppSettings settings = AppSettings.getInstance(BaseFrg.this.getActivity());
						// A new login sets the global flags, starts LoadDeviceService and stores
						// username, password and account; a remembered login only refreshes the
						// username.
						if (!isRemembered) {
							AppConfig.isLogin = true;
							AppConfig.needRefresh = true;
							BaseFrg.this.getActivity().startService(new Intent(BaseFrg.this.getActivity(), LoadDeviceService.class));

							settings.setUserName(loginInfo.getUsername());
							settings.setPassword(loginInfo.getPwd());
							settings.setAccount(loginInfo.getUsername());
						} else {
							settings.setUserName(loginInfo.getUsername());
				    }
					// Both paths then mark the session logged in and write the username to
					// userNameDir.txt (state 1) before opening MainActivity.
					settings.setLoggedIn(true);
				
						BaseFrg.this.saveLocalInfo(loginInfo.getUsername(), 1);
						BaseFrg.this.startActivity(new Intent(BaseFrg.this.getActivity(), MainActivity.class));
						// The host activity is finished before operationCallback.onSuccess runs,
						// so that callback must not rely on a live activity.
						BaseFrg.this.getActivity().finish();
				        operationCallback.onSuccess(null);
				        }
				        
				    @Override
				    public void onFailure(Object result) {
				        // The result is cast to String for the toast; any other type would throw
				        // ClassCastException after operationCallback has already been notified.
				        operationCallback.onFailure(result);
						BaseFrg.this.showToast((String) result);				        
				    }

				    @Override
				    public void onStart() {
						super.onStart();
				    }
				}, getActivity());
			} catch (LoginException e) {
				e.printStackTrace();
				showToast(getString(R.string.loginfail));
				operationCallback.onFinish();
			}  	     	
			}   


	public void saveLocalInfo(String info, int state){

		// Paths are rebuilt on each call from the storage root and the app_name string, as root +
		// "/" + name + "/loadMessDir/", and the directory is created before writing.
		storageDir = StorageManager.getInstance().getRootPath();
		messageDirPath = storageDir + "/" + getString(R.string.app_name) + "/loadMessDir/";
		userNameFileName = "userNameDir.txt";
		clientIdFileName = "clientIdDir.txt";
		FileUtils.createDir(messageDirPath);
		// State 0 writes info to clientIdDir.txt; every other value, such as the 1 used by
		// doLogin, writes to userNameDir.txt. Whether an existing file is replaced or appended is
		// up to AlarmChecker.writeFile.
		if(state == 0){//用于保存客户端Id
			AlarmChecker.getInstance().writeFile(messageDirPath + clientIdFileName, info);
		}else{//用于保存用户名
			AlarmChecker.getInstance().writeFile(messageDirPath + userNameFileName, info);
		}
	}

}
