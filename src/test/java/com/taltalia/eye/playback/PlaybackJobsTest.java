/*
 * Drives the Playback page end to end against the recorder "SN5" placed in StandInNetwork,
 * checking search, the date choice, the time shaft, speed lists, pause, snapshot, recording,
 * sound, picture mode and several-window playback. Each test first queues recordings or pictures
 * with `record` or `StandInNetwork.addPicture`, and only then calls `playbackPage`, because the
 * page queries the recorder as it opens. Helpers chain into one flow: `openSearch` opens the form,
 * `pickChannels` and `pickDay` fill it, and `search` starts it and returns to the page. Nothing is
 * awaited implicitly, so every check that depends on worker threads goes through `wait`, which
 * keeps stepping the app clock until the condition holds.
 */
package com.taltalia.eye.playback;

import static com.taltalia.eye.AppDriver.idle;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerQueryFile;
import com.Player.Core.StandInNetwork;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.view.SelectPlaybackSearchParamActivity;
import com.taltalia.eye.playback.view.SelectPlaybackTimeActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.PreviewJobsTest;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;
import com.velvelix.mvpart.util.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Playback of recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Record-mode constants given to `record`. A search for the "Scheduled recording" type is
     * expected to match only TIMER files.
     */
    static final int TIMER = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
    static final int ALARM = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;

    @Before
    public void freshProcess() {
        // Clears app state left by the previous test. This must run before the recorder is placed.
        AppDriver.reset();
        // Places a 4-channel NVR reachable as "SN5". Tests add its recordings afterwards and find
        // them on the page through `addDeviceByHand("Shop", "SN5", …)`.
        StandInNetwork.placeDevice("SN5", "NVR", "10.0.0.5", 5800, "admin", "", 4);
    }

    /** A time on a day of the current month (day may pass the month's end). */
    static long day(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Moving to the 1st and then adding `day - 1` lets Calendar roll past the month's end. In
        // a 30-day month, day(33, 8, 0) lands on the 3rd of the next month at 08:00.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, day - 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static void record(int channel, long start, int minutes, int mode, String name) {
        // The end is `start + minutes * 60000L`. The long literal keeps the multiplication in 64
        // bits, so 10 minutes becomes 600000 ms.
        StandInNetwork.addRecording("SN5", channel, start, start + minutes * 60000L, mode, name, 1000);
    }

    /** Logged in with the 4-channel recorder added; the Playback page is shown. */
    static PlaybackFragment playbackPage() {
        // Login, then device management so the recorder can be added. Playback is opened only
        // after that, so the new device is present when the page loads.
        AppDriver.launchToMain("dora", "pass1234");
        AppDriver.openMenuPage("DeviceManageFragment");
        AppDriver.addDeviceByHand("Shop", "SN5", "admin", "");
        PlaybackFragment page = (PlaybackFragment) AppDriver.openMenuPage("PlaybackFragment");
        // Gives the page half a second of app time to settle before a test touches it.
        idle(500);
        return page;
    }

    /** The search form, opened from the page's title button (several channels). */
    static SelectPlaybackSearchParamActivity openSearch(PlaybackFragment page) {
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        // `follow` returns the activity the click started, here the search form.
        return (SelectPlaybackSearchParamActivity) AppDriver.follow();
    }

    /** Ticks the channels (0-based) of the recorder in the channel choice and confirms. */
    static void pickChannels(int... channels) {
        AppDriver.click(R.id.device_rl_select_channels);
        SelectPlaybackChannelActivity picker = (SelectPlaybackChannelActivity) AppDriver.follow();
        ExpandableListView list = picker.findViewById(R.id.device_elv_channel_list);
        // The channel list fills asynchronously. Expanding it earlier would find no group, so the
        // code waits until the one group, the recorder, is there.
        wait(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        idle();
        for (int ch : channels) {
            // Once group 0 is expanded, flat position 0 is the recorder's row and channel n sits
            // at position n+1. Channel 0 is therefore clicked at position 1.
            list.performItemClick(list.getChildAt(ch + 1), ch + 1, list.getItemIdAtPosition(ch + 1));
            idle();
        }
        AppDriver.click(R.id.device_iv_confirm);
        // Leaves the picker and returns to the search form. With no channels given, nothing is
        // toggled and the previous choice stays.
        AppDriver.back();
    }

    /** Opens the date choice of the search form. */
    static SelectPlaybackTimeActivity openDates() {
        AppDriver.click(R.id.playback_rl_search_date);
        SelectPlaybackTimeActivity dates = (SelectPlaybackTimeActivity) AppDriver.follow();
        idle(100);
        return dates;
    }

    static View dayCell(Activity dates, int day) {
        GridView grid = dates.findViewById(R.id.playback_gv_days);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = (TextView) grid.getChildAt(i);
            // Cells are matched by their shown day number, so a cell from another month with the
            // same number would also match. If no cell matches, an AssertionError names the day.
            if (String.valueOf(day).equals(cell.getText().toString())) return cell;
        }
        throw new AssertionError("no day " + day);
    }

    static void pickDay(Activity dates, int day) {
        GridView grid = dates.findViewById(R.id.playback_gv_days);
        View cell = dayCell(dates, day);
        // The grid's adapter position is used as both position and id for the item click.
        int pos = grid.getPositionForView(cell);
        grid.performItemClick(cell, pos, pos);
        idle();
        AppDriver.back();
    }

    /**
     * Starts the search and comes back to the page, which (paused while the form covered it) gets
     * the search and resumes, as on a phone.
     */
    static void search() {
        // `to_playback` starts the search. `back` then returns to the page so its resume handles
        // the result.
        AppDriver.click(R.id.to_playback);
        AppDriver.back();
    }

    /** Searches today's recordings of the recorder's channels (0-based) on the page. */
    static void searchToday(PlaybackFragment page, int... channels) {
        openSearch(page);
        pickChannels(channels);
        search();
    }

    /** Runs the app (main looper, worker threads and the clock, 100 ms a step) until the condition holds. */
    static void wait(BooleanSupplier condition) {
        // 400 steps of 100 ms give 40 s of app time at most. The 15 ms real sleep lets real worker
        // threads make progress between steps.
        for (int i = 0; i < 400; i++) {
            AppDriver.idle(100);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting");
    }

    static PlayerCore core(PlaybackFragment page, int window) {
        // Returns the player of a window. The result can be null for a window that has none.
        return page.getPlayWindowState().getPlayers().get(window);
    }

    static boolean playing(PlaybackFragment page, int window) {
        PlayerCore core = core(page, window);
        // A window counts as playing only when it has a player whose state reads 2.
        return core != null && core.PlayCoreGetCameraPlayerState() == 2;
    }

    /** Time shown at the play position of a window (ms). */
    static long shownTime(PlaybackFragment page, int window) {
        // `GetCurrentTime_Int` is in seconds, so the value is scaled to milliseconds to compare
        // with `day(...)`.
        return core(page, window).GetCurrentTime_Int() * 1000L;
    }

    static TimeScaleShaft shaft(PlaybackFragment page) {
        return page.getView().findViewById(R.id.scalePanel);
    }

    /** The window shows its channel playing: its label says so and its spinner is gone. */
    static boolean shownPlaying(PlaybackFragment page, int window, String channel) {
        View cell = page.getPlayGrid().getPageView(window);
        // Two spaces separate the channel name from "Playing". A spinner that is still attached
        // makes the check fail even when the label already reads right.
        return (channel + "  Playing").equals(((TextView) cell.findViewById(R.id.device_name)).getText().toString())
                && cell.findViewById(R.id.progressbarid) == null;
    }

    /**
     * Depth-first collection in tree order. Picker columns and lists are found by their index in
     * this list.
     */
    static List<View> all(View root, Class<?> cls) {
        List<View> out = new ArrayList<>();
        if (cls.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return out;
    }

    static void menu(PlaybackFragment page, int id) {
        // Clicks a bottom-menu button, runs the loop, and follows whatever activity or dialog the
        // click starts.
        page.bottomMenu.getView().findViewById(id).performClick();
        idle();
        AppDriver.follow();
        idle();
    }

    @Test
    public void searchPlaysFirstRecordingOfTheTypeAndADayWithoutAnyIsReported() {
        // Uses today so the date choice and default search date both fall on this day.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        record(0, day(today, 1, 0), 10, TIMER, "t1");
        record(0, day(today, 2, 0), 10, TIMER, "t2");
        // The alarm file and the channel 1 file are decoys. Neither should reach the shaft once
        // the type is Scheduled and only channel 0 is searched.
        record(0, day(today, 3, 0), 10, ALARM, "a1");
        record(1, day(today, 1, 30), 10, TIMER, "other channel");
        PlaybackFragment page = playbackPage();

        SelectPlaybackSearchParamActivity form = openSearch(page);
        pickChannels(0);
        assertEquals("Shop 1", ((TextView) form.findViewById(R.id.device_tv_select_channels)).getText().toString());
        // record type from the type list
        AppDriver.click(R.id.rl_channel_type);
        RecyclerView types = null;
        // The type list is shown by a fragment of the form. Its root view is the RecyclerView.
        for (Fragment f : form.getSupportFragmentManager().getFragments()) {
            if (f.getView() instanceof RecyclerView) types = (RecyclerView) f.getView();
        }
        // Measuring and laying out by hand makes the view holders exist, so adapter position 1 can
        // be clicked.
        types.measure(0, 0);
        types.layout(0, 0, 500, 1000);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Scheduled recording", ((TextView) form.findViewById(R.id.tv_type_name)).getText().toString());
        // start of the time range: 6 o'clock
        AppDriver.click(R.id.device_rl_start_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) all(picker.getWindow().getDecorView(), NumberPicker.class).get(3)).setValue(6);
        picker.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertTrue(((TextView) form.findViewById(R.id.device_tv_start_time)).getText().toString().contains(" 06:"));
        // Picking the day afterwards gives the search range the expected day. The date label
        // checked below reads 00:00 on that day.
        pickDay(openDates(), today);
        search();

        wait(() -> playing(page, 0) && shaft(page).getTimeShaftData() != null);
        // the two scheduled recordings of the channel are on the shaft; the first one plays
        assertEquals(2, shaft(page).getTimeShaftData().size());
        assertEquals("t1", page.getPlayWindowState().getFileLists().get(0).getCurrentFile().FileName);
        long shown = shownTime(page, 0);
        // Playback starts inside t1, between 01:00 and 01:10 today.
        assertTrue(shown >= day(today, 1, 0) && shown < day(today, 1, 10));
        assertEquals(String.format("%tF 00:00", Calendar.getInstance()),
                ((TextView) page.getView().findViewById(R.id.playback_tv_search_date)).getText().toString());

        // a day without recordings; the picker keeps the channel searched before
        openSearch(page);
        pickChannels();
        // Picks the 1st of the month, or the 2nd when today is the 1st, so the day always differs
        // from today and stays in this month.
        pickDay(openDates(), today == 1 ? 2 : 1);
        search();
        // An empty search reports a toast naming the searched channel.
        wait(() -> "No recordings found for Shop 1".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void daysWithRecordingsAreMarkedInTheDateChoice() {
        record(0, day(2, 10, 0), 5, TIMER, "d2");
        // A recording at 23:50 for 5 minutes still ends on the 9th, so only day 9 is marked.
        record(0, day(9, 23, 50), 5, ALARM, "d9");
        record(1, day(5, 10, 0), 5, TIMER, "other channel");
        // Three days past the last day of this month is the 3rd of the next month.
        int nextMonthDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) + 3;
        record(0, day(nextMonthDay, 8, 0), 5, TIMER, "next month 3rd");
        PlaybackFragment page = playbackPage();

        openSearch(page);
        pickChannels(0);
        SelectPlaybackTimeActivity dates = openDates();
        // Marks arrive after a query, so the first one is awaited. Day 5 stays unmarked because
        // only channel 0 is chosen.
        wait(() -> dayCell(dates, 2).isActivated());
        assertTrue(dayCell(dates, 9).isActivated());
        assertFalse(dayCell(dates, 5).isActivated());
        assertFalse(dayCell(dates, 1).isActivated());

        // Moving to the next month queries that month, and only its 3rd is marked.
        dates.findViewById(R.id.playback_tv_next_month).performClick();
        wait(() -> dayCell(dates, 3).isActivated());
        assertFalse(dayCell(dates, 2).isActivated());
        assertFalse(dayCell(dates, 9).isActivated());
    }

    @Test
    public void draggingTheShaftSeeksAndTheScaleButtonZooms() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        record(0, day(today, 10, 0), 10, TIMER, "a");
        record(0, day(today, 10, 20), 10, TIMER, "b");
        PlaybackFragment page = playbackPage();
        searchToday(page, 0);
        wait(() -> playing(page, 0) && shaft(page).getTimeShaftData() != null);

        // 60 px an hour: the shaft dragged 25 px to the left is 25 minutes later, into "b"
        TimeScaleShaft shaft = shaft(page);
        // At 60 dp an hour, 25 minutes is density × 25 px. At density 1 that is 25 px, so 10:00
        // moves to 10:25, inside "b" (10:20 to 10:30).
        float px = shaft.getResources().getDisplayMetrics().density * 60 * 25 / 60;
        long t = SystemClock.uptimeMillis();
        shaft.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        shaft.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200 - px, 10, 0));
        // Runs frames so the shaft animates to the dragged time before the finger lifts.
        AppDriver.frames(50); // the shaft shows the new time
        shaft.onTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200 - px, 10, 0));
        // Allows a small offset around 10:25. The play time must be at least 10:24 and, checked
        // below, earlier than 10:27.
        wait(() -> playing(page, 0) && shownTime(page, 0) >= day(today, 10, 24));
        assertEquals("b", page.getPlayWindowState().getFileLists().get(0).getCurrentFile().FileName);
        assertTrue(shownTime(page, 0) < day(today, 10, 27));

        Button scale = page.getView().findViewById(R.id.scaleAdjustBtn);
        // The scale button starts at 60min. One click halves it to 30min and leaves
        // `SessionState.speed` at 2.
        assertEquals("60min", scale.getText().toString());
        scale.performClick();
        assertEquals("30min", scale.getText().toString());
        assertEquals(2, SessionState.speed);
    }

    @Test
    public void pauseResumeAndPlaybackSpeedsFromTheLists() {
        // the recorder can play by time and change speed (capabilities 0x20 and 0x40)
        StandInNetwork.getDevice("SN5").ability[0] |= 0x60;
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        record(0, day(today, 8, 0), 30, TIMER, "a");
        PlaybackFragment page = playbackPage();
        searchToday(page, 0);
        wait(() -> playing(page, 0));
        PlayerCore core = core(page, 0);

        // The same button both pauses and resumes.
        menu(page, R.id.menu_pause);
        assertEquals(6, core.PlayCoreGetCameraPlayerState());
        long pausedAt = shownTime(page, 0);
        // Three seconds of app time pass while paused, and the shown time must not move.
        AppDriver.idle(3000);
        assertEquals(pausedAt, shownTime(page, 0));
        menu(page, R.id.menu_pause);
        assertEquals(2, core.PlayCoreGetCameraPlayerState());

        // faster: the forward list offers x1 .. x16
        page.bottomMenu.getView().findViewById(R.id.playback_iv_menu_forward_speed).performClick();
        wait(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView speeds = (ListView) all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // Five entries: x1, x2, x4, x8, x16. Index 2 is x4.
        assertEquals(5, speeds.getAdapter().getCount());
        speeds.performItemClick(speeds.getChildAt(2), 2, 2);
        wait(() -> StandInNetwork.getCommands("SN5").contains("ch0 SetPlayBackSpeed 1 2"));
        wait(() -> "x4".equals(page.getPlayWindowState().getWindowSpeed(0).getLabel()));
        wait(() -> ((TextView) page.getPlayGrid().getPageView(0).findViewById(R.id.device_name)).getText().toString()
                .endsWith("Playing (x4)"));
        long from = shownTime(page, 0);
        AppDriver.idle(1000);
        // At x4, one second of app time advances the play time by at least three seconds.
        assertTrue(shownTime(page, 0) - from >= 3000);

        // back to normal from the rewind list
        page.bottomMenu.getView().findViewById(R.id.playback_iv_menu_rewind_speed).performClick();
        // The wait also requires a list other than the forward one, so the check does not pass on
        // the forward dialog that is still recorded.
        wait(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0) != speeds);
        ListView rewind = (ListView) all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // The rewind list has six entries. Entry 0 returns to normal speed, which sends
        // "SetPlayBackSpeed 0 0" and resets the window speed type to 0.
        assertEquals(6, rewind.getAdapter().getCount());
        rewind.performItemClick(rewind.getChildAt(0), 0, 0);
        wait(() -> StandInNetwork.getCommands("SN5").contains("ch0 SetPlayBackSpeed 0 0"));
        wait(() -> page.getPlayWindowState().getWindowSpeed(0).getType() == 0);
    }

    @Test
    public void snapshotAndRecordingWriteFilesAndSoundGoesOnAndOff() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        record(0, day(today, 9, 0), 30, TIMER, "a");
        PlaybackFragment page = playbackPage();
        searchToday(page, 0);
        wait(() -> playing(page, 0));
        PlayerCore core = core(page, 0);
        // Both folders sit under the app's storage dir. Each is expected to hold exactly the one
        // file made here.
        File album = new File(PathUtils.getStorageDir(AppDriver.app()), "snapshot");
        File videos = new File(PathUtils.getStorageDir(AppDriver.app()), "video");

        menu(page, R.id.menu_capture);
        // The picture is written on a worker, so the count is awaited.
        wait(() -> album.list() != null && album.list().length == 1);
        assertTrue(album.list()[0].endsWith(".jpeg"));

        menu(page, R.id.menu_record);
        assertTrue(core.GetIsSnapVideo());
        // While recording, the button shows the pressed record drawable. It switches back when
        // recording stops.
        assertEquals(R.drawable.live_btn_record_pre, shadowOf(page.bottomMenu.mRecord.getDrawable()).getCreatedFromResId());
        AppDriver.idle(2000);
        menu(page, R.id.menu_record);
        assertFalse(core.GetIsSnapVideo());
        assertEquals(R.drawable.selector_playback_btn_record, shadowOf(page.bottomMenu.mRecord.getDrawable()).getCreatedFromResId());
        assertEquals(1, videos.list().length);
        assertTrue(videos.list()[0].endsWith(".mp4"));

        // Sound starts off, so the first sound tap turns it on.
        assertTrue(core.GetIsVoicePause());
        menu(page, R.id.menu_sound);
        wait(() -> !core.GetIsVoicePause());
        // Waits before the second tap so it is not taken as a repeated click.
        AppDriver.idle(600);
        menu(page, R.id.menu_sound);
        wait(core::GetIsVoicePause);
    }

    /** Shown, and wholly within the screen's width. */
    static boolean seen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Returns false for a view scrolled off either side, so a button counts only if it is
        // visible and fully inside the root's width.
        return view.isShown() && at[0] >= 0 && at[0] + view.getWidth() <= view.getRootView().getWidth();
    }

    /** Width (px) of the marks the shaft draws in the colour of untyped regions. */
    static float markWidth(TimeScaleShaft shaft) {
        int colour = shaft.getResources().getColor(R.color.playback_scale_shaft_time_region_default);
        // A one-element array, because the anonymous Canvas cannot assign a captured local.
        float[] width = {0};
        // Draws the shaft into an off-screen bitmap. Only `drawRect` calls are summed, and only
        // those painted exactly in the default region colour.
        shaft.draw(new Canvas(Bitmap.createBitmap(shaft.getWidth(), shaft.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == colour) width[0] += right - left;
            }
        });
        return width[0];
    }

    @Test
    public void pictureModeListsAndDownloadsTheDevicesPictures() {
        // Searches a day other than today, within this month, so the date label proves the
        // searched day was applied.
        int searched = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        StandInNetwork.addPicture("SN5", 0, day(searched, 7, 0), "p1");
        StandInNetwork.addPicture("SN5", 0, day(searched, 7, 5), "p2");
        StandInNetwork.addPicture("SN5", 1, day(searched, 7, 1), "other channel");
        PlaybackFragment page = playbackPage();
        page.getView().findViewById(R.id.playback_rb_photo).performClick();
        idle();
        // Switching to photos sets the presenter's static `playbackMode` flag.
        assertTrue(PlaybackPresenter.playbackMode);
        // the picture buttons take the room of the video ones: Previous is seen at once, Next at the row's end
        assertTrue(seen(page.bottomMenu.mPrePhoto));
        // Scrolling the button row as far right as it goes brings Next into view.
        page.bottomMenu.getView().findViewById(R.id.hscroll_layout).scrollTo(10000, 0);
        assertTrue(seen(page.bottomMenu.mNextPhoto));

        openSearch(page);
        pickChannels(0);
        pickDay(openDates(), searched);
        search();
        File cache = new File(PathUtils.getStorageDir(AppDriver.app()), ".load_pic");
        wait(() -> new File(cache, "p1.jpeg").exists() && new File(cache, "p2.jpeg").exists());
        // Pictures are downloaded under their names with .jpeg. The channel 1 picture must not be
        // downloaded.
        assertFalse(new File(cache, "other channel.jpeg").exists());
        // the pictures' times are marked on the shaft; the first one is shown in the window
        wait(() -> shaft(page).getTimeShaftData() != null && shaft(page).getTimeShaftData().size() == 2);
        wait(() -> page.windowImages.get(0) != null && page.windowImages.get(0).getDrawable() != null);
        // Both pictures have marks on the shaft in the untyped colour, so the total mark width is
        // above zero.
        assertTrue(markWidth(shaft(page)) > 0);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(day(searched, 0, 0));
        assertEquals(String.format("%tF 00:00", day),
                ((TextView) page.getView().findViewById(R.id.playback_tv_search_date)).getText().toString());
    }

    @Test
    public void severalChannelsPlayAtOnceInTheirWindows() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        record(0, day(today, 5, 0), 10, TIMER, "ch1");
        record(2, day(today, 6, 0), 10, ALARM, "ch3");
        record(1, day(today, 7, 0), 10, TIMER, "ch2");
        PlaybackFragment page = playbackPage();
        // Channels 0 and 2 go to windows 0 and 1 in order, and are labelled "Shop 1" and "Shop 3".
        searchToday(page, 0, 2);
        wait(() -> playing(page, 0) && playing(page, 1));
        assertEquals("ch1", page.getPlayWindowState().getFileLists().get(0).getCurrentFile().FileName);
        assertEquals("ch3", page.getPlayWindowState().getFileLists().get(1).getCurrentFile().FileName);
        assertTrue(shownTime(page, 1) >= day(today, 6, 0) && shownTime(page, 1) < day(today, 6, 10));
        wait(() -> shownPlaying(page, 0, "Shop 1") && shownPlaying(page, 1, "Shop 3"));

        // every window shows in the grid; a channel added to a free window through its "+" plays
        // there, and the others play on
        PreviewJobsTest.assertWindowsFit(page.getPlayGrid(), 4);
        // The "+" of the free window 2 opens its own channel choice.
        AppDriver.tap(page.getPlayGrid().getPageView(2).findViewById(R.id.adddeviceid));
        AppDriver.follow();
        AppDriver.click(R.id.device_rl_select_channels);
        ExpandableListView list = AppDriver.follow().findViewById(R.id.device_elv_channel_list);
        wait(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        idle();
        // Position 2 is channel 1, labelled "Shop 2", which is added to window 2.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2)); // a tap returns the channel
        AppDriver.back();
        search();
        wait(() -> shownPlaying(page, 0, "Shop 1") && shownPlaying(page, 1, "Shop 3") && shownPlaying(page, 2, "Shop 2"));
        assertEquals("ch2", page.getPlayWindowState().getFileLists().get(2).getCurrentFile().FileName);

        // the menu's close button stops every window
        menu(page, R.id.menu_close);
        // After close, a window's player is either gone or in state 4.
        wait(() -> core(page, 0) == null || core(page, 0).PlayCoreGetCameraPlayerState() == 4);
        wait(() -> core(page, 1) == null || core(page, 1).PlayCoreGetCameraPlayerState() == 4);
    }

    /** Picks a date and time in the open time picker. */
    static void pickTime(int id, Calendar when) {
        AppDriver.click(id);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> columns = all(picker.getWindow().getDecorView(), NumberPicker.class);
        // NumberPicker columns follow this order. The month is shifted by 1 because Calendar
        // months count from 0, so March is set as 3, and the seconds column is always set to 0.
        int[] values = {when.get(Calendar.YEAR), when.get(Calendar.MONTH) + 1, when.get(Calendar.DAY_OF_MONTH),
                when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), 0};
        for (int i = 0; i < values.length; i++) ((NumberPicker) columns.get(i)).setValue(values[i]);
        picker.findViewById(R.id.btnSubmit).performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void searchFormKeepsTheTimeRangeInOrderAndAtMostThreeDays() {
        PlaybackFragment page = playbackPage();
        SelectPlaybackSearchParamActivity form = openSearch(page);
        Calendar start = Calendar.getInstance();
        // Tomorrow 06:00 lies after the form's default end, which triggers the end adjustment.
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 6);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // a start after today's end moves the end to one minute after the start
        pickTime(R.id.device_rl_start_time, start);
        // The end becomes start plus one minute, 06:01 on the same day.
        assertEquals(String.format("%tF 06:00:00", start), text(form, R.id.device_tv_start_time));
        assertEquals(String.format("%tF 06:01:00", start), text(form, R.id.device_tv_end_time));
        // an end more than three days after the start pulls the start to three days before it
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 5);
        // Five days past the start exceeds the three-day limit. The start moves to end minus 3
        // days, keeping the 06:00 time.
        pickTime(R.id.device_rl_end_time, end);
        Calendar pulled = (Calendar) end.clone();
        pulled.add(Calendar.DAY_OF_MONTH, -3);
        assertEquals(String.format("%tF 06:00:00", end), text(form, R.id.device_tv_end_time));
        assertEquals(String.format("%tF 06:00:00", pulled), text(form, R.id.device_tv_start_time));
        // searching needs a channel
        AppDriver.click(R.id.to_playback);
        // With no channel chosen, the form stays open and shows a toast.
        assertFalse(form.isFinishing());
        assertEquals("Please select a channel", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackGoesOnToTheNextRecordingAndStopsAfterTheLast() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Two 2-minute files with a gap from 04:02 to 04:10 in between.
        record(0, day(today, 4, 0), 2, TIMER, "first");
        record(0, day(today, 4, 10), 2, TIMER, "second");
        PlaybackFragment page = playbackPage();
        searchToday(page, 0);
        wait(() -> playing(page, 0));
        // Two minutes of app time run out the first file.
        AppDriver.idle(2 * 60000);
        // the window's file turns to "second" before its player does
        wait(() -> playing(page, 0) && "second".equals(page.getPlayWindowState().getFileLists().get(0).getCurrentFile().FileName)
                && shownTime(page, 0) >= day(today, 4, 10));
        // Another two minutes run out "second", the last file, so playback stops.
        AppDriver.idle(2 * 60000);
        // the window is marked stopped at the progress tick after its player stopped
        wait(() -> core(page, 0).PlayCoreGetCameraPlayerState() == 4 && page.getPlayWindowState().getDevices().get(0).isStop());
    }

    @Test
    public void aRecorderWithoutSpeedControlRefusesTheSpeedList() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        record(0, day(today, 4, 0), 20, TIMER, "a");
        PlaybackFragment page = playbackPage();
        searchToday(page, 0);
        wait(() -> playing(page, 0));
        page.bottomMenu.getView().findViewById(R.id.playback_iv_menu_forward_speed).performClick();
        wait(() -> "This device does not support playback speed control".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal is local, so no speed command ever reaches the recorder.
        assertFalse(StandInNetwork.getCommands("SN5").toString().contains("SetPlayBackSpeed"));
    }
}
