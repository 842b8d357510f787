/*
 * Exercises the live page's control panel with one channel playing in window 0: PTZ swipes and
 * lens keys, presets, snapshot, recording, sound and talk, stream choice, smart light, corridor
 * mode, alarm outputs, and the jump to Playback. Assertions read the command strings the recorder
 * "SN5" logs in StandInNetwork, the player state, and the files written to disk. Many controls
 * ignore a tap that follows another too soon, so taps are spaced by 1100 ms of app time. Setup in
 * `PreviewJobsTest` builds the page, and `channelPlaying` waits for the playing label before any
 * test runs.
 */
package com.taltalia.eye.preview;

import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.preview.PreviewJobsTest.cell;
import static com.taltalia.eye.preview.PreviewJobsTest.centreX;
import static com.taltalia.eye.preview.PreviewJobsTest.centreY;
import static com.taltalia.eye.preview.PreviewJobsTest.core;
import static com.taltalia.eye.preview.PreviewJobsTest.pickChannels;
import static com.taltalia.eye.preview.PreviewJobsTest.touch;
import static com.taltalia.eye.preview.PreviewJobsTest.waitForState;
import static com.taltalia.eye.preview.PreviewJobsTest.waitRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Player.Core.PlayerCore;
import com.Player.Core.StandInNetwork;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.widget.picker.PresetPicker;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The controls of the live page, with channel 1 of a recorder playing in the first window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the words of the controls take their room
public class PreviewControlsJobsTest {
    /**
     * The live page, set up fresh for each test.
     */
    private PreviewFragment page;
    /**
     * The root view of the child fragment in `menu_layout_container`. Control buttons and their
     * second-level rows are looked up here.
     */
    private View panel;

    @Before
    public void channelPlaying() {
        AppDriver.reset();
        // Opens the live page with the recorder set up by `PreviewJobsTest.live`.
        page = PreviewJobsTest.live(2);
        StandInNetwork.getDevice("SN5").ability[0] |= 1; // it has a smart light
        // The setup waits until window 0 shows the playing label, so every test starts with a
        // running player.
        pickChannels(page, 1);
        waitForState(page, 0, R.string.playing);
        panel = page.getChildFragmentManager().findFragmentById(R.id.menu_layout_container).getView();
    }

    private void tapPanel(int id) {
        idle(1100); // past the repeated-click guard
        panel.findViewById(id).performClick();
        idle();
    }

    private static List<String> commands() {
        return StandInNetwork.getCommands("SN5");
    }

    /** The last command sent, leaving out the custom-function queries the page's io threads send any time. */
    private static String lastCommand() {
        List<String> commands = commands();
        // If no other command was sent, `get` on the emptied list throws.
        commands.removeIf(c -> c.contains("CallCustomFunc"));
        return commands.get(commands.size() - 1);
    }

    /** The popup the last lens box opened. */
    private static View popup() {
        // Fails unless the latest popup is still showing.
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void press(View button, int action) {
        long t = SystemClock.uptimeMillis();
        // Touches at (5, 5), inside the button, with the same down and event times.
        touch(button, action, 5, 5, t, t);
        idle();
    }

    /** PTZ mode, offered on the window menu for a playing window in the one-window layout. */
    private void ptzMode() {
        idle(1100);
        // The window menu, and with it the PTZ icon, is shown only in the one-window layout, so
        // this tap must come first.
        AppDriver.tap(panel.findViewById(R.id.bt_one));
        waitRunning(() -> page.getView().findViewById(R.id.preview_ll_window_menu).isShown());
        // A second guard wait, since the PTZ tap follows the window-menu tap.
        idle(1100);
        AppDriver.tap(page.getView().findViewById(R.id.preview_iv_ptz));
    }

    /** In PTZ mode a swipe turns the camera until the finger lifts; zoom, focus and iris send while held. */
    @Test
    public void ptzSwipeAndLensButtons() {
        ptzMode();
        assertTrue(page.getWindowParams().isPtzActive());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.menu_second_direction).getVisibility());

