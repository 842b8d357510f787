package com.taltalia.eye.alarm;

import static com.taltalia.eye.AppDriver.app;
import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.current;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.ServerStandIn;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.velvelix.mvpart.util.ClickUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Issue 10: the Alarms page, its filter, delete, live/playback from an alarm, alarm settings and push. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {
    private static final String SERIAL = "SN1001";

    @Before
    public void freshProcess() {
        ServerStandIn.reset();
        SdkInitializer.initialized = false;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickUtil.class, "lastClicks")).clear();
    }

    /** Fresh install, an account with a 2-channel cloud device on the server, logged in to the main screen. */
    private static MainActivity loginWithDevice() {
        AppDriver.launchToLogin();
        ClientCore core = ClientCore.getInstance();
        core.registeredUser("alice", "secret1", "", "alice@example.com", "", "", 0, 0, null);
        core.loginServerAtUserId(app(), "alice", "secret1", null);
        core.addNodeInfo("Door", 0, 1, 2, 0, SERIAL, "", 0, "admin", "", 2, 0, 0, "", null);
        core.logoutServer(0, null);
        idle(600);
        type(R.id.et_username, "alice");
        type(R.id.et_pwd, "secret1");
        click(R.id.bt_login);
        follow();
        idle(1000);
        return current(MainActivity.class);
    }

    private static String hoursAgo(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - hours * 3600_000L));
    }

    /** Opens the Alarms page from the drawer menu. */
    private static AlarmFragment openAlarms(MainActivity main) {
        ListView menu = main.findViewById(R.id.lv_menu_list);
        ListAdapter items = menu.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (app().getString(R.string.alarmmanager_menu).equals(ReflectionHelpers.callInstanceMethod(items.getItem(i), "getTitle"))) {
                shadowOf(menu).performItemClick(i);
            }
        }
        idle(1000);
        AlarmFragment page = (AlarmFragment) main.getSupportFragmentManager().findFragmentByTag("AlarmFragment");
        assertTrue(page.isVisible());
        return page;
    }

    private static List<String> rows(AlarmFragment page) {
        ListView list = page.getView().findViewById(R.id.lv_alarm);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_devname) + "|" + text(row, R.id.tv_channelname) + "|"
                    + text(row, R.id.tv_alarmtype) + "|" + text(row, R.id.tv_time));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Job 1: none shows an empty list; alarms raised later come in on a pull, newest first, with device, channel, type and time. */
    @Test
    public void alarmListNewestFirst() {
        MainActivity main = loginWithDevice();
        AlarmFragment page = openAlarms(main);
        assertEquals(0, rows(page).size());

        String older = hoursAgo(3), newer = hoursAgo(1);
        ServerStandIn.raiseAlarm(SERIAL, 1, 2, older, "");
        ServerStandIn.raiseAlarm(SERIAL, 2, 4, newer, "");
        ((XRefreshView) page.getView().findViewById(R.id.out_refreshview)).startRefresh();
        idle(500);

        List<String> rows = rows(page);
        assertEquals(2, rows.size());
        assertEquals("Door|Door 2|" + app().getString(R.string.ALARM_TYPE_VIDEO_LOSS) + "|" + newer.substring(11), rows.get(0));
        assertEquals("Door|Door 1|" + app().getString(R.string.channel_type3) + "|" + older.substring(11), rows.get(1));
    }
}
