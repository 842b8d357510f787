package com.taltalia.eye.preview;

import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.StandInNetwork;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The live preview page and its play windows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes: the words of the controls take their room
public class PreviewJobsTest {

    @Before
    public void freshProcess() {
        AppDriver.reset();
    }

    /** Logged in with a recorder of the given channels added on the Devices page; Live is shown. */
    static PreviewFragment live(int channels) {
        StandInNetwork.placeDevice("SN5", "Shop", "10.0.0.5", 5800, "admin", "", channels);
        AppDriver.launchToMain("dora", "pass1234");
        AppDriver.openMenuPage("DeviceManageFragment");
        AppDriver.addDeviceByHand("Shop", "SN5", "admin", "");
        PreviewFragment page = (PreviewFragment) AppDriver.openMenuPage("PreviewFragment");
        idle(500);
        return page;
    }

    static View cell(PreviewFragment page, int index) {
        return page.getPlayGrid().getPageView(index);
    }

    static String title(PreviewFragment page, int index) {
        return ((TextView) cell(page, index).findViewById(R.id.device_name)).getText().toString();
    }

    /** Waits, the clock running (the stand-in connects in 300 ms), until the window's title ends with the state. */
    static void waitForState(PreviewFragment page, int index, int stateRes) {
        String state = AppDriver.app().getString(stateRes);
        waitRunning(() -> page.getPlayGrid().getPageView(index) != null && title(page, index).endsWith(state));
    }

    /** Like AppDriver.waitFor, with the clock moving 50 ms a round. */
    static void waitRunning(java.util.function.BooleanSupplier condition) {
        waitFor(() -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }

    /** Picks channels (1-based) of the first device in the picker on screen and confirms, or taps one in single mode. */
    static void pick(boolean multiple, int... channels) {
        SelectChannelActivity picker = (SelectChannelActivity) AppDriver.follow();
        ExpandableListView list = picker.findViewById(R.id.device_elv_channel_list);
        waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        idle();
        for (int ch : channels) {
            list.performItemClick(list.getChildAt(ch), ch, list.getItemIdAtPosition(ch));
            idle();
        }
        if (multiple) {
            click(R.id.device_bt_to_preview);
        }
        AppDriver.back();
    }

    /** Channels (1-based) chosen through the title bar's picker fill the windows from the first. */
    static void pickChannels(PreviewFragment page, int... channels) {
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        pick(true, channels);
    }

    static PlayerCore core(PreviewFragment page, int index) {
        return page.getPlayWindowState().getPlayerCores().get(index);
    }

    static void touch(View view, int action, float x, float y, long downTime, long eventTime) {
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static float centreX(View cell) {
        return cell.getLeft() + cell.getWidth() / 2f;
    }

    static float centreY(View cell) {
        return cell.getTop() + cell.getHeight() / 2f;
    }

    /** A tap on a window, near its corner (away from its "+"), on the page shown. */
    static void tap(PreviewFragment page, int index) {
        PagedDragDropGrid grid = page.getPlayGrid();
        View cell = cell(page, index);
        float x = cell.getLeft() + 10 - grid.getScrollX();
        float y = cell.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(grid, MotionEvent.ACTION_UP, x, y, t, t + 50);
        idle(400);
    }

    /** Every window of the grid's page shows whole with its state bar, inside the grid. */
    public static void assertWindowsFit(PagedDragDropGrid grid, int windows) {
        int first = grid.getCurrentPage() * windows;
        for (int i = first; i < first + windows; i++) {
            AppDriver.assertShownWhole(grid.getPageView(i).findViewById(R.id.rl));
            AppDriver.assertShownWhole(grid.getPageView(i).findViewById(R.id.rl_state_bar));
        }
    }

    /** Long press on a window, then the finger moves to (x, y) of the grid and lifts. */
    static void drag(PreviewFragment page, int index, float toX, float toY) {
        PagedDragDropGrid grid = page.getPlayGrid();
        View cell = cell(page, index);
        long t = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, centreX(cell), centreY(cell), t, t);
        idle(700);
        long now = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_MOVE, toX, toY, t, now);
        touch(grid, MotionEvent.ACTION_UP, toX, toY, t, now + 20);
        idle();
    }