        PagedDragDropGrid grid = page.getPlayGrid();
        View cell = cell(page, 0);
        long t = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, centreX(cell), centreY(cell), t, t);
        // A mostly horizontal move of 80 px to the right sends "SetPtz 12 5".
        touch(grid, MotionEvent.ACTION_MOVE, centreX(cell) + 80, centreY(cell) + 2, t, t + 30);
        assertEquals("ch0 SetPtz 12 5", lastCommand());
        // Moving to up-right of the start sends the code for that direction, 9.
        touch(grid, MotionEvent.ACTION_MOVE, centreX(cell) + 80, centreY(cell) - 80, t, t + 60);
        assertEquals("ch0 SetPtz 9 5", lastCommand());
        // Lifting the finger sends code 0, which ends the movement.
        touch(grid, MotionEvent.ACTION_UP, centreX(cell) + 80, centreY(cell) - 80, t, t + 90);
        assertEquals("ch0 SetPtz 0 5", lastCommand());

        // Each row holds the popup box button, the key inside it, and the code expected while that
        // key is held. Lifting the key always sends 0.
        int[][] lens = {{R.id.bt_focal_length, R.id.add_focal_length, 6}, {R.id.bt_focal_length, R.id.reduce_focal_length, 5},
                {R.id.bt_nearfocus, R.id.add_focus, 8}, {R.id.bt_nearfocus, R.id.reduce_focus, 7},
                {R.id.bt_large_aperture, R.id.add_aperture, 13}, {R.id.bt_large_aperture, R.id.reduce_aperture, 14}};
        for (int[] button : lens) {
            // Tapping the box opens its popup. Tapping it again at the end of the row closes it.
            AppDriver.tap(panel.findViewById(button[0]));
            View key = popup().findViewById(button[1]);
            AppDriver.assertShownWhole(key);
            press(key, MotionEvent.ACTION_DOWN);
            assertEquals("ch0 SetPtz " + button[2] + " 5", lastCommand());
            press(key, MotionEvent.ACTION_UP);
            assertEquals("ch0 SetPtz 0 5", lastCommand());
            AppDriver.tap(panel.findViewById(button[0]));
        }
        // a press the system cancels ends as a lift does
        AppDriver.tap(panel.findViewById(R.id.bt_focal_length));
        press(popup().findViewById(R.id.add_focal_length), MotionEvent.ACTION_DOWN);
        press(popup().findViewById(R.id.add_focal_length), MotionEvent.ACTION_CANCEL);
        assertEquals("ch0 SetPtz 0 5", lastCommand());
        AppDriver.tap(panel.findViewById(R.id.bt_focal_length));
        // the popups, see-through, leave the title bars as they are
        assertEquals(255, ((ColorDrawable) page.getTitleBarView().getBackground()).getAlpha());

        idle(1100);
        // A second PTZ tap leaves PTZ mode and brings back the home row.
        page.getView().findViewById(R.id.preview_iv_ptz).performClick();
        idle();
        assertFalse(page.getWindowParams().isPtzActive());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.menu_second_home).getVisibility());
    }

    /** A preset number chosen in the picker is set, gone to and deleted. */
    @Test
    public void presetsSetGoToAndDelete() {
        ptzMode();
        AppDriver.tap(panel.findViewById(R.id.bt_preset));
        View popup = popup();
        ((PresetPicker) popup.findViewById(R.id.presetPicker)).setNumber("012");
        AppDriver.tap(popup.findViewById(R.id.btn_presetSet));
        assertEquals("ch0 SetPtzEx 8 12", lastCommand());
        idle(1100);
        AppDriver.tap(popup.findViewById(R.id.btn_presetGoto));
        assertEquals("ch0 SetPtzEx 39 12", lastCommand());
        ((PresetPicker) popup.findViewById(R.id.presetPicker)).setNumber("300");
        idle(1100);
        AppDriver.tap(popup.findViewById(R.id.btn_presetDete));
        assertEquals("ch0 SetPtzEx 9 255", lastCommand());
    }

    /** A snapshot is a picture file in the album folder, and the page says so. */
    @Test
    public void snapshotWritesPictureToAlbum() {
        tapPanel(R.id.menu_capture);
        AppDriver.follow();
        // Exactly one non-empty .jpeg must appear in the folder at `RuntimeConfig.getToken()`.
        File[] pictures = new File(RuntimeConfig.getToken()).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].getName().endsWith(".jpeg"));
        assertTrue(pictures[0].length() > 0);
        assertEquals(AppDriver.app().getString(R.string.pic_saved), ShadowToast.getTextOfLatestToast());
    }

    /** Recording starts and stops; a video file is in the video folder. */
    @Test
    public void recordingWritesVideo() {
        tapPanel(R.id.menu_record);
        AppDriver.follow();
        assertTrue(core(page, 0).GetIsSnapVideo());
        assertNotNull(cell(page, 0).findViewById(R.id.record_icon));
        idle(3000);
        tapPanel(R.id.menu_record);
        AppDriver.follow();
        assertFalse(core(page, 0).GetIsSnapVideo());
        assertNull(cell(page, 0).findViewById(R.id.record_icon));
        assertEquals(AppDriver.app().getString(R.string.end_record), ShadowToast.getTextOfLatestToast());
        // The video lands in the folder at `RuntimeConfig.getAccount()`.
        File[] videos = new File(RuntimeConfig.getAccount()).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4"));
        // The file lasts at least the three seconds idled between start and stop.
        assertTrue(core(page, 0).GetMp4FileInfo(videos[0].getPath()).totaltime >= 3000);
    }

    /** Sound on and off; push-to-talk after the microphone permission. */
    @Test
    public void soundAndTalk() {
        PlayerCore core = core(page, 0);
        assertTrue(core.GetIsVoicePause());
        tapPanel(R.id.menu_sound);
        // Sound toggles on a worker, so each state is awaited.
        waitRunning(() -> !core.GetIsVoicePause());
        tapPanel(R.id.menu_sound);
        waitRunning(core::GetIsVoicePause);

        tapPanel(R.id.menu_mic);
        // Follows what the mic tap started before talk begins.
        AppDriver.follow();
        waitRunning(core::GetIsPPT);
        assertEquals("ch0 StartPPTAudio", lastCommand());
        tapPanel(R.id.menu_mic);
        assertFalse(core.GetIsPPT());
        assertEquals("ch0 StopPPTAudio", lastCommand());
    }

    /** Main/sub stream, the smart light modes the device offers, corridor mode. */
    @Test
    public void streamSmartLightAndCorridorMode() {
        tapPanel(R.id.menu_stream);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.preview_ll_menu_second_stream).getVisibility());
        Device device = page.getPlayWindowState().getDevices().get(0);
        // The window starts on stream 1. Choosing main switches it to 0, and the player restarts
        // with DevStreamNo=0.
        assertEquals(1, device.getPreviewStream());
        panel.findViewById(R.id.preview_rb_main_stream).performClick();
        waitRunning(() -> device.getPreviewStream() == 0);
        // The middle number is not checked, only the channel and the final stream 0.
        assertTrue(lastCommand().matches("ch0 CameraSwitchChannel \\d+ 0"));
        waitForState(page, 0, R.string.playing);
        assertTrue(core(page, 0).DeviceNo.contains("DevStreamNo=0"));
        tapPanel(R.id.menu_stream);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.menu_second_home).getVisibility());

        // the device's smart light is on: the light modes open
        StandInNetwork.Dev dev = StandInNetwork.getDevice("SN5");
        // The channel's light setting is set to 1 so the smart-light tap opens the mode row. The
        // auto and off choices then store 2 and 0.
        dev.settings.put(device.getPlaynode().dev_ch_no, (byte) 1);
        tapPanel(R.id.menu_smartLight);
        waitRunning(() -> panel.findViewById(R.id.preview_ll_menu_second_smart_light).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.preview_rb_auto_light).performClick();
        waitRunning(() -> dev.settings.get(device.getPlaynode().dev_ch_no) == 2);
        panel.findViewById(R.id.preview_rb_close_light).performClick();
        waitRunning(() -> dev.settings.get(device.getPlaynode().dev_ch_no) == 0);
        tapPanel(R.id.menu_smartLight);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.menu_second_home).getVisibility());

        // Corridor mode switches the picture from FIT_XY to FIT_CENTER, and a second tap switches
        // it back.
        ImageView picture = cell(page, 0).findViewById(R.id.preview_image_id);
        assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
        tapPanel(R.id.menu_corridorMode);
        assertEquals(ImageView.ScaleType.FIT_CENTER, picture.getScaleType());
        tapPanel(R.id.menu_corridorMode);
        assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
    }

    /** The alarm output dialog lists the device's outputs; switching one sends it. */
    @Test
    public void alarmOutputListedAndSwitched() {
        // One output, named "Siren", with value 0. A manual switch is expected to turn it to 1.
        StandInNetwork.AlarmOut siren = StandInNetwork.addAlarmOutput("SN5", 1, "Siren", 0);
        tapPanel(R.id.menu_alarmOutput);
        waitRunning(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listview_alarmoutput) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.listview_alarmoutput);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Siren", ((android.widget.TextView) row.findViewById(R.id.tv_alarm_device_name)).getText().toString());
        assertEquals("Schedule", ((android.widget.TextView) row.findViewById(R.id.btn_alarm_out_settings)).getText().toString());
        row.findViewById(R.id.btn_alarm_out_settings).performClick();
        idle();
        // The Schedule button opens a popup, and its manual button sends the switch.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_alarm_out_manual).performClick();
        waitRunning(() -> siren.value == 1);
        waitRunning(() -> AppDriver.app().getString(R.string.alarm_output_setting_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without a playing channel in the selected window the controls do nothing; missing device features are told. */
    @Test
    public void controlsNeedPlayingChannelAndDeviceFeatures() {
        // the smart light is off and the device has no alarm outputs
        tapPanel(R.id.menu_alarmOutput);
        waitRunning(() -> AppDriver.app().getString(R.string.alarm_output_not_support).equals(ShadowToast.getTextOfLatestToast()));
        tapPanel(R.id.menu_smartLight);
        idle(500);
        assertEquals(View.GONE, panel.findViewById(R.id.preview_ll_menu_second_smart_light).getVisibility());

        // window 2 is empty: snapshot, recording, sound and playback do nothing
        PreviewJobsTest.tap(page, 1);
        // The command count before the taps. Only commands sent after it are checked for PTZ.
        int commands = commands().size();
        tapPanel(R.id.menu_capture);
        tapPanel(R.id.menu_record);
        tapPanel(R.id.menu_sound);
        tapPanel(R.id.preview_btn_menu_jump_playback);
        // No activity was started and no Playback fragment was added, so the jump did nothing for
        // the empty window.
        assertNull(AppDriver.nextStarted());
        File[] pictures = new File(RuntimeConfig.getToken()).listFiles();
        assertTrue(pictures == null || pictures.length == 0);
        assertFalse(core(page, 0).GetIsSnapVideo());
        assertTrue(core(page, 0).GetIsVoicePause());
        assertNull(AppDriver.current(MainActivity.class).getSupportFragmentManager().findFragmentByTag("PlaybackFragment"));
        panel.findViewById(R.id.bt_preset).performClick();
        idle();
        popup().findViewById(R.id.btn_presetSet).performClick();
        // Covers everything sent after the baseline, including the preset set sent from the popup.
        for (String sent : commands().subList(commands, commands().size())) {
            assertFalse(sent, sent.contains("SetPtz"));
        }
    }

    /** The playback button opens Playback for the selected window's channel. */
    @Test
    public void jumpToPlaybackOfSelectedChannel() {
        idle(1100);
        panel.findViewById(R.id.preview_btn_menu_jump_playback).performClick();
        // the page is added by the fragment manager's next task (the Playback page's own polling
        // then keeps the queue busy, so the queue is stepped, not idled)
        MainActivity main = AppDriver.current(MainActivity.class);
        // Steps the main looper at most 50 times until the fragment appears. Idling would not
        // return while the page keeps polling.
        for (int i = 0; i < 50 && main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment") == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        Fragment playback = main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        assertTrue(playback instanceof PlaybackFragment);
        // The presenter also arrives on a later task, so the looper is stepped again before the
        // windows are read.
        for (int i = 0; i < 50 && ((PlaybackFragment) playback).getPresenter() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        Device channel = ((PlaybackFragment) playback).getPlayWindowState().getDevices().get(0);
        // Window 0 of Playback holds the channel that was playing live.
        assertEquals("Shop 1", channel.getDevicename());
    }
}
