/*
 * Robolectric test driver that keeps its own back stack of activity controllers and moves them
 * through their lifecycle the way the system would when screens are started, covered, finished or
 * handed new intents. Three statics are shared by every method: controllers (every built screen,
 * oldest first), stopped (screens covered and stopped) and current (the screen on top, which type,
 * click and frames act on). A test calls reset() first, then launch() or a launchTo helper. After
 * any action that may start a screen it calls follow(), and it calls back() once the top screen
 * finishes. The clock and posted work advance only through idle, idle(millis), frames and waitFor.
 */
package com.taltalia.eye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Player.Core.StandInNetwork;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.ServerStandIn;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.cloud.api.CloudApi;
import com.taltalia.eye.common.config.PathConfig;
import com.taltalia.eye.db.DatabaseHelper;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.menu.adapter.MenuAdapter;
import com.taltalia.eye.menu.model.MenuItem;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.preview.presenter2.MultiPreviewPresenter;
import com.taltalia.eye.pushalarm.PushRegistrar;
import com.taltalia.eye.widget.MySeekbar;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.PathUtils;
import com.yanzhenjie.permission.PermissionActivity;

import example.updates.UpdateServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives the app the way a user on a phone does: starts the manifest's launcher activity, follows
 * every activity the app starts, answers the permission requests and advances the clock.
 */
public final class AppDriver {
    /**
     * Every activity built through start, oldest first; back() searches it from the newest for the
     * screen to return to.
     */
    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /** Screens covered by another one: paused, then stopped, as on a phone. */
    private static final Set<Activity> stopped = new HashSet<>();
    /**
     * The screen on top; type, click, frames and turn act on it. Null until the first launch.
     */
    private static Activity current;
    public static UpdateServer updateServer;
    /** The update server's folder: what a test puts there (under update_Android/) is published. */
    public static File updates;

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Before each test: a new install on a new phone, with no devices out there (statics outlive a
     * Robolectric test), and an update server on this machine that publishes nothing yet.
     */
    public static void reset() {
        // The previous test's devices and update server go first; a new temp folder each run means
        // nothing published before is seen.
        StandInNetwork.clear();
        if (updateServer != null) updateServer.stop();
        try {
            updates = RuntimeEnvironment.getTempDirectory().create("update-server").toFile();
            updateServer = UpdateServer.serve(updates);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Points the app at this test's update server before newProcess clears the rest of the
        // static state.
        ServerConfig.updateServer = updateServer.url();
        newProcess();
    }

    /**
     * What a new process of the app starts without: its static state and the SDK client's session
     * (the phone's files, the stand-in server's data and the devices stay).
     */
    public static void newProcess() {
        ServerStandIn.reset();
        SdkInitializer.initialized = false;
        CloudApi.preConnected = false;
        NodeListManager.nodeList.clear();
        NodeListManager.loaded = false;
        DeviceManageFragment.deviceList.clear();
        DeviceManageFragment.deviceNames.clear();
        App.sessionMap.clear();
        // The database helper is closed before both singletons are nulled, so the next run opens
        // the database afresh instead of reusing a connection from the previous one.
        DatabaseHelper db = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
        if (db != null) db.close();
        ReflectionHelpers.setStaticField(DeviceDao.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickUtil.class, "lastClicks")).clear();
        // the subscribers of earlier screens, the menu selection, its badge and the warning dialog
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        MenuAdapter.resetCurrentTag("PreviewFragment");
        MenuAdapter.setPushBadgeShown(false);
        ReflectionHelpers.setStaticField(MainActivity.class, "mobileDataDialog", null);
        SessionState.isLive = false;
        SessionState.isPaused = false;
        SessionState.userName = null;
        SessionState.password = null;
        SessionState.playbackPosition = new PlayPosition(0, 0, 0);
        SessionState.speed = 1;
        RuntimeConfig.isP2p = false;
        MySeekbar.seekResult = null;
        ReflectionHelpers.setStaticField(MultiPreviewPresenter.class, "mode", 0);
        PlaybackPresenter.playbackMode = false;
        // the picture cache of this run's storage (the path is kept in a static)
        PathConfig.thumbnailDir = PathUtils.getStorageDir(app()) + ".load_pic/";
        // The push registrar is a singleton, so its token and states are put back by reflection to
        // an empty token and -1.
        PushRegistrar registrar = PushRegistrar.getInstance();
        ReflectionHelpers.setField(registrar, "pushToken", "");
        ReflectionHelpers.setField(registrar, "pushPlatform", -1);
        ReflectionHelpers.setField(registrar, "alarmState", -1);
        ReflectionHelpers.setStaticField(PushRegistrar.class, "settingAlarm", false);
    }