    /** A fast swipe over the grid: to the left (next page) or to the right (previous page). */
    static void swipe(PreviewFragment page, boolean left) {
        PagedDragDropGrid grid = page.getPlayGrid();
        float y = grid.getHeight() / 4f;
        float from = left ? 280 : 30;
        float step = left ? -50 : 50;
        long t = SystemClock.uptimeMillis();
        touch(grid, MotionEvent.ACTION_DOWN, from, y, t, t);
        for (int i = 1; i <= 5; i++) {
            touch(grid, MotionEvent.ACTION_MOVE, from + step * i, y, t, t + 10 * i);
        }
        touch(grid, MotionEvent.ACTION_UP, from + step * 5, y, t, t + 60);
        AppDriver.frames(600); // the page scrolls into place as the screen is drawn
    }

    /** Live shows its windows; "+" and the title bar's picker put the chosen channels into the windows, which play. */
    @Test
    public void plusCellAndPickerPlayChosenChannels() {
        PreviewFragment page = live(4);
        assertEquals(4, page.getPlayGrid().getGrid().getChildCount());
        assertNotNull(cell(page, 1).findViewById(R.id.adddeviceid));

        pickChannels(page, 1, 3);
        waitForState(page, 0, R.string.playing);
        waitForState(page, 1, R.string.playing);
        assertEquals("Shop 1  Playing", title(page, 0));
        assertEquals("Shop 3  Playing", title(page, 1));
        assertEquals(2, core(page, 1).PlayCoreGetCameraPlayerState());
        assertNotNull(((android.widget.ImageView) cell(page, 1).findViewById(R.id.preview_image_id)).getDrawable());
        assertNull(cell(page, 1).findViewById(R.id.adddeviceid));

        cell(page, 2).findViewById(R.id.adddeviceid).performClick();
        idle();
        pick(false, 2);
        waitForState(page, 2, R.string.playing);
        assertEquals("Shop 2  Playing", title(page, 2));
        assertEquals("Shop 3  Playing", title(page, 1));
        assertNotNull(cell(page, 3).findViewById(R.id.adddeviceid));
        assertEquals(3, page.getPlayWindowState().getDevices().size());
    }

    /** A device added on the Devices page opens its channels in Live ("to preview"). */
    @Test
    public void devicePageOpensChannelsInLive() {
        StandInNetwork.placeDevice("SN7", "Yard", "10.0.0.7", 5800, "admin", "", 2);
        MainActivity main = AppDriver.launchToMain("dora", "pass1234");
        DeviceManageFragment devices = (DeviceManageFragment) AppDriver.openMenuPage("DeviceManageFragment");
        idle(1100);
        devices.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_manual_add).performClick();
        idle();
        AddDeviceActivity form = (AddDeviceActivity) AppDriver.follow();
        AppDriver.type(R.id.et_name, "Yard");
        AppDriver.type(R.id.et_serial, "SN7");
        AppDriver.type(R.id.et_uname, "admin");
        AppDriver.type(R.id.et_pwd, "");
        idle(1100);
        click(R.id.titlebar_right);
        waitFor(() -> form.findViewById(R.id.to_preview).getVisibility() == View.VISIBLE);
        click(R.id.to_preview);
        AppDriver.back();
        idle();

        PreviewFragment page = (PreviewFragment) main.getSupportFragmentManager().findFragmentByTag("PreviewFragment");
        assertTrue(page.isVisible());
        assertTrue(devices.isHidden());
        waitForState(page, 0, R.string.playing);
        waitForState(page, 1, R.string.playing);
        assertEquals("Yard 1  Playing", title(page, 0));
        assertEquals("Yard 2  Playing", title(page, 1));

