/*
 * Hosts the main screen: an XMenu side menu holding a MenuFragment, around a content frame that
 * shows one page fragment at a time, picked by index. onCreate reconnects and logs in again if
 * ConnectionManager reports no connection, then builds the page table, the menu and the first
 * page, and registers a connectivity receiver. A page is created the first time it is visited and
 * after that is only hidden and shown, so it keeps its state. The table has six slots for server
 * login and five for local login. Shared state lives in static AppConfig flags. Logout stops the
 * push service, cancels a notification, and can delete temp files and end the process.
 */
package com.taltalia.eye.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.getui.demo.DemoPushService;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.bean.LoginInfo;
import com.taltalia.eye.exception.LoginException;
import com.taltalia.eye.client.callback.OperationCallback;
import com.taltalia.eye.fragment.AlarmFragment;
import com.taltalia.eye.fragment.BaseWindowFragment;
import com.taltalia.eye.fragment.ConfigFragment;
import com.taltalia.eye.fragment.DeviceManagementFragment;
import com.taltalia.eye.fragment.FileManagerFragment;
import com.taltalia.eye.fragment.MenuFragment;
import com.taltalia.eye.fragment.PlaybackFragment;
import com.taltalia.eye.fragment.PreviewFragment;
import com.taltalia.eye.service.GetPushAlarmService;
import com.taltalia.eye.utils.AlarmChecker;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.ConnectionManager;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.widget.simplemenu.XMenu;

import java.io.File;

public class MainActivity extends BaseActivity {

    /**
     * Page table indexed by menu position; a null slot means that page has not been shown yet. Its
     * length, 6 or 5, is also where the logout entry starts in switchFragment.
     */
    private BaseFrg[] fragments;
    /**
     * Index last shown; selecting the same index again opens the menu instead of switching.
     */
    private int currentIndex;
    private FragmentManager fragmentManager = null;
    /**
     * Page now on screen; back-key handling and logout check its type.
     */
    private Fragment currentFragment;

    private XMenu menu;
    /**
     * Static, so at most one mobile-data warning is pending at a time. Every button and cancel
     * handler sets it back to null so that a later network change can show the warning again.
     */
    private static AlertDialog.Builder networkWarningDialog = null;

    /**
     * These page fields are never assigned here, so every slot of the page table starts out null.
     */
    private BaseFrg previewFragment;
    private BaseFrg playbackFragment;
    private BaseFrg configFragment;
    private BaseFrg fileManagerFragment;
    private BaseFrg alarmFragment;
    private BaseFrg deviceManagementFragment;
    private MenuFragment menuFragment;

