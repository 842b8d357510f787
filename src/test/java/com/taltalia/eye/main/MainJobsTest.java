/*
 * These tests drive the main screen through AppDriver. Each test logs in with launchToMain, then
 * works the side menu, pushes an alarm, or sends connectivity broadcasts. It then checks which
 * page fragment is visible and which menu rows are marked. The helpers row and shownPage read the
 * live adapter and fragment manager on every call, so each assertion sees the current UI state.
 * State is shared across steps through AppDriver's app, the "app_settings" preferences and the
 * static SessionState flags, so the order of steps inside a test matters.
 */
package com.taltalia.eye.main;

import static com.taltalia.eye.AppDriver.app;
import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.current;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.launchToMain;
import static com.taltalia.eye.AppDriver.openMenuPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.google.firebase.messaging.FirebaseStandIn;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.menu.model.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

/** The main screen's rules: side menu, menu events, Back, mobile-data warning. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    /**
     * The fragment tags shownPage looks at; a page whose tag is not listed here is never reported
     * as shown.
     */
    private static final String[] PAGES = {"PreviewFragment", "PlaybackFragment", "DeviceManageFragment",
            "AlarmFragment", "FileManageFragment", "ConfigFragment"};

    @Before
    public void freshProcess() {
        // Runs before every test so each one starts from AppDriver's reset state rather than what
        // the previous test left behind.
        AppDriver.reset();
    }

    private static ListView menu(MainActivity main) {
        return main.findViewById(R.id.lv_menu_list);
    }

    /** The menu rows as the list shows them: title, and whether the row is marked. */
    private static CheckBox row(MainActivity main, String tag) {
        // Scans the adapter in order and takes the first item whose fragment tag matches.
        ListView list = menu(main);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (tag.equals(((MenuItem) list.getAdapter().getItem(i)).getFragmentTag())) {
                // Builds a fresh row view with no view to recycle, so the checkbox reflects the
                // adapter's state at this moment. Returns null when no item carries the tag, which
                // the hidden-alarm test relies on.
                return list.getAdapter().getView(i, null, list).findViewById(R.id.main_cb_menu_title);
            }
        }
        return null;
    }

    private static String shownPage(MainActivity main) {
        String shown = null;
        for (String tag : PAGES) {
            // A page counts as shown only if it is added and not hidden. A fragment that exists
            // but is hidden, such as an earlier page kept around, is skipped.
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(tag);
            if (page != null && page.isAdded() && !page.isHidden()) {
                // Fails the test if a second visible page is found, so the result is either
                // exactly one tag or null when none is visible.
                assertNull("one page at a time, but " + shown + " and " + tag, shown);
                shown = tag;
            }
        }
        return shown;
    }

    private static void back(MainActivity main) {
        // Only the key-down event is sent. The activity must react to Back on key-down for these
        // tests to see any change.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Advances AppDriver's frames so the drawer has time to finish moving before the caller
        // checks it.
        AppDriver.frames(1000);
    }

    /** The six entries, each opening its page with its row marked; Back closes the menu, then moves the app back. */
    @Test
    public void menuOpensEachPageAndBackMovesAppToBackground() {
        MainActivity main = launchToMain("dave", "secret1");
        String[] titles = {"Live", "Playback", "Devices", "Alarms", "Files", "Settings"};
        assertEquals(6, menu(main).getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((MenuItem) menu(main).getAdapter().getItem(i)).getTitle());
        }
        // With no menu choice yet, the main screen opens on the Live page with its row already
        // marked.
        assertEquals("PreviewFragment", shownPage(main));
        assertTrue(row(main, "PreviewFragment").isChecked());

        // The order ends on PreviewFragment, so the loop also covers switching back to the
        // starting page after visiting all the others.
        String[] order = {"PlaybackFragment", "DeviceManageFragment", "AlarmFragment", "FileManageFragment",
                "ConfigFragment", "PreviewFragment"};
        for (String tag : order) {
            Fragment page = openMenuPage(tag);
            assertNotNull(tag, page);
            assertNotNull(tag + " has its view", page.getView());
            assertEquals(tag, shownPage(main));
            for (String other : PAGES) {
                // Exactly one row may be marked: the expected value is true only when other equals
                // the current tag. For example, on AlarmFragment, five rows must read false.
                assertEquals(other + " marked while on " + tag, other.equals(tag), row(main, other).isChecked());
            }
            // Picking an entry must also leave the drawer closed.
            assertFalse(main.isDrawerOpen());
        }

        // Live's title bar: its name, and its menu button opens the menu
        View live = main.getSupportFragmentManager().findFragmentByTag("PreviewFragment").getView();
        assertEquals("Live", ((TextView) live.findViewById(R.id.titlebar_title)).getText().toString());
        AppDriver.tap(live.findViewById(R.id.titlebar_left));
        AppDriver.frames(1000);
        assertTrue(main.isDrawerOpen());
        // The first Back only closes the drawer: the task stays in front.
        back(main);
        assertFalse("Back closes the open menu first", main.isDrawerOpen());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // With the drawer closed, Back moves the task to the background instead of finishing the
        // activity, and the Live page stays selected.
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        assertEquals("PreviewFragment", shownPage(main));
    }

    /** An alarm pushed to the phone, as the FCM server sends it. */
    private static void pushAlarm() {
        // deliver returns whether the message was accepted, and the test fails if it was not. The
        // "aps" value carries the notification text as a JSON string.
        assertTrue(FirebaseStandIn.deliver(app(), Map.of("AlarmEvent", "2", "CameraName", "Door 1",
                "AlarmTime", "2024-05-01 10:00:00", "aps", "{\"alert\":{\"title\":\"Door 1\",\"body\":\"Motion\"}}")));
        // Lets the main-thread work from the push run before the caller reads the row.
        idle();
    }

    /**
     * The menu follows other screens: a channel picker's add button switches to the Devices page and
     * marks its row; a pushed alarm marks the Alarms row only while alarm push is off.
     */
    @Test
    public void otherScreensSwitchPagesAndMarkTheAlarmRow() {
        MainActivity main = launchToMain("erin", "secret1");
        // The right title-bar button on Live starts the channel picker, which follow then steps
        // into.
        main.getSupportFragmentManager().findFragmentByTag("PreviewFragment").getView()
                .findViewById(R.id.titlebar_right).performClick();
        idle();
        follow();
        current(SelectChannelActivity.class);
        click(R.id.device_iv_add);
        // AppDriver.back must return the main activity, showing that the add button finished the
        // picker and went back to main rather than opening anything else.
        assertEquals(main, AppDriver.back());
        assertEquals("DeviceManageFragment", shownPage(main));
        assertTrue(row(main, "DeviceManageFragment").isChecked());
        assertFalse(row(main, "PreviewFragment").isChecked());

        // alarm push on (the default): a new alarm sets no badge
        pushAlarm();
        // Index 2 of getCompoundDrawables is the right-hand drawable, used as the badge; null
        // means no badge.
        assertNull(row(main, "AlarmFragment").getCompoundDrawables()[2]);
        // commit writes synchronously, so the next push already reads alarm_push as false.
        app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("alarm_push", false).commit();
        pushAlarm();
        // Once alarm push is off, the same push puts a badge on the Alarms row.
        assertNotNull(row(main, "AlarmFragment").getCompoundDrawables()[2]);
        assertNull("only the alarm row", row(main, "DeviceManageFragment").getCompoundDrawables()[2]);
    }

    /** With the alarm feature off, the menu has no alarm entry and the later entries move up. */
    @Test
    public void alarmEntryHiddenWhenAlarmsAreDisabled() {
        // The flag is stored before launchToMain, so it is already set when the main screen builds
        // its menu.
        app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("alarm_disabled", true).commit();
        MainActivity main = launchToMain("fred", "secret1");
        assertEquals(5, menu(main).getAdapter().getCount());
        assertNull(row(main, "AlarmFragment"));
        // Files moves up from index 4 in the full list (Live, Playback, Devices, Alarms, Files,
        // Settings) to index 3.
        assertEquals("FileManageFragment", ((MenuItem) menu(main).getAdapter().getItem(3)).getFragmentTag());
        openMenuPage("FileManageFragment");
        assertEquals("FileManageFragment", shownPage(main));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is what triggers the receiver; changing the active network alone would
        // not. idle then lets the receiver run.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The connectivity receiver: mobile data on a video page warns once until accepted; wifi resets it; other pages never warn. */
    @Test
    public void mobileDataWarningOnVideoPages() {
        MainActivity main = launchToMain("gina", "secret1");
        network(ConnectivityManager.TYPE_MOBILE);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertEquals(app().getString(R.string.network_to_mobile_warning),
                ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        // The "never prompt" checkbox stays hidden, so this warning can only be accepted or
        // declined.
        assertEquals(View.GONE, warning.findViewById(R.id.cb_never_prompt).getVisibility());
        network(ConnectivityManager.TYPE_MOBILE);
        assertSame("no second dialog while one shows", warning, ShadowDialog.getLatestDialog());

        // Accepting closes the dialog and sets SessionState.isLive. Later mobile broadcasts check
        // that flag and show nothing.
        warning.findViewById(R.id.positiveButton).performClick();
        assertFalse(warning.isShowing());
        assertTrue(SessionState.isLive);
        network(ConnectivityManager.TYPE_MOBILE);
        assertSame("accepted: no new warning", warning, ShadowDialog.getLatestDialog());

        network(ConnectivityManager.TYPE_WIFI);
        assertFalse("wifi resets the acceptance", SessionState.isLive);
        network(ConnectivityManager.TYPE_MOBILE);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != warning && again.isShowing());
        // Declining sets SessionState.isPaused and leaves isLive false.
        again.findViewById(R.id.negativeButton).performClick();
        assertFalse(again.isShowing());
        assertTrue(SessionState.isPaused);
        assertFalse(SessionState.isLive);

        openMenuPage("DeviceManageFragment");
        // Outside the video pages, a switch to mobile data produces no dialog at all.
        network(ConnectivityManager.TYPE_MOBILE);
        assertSame("no warning on the device page", again, ShadowDialog.getLatestDialog());
    }
}