        // the Devices page, opened again from the menu, lists the device
        AppDriver.openMenuPage("DeviceManageFragment");
        XRefreshView refresh = devices.getView().findViewById(R.id.xrefreshview);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(1, ((ListView) devices.getView().findViewById(R.id.devlist)).getAdapter().getCount());
    }

    /** Layouts of 1, 4, 9 and 16 windows, paging, selection, drag to swap, close one, close and play all. */
    @Test
    public void layoutsPagesSelectionSwapCloseAndPlayAll() {
        PreviewFragment page = live(6);
        pickChannels(page, 1, 2, 3, 4, 5, 6);
        waitForState(page, 3, R.string.playing);
        PagedDragDropGrid grid = page.getPlayGrid();
        assertEquals(8, grid.getGrid().getChildCount());
        assertWindowsFit(grid, 4);
        View panel = page.getChildFragmentManager().findFragmentById(R.id.menu_layout_container).getView();

        // swipe to the second page (its windows play), on past the last page (it stays) and back
        swipe(page, true);
        assertEquals(1, grid.getCurrentPage());
        assertEquals(1, page.getWindowParams().getCurrentPage());
        waitForState(page, 5, R.string.playing);
        assertEquals("Shop 6  Playing", title(page, 5));
        assertWindowsFit(grid, 4);
        swipe(page, true);
        assertEquals(1, grid.getCurrentPage());
        swipe(page, false);
        assertEquals(0, page.getWindowParams().getCurrentPage());

        // a tap in portrait selects the window and leaves the menus as they are
        tap(page, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(page, 0);
        assertEquals(View.GONE, page.getView().findViewById(R.id.menu_vertical).getVisibility());
        // each button of the bottom menu and a screen's width of its strip show whole
        ViewGroup home = panel.findViewById(R.id.menu_second_home);
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getVisibility() == View.VISIBLE) AppDriver.assertShownWhole(home.getChildAt(i));
        }
        for (int id : new int[]{R.id.menu_capture, R.id.menu_record, R.id.menu_sound, R.id.menu_mic, R.id.menu_stream}) {
            AppDriver.assertShownWhole((View) panel.findViewById(id).getParent());
        }

        // layouts: 9 and 16 show all channels on one page, 1 shows the selected one
        AppDriver.tap(panel.findViewById(R.id.bt_nine));
        idle(400);
        assertEquals(9, page.getWindowParams().getWindowNum());
        assertEquals(9, grid.getGrid().getChildCount());
        assertWindowsFit(grid, 9);
        AppDriver.tap(panel.findViewById(R.id.bt_sixteen));
        idle(400);
        assertEquals(16, grid.getGrid().getChildCount());
        assertWindowsFit(grid, 16);
        waitForState(page, 5, R.string.playing);
        AppDriver.tap(panel.findViewById(R.id.bt_one));
        idle(400);
        assertEquals(1, page.getWindowParams().getWindowNum());
        assertWindowsFit(grid, 1);
        // the window reached by a swipe plays on (the stop queued when it left the page is dropped)
        swipe(page, true);
        assertEquals(1, grid.getCurrentPage());
        waitRunning(() -> core(page, 1).PlayCoreGetCameraPlayerState() == 2);
        idle(11000);
        assertEquals(2, core(page, 1).PlayCoreGetCameraPlayerState());
        assertEquals("Shop 2  Playing", title(page, 1));
        AppDriver.tap(panel.findViewById(R.id.bt_four));
        idle(400);
        assertEquals(4, page.getWindowParams().getWindowNum());
        assertEquals(0, page.getWindowParams().getCurrentPage());
        waitForState(page, 1, R.string.playing);

        // selecting a window marks it
        tap(page, 2);
        assertEquals(2, SessionState.playbackPosition.position);
        assertEquals(R.drawable.play_sharp_round_rect_selected_window,
                shadowOf(cell(page, 2).findViewById(R.id.rl).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.play_sharp_round_rect_unselected_window,
                shadowOf(cell(page, 0).findViewById(R.id.rl).getBackground()).getCreatedFromResId());

        // drag window 0 onto window 1: channels, players and views change places
        PlayerCore first = core(page, 0);
        View firstView = cell(page, 0);
        drag(page, 0, centreX(cell(page, 1)), centreY(cell(page, 1)));
        assertSame(first, core(page, 1));
        assertSame(firstView, cell(page, 1));
        assertEquals("Shop 1", page.getPlayWindowState().getDevices().get(1).getDevicename());
        assertEquals("Shop 2", page.getPlayWindowState().getDevices().get(0).getDevicename());

        // close one window: dragged off the top of the grid
        tap(page, 3);
        drag(page, 3, centreX(cell(page, 3)), -40);
        idle(400);
        assertNull(page.getPlayWindowState().getDevices().get(3));
        assertEquals(4, core(page, 3).PlayCoreGetCameraPlayerState());
        // the window's state poll runs on a timer of its own, so the add button comes a little later
        waitFor(() -> cell(page, 3).findViewById(R.id.adddeviceid) != null);

        // close all, then play all
        panel.findViewById(R.id.bt_all_close).performClick();
        waitFor(() -> core(page, 0).PlayCoreGetCameraPlayerState() == 4 && core(page, 1).PlayCoreGetCameraPlayerState() == 4);
        waitFor(() -> panel.findViewById(R.id.bt_all_play).getVisibility() == View.VISIBLE);
        assertTrue(title(page, 0).endsWith(AppDriver.app().getString(R.string.stop)));
        idle(1100);
        panel.findViewById(R.id.bt_all_play).performClick();
        waitForState(page, 0, R.string.playing);
        waitForState(page, 1, R.string.playing);
        waitRunning(() -> panel.findViewById(R.id.bt_all_close).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel.findViewById(R.id.bt_all_play).getVisibility());
    }

    /** A window whose device cannot be reached shows the error and the retry icon; retry plays it. */
    @Test
    public void failedWindowShowsRetryAndRetryPlays() {
        PreviewFragment page = live(2);
        StandInNetwork.getDevice("SN5").online = false;
        pickChannels(page, 1);
        waitForState(page, 0, R.string.connect_fail);
        View retry = cell(page, 0).findViewById(R.id.refreshid);
        assertNotNull(retry);

        StandInNetwork.getDevice("SN5").online = true;
        idle(1000);
        retry.performClick();
        waitForState(page, 0, R.string.playing);
        assertNull(cell(page, 0).findViewById(R.id.refreshid));
    }

    /** A wrong password is told and not retried by itself (retries are for failed connections). */
    @Test
    public void wrongPasswordShownAndNotRetried() {
        PreviewFragment page = live(1);
        StandInNetwork.getDevice("SN5").password = "changed";
        pickChannels(page, 1);
        waitForState(page, 0, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
        assertNotNull(cell(page, 0).findViewById(R.id.refreshid));
        idle(2000);
        assertEquals(-101, core(page, 0).PlayCoreGetCameraPlayerState());
    }

    /** Turned to landscape the page goes full screen (vertical menu, no bars), and back in portrait. */
    @Test
    public void landscapeIsFullScreenAndBack() {
        PreviewFragment page = live(1);
        pickChannels(page, 1);
        waitForState(page, 0, R.string.playing);
        MainActivity main = AppDriver.current(MainActivity.class);

        rotate(main, Configuration.ORIENTATION_LANDSCAPE);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.menu_vertical).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.menu_layout_container).getVisibility());
        assertEquals(View.GONE, page.getTitleBarView().getVisibility());
        assertTrue(page.getWindowParams().isFullScreen());
        waitForState(page, 0, R.string.playing);
        assertWindowsFit(page.getPlayGrid(), 4);
        // a tap on the windows hides the side menu, the next shows it again
        tap(page, 0);
        assertEquals(View.GONE, page.getView().findViewById(R.id.menu_vertical).getVisibility());
        tap(page, 0);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.menu_vertical).getVisibility());

        rotate(main, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.GONE, page.getView().findViewById(R.id.menu_vertical).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.menu_layout_container).getVisibility());
        assertEquals(View.VISIBLE, page.getTitleBarView().getVisibility());
        assertFalse(page.getWindowParams().isFullScreen());
        assertWindowsFit(page.getPlayGrid(), 4);
        waitForState(page, 0, R.string.playing);
    }

    static void rotate(MainActivity main, int orientation) {
        AppDriver.turn(orientation == Configuration.ORIENTATION_LANDSCAPE ? "land" : "port");
        assertFalse("the screen is turned, not made again", main.isDestroyed());
        idle(500);
    }
}