    private OnContentShowCompletedListener contentShowCompletedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("savedInstanceState="+savedInstanceState);
        AppConfig.mainActivityCreated = true;
        menu = new XMenu(this);
        // Login runs only from the connect callback, after the connection succeeds. Credentials
        // come from saved settings, and a LoginException is only printed.
        if (!ConnectionManager.isConnected) {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setUsername(AppSettings.getInstance(this).getUsername());
            loginInfo.setPwd(AppSettings.getInstance(this).getPassword());
            boolean isLocal = AppSettings.getInstance(this).isLocalLogin();
            // Callback handed to login; its outcome is not acted on here.
            OperationCallback nopcc = new OperationCallback();
            Logger.debug("重新连接服务器：-用户名：" + loginInfo.getUsername() + "-密码：" + "******" + "-登陆方式isLocalLogin：" + isLocal);
            ConnectionManager.connect(this,new OperationCallback(){
                @Override
                public void onSuccess(Object obj) {
                    try {
                        Logger.debug("重新登录：-用户名：" + loginInfo.getUsername() + "-密码：" + "******" + "-登陆方式isLocalLogin：" + isLocal);
                        AlarmChecker.getInstance().login(loginInfo, isLocal, nopcc,MainActivity.this.getBaseContext());

                    } catch (LoginException e) {
                        e.printStackTrace();
                    }
                }
            } );
        }
        setContentView(menu);
        // initContent reads the page table, so initFragments must run before it.
        initFragments();
        initMenu();
        initContent();
        registerConnectivityReceiver();
    }

    /**
     * The receiver registered here is unregistered in cleanUp.
     */
    private void registerConnectivityReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Any connectivity change while disconnected and with a network available starts a
                // reconnect.
                if (DeviceUtils.isNetworkAvailable(context) && !ConnectionManager.isConnected) {
                    ConnectionManager.connect(context, new OperationCallback());
                }

                // The warning appears only on mobile data without Wi-Fi, while a video page is
                // active and before the user has confirmed it.
                if (DeviceUtils.isNetworkAvailable(context) && DeviceUtils.isMobileNetwork(context) && !DeviceUtils.isWifiNetwork(context)) {
                    if (!AppConfig.mobileWarningConfirmed && AppConfig.videoPageActive) {
                        showMobileDataWarning(context);
                    }
                } else if (DeviceUtils.isNetworkAvailable(context) && DeviceUtils.isWifiNetwork(context)) {
                    AppConfig.mobileWarningConfirmed = false;
                }
                // When the network is up and com.getui.demo.d.c is false, the push service is
                // stopped and com.getui.demo.d.a is called, unless skipPushRestart is set.
                if (DeviceUtils.isNetworkAvailable(context) && !com.getui.demo.d.c) {
                    if (!ConnectionManager.skipPushRestart) {
                        Intent intent1 = new Intent(context, DemoPushService.class);
                        stopService(intent1);
                        com.getui.demo.d.a(context);
                    }
                    // skipPushRestart suppresses only one restart, because it is cleared on every
                    // pass through this branch.
                    ConnectionManager.skipPushRestart = false;
                }
            }
        }
    };


    /**
     * Does nothing while a builder is pending, so repeated broadcasts do not stack dialogs. The OK
     * label sits on the negative button and Cancel on the positive one, so the handlers decide the
     * meaning: OK confirms and allows mobile data, and Cancel marks it refused.
     */
    @SuppressLint("NewApi")
    public static void showMobileDataWarning(Context context) {
        if (networkWarningDialog == null) {
            networkWarningDialog = new AlertDialog.Builder(context);
            networkWarningDialog.setMessage(R.string.network_to_mobile_warning);
            networkWarningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    networkWarningDialog = null;
                }
            });
            networkWarningDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    networkWarningDialog = null;
                    AppConfig.mobileWarningConfirmed = true;
                    AppConfig.mobileDataAllowed = true;
                }
            });
            networkWarningDialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    networkWarningDialog = null;
                    AppConfig.mobileDataRefused = true;
                }
            });
            networkWarningDialog.create().show();
        }
    }

    // Local login has no alarm page, so the later pages move up by one index
    private void initFragments() {
        // For example, the file manager is index 4 with server login and index 3 with local login.
        if (!AppSettings.getInstance(this).isLocalLogin()) {
            fragments = new BaseFrg[]{previewFragment, playbackFragment,deviceManagementFragment, alarmFragment, fileManagerFragment, configFragment};
        } else {
            fragments = new BaseFrg[]{previewFragment, playbackFragment,deviceManagementFragment, fileManagerFragment, configFragment};
        }
    }

    /**
     * Always starts on the preview page. currentFragment is read back from slot 0 after
     * showFragment has stored the new PreviewFragment there.
     */
    private void initContent() {
        AppConfig.currentFragmentIndex=0;
        fragmentManager = getSupportFragmentManager();
        showFragment(0, new PreviewFragment());
        currentFragment = fragments[0];
        menu.setContent(R.layout.activity_main);
    }

    private void initMenu() {
        menuFragment = new MenuFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, menuFragment).commit();
        menu.setMenu(R.layout.menu_container);
        // Menu width is three quarters of the shorter screen side, so it fits either orientation.
        // For example, 1080 by 1920 gives 1080 * 3 / 4 = 810.
        menu.setMenuWidth(Math.min(AppConfig.screenHeight, AppConfig.screenWidth) * 3 / 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("mainresume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("mainonnewintent");
        // Stores the new intent so that later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        // A new intent opens the alarm page at index 3; local login has no alarm page, so the
        // current page stays.
        if (!AppSettings.getInstance(this).isLocalLogin()) {
            showFragment(3, new AlarmFragment());
            currentFragment = fragments[3];
            AppConfig.currentFragmentIndex=3;
        }
        // Refreshes the menu list after the page may have changed.
        menuFragment.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSaveInstanceState");
        // Stores the menu fragment under the key mMenu in the saved state.
        getSupportFragmentManager().putFragment(outState, "mMenu", menuFragment);
    }

    /**
     * The fragment passed in is used only if the slot is empty; otherwise it is dropped and the
     * existing page is shown, so callers may pass a fresh instance every time. All other pages are
     * hidden in the same transaction, leaving the target page as the only one visible.
     */
    private void showFragment(int index, BaseFrg fragment) {
        // videoPageActive, which gates the mobile-data warning, is true only for indexes 0 and 1.
        if (index == 0 || 1 == index) {
            AppConfig.videoPageActive = true;
        } else {
            AppConfig.videoPageActive = false;
        }
        // Passing any other fragment type clears the playback flag.
        if (!(fragment instanceof PlaybackFragment)) {
            PlaybackFragment.playbackActive = false;
        }
        Log.i("switchFragment", "switchFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        if (fragments[index] == null) {
            fragments[index] = fragment;
            transaction.add(R.id.content_frame, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        currentIndex = index;
    }

    /**
     * An index at or beyond the table length means logout. With server login the table has 6
     * slots, so index 6 logs out; with local login index 5 does.
     */
    public void switchFragment(int index) {
        if (index < fragments.length) {
            // Selecting the page already shown opens the menu instead.
            if (currentIndex == index) {
                toggleMenu();
                return;
            }
            // The two mappings agree up to index 2; from index 3 on, local login shifts each page
            // down by one because it has no alarm page.
            if (!AppSettings.getInstance(this).isLocalLogin()) {
                switch (index) {
                    case 0:
                        showFragment(index, new PreviewFragment());
                        break;
                    case 1:
                        showFragment(index, new PlaybackFragment());
                        break;
                    case 2:
                        showFragment(index, new DeviceManagementFragment());
                        break;
                    case 3:
                        showFragment(index, new AlarmFragment());
                        break;
                    case 4:
                        showFragment(index, new FileManagerFragment());
                        break;
                    case 5:
                        showFragment(index, new ConfigFragment());
                        break;
                    default:
                        break;
                }
            } else {
                switch (index) {
                    case 0:
                        showFragment(index, new PreviewFragment());
                        break;
                    case 1:
                        showFragment(index, new PlaybackFragment());
                        break;
                    case 2:
                        showFragment(index, new DeviceManagementFragment());
                        break;
                    case 3:
                        showFragment(index, new FileManagerFragment());
                        break;
                    case 4:
                        showFragment(index, new ConfigFragment());
                        break;
                    default:
                        break;
                }
            }
            currentFragment = fragments[index];
            // Closes the menu after the switch.
            menu.toggle();
        } else {
            // On JELLY_BEAN and older, logout goes through the exit confirmation; newer versions
            // call connectClient and do the full teardown below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                logout();
            } else {
                AppConfig.videoPageActive = false;
                // A window-based page has onPause called directly before logout.
                if (currentFragment instanceof BaseWindowFragment) {
                    currentFragment.onPause();
                }
                connectClient(new OperationCallback(MainActivity.this) {
                    @Override
                    public void onSuccess(Object obj) {
                        userPrefs = AppSettings.getInstance(getApplicationContext());
                        userPrefs.setAutoLogin(false);
                        // Unlike logout(), this path sets loggedOut to true.
                        userPrefs.setLoggedOut(true);
                        userPrefs.setAlarmPushEnabled(false);

                        AppConfig.pushAlarmRunning = false;

                        Intent intent = new Intent(MainActivity.this, GetPushAlarmService.class);
                        stopService(intent);
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels the notification with id 1.
                        manager.cancel(1);

                        // Opens the login screen with the extra "layout" set to true, then
                        // finishes this activity.
                        Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                        intent1.putExtra("layout", true);
                        startActivity(intent1);
                        MainActivity.this.finish();

                        try {
                            // Waits half a second, then cleans up and kills this process.
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        cleanUp();
                        Process.killProcess(Process.myPid());
                    }

                    @Override
                    public void onFailure(Object obj) {
                        super.onFailure(obj);
                        showToast(getString(R.string.login_Logout_Failed));
                    }
                });
            }
        }
    }

    /**
     * Null slots are pages never shown, so there is nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
    }

    public void toggleMenu() {
        menu.showMenu();
    }

    /**
     * Stores the given preview page in slot 0 and adds it to the frame. Any earlier slot-0 page is
     * hidden first and stays added. Any other type throws a RuntimeException.
     */
    public void showPreviewFragment(BaseFrg fragment){
        if(fragment instanceof PreviewFragment){
            AppConfig.currentFragmentIndex=0;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            fragments[0] = fragment;
            currentFragment = fragments[0];
            transaction.add(R.id.content_frame, currentFragment).show(currentFragment).commit();
            menuFragment.getAdapter().notifyDataSetChanged();
            currentIndex = 0;
        }else{
            throw new RuntimeException("this fragment is not PreviewFragment!");
        }
    }

    /**
     * Same as showPreviewFragment, but for slot 1 and a PlaybackFragment.
     */
    public void showPlaybackFragment(BaseFrg fragment){
        if(fragment instanceof PlaybackFragment){
            AppConfig.currentFragmentIndex=1;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            fragments[1] = fragment;
            currentFragment = fragments[1];
            transaction.add(R.id.content_frame, currentFragment).show(currentFragment).commit();
            menuFragment.getAdapter().notifyDataSetChanged();
            currentIndex = 1;
        }else{
            throw new RuntimeException("this fragment is not PlayBackFragment!");
        }
    }

    /**
     * Resets the session and mobile-data flags and unregisters the connectivity receiver. It then
     * deletes the entries directly inside tempFileDir. listFiles returns null when the path is not
     * a readable directory, hence the check.
     */
    private void cleanUp() {
        AppConfig.pushAlarmRunning = false;
        AppConfig.sessionActive = false;
        unregisterReceiver(connectivityReceiver);
        AppConfig.mobileDataRefused = false;
        AppConfig.mobileWarningConfirmed = false;
        AppConfig.videoPageActive = false;
        if (AppConfig.tempFileDir != null) {
            File[] fileArr = new File(AppConfig.tempFileDir).listFiles();
            if (fileArr != null) {
                for (int i = 0; i < fileArr.length; i++) {
                    fileArr[i].delete();
                }
            }
        }
    }

    /**
     * Ends the process after cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("come to onDestroy!");
        cleanUp();
        Process.killProcess(Process.myPid());
    }

    public boolean isMenuShowing() {
        return menu.isMenuShown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Looks up the title-bar views again on every key press.
        menuView = (ImageView) findViewById(R.id.iv_menu);
        backView = (ImageView) findViewById(R.id.iv_back);
        saveView = (ImageView) findViewById(R.id.iv_save);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // In the config page, back first pops its child back stack. When one entry is left,
            // the title is first reset to the local settings text.
            if (currentFragment instanceof ConfigFragment) {
                int count = currentFragment.getChildFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    if(count == 1) {
                        showTitle(getString(R.string.localesetting_menu));
                        currentFragment.getChildFragmentManager().popBackStack();
                    }
                    currentFragment.getChildFragmentManager().popBackStack();
                    return true;
                }
            }

            // Back closes an open menu; otherwise it starts the exit flow.
            if (menu.isMenuShown()) {
                menu.toggle();
            } else {
                logout();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both outcomes of confirmExit run the same teardown: stop the push alarm service, turn off
     * auto-login and alarm push, clear loggedOut, cancel notification 1 and finish.
     */
    private void logout() {
        confirmExit(new OperationCallback(MainActivity.this) {
            @Override
            public void onSuccess(Object obj) {
                Intent intent = new Intent(MainActivity.this,
                        GetPushAlarmService.class);
                stopService(intent);
                userPrefs = AppSettings.getInstance(getApplicationContext());
                userPrefs.setAutoLogin(false);
                userPrefs.setAlarmPushEnabled(false);
                userPrefs.setLoggedOut(false);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(1);
                finish();

            }

            @Override
            public void onFailure(Object obj) {
                Intent intent = new Intent(MainActivity.this,
                        GetPushAlarmService.class);
                stopService(intent);
                userPrefs = AppSettings.getInstance(getApplicationContext());
                userPrefs.setAutoLogin(false);
                userPrefs.setAlarmPushEnabled(false);
                userPrefs.setLoggedOut(false);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(1);
                finish();

            }
        });
    }

    /**
     * Only stores the listener; the interface declares no methods.
     */
    public void setOnContentShowCompletedListener(OnContentShowCompletedListener listener) {
        this.contentShowCompletedListener = listener;
    }

    public interface OnContentShowCompletedListener{

    }

}
