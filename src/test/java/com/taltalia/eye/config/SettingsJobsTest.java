/*
 * Robolectric tests that drive the settings page and each screen it opens through AppDriver's
 * static helpers, then check both the views and the values AppSettings reads back. Each test logs
 * in, opens the config menu page and taps an entry; `follow()` then moves to whichever activity
 * the tap started, and `current()` and `click()` act on that top screen. Restarts are simulated
 * with `AppDriver.newProcess()` and `launch()`, so settings saved in one "process" must survive
 * into the next. The update tests write version files under `AppDriver.updates` before the page
 * opens, then poll until the background checks have finished. Finally they read the results.
 */
package com.taltalia.eye.config;

import static com.taltalia.eye.AppDriver.app;
import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.current;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.launchToMain;
import static com.taltalia.eye.AppDriver.nextStarted;
import static com.taltalia.eye.AppDriver.openMenuPage;
import static com.taltalia.eye.AppDriver.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.activity.AboutActivity;
import com.taltalia.eye.activity.AlarmSettingActivity;
import com.taltalia.eye.activity.CancelPassActivity;
import com.taltalia.eye.activity.FragmentCloudActivity;
import com.taltalia.eye.activity.ModifyPasswordActivity;
import com.taltalia.eye.activity.PassProtectActivity;
import com.taltalia.eye.activity.PasswordProtectSettingActivity;
import com.taltalia.eye.activity.VersionFeatureActivity;
import com.taltalia.eye.main.view.HelloActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.VersionUpdate;
import com.taltalia.eye.widget.MySeekbar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The settings page and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs before every test, so each one starts from the state `AppDriver.reset()` sets up rather
     * than from the previous test's screens and settings.
     */
    @Before
    public void freshProcess() {
        AppDriver.reset();
    }

    /** Logged in, on the settings page. */
    private static MainActivity toSettings() {
        // Gets to the settings page by menu fragment name. Callers keep the returned main activity
        // because every entry tap in `open` goes through its views.
        MainActivity main = launchToMain("hana", "secret1");
        openMenuPage("ConfigFragment");
        return main;
    }

    /** Taps a settings entry and returns the screen it opens. */
    private static Activity open(MainActivity main, int entry) {
        // `idle()` between the click and `follow()` lets posted work run first, so the activity
        // the click started is already queued when `follow()` picks it up. Callers cast the
        // result, so each entry id must match the screen type they expect.
        main.findViewById(entry).performClick();
        idle();
        return follow();
    }

    private static String toast() {
        // Returns the most recent toast from anywhere in the test. An assertion made after a click
        // that shows no toast would still see an older message.
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean checked(int id) {
        // Looks up the id on the top screen only, so call it after `follow()` has moved to the
        // screen holding the checkbox. A view that isn't a CheckBox fails the cast.
        return ((CheckBox) current().findViewById(id)).isChecked();
    }

    /** The next start of the app, in a new process: is the protect password asked for? */
    private static Dialog startAsks() {
        // Clears the dialog record first, so a dialog left over from before the restart can't be
        // taken as the one the new start shows.
        ShadowDialog.reset();
        AppDriver.newProcess();
        AppDriver.launch();
        follow();
        // Fails unless the cold start landed on the start screen, which is where the protect
        // password prompt is expected.
        current(StartActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but was already dismissed counts as "not asked", which is why
        // `isShowing()` is checked as well as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** On from the start screen: the saved account logs in by itself, to the main screen. */
    private static MainActivity onToMain() {
        // Advances the looper by 2100 ms before following, giving the start screen's delayed step
        // time to run and start the main screen.
        idle(2100);
        follow();
        return current(MainActivity.class);
    }

    /** Set (with confirm), asked at start, modify (old one needed), cancel (not asked any more). */
    @Test
    public void protectPasswordSetModifyCancel() {
        AppDriver.launchToLogin();
        // Auto login is ticked before logging in so that the simulated restarts later in this test
        // reach the start screen and then main without going through login.
        click(R.id.cb_login_auto_login);
        MainActivity main = AppDriver.logIn("hana", "secret1");
        openMenuPage("ConfigFragment");
        assertEquals(main.getString(R.string.localesetting_menu),
                ((TextView) main.findViewById(R.id.tv_app_title_text)).getText().toString());
        PassProtectActivity protect = (PassProtectActivity) open(main, R.id.linearLayout1);
        assertFalse(checked(R.id.cb_pass_protect));
        // While protection is off, the modify row must not start any screen.
        click(R.id.linearlayout_modify_pass_protect);
        assertNull("no change screen while protection is off", nextStarted());

        // Ticking the box doesn't save anything by itself; it opens the screen where the password
        // is chosen.
        click(R.id.cb_pass_protect);
        PasswordProtectSettingActivity set = (PasswordProtectSettingActivity) follow();
        // Saving with both fields empty only shows the input_pwd toast.
        click(R.id.iv_save);
        assertEquals(app().getString(R.string.input_pwd), toast());
        type(R.id.et_input_pass, "2468");
        type(R.id.et_confirm_pass, "2469");
        click(R.id.iv_save);
        assertEquals(app().getString(R.string.different_password), toast());
        // A mismatched confirm keeps the set screen open and leaves protection off, so nothing is
        // half saved.
        assertFalse(set.isFinishing());
        assertFalse(AppSettings.getInstance().isPassProtectEnabled());
        // longer than the start dialog takes: cut to its 10 characters as typed
        type(R.id.et_input_pass, "Lighthouse42");
        type(R.id.et_confirm_pass, "Lighthouse42");
        click(R.id.iv_save);
        assertTrue(set.isFinishing());
        assertTrue(AppSettings.getInstance().isPassProtectEnabled());
        // `back()` returning the protect screen shows the set screen really closed after saving.
        assertEquals(protect, AppDriver.back());

        // A fresh process with protection on must show the password dialog on the start screen.
        Dialog asked = startAsks();
        assertNotNull("the next start asks for the password", asked);
        EditText entry = asked.findViewById(R.id.et_pass_protect_alert);
        // The same twelve characters typed at set time are entered here. The stored value is their
        // first ten, as the check after the modify step shows.
        entry.setText("Lighthouse42");
        asked.findViewById(R.id.pass_protect_ok_alert2).performClick();
        // The correct password closes the dialog, and start then continues to the main screen.
        assertFalse(asked.isShowing());
        main = onToMain();

        // modify, from the password protect screen
        openMenuPage("ConfigFragment");
        open(main, R.id.linearLayout1);
        // The checkbox is shown ticked again after the restart, so the enabled flag was persisted.
        assertTrue(checked(R.id.cb_pass_protect));
        click(R.id.linearlayout_modify_pass_protect);
        ModifyPasswordActivity modify = (ModifyPasswordActivity) follow();
        // A wrong old password is rejected with the shared user-password error string, before the
        // new pair is even compared.
        type(R.id.et_input_old_pass, "1111");
        type(R.id.et_input_new_pass, "1357");
        type(R.id.et_confirm_new_pass_protect, "1357");
        click(R.id.iv_save);
        assertEquals(app().getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), toast());
        // This time the old password is right but the confirm differs, so the mismatch check runs
        // second.
        type(R.id.et_input_old_pass, "Lighthouse42");
        type(R.id.et_confirm_new_pass_protect, "1358");
        click(R.id.iv_save);
        assertEquals(app().getString(R.string.different_password), toast());
        // The stored value is still the ten characters kept from the twelve typed, so neither
        // failed attempt saved anything.
        assertEquals("Lighthouse", AppSettings.getInstance().getProtectPassword());
        type(R.id.et_confirm_new_pass_protect, "1357");
        click(R.id.iv_save);
        // Only a correct old password plus a matching pair both saves and closes the screen.
        assertTrue(modify.isFinishing());
        assertEquals("1357", AppSettings.getInstance().getProtectPassword());
        AppDriver.back();

        // cancel: unticking asks for the current password
        click(R.id.cb_pass_protect);
        CancelPassActivity cancel = (CancelPassActivity) follow();
        // The password from before the modify step is now rejected, and protection stays on.
        type(R.id.et_input_pass_cancel, "2468");
        click(R.id.iv_save);
        assertEquals(app().getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), toast());
        assertTrue(AppSettings.getInstance().isPassProtectEnabled());
        type(R.id.et_input_pass_cancel, "1357");
        click(R.id.iv_save);
        assertTrue(cancel.isFinishing());
        assertFalse(AppSettings.getInstance().isPassProtectEnabled());

        // With protection cancelled, a fresh start shows no dialog.
        assertNull("the next start asks nothing", startAsks());
        idle(2100);
        // After the same 2100 ms wait, the start screen goes on by itself and starts the next
        // screen.
        assertNotNull(nextStarted());
    }

    /** Sound and vibrate are saved and shown again; "no disturb" turns both off and locks them. */
    @Test
    public void alarmSettingsSavedAndShownAgain() {
        MainActivity main = toSettings();
        // Defaults on first open: vibrate and sound on, no disturb off.
        AlarmSettingActivity alarm = (AlarmSettingActivity) open(main, R.id.linearLayout3);
        assertTrue(checked(R.id.cb_vibration));
        assertTrue(checked(R.id.notification_sound));
        assertFalse(checked(R.id.cb_no_disturb));
        click(R.id.notification_sound);
        // The sound change is saved on the click itself, since it is checked before the back arrow
        // is pressed.
        assertFalse(AppSettings.getInstance().isSoundEnabled());
        assertTrue(AppSettings.getInstance().isVibrateEnabled());
        click(R.id.iv_back);
        assertTrue(alarm.isFinishing());
        AppDriver.back();

        // Reopening rebuilds the checkboxes from the saved values, so the sound box shows off.
        open(main, R.id.linearLayout3);
        assertTrue(checked(R.id.cb_vibration));
        assertFalse(checked(R.id.notification_sound));
        // Ticking no disturb clears vibrate, saves that, and disables the vibrate box so it can't
        // be ticked again while no disturb is on.
        click(R.id.cb_no_disturb);
        assertFalse(checked(R.id.cb_vibration));
        assertFalse(AppSettings.getInstance().isVibrateEnabled());
        assertTrue(AppSettings.getInstance().isAlarmNotifyOff());
        assertFalse(current().findViewById(R.id.cb_vibration).isEnabled());
        click(R.id.iv_back);
        AppDriver.back();

        // The third open shows no disturb remembered and the sound box locked. Unticking it
        // unlocks sound again.
        open(main, R.id.linearLayout3);
        assertTrue(checked(R.id.cb_no_disturb));
        assertFalse(current().findViewById(R.id.notification_sound).isEnabled());
        click(R.id.cb_no_disturb);
        assertTrue(current().findViewById(R.id.notification_sound).isEnabled());
        assertFalse(AppSettings.getInstance().isNoDisturbEnabled());
    }

    private static void drag(MySeekbar bar, float x) {
        // Down, move and up all land at the same x, 50 ms apart, at y 10. The move event is what
        // makes the bar treat this as a drag rather than a tap.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static void tap(MySeekbar bar, float x) {
        // Down then up with no move between them: the case where the bar must keep its shown step.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** The PTZ step page saves the slider's step (or its default), and the guide from settings only closes again. */
    @Test
    public void cloudStepAndGuideFromSettings() {
        MainActivity main = toSettings();
        // Saving without touching the slider stores the default step, 5, and shows the ptz_save
        // toast.
        FragmentCloudActivity cloud = (FragmentCloudActivity) open(main, R.id.linearLayout2);
        assertEquals(app().getString(R.string.real_preview_cloud),
                ((TextView) cloud.findViewById(R.id.tv_app_title_text)).getText().toString());
        click(R.id.iv_save);
        assertEquals(app().getString(R.string.ptz_save), toast());
        assertEquals(5, AppSettings.getInstance().getCloudStep());

        MySeekbar bar = findSeekbar(cloud);
        // The x for the drag is a fraction of the display width. 0.95 of it lies past the track's
        // right end and gives step 7.
        int width = app().getResources().getDisplayMetrics().widthPixels;
        drag(bar, width * 0.95f); // past the track's right end: the last step
        click(R.id.iv_save);
        assertEquals(7, AppSettings.getInstance().getCloudStep());
        click(R.id.iv_back);
        AppDriver.back();
        FragmentCloudActivity again = (FragmentCloudActivity) open(main, R.id.linearLayout2);
        // Reads the bar's private `cloudStep` field by name, as a String, to check the reopened
        // page starts from the saved 7. Renaming that field breaks this line.
        assertEquals("7", ReflectionHelpers.getField(findSeekbar(again), "cloudStep"));
        // a tap on the thumb, without a drag, keeps the shown step
        tap(findSeekbar(again), width * 0.85f);
        click(R.id.iv_save);
        assertEquals(7, AppSettings.getInstance().getCloudStep());
        click(R.id.iv_back);
        AppDriver.back();

        // The guide flag is recorded first, so the test can show that opening the guide from
        // settings doesn't change it.
        boolean guideShown = AppSettings.getInstance().isGuideShown();
        HelloActivity hello = (HelloActivity) open(main, R.id.linearLayout4);
        // From settings, the guide's start button only finishes the guide. It starts nothing, and
        // back returns to main.
        click(R.id.ButtonStart);
        assertTrue(hello.isFinishing());
        assertNull("the guide opens nothing from settings", nextStarted());
        assertEquals(guideShown, AppSettings.getInstance().isGuideShown());
        assertEquals(main, AppDriver.back());
    }

    private static MySeekbar findSeekbar(Activity screen) {
        // Searches from the content root, so views outside the activity's own layout aren't
        // visited.
        android.view.ViewGroup root = screen.findViewById(android.R.id.content);
        return find(root);
    }

    private static MySeekbar find(android.view.View v) {
        // Depth-first in child order, returning the first MySeekbar found. With two bars on a
        // screen the first wins, and with none the caller gets null.
        if (v instanceof MySeekbar) return (MySeekbar) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                MySeekbar found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Publishes a version on the stand-in update server (the version file VersionUpdate asks for). */
    private static void publish(int versionCode) throws Exception {
        String app = app().getString(R.string.app_name);
        // The version file sits at updates/update_Android/<app name>/<app name>_versionInfo.exe.
        // `mkdirs` ignores an existing folder, and `Files.write` replaces any earlier file, so a
        // later publish overwrites the previous version.
        File dir = new File(AppDriver.updates, "update_Android/" + app);
        dir.mkdirs();
        // `versionCode` is the field the tests vary: 2 is treated as newer, 1 as not. The feature
        // list carries an "en" entry, whose text the features page shows.
        JSONObject version = new JSONObject().put("versionCode", versionCode).put("versionName", "2.0")
                .put("apkFileName", app + "_2.0").put("apkReleaseTime", "2024-05-01").put("apkSize", "300K")
                .put("versionFeature", new JSONArray().put(new JSONObject()
                        .put("en", "Faster live view").put("zh", "\u66f4\u5feb\u7684\u9884\u89c8")));
        Files.write(new File(dir, app + "_versionInfo.exe").toPath(), version.toString().getBytes("UTF-8"));
    }

    private static String statusOfAbout(AboutActivity about) {
        ListView features = about.findViewById(R.id.lv_aboutFeature);
        // Builds row 0 fresh from the adapter with no view to reuse. The text therefore reflects
        // the adapter's current data, whether or not the list has been laid out.
        android.view.View row = features.getAdapter().getView(0, null, features);
        return ((TextView) row.findViewById(R.id.tv_feature_status)).getText().toString();
    }

    /** Taps About's version row. */
    private static void tapVersionRow(AboutActivity about) {
        ListView features = about.findViewById(R.id.lv_aboutFeature);
        // Clicks row 0 at position 0 with id 0, then idles so any screen the click starts is
        // queued for `nextStarted()`.
        features.performItemClick(features.getAdapter().getView(0, null, features), 0, 0);
        idle();
    }

    /**
     * Until the screen's update check has posted its result: the server has answered it and no
     * thread is still in VersionUpdate.
     */
    private static void waitForUpdateChecks(int answered) {
        // `answered` counts every check the server has answered since the test began, so callers
        // pass 1, 2, 3 as pages open. The thread check uses `startsWith`, so frames from
        // VersionUpdate's inner classes also count as still running.
        AppDriver.waitFor(() -> AppDriver.updateServer.answered() >= answered
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                        .noneMatch(frame -> frame.getClassName().startsWith(VersionUpdate.class.getName())));
    }

    /**
     * A newer version on the update server shows the badge and its name on
     * About; its row opens the features page, whose download saves the apk with its progress shown.
     * Installing it over the app clears the offer and deletes the apk.
     */
    @Test
    public void newerVersionShownAndDownloaded() throws Exception {
        publish(2);
        // 300 × 1024 = 307200 bytes from a fixed seed. This matches the "300K" size in the version
        // file and gives bytes that can be compared after the download.
        byte[] apk = new byte[300 * 1024];
        new java.util.Random(17).nextBytes(apk);
        String app = app().getString(R.string.app_name);
        // The apk is stored as the file's `apkFileName` plus ".exe", next to the version file.
        Files.write(new File(AppDriver.updates, "update_Android/" + app + "/" + app + "_2.0.exe").toPath(), apk);

        MainActivity main = toSettings();
        // The settings page itself runs a check and shows the new-version badge once it finds
        // versionCode 2.
        AppDriver.waitFor(() -> main.findViewById(R.id.iv_about_new).getVisibility() == android.view.View.VISIBLE);
        AboutActivity about = (AboutActivity) open(main, R.id.linearLayout5);
        AppDriver.waitFor(() -> "2.0".equals(statusOfAbout(about)));
        tapVersionRow(about);
        VersionFeatureActivity feature = (VersionFeatureActivity) follow();
        // The page joins the app name and "V" with the version name.
        assertEquals(app + " V2.0", ((TextView) feature.findViewById(R.id.tv_apk_name)).getText().toString());
        assertTrue(((TextView) feature.findViewById(R.id.version_time)).getText().toString().endsWith("2024-05-01"));
        assertTrue(((TextView) feature.findViewById(R.id.tv_version_message)).getText().toString().endsWith(":300K"));
        AppDriver.waitFor(() -> "Faster live view".equals(
                ((TextView) feature.findViewById(R.id.version_message_feature)).getText().toString()));

        // External storage is marked mounted so the download has somewhere to save the apk.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the progress shows as the download starts (here on mobile data, after its warning)
        feature.findViewById(R.id.iv_begin_update).performClick();
        // Right after the tap, before any byte arrives, the progress bar is visible and the text
        // reads 0.00B of the 300K size.
        assertEquals(android.view.View.VISIBLE, feature.findViewById(R.id.pb_version_update).getVisibility());
        assertEquals("0.00B/300K", ((TextView) feature.findViewById(R.id.tv_file_progress)).getText().toString());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // The begin button reappearing marks the download's end. By then the install screen has
        // been started.
        AppDriver.waitFor(() -> feature.findViewById(R.id.iv_begin_update).getVisibility() == android.view.View.VISIBLE);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File saved = new File(Environment.getExternalStorageDirectory(), app + "_2.0.apk");
        // The apk is saved at the external storage root as <app name>_2.0.apk, and the install
        // intent views that file.
        assertEquals(Uri.fromFile(saved), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

        // The broadcast is limited to the app's own package. Handling it clears the stored offer
        // and deletes the downloaded apk.
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app().getPackageName()));
        idle();
        assertFalse(AppSettings.getInstance().hasNewVersion());
        assertFalse(saved.exists());
    }

    /** About shows the app's version; with no version file, or none newer, nothing newer is shown. */
    @Test
    public void aboutStaysLatestWithoutNewerVersion() throws Exception {
        MainActivity main = toSettings();
        // The first check is the settings page's own. With no version file, the badge stays
        // hidden.
        waitForUpdateChecks(1);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.iv_about_new).getVisibility());
        AboutActivity about = (AboutActivity) open(main, R.id.linearLayout5);
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        assertEquals("1.0", version);
        // About shows the package's version name followed by a bracketed part, checked only by its
        // opening " (".
        assertTrue(((TextView) about.findViewById(R.id.tv_version_about)).getText().toString().startsWith(version + " ("));
        // The second check is About's. With no version file, the status row reads
        // latest_version_now.
        waitForUpdateChecks(2);
        assertEquals(app().getString(R.string.latest_version_now), statusOfAbout(about));
        tapVersionRow(about);
        assertNull("no version file: the row opens nothing", nextStarted());
        click(R.id.iv_back);
        AppDriver.back();

        // versionCode 1 is published, which About treats as not newer.
        publish(1);
        about = (AboutActivity) open(main, R.id.linearLayout5);
        waitForUpdateChecks(3);
        assertEquals(app().getString(R.string.latest_version_now), statusOfAbout(about));
        // The version name from the file is saved even though it isn't offered as newer.
        assertEquals("2.0", AppSettings.getInstance().getVersionName());
        tapVersionRow(about);
        assertNull("not newer: the row opens nothing", nextStarted());
    }
}
