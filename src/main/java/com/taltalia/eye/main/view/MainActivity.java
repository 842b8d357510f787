/*
 * Hosts the main screen: a drawer layout whose side menu picks the page shown in the content
 * frame. Each page is one cached fragment, kept alive by hiding and showing, and looked up again
 * by tag after the activity is recreated. Pages switch from menu events, from
 * switchFragmentAfterClose (which closes the drawer and switches once onDrawerClosed fires) and
 * from onNewIntent, which always opens the alarm page. The current tag is saved in
 * onSaveInstanceState and read back in restoreFragments. A connectivity receiver registered in
 * initView restarts SDK setup and may raise a mobile-data dialog, onResume starts a push-process
 * poll that onPause stops, and onDestroy resets shared static state and kills the process.
 */
package com.taltalia.eye.main.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.NetworkUtils;
import com.velvelix.mvpart.util.ProcessUtils;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.config.view.fragment.ConfigFragment;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.main.view.fragment.MenuFragment;
import com.taltalia.eye.menu.adapter.MenuAdapter;
import com.taltalia.eye.menu.data.MenuLabel;
import com.taltalia.eye.playback.device.LoginManager;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.pushalarm.PushRegistrar;

import com.velvelix.mvpart.base.ActivityConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.dl_main_drawer)
    DrawerLayout dlDrawer;
    @BindView(R.id.fl_main_content)
    FrameLayout flContent;
    @BindView(R.id.ll_main_menu)
    LinearLayout flMenu;

    /**
     * One cached instance per page, created lazily by the get…Fragment methods and reused, so a
     * page keeps its state while other pages are shown.
     */
    private PreviewFragment previewFragment;
    private PlaybackFragment playbackFragment;
    private DeviceManageFragment deviceManageFragment;
    private AlarmFragment alarmFragment;
    private FileManageFragment fileManageFragment;
    private ConfigFragment configFragment;
    private MenuFragment menuFragment;

    /**
     * The page now in the content frame and its tag. switchFragment compares the tag to skip a
     * redundant hide and show, and onSaveInstanceState stores it.
     */
    private Fragment currentFragment;
    private String currentFragmentTag;

    /**
     * Static because showMobileDataWarning is static. Non-null means a dialog is already up, so
     * repeated broadcasts do not stack dialogs. Either button sets it back to null.
     */
    private static Dialog mobileDataDialog;//网络切换到2G/3G/4G时的提示窗口
    /**
     * One-shot action that the drawer listener runs when the drawer finishes closing, then clears
     * so it runs only once.
     */
    private SwitchListener drawerClosedListener = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Loop flag for checkPushService's worker thread. It is set true when a poll starts and false
     * in onPause, which ends the loop within about one second.
     */
    private static boolean running = true;

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_main;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        registerConnectivityReceiver();

        // Runs the pending switch only after the close animation has ended, so the page does not
        // change under a sliding drawer.
        dlDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (drawerClosedListener != null) {
                    drawerClosedListener.onSwitch();
                    drawerClosedListener = null;
                }
            }
        });
    }

    /**
     * true lets the drawer be swiped open; false locks it closed.
     */
    public void setDrawerLockEnabled(boolean enabled) {
        dlDrawer.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public boolean isDrawerOpen() {
        return dlDrawer.isDrawerOpen(Gravity.START);
    }

    /**
     * Polls on an io thread. It waits 5 s, then emits whether the pushservice process is running,
     * then waits 60 s before the next check. Results are delivered on the main thread, and a false
     * result runs initGetui again. The 60 s wait is split into 1 s sleeps so a pause or disposal
     * ends the worker within about a second instead of a full minute.
     */
    private void checkPushService() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                running = true;
                SystemClock.sleep(5000);
                while (running && !e.isDisposed()) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // Ends the stream once the activity is finishing or no ActivityManager is
                    // available.
                    if (activityManager == null || isFinishing()) {
                        e.onComplete();
                        break;
                    }
                    e.onNext(ProcessUtils.isProcessRunning(MainActivity.this, "com.dorbenix.eye:pushservice"));

                    for (int i = 0 ; i < 60 ; i ++) {
                        if (running && !e.isDisposed()) {
                            SystemClock.sleep(1000);
                        } else {
                            e.onComplete();
                            break;
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Added to the composite so onPause and onDestroy can dispose the subscription
                    // and drop results arriving after teardown.
                    disposables.add(d);
                }

                @Override
                public void onNext(Boolean result) {
                    if (!result) {
                        Logger.logWithTag("CheckPushTaskRun", "重启个推推送服务");
                        PushRegistrar.getInstance().initGetui();
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
    }

    @Override
    public void initData(Bundle bundle) {
        // Marks the session online. If the SDK was never set up, as after a process restart, it
        // sets it up and then logs in again with the stored account. Login runs only in the
        // success callback, because it needs the SDK to be ready.
        RuntimeConfig.isOnline = true;
        if (!SdkInitializer.initialized) {
            final DeviceSearchInfo searchInfo = new DeviceSearchInfo();
            searchInfo.setUsername(AppSettings.getInstance().getUsername());
            searchInfo.setPwd(AppSettings.getInstance().getPassword());
            searchInfo.setLocalLogin(AppSettings.getInstance().isLocalLogin());
            Logger.log("重新连接服务器：" + "-用户名：" + searchInfo.getUsername() + "-登陆方式isLocalLogin：" + searchInfo.isLocalLogin());
            SdkInitializer.initSdk(new LoadListenerImpl() {
                @Override
                public void onSuccess(Object object) {
                    LoginManager.getInstance().login(searchInfo, null);
                }
            });
        }

        // Pages are restored before the menu so currentFragmentTag is already known when
        // setupMenuFragment resets the menu selection.
        restoreFragments(bundle);
        setupMenuFragment(bundle);
    }

    /**
     * After recreation, the fragment manager still holds the old pages, so they are found by tag
     * and hidden instead of being added twice, and the saved tag is then shown. With no saved tag,
     * or a saved alarm tag under local login, the preview page is shown. Example: saved
     * "ConfigFragment" under cloud login hides every found page, then switchFragment shows config.
     */
    private void restoreFragments(Bundle savedInstanceState) {
        String currentTag = "PreviewFragment";//默认
        boolean isLocalLogin = AppSettings.getInstance().isLocalLogin();
        if (savedInstanceState != null) {
            final FragmentManager fm = getSupportFragmentManager();

            previewFragment = (PreviewFragment) fm.findFragmentByTag("PreviewFragment");
            playbackFragment = (PlaybackFragment) fm.findFragmentByTag("PlaybackFragment");
            deviceManageFragment = (DeviceManageFragment) fm.findFragmentByTag("DeviceManageFragment");
            // Under local login the alarm page is not taken back, so alarmFragment stays null and
            // a new instance is created if that page is opened later.
            if (!isLocalLogin) alarmFragment = (AlarmFragment) fm.findFragmentByTag("AlarmFragment");
            fileManageFragment = (FileManageFragment) fm.findFragmentByTag("FileManageFragment");
            configFragment = (ConfigFragment) fm.findFragmentByTag("ConfigFragment");

            hideFragment(previewFragment);
            hideFragment(playbackFragment);
            hideFragment(deviceManageFragment);
            hideFragment(alarmFragment);
            hideFragment(fileManageFragment);
            hideFragment(configFragment);

            currentFragmentTag = savedInstanceState.getString("current_fragment_tag");
        }

        if (TextUtils.isEmpty(currentFragmentTag) || (isLocalLogin && "AlarmFragment".equals(currentFragmentTag))) {
            currentFragmentTag = currentTag;
        }
        switchFragment(currentFragmentTag);
    }

    /* 获取Fragment对象(复用) */
    private PreviewFragment getPreviewFragment() {
        // Each getter creates its page on first use and returns the same instance afterwards.
        return previewFragment == null ? previewFragment = new PreviewFragment() : previewFragment;
    }

    private PlaybackFragment getPlaybackFragment() {
        return playbackFragment == null ? playbackFragment = new PlaybackFragment() : playbackFragment;
    }

    public DeviceManageFragment getDeviceManageFragment() {
        return deviceManageFragment == null ? deviceManageFragment = new DeviceManageFragment() : deviceManageFragment;
    }

    public AlarmFragment getAlarmFragment() {
        return alarmFragment == null ? alarmFragment = new AlarmFragment() : alarmFragment;
    }

    public FileManageFragment getFileManageFragment() {
        return fileManageFragment == null ? fileManageFragment = new FileManageFragment() : fileManageFragment;
    }

    public ConfigFragment getConfigFragment() {
        return configFragment == null ? configFragment = new ConfigFragment() : configFragment;
    }

    private void registerConnectivityReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态变化的广播
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Acts only on connectivity changes while a network is up. It starts SDK setup unless setup is
     * already in progress, handles the mobile or wifi case, and retries push registration when the
     * platform is 0 and push is neither enabled nor holding a valid token.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;

            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtils.isConnected(context)) {// 有网络时
                    if (!SdkInitializer.initializing) {
                        SdkInitializer.initSdk(new LoadListenerImpl());
                    }

                    if (NetworkUtils.isMobile(context)) {// 2g|3g|4g
                        // Prompts only when no consent to stay live on mobile data was given
                        // (isLive false) and isDebug is true. switchFragment sets isDebug true
                        // only for the preview and playback pages.
                        if (!SessionState.isLive && RuntimeConfig.isDebug) {
                            showMobileDataWarning(context);
                        }
                    } else if (NetworkUtils.isWifi(context)) {// wifi
                        // Back on wifi, the consent is dropped, so the next switch to mobile data
                        // prompts again.
                        SessionState.isLive = false;
                    }

                    if (PushRegistrar.getInstance().getPushPlatform() == 0 && !PushRegistrar.pushEnabled && !PushRegistrar.tokenValid) {
                        PushRegistrar.getInstance().initGetui();
                    }
                }
            }
        }
    };


    @SuppressLint("NewApi")
    public static void showMobileDataWarning(Context context) {
        // Shows at most one dialog at a time, and none once never-prompt has been saved.
        if (mobileDataDialog == null && !AppSettings.getInstance().isNeverPrompt()) {
            mobileDataDialog = new Dialog(context, R.style.MyDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_checkbox, null);

            TextView contentTx = (TextView) view.findViewById(R.id.tv_content);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_never_prompt);
            Button negativeBtn = (Button) view.findViewById(R.id.negativeButton);
            Button positiveBtn = (Button) view.findViewById(R.id.positiveButton);

            checkBox.setVisibility(View.GONE);
            contentTx.setText(R.string.network_to_mobile_warning);
            checkBox.setChecked(false);

            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining sets isPaused. Accepting instead sets isLive and isRunning, which
                    // also suppresses further warnings until wifi returns.
                    SessionState.isPaused = true;
                    if (checkBox.isChecked()) AppSettings.getInstance().setNeverPrompt(true);
                    mobileDataDialog.dismiss();
                    mobileDataDialog = null;
                }
            });
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionState.isLive = true;
                    SessionState.isRunning = true;
                    if (checkBox.isChecked()) AppSettings.getInstance().setNeverPrompt(true);
                    mobileDataDialog.dismiss();
                    mobileDataDialog = null;
                }
            });
            // Not cancelable, so the dialog closes only through one of the two buttons, and those
            // reset the static reference.
            mobileDataDialog.setCancelable(false);
            mobileDataDialog.setContentView(view);
            mobileDataDialog.show();
        }
    }

    /**
     * Reuses the restored menu fragment when there is one, telling MenuAdapter which page is
     * current so the highlighted item matches the restored page. Otherwise a new menu is placed in
     * the menu container.
     */
    private void setupMenuFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag(MenuFragment.class.getSimpleName());
            MenuAdapter.resetCurrentTag(currentFragmentTag);
        }
        menuFragment = menuFragment == null ? new MenuFragment() : menuFragment;
        showFragment(R.id.ll_main_menu, menuFragment);

    }

    public void syncMenuSelection(String fragmentTag) {
        // Does nothing before the menu or its adapter exists, or for an empty tag.
        if (menuFragment != null && menuFragment.getMenuAdapter() != null && !TextUtils.isEmpty(fragmentTag)) {
            menuFragment.getMenuAdapter().setCurrentTag(fragmentTag);
        }
    }

    public void toggleDrawer() {
        if (dlDrawer.isDrawerOpen(Gravity.START)) {
            dlDrawer.closeDrawer(Gravity.START);
        } else {
            dlDrawer.openDrawer(Gravity.START);
        }
    }

    public void toggleMenu() {
        toggleDrawer();
    }

    /**
     * Logs in again in the background with the saved account, as initData does.
     */
    public static void startLogin(Context context) {
        // Builds the login data from AppSettings fetched with the given context and starts login
        // with no result listener.
        AppSettings settings = AppSettings.getInstance(context);
        LoginManager.getInstance().login(new DeviceSearchInfo(settings.getUsername(), settings.getPassword(), settings.isLocalLogin()), null);
    }

    /**
     * Shows a page opened from another one (playback from preview) on top of it in the content
     * frame; hiding and removing it by tag shows the page below again.
     */
    public void showFragment(Fragment fragment) {
        showFragment(R.id.fl_main_content, fragment);
    }

    public void hideFragment(String tag) {
        hideFragment(getSupportFragmentManager().findFragmentByTag(tag));
    }

    public void removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal run even after state was saved; the removal
            // is then not part of that saved state.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * The main screen's bar is the side menu: it stays locked closed while a page opened over
     * another is shown.
     */
    public void setBottomBarVisible(boolean visible) {
        setDrawerLockEnabled(visible);
    }

    /**
     * Toggles the drawer even when the tag is already current. For a different tag, the switch is
     * queued and runs in onDrawerClosed. Example: on preview, choosing config closes the drawer
     * and config appears once the drawer has closed; choosing preview only closes the drawer.
     */
    public void switchFragmentAfterClose(final String fragmentTag) {
        if (TextUtils.isEmpty(fragmentTag))
            return;

        toggleDrawer();
        if (!TextUtils.isEmpty(currentFragmentTag) && currentFragmentTag.equals(fragmentTag))
            return;

        setOnSwitchAndDrawerClosedListener(new SwitchListener() {
            @Override
            public void onSwitch() {
                switchFragment(fragmentTag);
            }
        });
    }

    /**
     * Picks the cached page for the tag and sets isDebug true for preview and playback and false
     * for the rest. Playback also resets PlaybackPresenter.playbackMode. For the current tag it
     * only reshows a page that is not visible. Otherwise it hides the old page, shows the new one
     * and records the new tag.
     */
    public void switchFragment(String fragmentTag) {
        Logger.log("switchFragment, tag = " + fragmentTag);

        if (TextUtils.isEmpty(fragmentTag))
            return;

        Fragment fragment;
        switch (fragmentTag) {
            // default shares the preview case, so an unrecognised tag shows the preview page,
            // while currentFragmentTag records the tag as given.
            default:
            case "PreviewFragment":
                RuntimeConfig.isDebug = true;
                fragment = getPreviewFragment();
                break;
            case "PlaybackFragment":
                RuntimeConfig.isDebug = true;
                PlaybackPresenter.playbackMode = false;
                fragment = getPlaybackFragment();
                break;
            case "DeviceManageFragment":
                RuntimeConfig.isDebug = false;
                fragment = getDeviceManageFragment();
                break;
            case "AlarmFragment":
                RuntimeConfig.isDebug = false;
                fragment = getAlarmFragment();
                break;
            case "FileManageFragment":
                RuntimeConfig.isDebug = false;
                fragment = getFileManageFragment();
                break;
            case "ConfigFragment":
                RuntimeConfig.isDebug = false;
                fragment = getConfigFragment();
                break;
        }

        if (fragmentTag.equals(currentFragmentTag)) {
            if (!fragment.isVisible()) {
                showFragment(R.id.fl_main_content, fragment);
            }
        } else {
            hideFragment(currentFragment);
            showFragment(R.id.fl_main_content, fragment);

            currentFragmentTag = fragmentTag;
        }
        // Set in both branches, so currentFragment follows the instance even when the tag did not
        // change.
        currentFragment = fragment;
    }

    public void setOnSwitchAndDrawerClosedListener(SwitchListener listener) {
        drawerClosedListener = listener;
    }

    public void setOnContentShowCompletedListener(ContentShowListener viewCreatedListener) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the menu's unselected background color after a configuration change such as
        // rotation.
        flMenu.setBackgroundColor(getResources().getColor(R.color.main_menu_bg_unselected));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.log("come to onDestroy!");
        // Subscriptions are disposed and shared state is reset before killProcess, because
        // killProcess ends the app at once and nothing after it runs.
        disposables.clear();
        clearSessionState();
        Process.killProcess(Process.myPid());
    }

    /**
     * 活动即将销毁时清除缓存数据
     */
    public void clearSessionState() {
        RuntimeConfig.isUpdating = false;
        RuntimeConfig.isP2p = false;
        // Unregisters the receiver registered in initView, so this must run only once per
        // registration. A second call throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);

        SessionState.isPaused = false;
        SessionState.isLive = false;
        RuntimeConfig.isDebug = false;

        // 删除该目录下的文件
        String path = SessionState.selectedId;
        // Deletes only the files directly inside the directory; a non-empty subdirectory stays.
        // listFiles returns null when the path is not a readable directory, and the loop is then
        // skipped.
        if (path != null) {
            File f = new File(path);
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Back closes an open drawer; otherwise it sends the task to the background instead of
     * finishing, so the main screen stays alive. The key is consumed in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDrawerOpen()) {
                dlDrawer.closeDrawer(GravityCompat.START);
            } else {
                moveTaskToBack(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log("MainActivity onNewIntent");

        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        switchFragment("AlarmFragment");
        syncMenuSelection("AlarmFragment");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the push poll while the activity is in the background; onResume starts a new one.
        running = false;
        disposables.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The poll runs only when the device list is not local and initialChannel is 0.
        if (!ClientCore.getInstance().isLocalList() && ServerConfig.initialChannel == 0) {
            checkPushService();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("MainActivity onSaveInstanceState");

        // Read back by restoreFragments under the same key.
        outState.putString("current_fragment_tag", currentFragmentTag);
    }

    @Override
    public boolean shouldShowStatusBar() {
        return true;
    }

    @Override
    public ActivityConfig createPresenter() {
        return null;
    }

    /**
     * Menu taps arrive as MenuLabel events on the main thread, and the label's value is used
     * directly as the page tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFragmentEvent(MenuLabel menuLabel) {
        if (menuLabel != null && !TextUtils.isEmpty(menuLabel.getValue())) {
            String value = menuLabel.getValue();
            switchFragment(value);
            syncMenuSelection(value);
        }
    }

    /**
     * 侧滑菜单关闭后在{@link DrawerLayout.DrawerListener#onDrawerClosed(View)}中进行的操作
     */
    public interface SwitchListener {
        void onSwitch();
    }

    public interface ContentShowListener {
    }

    /**
     * 切换至预览的Fragment界面
     * */
    public void switchToPreview(Fragment xFragment) {
        // The type check runs first, so a wrong type throws before anything is hidden. Any earlier
        // preview instance is removed in a separate transaction, committed after showFragment's,
        // and only if it is still added.
        if (!(xFragment instanceof PreviewFragment))
            throw new RuntimeException("this fragment is not PreviewFragment!");

        RuntimeConfig.isDebug = true;
        hideFragment(currentFragment);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction xTransaction = supportFragmentManager.beginTransaction();

        Fragment xFragmentPre = supportFragmentManager.findFragmentByTag("PreviewFragment");
        if (xFragmentPre != null && xFragmentPre.isAdded())
            xTransaction.remove(xFragmentPre);

        // Stored so later switches to PreviewFragment reuse this instance instead of creating
        // another.
        previewFragment = (PreviewFragment)xFragment;
        showFragment(R.id.fl_main_content, xFragment);

        xTransaction.commitAllowingStateLoss();
        currentFragment = xFragment;
        currentFragmentTag = "PreviewFragment";
        syncMenuSelection("PreviewFragment");
    }

    /**
     * 切换至回放的Fragment界面
     * */
    public void switchToPlayback(Fragment xFragment) {
        // Follows the same steps as switchToPreview, for the playback page. It also resets
        // playbackMode, matching what switchFragment does for the playback tag.
        if (xFragment instanceof PlaybackFragment) {
            RuntimeConfig.isDebug = true;
            PlaybackPresenter.playbackMode = false;
            hideFragment(currentFragment);
        } else {
            throw new RuntimeException("this fragment is not PlayBackFragment!");
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction xTransaction = supportFragmentManager.beginTransaction();

        Fragment xFragmentPlay = supportFragmentManager.findFragmentByTag("PlaybackFragment");
        if (xFragmentPlay != null && xFragmentPlay.isAdded())
            xTransaction.remove(xFragmentPlay);

        // Stored so later switches to PlaybackFragment reuse this instance.
        playbackFragment = (PlaybackFragment) xFragment;
        showFragment(R.id.fl_main_content, xFragment);

        xTransaction.commitAllowingStateLoss();
        currentFragment = xFragment;
        currentFragmentTag = "PlaybackFragment";
        syncMenuSelection("PlaybackFragment");
    }

}
