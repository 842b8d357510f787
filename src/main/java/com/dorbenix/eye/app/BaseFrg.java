/*
 * Base fragment that gives subclasses a shared title bar, an orientation rule, small toast and
 * string helpers, and a login flow. A subclass passes its inflated view and a type code to
 * initAppTitle. That method finds title-bar widgets by id, shows or hides them, and wires back and
 * register buttons that swap fragments in the host activity's containers. The ImageView fields
 * keep whatever the latest initAppTitle call found, so a later call can hide widgets that an
 * earlier call on the same instance looked up. login checks the network unless local login is on,
 * then calls UserHelper; on success it saves login state, may start services and opens
 * MainActivity.
 */
package com.dorbenix.eye.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.exception.UserException;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.fragment.LoginFragment;
import com.dorbenix.eye.fragment.RegisterFragment;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.service.GetPushAlarmService;
import com.dorbenix.eye.service.LoadDeviceService;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.utils.UserHelper;

public class BaseFrg extends Fragment {
    /**
     * Read on every onResume: true locks the host activity to portrait, false releases it to
     * SCREEN_ORIENTATION_UNSPECIFIED; it is protected so a subclass can change it before resume.
     */
    protected boolean isPortrait = true;
    private ImageView ivSetting;
    public ImageView ivMenu;
    public ImageView ivDevice;
    public ImageView ivAddDev;
    /**
     * Only case 6 assigns ivFileEdit and only case 7 assigns ivFileEditCancel, so other cases
     * null-check them because they may not have been looked up yet on this instance.
     */
    public ImageView ivFileEdit;
    public ImageView ivDeleteAll;
    public ImageView ivFileEditCancel;
    public ImageView ivSave;
    private ImageView ivBack;
    protected TextView tvTitle;
    protected TextView tvLeft;
    protected TextView tvRight;
    private Button btRegist;
    /**
     * Replaced on every toast call; earlier toasts are not cancelled, so several can queue.
     */
    private Toast toast;
    /**
     * Singleton obtained once per instance and used only by login.
     */
    private UserHelper userService = UserHelper.getInstance();

    public BaseFrg() {
    }