    /**
     * Starts the app from its launcher entry, as the home screen does. Screens left from an earlier
     * start are closed first, as when the app was closed (their background work stops with them).
     */
    public static Activity launch() {
        for (ActivityController<? extends Activity> controller : controllers) {
            try {
                // Screens not yet stopped go through pause and stop before destroy, as the system
                // closes a running screen; stopped ones are only destroyed.
                if (!stopped.contains(controller.get())) controller.pause().stop();
                controller.destroy();
            } catch (RuntimeException alreadyGone) {
                // closed by the app itself, or left from an earlier test's environment
            }
        }
        controllers.clear();
        stopped.clear();
        // The launcher intent names the activity the manifest declares for the home screen.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /**
     * Builds and shows the activity an intent names, and makes it the current one. As on a phone,
     * the screen it covers is paused first and stopped once the new one shows (destroyed if it
     * has finished).
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its class explicitly; follow() skips intents without a
            // component.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = controllerOf(current);
            if (below != null && !stopped.contains(current)) below.pause();
            // setup() creates, starts and resumes the new screen between the pause and the stop of
            // the one below.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (below != null) hide(below);
            controllers.add(controller);
            current = controller.get();
            // Runs what the new screen posted while starting, so the caller sees it settled.
            idle();
            return current;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    /** A paused screen no longer seen: stopped, and destroyed if it has finished. */
    private static void hide(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        // add returns false for a screen already stopped, so stop never runs twice.
        if (stopped.add(activity)) controller.stop();
        // A finished screen leaves both the back stack and the stopped set, so controllerOf no
        // longer finds it.
        if (activity.isFinishing()) {
            controller.destroy();
            controllers.remove(controller);
            stopped.remove(activity);
        }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the clock, running what falls due. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Then runs anything due at the new time that is still queued, such as work posted by the
        // tasks that just ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ZERO);
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Follows the activities started since the last call: permission requests are granted and
     * every other screen is built; returns the last one.
     */
    public static Activity follow() {
        Intent intent;
        // Drains every start the app recorded, in order, so a chain of screens ends with the last
        // one on top; implicit intents (no component) are skipped.
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() == null) continue;
            if (PermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
                grantPermissions(intent);
            } else {
                start(intent);
            }
        }
        // Unchanged when nothing was started.
        return current;
    }

