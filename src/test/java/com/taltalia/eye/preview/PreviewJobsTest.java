package com.taltalia.eye.preview;

import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.StandInNetwork;
import com.Player.web.websocket.ServerStandIn;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.cloud.api.CloudApi;
import com.taltalia.eye.db.DatabaseHelper;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.velvelix.mvpart.util.ClickUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Issue 6: the live preview page and its play windows. */
@RunWith(RobolectricTestRunner.class)
public class PreviewJobsTest {

    @Before
    public void freshProcess() {
        ServerStandIn.reset();
        StandInNetwork.clear();
        SdkInitializer.initialized = false;
        CloudApi.preConnected = false;
        NodeListManager.nodeList.clear();
        NodeListManager.loaded = false;
        DeviceManageFragment.deviceList.clear();
        DeviceManageFragment.deviceNames.clear();
        ReflectionHelpers.setStaticField(DeviceDao.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ClickUtil.class, "lastClicks")).clear();
        SessionState.playbackPosition = new PlayPosition(0, 0, 0);
    }

    /** Logged in with a 4-channel recorder added; Live is shown. */
    static PreviewFragment live() {
        StandInNetwork.placeDevice("SN5", "NVR", "10.0.0.5", 5800, "admin", "", 4);
        AppDriver.launchToMain("dora", "pass1234");
        Object dm = AppDriver.openMenuPage("DeviceManageFragment");
        System.out.println("DBG dm=" + dm + " frags=" + ((MainActivity) AppDriver.current()).getSupportFragmentManager().getFragments());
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

    @Test
    public void plusCellOpensPickerAndChosenChannelPlays() {
        PreviewFragment page = live();
        assertEquals(4, page.getPlayGrid().getGrid().getChildCount());
        cell(page, 1).findViewById(R.id.adddeviceid).performClick();
        idle();
        SelectChannelActivity picker = (SelectChannelActivity) AppDriver.follow();
        ExpandableListView channels = picker.findViewById(R.id.device_elv_channel_list);
        waitFor(() -> channels.getExpandableListAdapter().getGroupCount() == 1);
        channels.expandGroup(0);
        idle();
        channels.performItemClick(channels.getChildAt(2), 2, channels.getItemIdAtPosition(2));
        idle();
        AppDriver.back();
        waitFor(() -> title(page, 1).contains("Playing"));
        assertEquals("Shop 2  Playing", title(page, 1));
    }
}