    /**
     * Sets and shows only the title text; no other title-bar widget is touched.
     */
    public void initAppTitle(View mView, String title) {
        tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
        tvTitle.requestFocus();
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * 供各个fragment调用的标题设置方法
     *
     * @param mView 视图
     * @param title 标题内容
     * @param type  控件类型
     */
    public void initAppTitle(View mView, String title, int type) {
        tvTitle = (TextView) mView.findViewById(R.id.tv_app_title_text);
        tvTitle.requestFocus();
        // Codes 11, 13 and any value outside 0 to 10, 12 and 14 match no case, so only focus is
        // requested and the title text stays unchanged; case 0 also leaves the text unchanged.
        switch (type) {
            case 0:
                // The back button here finishes the whole host activity instead of swapping
                // fragments.
                ivBack = (ImageView) mView.findViewById(R.id.iv_back);
                ivBack.setVisibility(View.VISIBLE);
                ivBack.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
                break;
            case 1:
                // 标题和菜单按钮
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.VISIBLE);
                // Non-null only if case 7 ran earlier on this instance; hiding it here leaves the
                // edit-cancel state it showed.
                if (ivFileEditCancel != null) {
                    ivFileEditCancel.setVisibility(View.GONE);
                }
                break;
            case 2:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivDevice = (ImageView) mView.findViewById(R.id.iv_device);
                ivDevice.setVisibility(View.GONE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.GONE);
                break;
            case 3:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivDevice = (ImageView) mView.findViewById(R.id.iv_device);
                ivDevice.setVisibility(View.VISIBLE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.VISIBLE);
                break;
            // The title text is set but hidden; the centre layout rl_center2 is shown instead, and
            // tvLeft is captured so a subclass can fill the left part of that layout.
            case 4:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.GONE);
                ivDevice = (ImageView) mView.findViewById(R.id.iv_device);
                ivDevice.setVisibility(View.VISIBLE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.VISIBLE);
                RelativeLayout rl = (RelativeLayout) mView
                        .findViewById(R.id.rl_center2);
                tvLeft = (TextView) mView.findViewById(R.id.title_center_left);
                rl.setVisibility(View.VISIBLE);
                break;
            case 5:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.VISIBLE);
                ivAddDev = (ImageView) mView.findViewById(R.id.iv_add_dev);
                ivAddDev.setVisibility(View.VISIBLE);
                break;
            case 6:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivFileEdit = (ImageView) mView.findViewById(R.id.iv_file_edit);
                ivFileEdit.setVisibility(View.VISIBLE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.VISIBLE);
                if (ivFileEditCancel != null) {
                    ivFileEditCancel.setVisibility(View.GONE);
                }
                break;
            // Shows the cancel icon and hides the edit and menu icons, but only if earlier calls
            // found them; the menu icon is found by cases 1 to 6 and 14.
            case 7:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivFileEditCancel = (ImageView) mView.findViewById(R.id.iv_file_eidt_cancel);
                ivFileEditCancel.setVisibility(View.VISIBLE);
                if (ivFileEdit != null) {
                    ivFileEdit.setVisibility(View.GONE);
                }
                if (ivMenu != null) {
                    ivMenu.setVisibility(View.GONE);
                }
                break;
            // Needs a host layout holding relativlayout_login; the setting icon is made INVISIBLE
            // rather than GONE, so it still takes its space in the bar.
            case 8:// 注册按钮标题栏
                tvTitle.setText(title);
                btRegist = (Button) mView.findViewById(R.id.bt_to_regist);
                btRegist.setVisibility(View.VISIBLE);
                btRegist.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Replaces whatever sits in relativlayout_login with a new
                        // RegisterFragment, not added to the back stack, so system back does not
                        // return to the previous fragment; the button then hides itself.
                        RegisterFragment register = new RegisterFragment();
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.relativlayout_login, register)
                                .commit();
                        btRegist.setVisibility(View.GONE);
                    }
                });
                ivSetting = (ImageView) mView.findViewById(R.id.iv_setting);
                ivSetting.setVisibility(View.INVISIBLE);
                break;
            case 9:// 返回按钮标题栏
                tvTitle.setText(title);
                ivBack = (ImageView) mView.findViewById(R.id.iv_back);
                ivBack.setVisibility(View.VISIBLE);
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reverse of case 8: a new LoginFragment replaces the register screen in
                        // the same container and the back icon hides itself.
                        LoginFragment loginFragment = new LoginFragment();
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.relativlayout_login, loginFragment)
                                .commit();
                        ivBack.setVisibility(View.GONE);
                    }
                });
                break;
            case 10:// 返回按钮标题栏
                tvTitle.setText(title);
                ivBack = (ImageView) mView.findViewById(R.id.iv_back);
                ivBack.setVisibility(View.VISIBLE);
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cases 10 and 12 both replace config_content with a fresh ConfigFragment;
                        // neither hides the back icon or uses the back stack.
                        ConfigFragment configFragment = new ConfigFragment();
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.config_content, configFragment)
                                .commit();
                    }
                });
                break;
            case 12:// 保存按钮标题栏
                tvTitle.setText(title);
                ivBack = (ImageView) mView.findViewById(R.id.iv_back);
                ivBack.setVisibility(View.VISIBLE);
                // The save icon is shown but gets no listener here; ivSave is public so the caller
                // can attach one.
                ivSave = (ImageView) mView.findViewById(R.id.iv_save);
                ivSave.setVisibility(View.VISIBLE);
                ivBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfigFragment configFragment = new ConfigFragment();
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.config_content, configFragment)
                                .commit();
                    }
                });
                break;
            // Same as case 1, plus the delete-all icon.
            case 14:
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
                ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
                ivMenu.setVisibility(View.VISIBLE);
                if (ivFileEditCancel != null) {
                    ivFileEditCancel.setVisibility(View.GONE);
                }
                ivDeleteAll = (ImageView) mView.findViewById(R.id.iv_delete_all);
                ivDeleteAll.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPortrait) {

            // Checking the current orientation first means the request and log line run only on
            // the first resume that needs a change.
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LogUtils.i("SCREEN_ORIENTATION PORTRAIT");
            }

        } else {
            // Runs on every resume when isPortrait is false, undoing any portrait lock set by an
            // earlier fragment in the same activity.
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void toast(String msg) {
        // Null or empty messages are dropped silently, so callers can pass unchecked strings.
        if (msg == null || msg.equals("")) {
            return;
        }
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    // 格式化字符串
    public String format(String format, String args) {
        // Takes exactly one argument, e.g. format("%s devices", "3") gives "3 devices"; a pattern
        // with two specifiers throws MissingFormatArgumentException.
        return String.format(format, args);
    }

    public LayoutInflater getInflater() {
        LayoutInflater mInflater;
        // Fetched from the host activity each call, so the fragment must be attached.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return mInflater;
    }

    // 判断字符串是否为空
    public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, reporting every event as consumed.
        return true;
    }

    /**
     * Built eagerly with the no-arg constructor when the class loads; it is a separate object from
     * any fragment the framework attaches.
     */
    public static BaseFrg instance = new BaseFrg();

    public void login(final User u) {
        // Local-login mode is read from saved preferences and decides both the network check and
        // what is saved on success.
        final boolean isLocalLogin = SpUtil.getInstance(getActivity()).isLocalLogin();
        // Without local login and without a network, only net_error is shown and userLogin is
        // never called.
        if (!isLocalLogin && !BaseFrg.isNetworkAvailable(getActivity())) {
            toast(getString(R.string.net_error));
        } else {
            try {
                userService.userLogin(u, isLocalLogin, new LoadListenerImpl(getActivity()) {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        toast(getString(R.string.login_succeed));
                        SpUtil sp = SpUtil.getInstance(getActivity());
                        // A remote login sets the two Constants flags, starts the push-alarm and
                        // device-loading services, and saves username, password and local user
                        // name.
                        if (!isLocalLogin) {
                            Constants.isPcNeedStop = true;
                            Constants.GetAlarmInfo = true;

                            Intent startGetPushAlarmInfoService = new Intent(
                                    getActivity(),
                                    GetPushAlarmService.class);

                            getActivity().startService(
                                    startGetPushAlarmInfoService);

                            Intent x = new Intent(getActivity(),
                                    LoadDeviceService.class);
                            getActivity().startService(x);

                            sp.setUserName(u.getUsername());
                            sp.setPassword(u.getPwd());
                            sp.setLocalUserName(u.getUsername());
                        } else {
                            // A local login saves the fixed name "nologinuser" and no password.
                            sp.setUserName("nologinuser");
                        }
                        // Both paths then mark the user as logged in, open MainActivity and finish
                        // the current activity, so system back does not return to the login
                        // screen.
                        sp.setIsLogin(true);

                        Intent j = new Intent(getActivity(), MainActivity.class);
                        startActivity(j);
                        getActivity().finish();
                    }

                    @Override
                    public void onFail(Object result) {
                        // The failure result is cast to String, so any other type throws
                        // ClassCastException; a null or empty message shows nothing because toast
                        // skips it.
                        String msg = (String) result;
                        toast(msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                }, getActivity());
            } catch (UserException e) {
                // A UserException thrown straight from userLogin is only printed; the user sees no
                // message.
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true only when a ConnectivityManager exists and reports an available active network;
     * with no active network the info is null and the result is false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        } else {
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();

            if (netWorkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错

                return netWorkInfo.isAvailable();

            }

        }

        return false;

    }
}