    /**
     * The request screen is translucent: the screen below pauses while it shows, then resumes. As
     * on a phone, a permission the manifest does not declare is denied without asking.
     */
    private static void grantPermissions(Intent intent) {
        // A screen already stopped has nothing to pause or resume here.
        ActivityController<? extends Activity> below = stopped.contains(current) ? null : controllerOf(current);
        if (below != null) below.pause();
        // The request screen is built but not added to controllers, so it never becomes current
        // and back() cannot return to it.
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // With no request recorded, the answer carries empty arrays.
        String[] permissions = shadowOf(activity).getLastRequestedPermission() == null ? new String[0]
                : shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        List<String> declared = declaredPermissions();
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = declared.contains(permissions[i]);
            // Granting on the application shadow means the app's later permission checks see the
            // permission as held.
            if (granted) shadowOf(app()).grantPermissions(permissions[i]);
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The answer goes straight to the request screen under its own request code, as the system
        // delivers it after the dialog.
        activity.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSION, permissions, results);
        if (below != null) below.resume();
        idle();
    }

    /** The permissions the app's manifest declares. */
    private static List<String> declaredPermissions() {
        try {
            String[] declared = app().getPackageManager().getPackageInfo(app().getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // A manifest with no uses-permission entries gives null, read as an empty list.
            return declared == null ? new ArrayList<>() : Arrays.asList(declared);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen on top, checked to be of the given class. */
    public static <T extends Activity> T current(Class<T> cls) {
        if (!cls.isInstance(current)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " but the screen is "
                    + (current == null ? "none" : current.getClass().getSimpleName()));
        }
        return cls.cast(current);
    }

    public static Activity current() {
        return current;
    }

    /** Fresh install to the login screen: splash, permissions, the 2 s wait, the guide's start button. */
    public static Activity launchToLogin() {
        launch();
        follow();
        // 2100 ms takes the splash past its 2 s wait with room to spare; the second follow builds
        // what the splash then starts.
        idle(2100);
        follow();
        View start = current.findViewById(com.dorbenix.eye.R.id.ButtonStart);
        // The guide may not show, so its start button is only pressed when present.
        if (start != null) {
            start.performClick();
            idle();
            follow();
        }
        return current;
    }

    /**
     * The current screen has finished; as on a phone it pauses, the screen below restarts, gets
     * its result (if one was set) and resumes, and the finished screen stops and is destroyed. The
     * screen below becomes the current one.
     */
    public static Activity back() {
        Activity done = current;
        ActivityController<? extends Activity> top = controllerOf(done);
        // Searches from the newest screen for the first one that is neither the finished screen
        // nor finishing itself.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            Activity below = controller.get();
            if (below != done && !below.isFinishing()) {
                if (top != null && !stopped.contains(done)) top.pause();
                // A screen that was never stopped, such as one under a translucent request, is
                // resumed without a restart.
                if (stopped.remove(below)) controller.restart();
                // Only a result with data is delivered; a result code set without an intent is not
                // passed on.
                if (shadowOf(done).getResultIntent() != null) {
                    shadowOf(below).receiveResult(new Intent(below, done.getClass()),
                            shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                controller.resume();
                // If the top screen has not finished, hide only stops it and it stays in the
                // stack.
                if (top != null) hide(top);
                current = below;
                idle();
                return below;
            }
        }
        throw new AssertionError("no screen below " + done.getClass().getSimpleName());
    }

    /**
     * Runs the clock in 16 ms frames, drawing the screen in each as the display does: animations
     * driven from drawing (the side menu's slide) move only then.
     */
    public static void frames(long millis) {
        View decor = current.getWindow().getDecorView();
        // The bitmap is at least 1x1 because Bitmap.createBitmap rejects a zero size, which the
        // decor has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        // Example: 1000 ms gives frames at t = 0, 16, ..., 992, so 63 frames and 1008 ms of clock.
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            decor.draw(canvas);
        }
    }

    /** Fresh install to the main screen, logged in with an account registered on the stand-in server. */
    public static MainActivity launchToMain(String user, String password) {
        launchToLogin();
        return logIn(user, password);
    }

    /** On the login screen: registers the account on the stand-in server and logs in with it. */
    public static MainActivity logIn(String user, String password) {
        // Only the user, the password and an address made from the user name are given; the rest
        // are blank or zero.
        ClientCore.getInstance().registeredUser(user, password, "", user + "@example.com", "", "", 0, 0, null);
        idle(600); // past the login screen's repeated-click guard
        type(com.dorbenix.eye.R.id.et_username, user);
        type(com.dorbenix.eye.R.id.et_pwd, password);
        click(com.dorbenix.eye.R.id.bt_login);
        follow();
        return current(MainActivity.class);
    }

    /**
     * Opens the side menu and taps the entry of a page, by its fragment tag (e.g. "AlarmFragment");
     * returns the page once the drawer has closed.
     */
    public static Fragment openMenuPage(String tag) {
        MainActivity main = current(MainActivity.class);
        ((DrawerLayout) main.findViewById(com.dorbenix.eye.R.id.dl_main_drawer)).openDrawer(Gravity.START);
        frames(1000); // the drawer slides open; also past the menu's fast-click guard
        ListView list = main.findViewById(com.dorbenix.eye.R.id.lv_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tag.equals(((MenuItem) list.getAdapter().getItem(i)).getFragmentTag())) {
                // The item view is built fresh from the adapter, and the position doubles as the
                // id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                frames(1000); // the drawer slides closed, then the page is switched
                return main.getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        throw new AssertionError("no menu entry " + tag);
    }

    /** Runs the main looper until the condition holds, while the app's worker threads run (at most 10 s). */
    public static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each round runs the main-looper work due now without moving the clock, then sleeps 10 ms
        // of real time for worker threads; 1000 rounds give about 10 s.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * On the Devices page ({@link #openMenuPage}("DeviceManageFragment")): adds a device by its
     * serial through the add form, as the user does, and comes back to the page with the list
     * reloaded. The device is found (with its channels) when the stand-in network has it
     * (StandInNetwork.placeDevice); otherwise it is added with one channel.
     */
    public static void addDeviceByHand(String name, String serial, String user, String password) {
        MainActivity main = current(MainActivity.class);
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("DeviceManageFragment");
        idle(1100); // past the page's repeated-click guard
        page.getView().findViewById(com.dorbenix.eye.R.id.titlebar_right).performClick();
        idle();
        // The add button opens a dialog whose manual-add entry starts the form, which follow()
        // builds and returns.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.dorbenix.eye.R.id.ll_manual_add).performClick();
        idle();
        final Activity form = follow();
        type(com.dorbenix.eye.R.id.et_name, name);
        type(com.dorbenix.eye.R.id.et_serial, serial);
        type(com.dorbenix.eye.R.id.et_uname, user);
        type(com.dorbenix.eye.R.id.et_pwd, password);
        click(com.dorbenix.eye.R.id.titlebar_right);
        // the form turns read-only (with its preview button) once the device is added
        waitFor(() -> form.findViewById(com.dorbenix.eye.R.id.to_preview).getVisibility() == View.VISIBLE);
        // The form is closed from its left title button, back() returns to the main screen, and
        // the wait below covers the list reload.
        click(com.dorbenix.eye.R.id.titlebar_left);
        back();
        waitFor(() -> !((com.taltalia.eye.publico.widget.XRefreshView.XRefreshView)
                page.getView().findViewById(com.dorbenix.eye.R.id.xrefreshview)).isRefreshing());
    }

    /**
     * Delivers an intent as the system does: a running screen of its class (singleTask) gets it in
     * onNewIntent and comes to the front (the screen it covered pauses and stops); otherwise a new
     * screen is built.
     */
    public static Activity deliver(Intent intent) {
        for (ActivityController<? extends Activity> controller : controllers) {
            Activity running = controller.get();
            // Only the first running, unfinished screen of the intent's class takes the intent.
            if (running.getClass().getName().equals(intent.getComponent().getClassName()) && !running.isFinishing()) {
                ActivityController<? extends Activity> top = controllerOf(current);
                if (top != null && !stopped.contains(current)) top.pause();
                if (stopped.remove(running)) controller.restart();
                controller.newIntent(intent);
                controller.resume();
                // When the screen taking the intent is already on top, it is paused, handed the
                // intent and resumed, but not hidden.
                if (top != null && top != controller) hide(top);
                current = running;
                idle();
                return running;
            }
        }
        return start(intent);
    }

    /** Turns the phone ("land" or "port"): the system hands the running screen its new configuration. */
    public static void turn(String orientation) {
        // A leading + adds the qualifier to the current ones, so only the orientation changes.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        // The running controller is handed the new configuration; whether the screen is recreated
        // follows the configuration changes it declares it handles.
        controllerOf(current).configurationChange(app().getResources().getConfiguration());
        idle();
    }

    /**
     * A control as a finger finds it: shown, not cut by its parents or the screen, and room for
     * its word (if it has one) on one line.
     */
    public static void assertShownWhole(View view) {
        // Views without an id are named by toString in the messages.
        String name = view.getId() > 0 ? app().getResources().getResourceEntryName(view.getId()) : view.toString();
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect is false for a view entirely off screen or clipped away, and a
        // visible rect smaller than the view means part of it is cut. Example: a 120x48 button
        // with only 120x30 visible fails.
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || shown.width() != view.getWidth()
                || shown.height() != view.getHeight()) {
            throw new AssertionError(name + " does not show whole: " + shown + " of " + view.getWidth() + "x" + view.getHeight());
        }
        if (view instanceof android.widget.TextView) {
            android.widget.TextView text = (android.widget.TextView) view;
            // Measures the text as drawn, after any transformation such as all-caps or password
            // dots.
            CharSequence word = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            // Room excludes padding and compound drawables; text wider than that would wrap or be
            // cut. Example: a width of 200 with 16 px on each side leaves 168 px.
            int room = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            if (text.getPaint().measureText(word.toString()) > room) {
                throw new AssertionError(name + "'s word \"" + word + "\" has " + room + " px");
            }
        }
    }

    /** Taps a control that shows whole. */
    public static void tap(View view) {
        assertShownWhole(view);
        view.performClick();
        idle();
    }

    public static void type(int viewId, String text) {
        ((EditText) current.findViewById(viewId)).setText(text);
    }

    public static void click(int viewId) {
        View view = current.findViewById(viewId);
        // Unlike tap, click only checks that the view exists, not that it shows.
        if (view == null) throw new AssertionError("no view " + app().getResources().getResourceEntryName(viewId));
        view.performClick();
        idle();
    }
}
