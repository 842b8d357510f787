/*
 * Drives the app's device screens end to end under Robolectric, through AppDriver's taps, typing
 * and idling. Most tests place devices with StandInNetwork.placeDevice, log in, open the Devices
 * page from the side menu and wait for its first load. They then act on the page, the add/edit
 * form, the LAN search or the channel pickers, and check toasts, the rows shown and the device
 * nodes ClientCore reports for the account. restart() starts a new process and logs in again, to
 * show that the list and its order persist. Helpers that read rows or touch the list assume the
 * page has finished refreshing, so every test reaches them through devicesPage() or restart().
 */
package com.taltalia.eye.device;

import static com.taltalia.eye.AppDriver.back;
import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.current;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.type;
import static com.taltalia.eye.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.Player.Core.StandInNetwork;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.DevicesListActivity;
import com.taltalia.eye.device.view.SearchOnlineDevActivity;
import com.taltalia.eye.device.view.SelectAlarmChannelActivity;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.SelectPlaybackSearchParamActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.dslv.DragSortListView;
import com.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Devices page and what it starts (add, search, edit, delete, reorder), and the channel pickers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * The account used by devicesPage and restart; restart types these again when the new process
     * does not reach MainActivity by itself, so both must stay the same.
     */
    private static final String USER = "dora";
    private static final String PASSWORD = "pass1234";

    /**
     * Runs before every test, so each test begins from AppDriver.reset() rather than from whatever
     * the previous test left on screen.
     */
    @Before
    public void freshProcess() {
        AppDriver.reset();
    }

    /**
     * Logs in, opens the page by its fragment name, then polls until the XRefreshView stops
     * refreshing, so callers only read the list after the first load has ended.
     */
    private static DeviceManageFragment devicesPage() {
        AppDriver.launchToMain(USER, PASSWORD);
        DeviceManageFragment page = (DeviceManageFragment) AppDriver.openMenuPage("DeviceManageFragment");
        waitFor(() -> !refreshView(page).isRefreshing());
        return page;
    }

    /** The app started again on the same phone: the login screen keeps the account. */
    private static DeviceManageFragment restart() {
        AppDriver.newProcess();
        AppDriver.launch();
        // The first follow moves the driver to whatever screen the launch started.
        follow();
        // Waits 2100 ms of app time before the second follow.
        idle(2100);
        follow();
        // Both outcomes are accepted: the app may go straight to the main screen or stop at the
        // login form, where only the 600 ms wait and retyping are needed.
        if (!(AppDriver.current() instanceof MainActivity)) {
            idle(600);
            type(R.id.et_username, USER);
            type(R.id.et_pwd, PASSWORD);
            click(R.id.bt_login);
            follow();
        }
        // Fails the test unless login, automatic or typed, ended on MainActivity.
        current(MainActivity.class);
        DeviceManageFragment page = (DeviceManageFragment) AppDriver.openMenuPage("DeviceManageFragment");
        waitFor(() -> !refreshView(page).isRefreshing());
        return page;
    }

    private static XRefreshView refreshView(DeviceManageFragment page) {
        return page.getView().findViewById(R.id.xrefreshview);
    }

    private static DragSortListView list(DeviceManageFragment page) {
        return page.getView().findViewById(R.id.devlist);
    }

    /** The names the Devices list shows, row by row. */
    private static List<String> shownNames(DeviceManageFragment page) {
        ListView list = list(page);
        List<String> names = new ArrayList<>();
        // Rows are built through the adapter with a null convertView, so every item is read,
        // including rows that are not laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((android.widget.TextView) row.findViewById(R.id.tv_dev_name)).getText().toString());
        }
        return names;
    }

    /** The device nodes (not channels) the server keeps for the user. */
    private static List<DevItemInfo> serverDevices() {
        // The handler fills this list on the main looper, so it stays empty until idle() below
        // lets the reply be delivered.
        final List<DevItemInfo> nodes = new ArrayList<>();
        ClientCore.getInstance().getNodeList(0, 0, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                for (DevItemInfo n : ((ResponseDevList) msg.obj).b.nodes) {
                    // The server's list mixes device and channel nodes; only NODE_DEVICE entries
                    // are kept, so a 4-channel recorder counts once.
                    if (n.node_type == DevItemInfo.NODE_DEVICE) nodes.add(n);
                }
            }
        });
        idle();
        return nodes;
    }

    private static AddDeviceActivity openAddForm(DeviceManageFragment page) {
        idle(1100);
        // The title bar's right button opens a chooser dialog; its manual-add entry starts
        // AddDeviceActivity, which follow() moves the driver onto and current() checks by type.
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_manual_add).performClick();
        idle();
        follow();
        return current(AddDeviceActivity.class);
    }

    /** The height on screen of the form's row that holds the field. */
    private static int row(AddDeviceActivity form, int field) {
        // The height is read after 20 ms so that a visibility change made just before is laid out;
        // a row whose fields are all gone measures 0.
        idle(20); // a frame: the form is laid out again
        return ((View) form.findViewById(field).getParent()).getHeight();
    }

    private static void save(AddDeviceActivity form) {
        // Every save waits 1100 ms before the click, so two saves in a row are always that far
        // apart.
        idle(1100);
        click(R.id.titlebar_right);
    }

    private static void waitForToast(int resId) {
        String text = AppDriver.app().getString(resId);
        // Polls until the most recent toast has exactly this resource's text.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back from the form to the page, which reloads as it comes to the front. */
    private static void closeForm(DeviceManageFragment page) {
        click(R.id.titlebar_left);
        // The left title button leaves the form and back() returns the driver to the main screen;
        // the wait lets the page's reload finish before rows are read.
        AppDriver.back();
        waitFor(() -> !refreshView(page).isRefreshing());
    }

    /** The delete question on screen, or null. */
    private static AlertDialog deleteQuestion() {
        String title = AppDriver.app().getString(R.string.resure_delete);
        // Scans every dialog shown so far and keeps only one still showing with the delete title;
        // null means no question is open, which the drag test relies on.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down time and event time are both now; it is recycled after
        // dispatch because obtain() takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float rowCentre(ListView list, int position) {
        // getChildAt counts visible children only, so the adapter position is offset by the first
        // visible one; a row scrolled out of view gives null here.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // For a row with top 0 and height 100 this gives 50, a point inside the row whatever its
        // padding.
        return row.getTop() + row.getHeight() / 2f;
    }

    /** Both forms add a device that is listed with its channels, also after a restart; empty fields add nothing. */
    @Test
    public void addByHandBothFormsListedWithChannelsAndAfterRestart() {
        // A 4-channel recorder reached by serial and a 1-channel camera at an address and port,
        // one for each form.
        StandInNetwork.placeDevice("SN100200", "NVR", "10.0.0.5", 5800, "admin", "pw", 4);
        StandInNetwork.placeDevice("IPC7", "IPC", "10.0.0.9", 5801, "admin", "pw", 1);
        DeviceManageFragment page = devicesPage();
        assertEquals(0, list(page).getAdapter().getCount());

        AddDeviceActivity form = openAddForm(page);
        // In the serial form the address and port rows are hidden, so their heights add up to 0.
        assertEquals("the hidden address and port rows leave no gap", 0, row(form, R.id.et_server) + row(form, R.id.et_server_port));
        type(R.id.et_name, "Shop");
        type(R.id.et_pwd, "pw");
        // The first save has a name and password but no serial, so it must stop at the
        // input_serial toast and add nothing.
        save(form);
        assertEquals(AppDriver.app().getString(R.string.input_serial), ShadowToast.getTextOfLatestToast());
        type(R.id.et_serial, "SN100200");
        save(form);
        waitForToast(R.string.add_succeed);
        // After adding, the channel field shows 4, the channel count the recorder was placed with.
        assertEquals("4", ((EditText) form.findViewById(R.id.et_chanel)).getText().toString());
        closeForm(page);

        form = openAddForm(page);
        idle(600);
        click(R.id.et_devtype);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        // Item 1 of the type dialog switches the form to the address form: serial row gone, port
        // label and port value shown.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        idle();
        assertEquals(View.GONE, form.findViewById(R.id.et_serial).getVisibility());
        assertEquals(0, row(form, R.id.et_serial));
        assertEquals("Port", ((android.widget.TextView) form.findViewById(R.id.tv_server_port)).getText().toString());
        assertEquals("5801", ((EditText) form.findViewById(R.id.et_server_port)).getText().toString());
        type(R.id.et_name, "Gate");
        type(R.id.et_pwd, "pw");
        save(form);
        // This save has no address and must stop at input_service_address.
        assertEquals(AppDriver.app().getString(R.string.input_service_address), ShadowToast.getTextOfLatestToast());
        type(R.id.et_server, "10.0.0.9");
        save(form);
        waitForToast(R.string.add_succeed);
        closeForm(page);

        assertEquals(2, serverDevices().size());
        assertEquals(List.of("Shop", "Gate"), shownNames(page));
        // deviceList is static on the fragment; the first entry is the recorder, and its channels
        // are named after the device with a 1-based number.
        Device nvr = DeviceManageFragment.deviceList.get(0);
        assertEquals(4, nvr.getChild().size());
        assertEquals("Shop 1", nvr.getChild().get(0).getDevicename());

        // A new process and a fresh login must show both names in the order they were added.
        page = restart();
        assertEquals(List.of("Shop", "Gate"), shownNames(page));
    }

    /** The scanner's code fills the serial field (a tap on its scan icon), and saving adds the device. */
    @Test
    public void addByQrCode() {
        // The password is empty and the test never types one, so the form must save with an empty
        // password field.
        StandInNetwork.placeDevice("QR55AA", "Cam", "10.0.0.7", 5800, "admin", "", 1);
        DeviceManageFragment page = devicesPage();
        AddDeviceActivity form = openAddForm(page);
        EditText serial = form.findViewById(R.id.et_serial);
        // The touch lands 2 px inside the field's right padding edge, where the scan icon sits,
        // and the ACTION_DOWN alone opens CaptureActivity.
        float x = serial.getWidth() - serial.getPaddingRight() - 2;
        touch(serial, MotionEvent.ACTION_DOWN, x, serial.getHeight() / 2f);
        follow();
        CaptureActivity scanner = current(CaptureActivity.class);
        // The scanner's content view holds an EditText at child 0 and a Button at child 1; setting
        // the text and pressing the button hands the code back to the form.
        ViewGroup screen = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) screen.getChildAt(0)).setText("QR55AA");
        ((Button) screen.getChildAt(1)).performClick();
        back();
        assertEquals("QR55AA", serial.getText().toString());

        type(R.id.et_name, "Door");
        save(form);
        waitForToast(R.string.add_succeed);
        closeForm(page);
        // umid on the server node carries the scanned code.
        assertEquals("QR55AA", serverDevices().get(0).umid);
        assertEquals(List.of("Door"), shownNames(page));
    }

    /** The LAN search lists the devices found; picking one fills the IP form and saving adds it. */
    @Test
    public void lanSearchFillsFormAndAdds() {
        // The first device uses user "guest" and 2 channels, so the form can be checked for values
        // taken from the search rather than defaults.
        StandInNetwork.placeDevice("LAN01", "Hall", "192.168.1.30", 5800, "guest", "pw", 2);
        StandInNetwork.placeDevice("LAN02", "Yard", "192.168.1.31", 5800, "admin", "pw", 1);
        DeviceManageFragment page = devicesPage();
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_online_dev).performClick();
        idle();
        SearchOnlineDevActivity search = (SearchOnlineDevActivity) follow();
        ListView found = search.findViewById(R.id.devlist_online_search);
        // Polls until both placed devices are listed.
        waitFor(() -> found.getAdapter().getCount() == 2);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("192.168.1.30", ((android.widget.TextView) row.findViewById(R.id.tv_ipaddress)).getText().toString());

        // Picking row 0 opens the address form filled with its IP, port, user name and channel
        // count.
        found.performItemClick(row, 0, 0);
        AddDeviceActivity form = (AddDeviceActivity) follow();
        assertEquals("192.168.1.30", ((EditText) form.findViewById(R.id.et_server)).getText().toString());
        assertEquals("5800", ((EditText) form.findViewById(R.id.et_server_port)).getText().toString());
        assertEquals("guest", ((EditText) form.findViewById(R.id.et_uname)).getText().toString());
        assertEquals("2", ((EditText) form.findViewById(R.id.et_chanel)).getText().toString());
        type(R.id.et_name, "Hall");
        type(R.id.et_pwd, "pw");
        save(form);
        waitForToast(R.string.add_succeed);
        // Closing leaves the search screen still open; it is finished by hand so that back()
        // reaches the main screen and the page reloads.
        click(R.id.titlebar_left);
        back();
        current(SearchOnlineDevActivity.class).finish();
        AppDriver.back();
        waitFor(() -> !refreshView(page).isRefreshing());
        assertEquals(List.of("Hall"), shownNames(page));
        assertEquals("192.168.1.30", serverDevices().get(0).ip);
    }

    /** The search without a network: the list stays empty and the Wi-Fi hint shows. */
    @Test
    public void lanSearchWithoutNetworkShowsHint() {
        StandInNetwork.placeDevice("LAN01", "Hall", "192.168.1.30", 5800, "admin", "pw", 1);
        DeviceManageFragment page = devicesPage();
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Dropping the active network after the page has loaded means only the search runs without
        // one.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_online_dev).performClick();
        idle();
        SearchOnlineDevActivity search = (SearchOnlineDevActivity) follow();
        idle(400);
        assertEquals(0, ((ListView) search.findViewById(R.id.devlist_online_search)).getAdapter().getCount());
        assertEquals(AppDriver.app().getString(R.string.device_search_lan_dev_no_wifi), ShadowToast.getTextOfLatestToast());
        // The search must not stay in its refreshing state when it gives up.
        assertFalse(((XRefreshView) search.findViewById(R.id.xrefreshview)).isRefreshing());
    }

    /** Tapping a device opens its parameters; a new name and port are saved and shown. */
    @Test
    public void editNameAndPort() {
        StandInNetwork.placeDevice("IPC7", "IPC", "10.0.0.9", 5801, "admin", "pw", 1);
        DeviceManageFragment page = devicesPage();
        AddDeviceActivity form = openAddForm(page);
        click(R.id.et_devtype);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        idle();
        type(R.id.et_name, "Gate");
        type(R.id.et_server, "10.0.0.9");
        type(R.id.et_pwd, "pw");
        save(form);
        waitForToast(R.string.add_succeed);
        closeForm(page);

        ListView list = list(page);
        // Tapping a row opens the same AddDeviceActivity in edit mode, filled from the saved
        // device.
        idle(600);
        list.performItemClick(list.getChildAt(0), 0, 0);
        form = (AddDeviceActivity) follow();
        EditText name = form.findViewById(R.id.et_name);
        EditText port = form.findViewById(R.id.et_server_port);
        assertEquals("Gate", name.getText().toString());
        assertEquals("5801", port.getText().toString());
        // Fields open read-only; the first save press only unlocks them and sends nothing.
        assertFalse(name.isEnabled());
        save(form);
        assertTrue(name.isEnabled());
        type(R.id.et_name, "Gate 2");
        type(R.id.et_server_port, "6000");
        // The second press sends the change, shows modify_success and locks the fields again.
        save(form);
        waitForToast(R.string.modify_success);
        assertFalse(name.isEnabled());
        closeForm(page);

        assertEquals(List.of("Gate 2"), shownNames(page));
        DevItemInfo saved = serverDevices().get(0);
        assertEquals("Gate 2", saved.node_name);
        assertEquals(6000, saved.port);
        // Opening the row once more shows 6000, so the form reads the updated device.
        list.performItemClick(list.getChildAt(0), 0, 0);
        form = (AddDeviceActivity) follow();
        assertEquals("6000", ((EditText) form.findViewById(R.id.et_server_port)).getText().toString());
    }

    /** Long-press and confirm: gone from the list, the server, the favourites table and after a restart. */
    @Test
    public void deleteWithConfirm() {
        DeviceManageFragment page = devicesPage();
        // These devices are added by serial only and are not placed on StandInNetwork beforehand.
        AppDriver.addDeviceByHand("Shop", "SN1", "admin", "");
        AppDriver.addDeviceByHand("Home", "SN2", "admin", "");
        // a channel of the device kept among the favourites
        Device shopChannel = DeviceManageFragment.deviceList.get(0).getChild().get(0);
        DeviceDao dao = DeviceDao.getInstance(AppDriver.app());
        String user = AppSettings.getInstance().getUsername();
        // A folder named "fav" holding the Shop device's first channel, queried by the logged-in
        // user's name, so the delete can be shown to clear it too.
        dao.addFolder("fav");
        dao.saveDeviceInFolder(shopChannel, "fav");
        assertEquals(1, dao.queryDevices(user, "fav").size());

        DragSortListView list = list(page);
        float y = rowCentre(list, 0);
        // A long press: down at x = 20, 1000 ms held in place, then up at the same point.
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        AlertDialog confirm = deleteQuestion();
        // The negative button must leave both rows in place.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, shownNames(page).size());

        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        confirm = deleteQuestion();
        // The positive button removes the row, the server node and the channel's entry in "fav".
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_succeed);
        assertEquals(List.of("Home"), shownNames(page));
        assertEquals(1, serverDevices().size());
        assertTrue(dao.queryDevices(user, "fav").isEmpty());

        page = restart();
        assertEquals(List.of("Home"), shownNames(page));
    }

    /** A delete the server refuses (the device is already gone there) keeps the row and says so. */
    @Test
    public void deleteRefusedKeepsRowAndSaysSo() {
        DeviceManageFragment page = devicesPage();
        AppDriver.addDeviceByHand("Shop", "SN1", "admin", "");
        String nodeId = serverDevices().get(0).node_id;
        // Deletes the node on the server with no handler, so the app's list still holds it when
        // the user asks to delete.
        ClientCore.getInstance().deleteNodeInfo(nodeId, 0, 0, null);
        DragSortListView list = list(page);
        float y = rowCentre(list, 0);
        touch(list, MotionEvent.ACTION_DOWN, 20, y);
        idle(1000);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        deleteQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_failed);
        assertEquals(List.of("Shop"), shownNames(page));
    }

    /** A row dragged to another place stays there, also on the next start. */
    @Test
    public void reorderByDragKeptOnNextStart() {
        DeviceManageFragment page = devicesPage();
        AppDriver.addDeviceByHand("A", "SN1", "admin", "");
        AppDriver.addDeviceByHand("B", "SN2", "admin", "");
        AppDriver.addDeviceByHand("C", "SN3", "admin", "");
        assertEquals(List.of("A", "B", "C"), shownNames(page));

        DragSortListView list = list(page);
        // Down on row 0, hold so the drag can start, move to row 2's centre and lift: A ends last.
        touch(list, MotionEvent.ACTION_DOWN, 20, rowCentre(list, 0));
        idle(1000);
        touch(list, MotionEvent.ACTION_MOVE, 20, rowCentre(list, 2));
        touch(list, MotionEvent.ACTION_UP, 20, rowCentre(list, 2));
        idle();
        // A held press that moved must not be taken as a long press.
        assertNull("no delete question after a drag", deleteQuestion());
        assertEquals(List.of("B", "C", "A"), shownNames(page));

        page = restart();
        assertEquals(List.of("B", "C", "A"), shownNames(page));
    }

    /** Pulling the list down reloads it; with no devices it is empty. */
    @Test
    public void pullToRefreshReloadsAndEmptyListIsEmpty() {
        StandInNetwork.placeDevice("SN9", "Cam", "10.0.0.3", 5800, "admin", "", 2);
        DeviceManageFragment page = devicesPage();
        assertEquals(0, shownNames(page).size());
        // added meanwhile from another phone of the same account
        ClientCore.getInstance().addNodeInfo("Porch", 0, DevItemInfo.NODE_DEVICE, 2, 1009, "SN9", "", 0,
                "admin", "", 2, 0, 0, "", null);
        idle();
        // Nothing reloads by itself: the list stays empty.
        assertEquals(0, shownNames(page).size());

        XRefreshView pull = refreshView(page);
        // Down at y = 20, then ten moves with dy = 20, 60 … 380, taking the finger to y = 400,
        // then lifted at 420: a 400 px pull.
        touch(pull, MotionEvent.ACTION_DOWN, 50, 20);
        for (int dy = 20; dy <= 400; dy += 40) {
            touch(pull, MotionEvent.ACTION_MOVE, 50, 20 + dy);
        }
        touch(pull, MotionEvent.ACTION_UP, 50, 420);
        waitFor(() -> !pull.isRefreshing());
        assertEquals(List.of("Porch"), shownNames(page));
    }

    /**
     * The pickers list the devices with their channels and return the choice to the screen
     * that opened them. Playback's empty window opens its search form in single mode, whose picker
     * returns a tapped channel at once (201); the alarm search takes its channel from the device
     * list behind its channel row, and returns the search (202). (Live's picker: PreviewJobsTest.)
     */
    @Test
    public void channelPickersReturnTheChoiceToTheirCallers() {
        StandInNetwork.placeDevice("SN5", "NVR", "10.0.0.5", 5800, "admin", "", 2);
        devicesPage();
        AppDriver.addDeviceByHand("Shop", "SN5", "admin", "");

        PlaybackFragment playback = (PlaybackFragment) AppDriver.openMenuPage("PlaybackFragment");
        idle(500);
        // The add button in page 0's empty window opens the playback search form.
        playback.getPlayGrid().getPageView(0).findViewById(R.id.adddeviceid).performClick();
        idle();
        SelectPlaybackSearchParamActivity form = (SelectPlaybackSearchParamActivity) follow();
        click(R.id.device_rl_select_channels);
        SelectPlaybackChannelActivity picker = (SelectPlaybackChannelActivity) follow();
        ExpandableListView channels = picker.findViewById(R.id.device_elv_channel_list);
        // Polls until the adapter exists and lists the one device as a group.
        waitFor(() -> channels.getExpandableListAdapter() != null && channels.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(2, channels.getExpandableListAdapter().getChildrenCount(0));
        channels.expandGroup(0);
        idle();
        // After expanding, flat position 0 is the device, 1 is "Shop 1" and 2 is "Shop 2".
        channels.performItemClick(channels.getChildAt(2), 2, channels.getItemIdAtPosition(2));
        idle();
        // In single mode the picker finishes itself at once with result 201, and back() returns to
        // the form.
        assertTrue(picker.isFinishing());
        assertEquals(201, shadowOf(picker).getResultCode());
        assertEquals(form, back());
        assertEquals("Shop 2", ((android.widget.TextView) form.findViewById(R.id.device_tv_select_channels)).getText().toString());
        // The form is finished by hand so that back() returns to the main screen before the Alarm
        // page is opened.
        form.finish();
        back();

        AlarmFragment alarms = (AlarmFragment) AppDriver.openMenuPage("AlarmFragment");
        idle(1000);
        alarms.getView().findViewById(R.id.iv_search).performClick();
        idle();
        SelectAlarmChannelActivity search = (SelectAlarmChannelActivity) follow();
        // Searching with no channel chosen must show select_chanel and stay on the screen.
        click(R.id.to_playback);
        assertEquals(AppDriver.app().getString(R.string.select_chanel), ShadowToast.getTextOfLatestToast());
        click(R.id.rl_channel);
        DevicesListActivity devices = (DevicesListActivity) follow();
        ExpandableListView tree = devices.findViewById(R.id.device_list);
        waitFor(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 1);
        tree.expandGroup(0);
        idle();
        // The same flat position 2 picks "Shop 2"; DevicesListActivity also answers 201.
        tree.performItemClick(tree.getChildAt(2), 2, tree.getItemIdAtPosition(2));
        idle();
        assertEquals(201, shadowOf(devices).getResultCode());
        back();
        assertEquals("Shop 2", ((android.widget.TextView) search.findViewById(R.id.tv_channel_name)).getText().toString());
        click(R.id.to_playback);
        // The search returns 202 with the chosen channels under "selectedDevices" and fileType 0.
        assertEquals(202, shadowOf(search).getResultCode());
        List<Device> chosen = (List<Device>) shadowOf(search).getResultIntent().getSerializableExtra("selectedDevices");
        assertEquals("Shop 2", chosen.get(0).getDevicename());
        assertEquals(0, shadowOf(search).getResultIntent().getIntExtra("fileType", -1));
    }

    /** A name already in the list, or an address that is no IP or domain, adds nothing. */
    @Test
    public void duplicateNameAndBadAddressAddNothing() {
        DeviceManageFragment page = devicesPage();
        AppDriver.addDeviceByHand("Shop", "SN1", "admin", "");
        AddDeviceActivity form = openAddForm(page);
        // A name already on the list stops the save with devicename_already_exist, though the
        // serial differs.
        type(R.id.et_name, "Shop");
        type(R.id.et_serial, "SN2");
        save(form);
        assertEquals(AppDriver.app().getString(R.string.devicename_already_exist), ShadowToast.getTextOfLatestToast());

        idle(600);
        click(R.id.et_devtype);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.lv_adddev);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        idle();
        type(R.id.et_name, "Other");
        // "cam_1" is refused as neither IP nor domain.
        type(R.id.et_server, "cam_1");
        save(form);
        assertEquals(AppDriver.app().getString(R.string.IP_DNSS_address_error), ShadowToast.getTextOfLatestToast());
        type(R.id.et_server, "10.0.0.9");
        // An oversized port is refused with input_service_port.
        type(R.id.et_server_port, "99999999999");
        save(form);
        assertEquals(AppDriver.app().getString(R.string.input_service_port), ShadowToast.getTextOfLatestToast());
        // After both refusals and an idle, the server still holds only the first device.
        idle(500);
        assertEquals(1, serverDevices().size());
    }
}
