/*
 * Drives the Alarms page of MainActivity and the screens it opens. Each test starts a fresh
 * AppDriver process with one two-channel device, SN1001, placed on StandInNetwork and added by
 * hand. Alarms are raised on ServerStandIn and reach the page when it opens or on a synthetic
 * pull, and rows() rebuilds every adapter row as a device|channel|type|time string to compare with
 * row(). Server state is read back through ClientCore queries whose Handler replies only run
 * during idle(). ServerConfig.initialChannel is static and one test changes it, so its value is
 * captured when the test instance is built and restored after every test.
 */
package com.taltalia.eye.alarm;

import static com.taltalia.eye.AppDriver.app;
import static com.taltalia.eye.AppDriver.back;
import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerQueryFile;
import com.Player.Core.StandInNetwork;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevAlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.ServerStandIn;
import com.dorbenix.eye.R;
import com.google.firebase.messaging.FirebaseStandIn;
import com.igexin.sdk.PushStandIn;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.alarm.view.AlarmManagementSettingActivity;
import com.taltalia.eye.alarm.view.AlarmSettingDetailActivity;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.view.DevicesListActivity;
import com.taltalia.eye.device.view.SelectAlarmChannelActivity;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.menu.adapter.MenuAdapter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.pushalarm.PushRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The Alarms page, its filter, delete, live/playback from an alarm, alarm settings and push. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    /**
     * Used for the device placement, for every raised alarm, and inside the per-channel device ids
     * SN1001_1 and SN1001_2 that the assertions use.
     */
    private static final String SERIAL = "SN1001";
    /**
     * Read when JUnit builds the test instance, so it holds the value from before
     * getuiMessagesBeforeLogin sets it to 0.
     */
    private final int channel = ServerConfig.initialChannel;

    @Before
    public void freshProcess() {
        AppDriver.reset();
    }

    @After
    public void restoreBuild() {
        // Without this restore, the 0 set by the Getui test would stay in the static field for
        // later tests in the same JVM.
        ServerConfig.initialChannel = channel;
    }

    /** Fresh install, logged in, with a 2-channel device added on the Devices page. */
    private static MainActivity loginWithDevice() {
        // Two channels give the channel names Door 1 and Door 2 that rows and tapChild look for.
        StandInNetwork.placeDevice(SERIAL, "Door", "192.168.1.20", 34567, "admin", "", 2);
        MainActivity main = AppDriver.launchToMain("alice", "secret1");
        AppDriver.openMenuPage("DeviceManageFragment");
        AppDriver.addDeviceByHand("Door", SERIAL, "admin", "");
        return main;
    }

    private static String hoursAgo(int hours) {
        // The long literal keeps the offset in long arithmetic; the format puts the time of day
        // from index 11 onward, which row() relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }

    private static AlarmFragment openAlarms() {
        AlarmFragment page = (AlarmFragment) AppDriver.openMenuPage("AlarmFragment");
        assertTrue(page.isVisible());
        return page;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Down time and event time are the same; the final 0 is the meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Pulls the list down by a finger's drag, far enough to refresh. */
    private static void pull(View view) {
        // Down at y 20, then moves to 120, 300 and 600 at 20 ms steps, then up at 600 at +100 ms:
        // a 580-pixel drag, followed by 500 ms of idle so the refresh can finish.
        long now = SystemClock.uptimeMillis();
        float[] ys = {20, 120, 300, 600};
        for (int i = 0; i < ys.length; i++) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, ys[i], now + i * 20);
        }
        touch(view, MotionEvent.ACTION_UP, 50, 600, now + 100);
        idle(500);
    }

    /** A tap on the wheel's lower row turns it one step on, as the screen is drawn. */
    private static void turnOn(View wheel) {
        // x is the horizontal middle; y at five sixths of the height lands below the middle row,
        // and frames(500) then lets the wheel's scroll play out.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 5 / 6f;
        long now = SystemClock.uptimeMillis();
        touch(wheel, MotionEvent.ACTION_DOWN, x, y, now);
        touch(wheel, MotionEvent.ACTION_UP, x, y, now);
        AppDriver.frames(500);
    }

    private static ListView alarmList(AlarmFragment page) {
        return page.getView().findViewById(R.id.lv_alarm);
    }

    /** The rows as the list shows them: device | channel | type | time. */
    private static List<String> rows(AlarmFragment page) {
        ListView list = alarmList(page);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView each row is built fresh, so every adapter item is read, not
            // only those laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_devname) + "|" + text(row, R.id.tv_channelname) + "|"
                    + text(row, R.id.tv_alarmtype) + "|" + text(row, R.id.tv_time));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String row(String channel, int typeRes, String time) {
        // For example, channel Door 2 and time 2024-style text "yyyy-MM-dd 14:05:09" give
        // "Door|Door 2|<type text>|14:05:09": substring(11) drops the date and its space.
        return "Door|" + channel + "|" + app().getString(typeRes) + "|" + time.substring(11);
    }

    /** Alarm ids the stand-in server keeps for the logged-in user. */
    private static List<String> serverAlarms() {
        List<String> ids = new ArrayList<>();
        // Zeros and nulls are passed for every query argument; the ids come back in the server's
        // order, which deleteOneThenAll compares exactly.
        ClientCore.getInstance().queryAlarm(0, 0, null, null, null, null, null, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                for (AlarmInfo a : ((ResponseQueryAlarm) msg.obj).b.alarms) ids.add(a.alarm_id);
            }
        });
        idle();
        return ids;
    }

    private static DevAlarmInfo serverSettings(String devId) {
        DevAlarmInfo[] info = new DevAlarmInfo[1];
        ClientCore.getInstance().queryAlarmSettings(devId, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Only the first device entry of the reply is kept.
                info[0] = ((ResponseQueryAlarmSettings) msg.obj).b.devs[0];
            }
        });
        idle();
        return info[0];
    }

    /** Taps the first group open (unless it is), then its child with the given name, in an expandable list. */
    private static void tapChild(ExpandableListView list, String name) {
        // A click on group 0 toggles it, so it is clicked only when collapsed; clicking an open
        // group would close it.
        if (!list.isGroupExpanded(0)) {
            list.performItemClick(null, 0, 0);
            idle();
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            Device device = ((DeviceLink) adapter.getChild(0, c)).getDevice();
            if (name.equals(device.getDevicename())) {
                // Flat positions count the group header row: with group 0 open, child c sits at
                // flat position c + 1.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c));
                list.performItemClick(null, flat, c);
                idle();
                return;
            }
        }
        // Reached when no child of group 0 has that device name.
        throw new AssertionError("no channel " + name);
    }

    /** Runs the app (main looper, worker threads and the clock, 100 ms a step) until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // At most 200 rounds of 100 ms advance the app by 20 s of clock; the 15 ms real sleep
        // gives worker threads wall time that advancing the clock alone does not.
        for (int i = 0; i < 200; i++) {
            idle(100);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert dialog, then runs the looper so the
        // deletion's reply is handled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** None shows empty; alarms come in on a pull, newest first, with device, channel, type and time; gone alarms leave. */
    @Test
    public void alarmListNewestFirst() {
        loginWithDevice();
        AlarmFragment page = openAlarms();
        assertEquals(0, rows(page).size());
        // An empty first load also shows the no-data toast.
        assertEquals(app().getString(R.string.nodataerro), ShadowToast.getTextOfLatestToast());

        String older = hoursAgo(3), newer = hoursAgo(1);
        ServerStandIn.raiseAlarm(SERIAL, 1, 2, older, "");
        ServerStandIn.raiseAlarm(SERIAL, 2, 4, newer, "");
        pull(page.getView().findViewById(R.id.out_refreshview));
        // Newest first: the channel-2 type-4 alarm, shown as ALARM_TYPE_VIDEO_LOSS, precedes the
        // channel-1 type-2 one, shown as channel_type3.
        assertEquals(Arrays.asList(row("Door 2", R.string.ALARM_TYPE_VIDEO_LOSS, newer),
                row("Door 1", R.string.channel_type3, older)), rows(page));

        // cleared on the server (another phone): the next pull empties the list
        ClientCore.getInstance().deleteAllAlarm(null);
        // Pulling again reloads from the server, so alarms deleted there leave the list.
        pull(page.getView().findViewById(R.id.out_refreshview));
        assertEquals(0, rows(page).size());
    }

    /** The search screen narrows the list to one channel, one type and its time range. */
    @Test
    public void filterByChannelTypeAndTime() throws Exception {
        loginWithDevice();
        String wanted = hoursAgo(2);
        // Only this alarm passes every filter; the other three each miss one: type 4, channel 2,
        // or a time 100 hours back, outside the time range.
        ServerStandIn.raiseAlarm(SERIAL, 1, 2, wanted, "");
        ServerStandIn.raiseAlarm(SERIAL, 1, 4, hoursAgo(3), "");
        ServerStandIn.raiseAlarm(SERIAL, 2, 2, hoursAgo(1), "");
        ServerStandIn.raiseAlarm(SERIAL, 1, 2, hoursAgo(100), "");
        AlarmFragment page = openAlarms();
        // With no filter set, all four alarms are listed.
        assertEquals(4, rows(page).size());

        page.getView().findViewById(R.id.iv_search).performClick();
        idle();
        SelectAlarmChannelActivity search = (SelectAlarmChannelActivity) follow();
        click(R.id.rl_channel);
        DevicesListActivity chooser = (DevicesListActivity) follow();
        tapChild(chooser.findViewById(R.id.device_list), "Door 1");
        // Choosing a channel returns to the same search screen instance.
        assertEquals(search, back());
        // the start an hour later: the first turn of the hour wheel moves it
        TextView start = search.findViewById(R.id.rb_starttime);
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The expected text is the shown start plus 3,600,000 ms, reformatted to minutes, so 08:15
        // becomes 09:15 and a start in the 23rd hour rolls into the next day.
        String later = minutes.format(new Date(minutes.parse(start.getText().toString()).getTime() + 3600_000L));
        click(R.id.rb_starttime);
        turnOn(search.findViewById(R.id.time_hours));
        assertEquals(later, start.getText().toString());
        click(R.id.rl_channel_type);
        click(R.id.cb_motion);
        // Pressing to_playback closes the search screen; back() then shows the Alarms page with
        // the filter applied.
        click(R.id.to_playback);
        back();

        assertEquals(Arrays.asList(row("Door 1", R.string.channel_type3, wanted)), rows(page));
    }

    /** A long press deletes one alarm and the title button all of them, on the server too. */
    @Test
    public void deleteOneThenAll() {
        loginWithDevice();
        // The ids of the two alarms that must survive the single delete.
        String kept1 = ServerStandIn.raiseAlarm(SERIAL, 1, 2, hoursAgo(3), "");
        ServerStandIn.raiseAlarm(SERIAL, 2, 4, hoursAgo(2), "");
        String kept2 = ServerStandIn.raiseAlarm(SERIAL, 1, 3, hoursAgo(1), "");
        AlarmFragment page = openAlarms();
        ListView list = alarmList(page);
        // Newest first, so child 1 is the two-hour-old type-4 alarm between kept2 and kept1.
        View second = list.getChildAt(1);
        float y = second.getTop() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 20, y, now);
        // Holding for 1000 ms of clock between down and up makes a long press, which asks for
        // confirmation.
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, 20, y, now + 1000);
        confirm();
        assertEquals(2, rows(page).size());
        assertFalse(rows(page).toString().contains(app().getString(R.string.ALARM_TYPE_VIDEO_LOSS)));
        // The server keeps the other two, newest first.
        assertEquals(Arrays.asList(kept2, kept1), serverAlarms());

        // The title-bar button deletes every alarm, again after a confirmation.
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        confirm();
        assertEquals(0, rows(page).size());
        assertEquals(0, serverAlarms().size());
        assertEquals(app().getString(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
    }

    /** From an alarm, Live opens its channel and Playback searches from just before its time. */
    @Test
    public void openLiveAndPlaybackFromAlarm() {
        MainActivity main = loginWithDevice();
        // Truncated to whole seconds, so the formatted time parses back to exactly alarmAt and the
        // expected playback start matches to the second.
        long alarmAt = System.currentTimeMillis() / 1000 * 1000 - 2 * 3600_000L;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(alarmAt));
        ServerStandIn.raiseAlarm(SERIAL, 2, 2, time, "");
        // The recording runs from 30 s before to 60 s after the alarm, so it covers the alarm's
        // moment.
        StandInNetwork.addRecording(SERIAL, 1, alarmAt - 30_000L, alarmAt + 60_000L,
                PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM, "alarm1.h264", 1000);
        AlarmFragment page = openAlarms();
        alarmList(page).getChildAt(0).findViewById(R.id.img_item_alarm_select).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Door 2 [" + app().getString(R.string.channel_type3) + "]", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_alarmInfo));
        dialog.findViewById(R.id.tv_dialog_alarm_previewFrg).performClick();
        AppDriver.frames(500);
        PreviewFragment live = (PreviewFragment) main.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
        assertTrue(live.isVisible());
        // Device ids join serial and channel number, so channel 2 of SN1001 is SN1001_2.
        assertEquals(SERIAL + "_2", live.getPlayWindowState().getDevices().get(0).getDeviceId());

        page = openAlarms();
        idle(1100);
        alarmList(page).getChildAt(0).findViewById(R.id.img_item_alarm_select).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_alarm_playBackFrg).performClick();
        idle();
        follow(); // the storage permission, granted
        PlaybackFragment playback = (PlaybackFragment) main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        assertTrue(playback.isVisible());
        assertEquals(SERIAL + "_2", playback.getPlayWindowState().getDevices().get(0).getDeviceId());
        // Playback begins its search 60 s before the alarm; searchStartTime is private, so it is
        // read by reflection.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(alarmAt - 60_000L)),
                ReflectionHelpers.getField(playback, "searchStartTime"));
        // the alarm's recording plays
        runUntil(() -> {
            // The player may not exist yet, hence the null check; the wait ends once the first
            // player reports state 2.
            PlayerCore core = playback.getPlayWindowState().getPlayers().get(0);
            return core != null && core.PlayCoreGetCameraPlayerState() == 2;
        });
    }

    /** A channel's push and alarm types are saved to the server and shown again; a failed save says so. */
    @Test
    public void alarmSettingsSavedAndShownAgain() {
        loginWithDevice();
        AlarmFragment page = openAlarms();
        page.getView().findViewById(R.id.iv_alarm_setting).performClick();
        idle();
        AlarmManagementSettingActivity devices = (AlarmManagementSettingActivity) follow();
        tapChild(devices.findViewById(R.id.device_list), "Door 1");
        AlarmSettingDetailActivity detail = (AlarmSettingDetailActivity) follow();
        // A channel with no saved settings opens with push and every alarm type unticked.
        assertFalse(((CheckBox) detail.findViewById(R.id.cb_push)).isChecked());
        assertFalse(((CheckBox) detail.findViewById(R.id.motion_type)).isChecked());

        click(R.id.cb_push);
        click(R.id.motion_type);
        click(R.id.blind_type);
        click(R.id.titlebar_right);
        assertEquals(app().getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        DevAlarmInfo saved = serverSettings(SERIAL + "_1");
        // Push is saved as notify_state 1, the motion and blind ticks as types 2 and 3 in a comma
        // list, and this phone's push token as the only push id.
        assertEquals(1, saved.notify_state);
        assertEquals("2,3", saved.alarm_types);
        assertEquals(Arrays.asList(PushRegistrar.getInstance().getPushToken()), Arrays.asList(saved.push_ids));

        click(R.id.titlebar_left);
        back();
        // Reopening the same channel reads the saved settings back into the boxes.
        tapChild(devices.findViewById(R.id.device_list), "Door 1");
        AlarmSettingDetailActivity again = (AlarmSettingDetailActivity) follow();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_push)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.motion_type)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.blind_type)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.loss_type)).isChecked());

        // the device was removed meanwhile (another phone): the save fails and says so
        ClientCore.getInstance().deleteNodeInfo(findNodeId(), 0, 0, null);
        click(R.id.cb_push);
        click(R.id.titlebar_right);
        assertEquals(app().getString(R.string.operation_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Node id of the device on the server. */
    private static String findNodeId() {
        // Stays null if no node has SERIAL as its dev_id.
        String[] id = new String[1];
        ClientCore.getInstance().getNodeList(0, 0, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                for (DevItemInfo n : ((ResponseDevList) msg.obj).b.nodes) {
                    if (SERIAL.equals(n.dev_id)) id[0] = n.node_id;
                }
            }
        });
        idle();
        return id[0];
    }

    private static Notification lastNotification() {
        List<Notification> all = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Returns the most recently posted notification, or null when none was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The FCM token is registered after login; a pushed alarm notifies, sets the menu badge and opens the Alarms page. */
    @Test
    public void pushNotifiesAndOpensAlarms() {
        MainActivity main = loginWithDevice();
        String token = PushRegistrar.getInstance().getPushToken();
        assertNotNull(token);
        // Logging in registered the push token with the server under the user's name.
        assertEquals(token, ServerStandIn.pushToken("alice"));

        String time = hoursAgo(0);
        ServerStandIn.raiseAlarm(SERIAL, 1, 2, time, "");
        // The data map carries the alarm fields plus an aps JSON string whose title and body
        // become the notification's title and text.
        assertTrue(FirebaseStandIn.deliver(app(), Map.of("AlarmEvent", "2", "CameraName", "Door 1", "AlarmTime", time,
                "aps", "{\"alert\":{\"title\":\"Door 1\",\"body\":\"Motion at the door\"}}")));
        idle();
        Notification shown = lastNotification();
        assertEquals("Door 1", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Motion at the door", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_alarm", shown.getChannelId());
        // A pushed alarm sets the menu's alarm badge flag.
        assertTrue(MenuAdapter.isAlarmNotification);
        // Android 12 and later refuse a PendingIntent made with neither FLAG_IMMUTABLE nor
        // FLAG_MUTABLE by an app that targets 31 or more
        int mutability = shadowOf(shown.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE);
        assertTrue(mutability != 0 || app().getApplicationInfo().targetSdkVersion < 31);

        // Opening the notification's saved intent shows the Alarms page with the one raised alarm
        // and clears the badge flag.
        AppDriver.deliver(shadowOf(shown.contentIntent).getSavedIntent());
        AppDriver.frames(500);
        AlarmFragment page = (AlarmFragment) main.getSupportFragmentManager().findFragmentByTag("AlarmFragment");
        assertTrue(page.isVisible());
        assertEquals(1, rows(page).size());
        assertFalse(MenuAdapter.isAlarmNotification);
    }

    /**
     * Push rules, on the Getui build before login: a message shows a notification that opens the
     * app from its start; one without text, or under do-not-disturb, shows nothing.
     */
    @Test
    public void getuiMessagesBeforeLogin() {
        // Channel 0 selects the Getui push path; restoreBuild puts the value back afterwards.
        ServerConfig.initialChannel = 0;
        AppDriver.launchToLogin();
        assertTrue(PushStandIn.deliver(app(), "{\"AlarmEvent\":4,\"CameraName\":\"Yard 1\",\"AlarmTime\":\"2024-05-01 10:00:00\","
                + "\"aps\":{\"alert\":{\"title\":\"Yard 1\",\"body\":\"Video lost\"}}}"));
        idle();
        Notification shown = lastNotification();
        assertEquals("Video lost", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Before login the tap target is StartActivity, the app's start, not the Alarms page.
        assertEquals(StartActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A message with no body is accepted by deliver, yet it posts no notification.
        assertTrue(PushStandIn.deliver(app(), "{\"AlarmEvent\":4,\"CameraName\":\"Yard 1\",\"aps\":{\"alert\":{\"title\":\"Yard 1\"}}}"));
        // With do-not-disturb on, the next message is dropped as well.
        AppSettings.getInstance().setNoDisturbEnabled(true);
        assertTrue(PushStandIn.deliver(app(), "{\"AlarmEvent\":2,\"CameraName\":\"Yard 2\",\"aps\":{\"alert\":{\"title\":\"Yard 2\",\"body\":\"Motion\"}}}"));
        idle();
        // Still the first notification, and only one in all, so neither later message posted
        // anything.
        assertEquals(shown, lastNotification());
        assertEquals(1, shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications().size());
    }
}
