/*
 * Runs the splash screen. It quits at once unless it is the task root and was not brought to
 * front. Otherwise it logs app, device and language details, starts the log writer thread if not
 * yet started, and hands control to the presenter through onEnter. showPushMenu and hidePushMenu
 * are the PushMenuView callbacks: the first asks for the protection password, and the second waits
 * two seconds, opens HelloActivity on first start or LoginActivity otherwise, and finishes.
 * Tapping skip asks the presenter to check permissions.
 */
package com.taltalia.eye.main.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velvelix.mvpart.base.StatusBarManager;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.VersionUtils;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.menu.presenter.MenuViewPresenter;
import com.taltalia.eye.menu.presenter.impl.MenuPresenterImpl;
import com.taltalia.eye.menu.view.PushMenuView;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.log.LogWriteThread;

public class StartActivity extends BaseActivity<MenuPresenterImpl> implements PushMenuView{

    @BindView(R.id.main_fl_layout)
    FrameLayout flLayout;

    private EditText passwordEdit;
    private Button cancelButton;
    private Button okButton;
    private String inputPassword;
    private Dialog passwordDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarManager.getInstance().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_start;
    }

    @Override
    public MenuPresenterImpl createPresenter() {
        return new MenuPresenterImpl(new MenuViewPresenter(), this);
    }

    @Override
    public void initView() {

    }

    @OnClick(R.id.main_ll_skip)
    public void onViewClicked() {
        this.getPresenter().checkPermissions();
    }


    @Override
    public void initData(Bundle bundle) {
        /*若当前Activity不是该task的根Activity,或是被带到前台启动的,则finish掉。*/
        if (!isTaskRoot() || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // This keeps a second splash from running when a launcher tap reopens a task that
            // already has activities.
            finish();
            return;
        }

        Logger.logWithTag("qualvision", getString(R.string.app_name)
                + " --version=" + VersionUtils.getVersionName(this) + ", model = " + android.os.Build.MODEL + ", brand = "
                + android.os.Build.BRAND + ", android version = " + android.os.Build.VERSION.RELEASE + ", language = "
                + LanguageUtil.getCurrentLanguage());

        // networkAvailable also works as a started flag here. The first pass sets it and starts
        // one LogWriteThread on the single-thread pool, and later passes skip that step.
        if (!RuntimeConfig.networkAvailable) {
            RuntimeConfig.networkAvailable = true;
            Logger.logWithTag("qualvison", "open sdk log");
            //启动写日志线程
            ThreadPoolManager.getInstance().getSinglePool().execute(new LogWriteThread());
        }
    }

    @Override
    public void initListener() {
        getPresenter().onEnter();
    }

    /**
     * 显示密码保护对话框
     * */
    @Override
    public void showPushMenu(final boolean isFirstStart) {
        // Builds a password dialog sized to 70% of the screen width and a quarter of its height;
        // for example, 1080×1920 gives 756×480. Input is masked and capped at 10 characters. A
        // match with the stored protection password continues through hidePushMenu; a mismatch
        // shows an error toast and keeps the dialog open; cancel closes the splash.
        LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_pwd_protect, null);
        passwordEdit = (EditText) dialogView.findViewById(R.id.et_pass_protect_alert);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10 )});
        okButton = (Button) dialogView.findViewById(R.id.pass_protect_ok_alert2);
        cancelButton = (Button) dialogView.findViewById(R.id.pass_protect_cancel_alert2);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPassword = passwordEdit.getText().toString();
                // Exact, case-sensitive comparison with the stored protection password.
                if(AppSettings.getInstance().getProtectPassword().equals(inputPassword)){
                    passwordDialog.dismiss();
                    hidePushMenu(isFirstStart);//密码输入正确，跳转
                }else{
                    Toast.makeText(StartActivity.this, R.string.PASS_ERROR,Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordDialog.dismiss();
                StartActivity.this.finish();//点击取消，关闭页面
            }
        });

        passwordDialog = new Dialog(this, R.style.CustomDialogTheme);
        passwordDialog.setContentView(dialogView);

        Window dialogWindow = passwordDialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        Display display = this.getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int screenWidth = display.getWidth();
        @SuppressWarnings("deprecation")
        int screenHeight = display.getHeight();
        params.width = screenWidth * 7 / 10;
        params.height = screenHeight / 4;
        dialogWindow.setAttributes(params);

        // Not cancelable, so back or an outside tap cannot skip the password check.
        passwordDialog.setCancelable(false);
        passwordDialog.show();
    }


    /**
     * 延时2秒后跳转到HelloActivity或LoginActivity
     * */
    @Override
    public void hidePushMenu(final boolean isFirstStart){
        // new Handler() uses the calling thread's looper, so this must be called on a thread that
        // has one, such as the main thread. run then executes on that thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirstStart) {
                    StartActivity.this.openActivity(HelloActivity.class);
                } else {
                    StartActivity.this.openActivity(LoginActivity.class);
                }

                // Finishing after the next screen starts keeps the splash out of the back stack.
                StartActivity.this.finish();
            }
        }, 2000);
    }

}
