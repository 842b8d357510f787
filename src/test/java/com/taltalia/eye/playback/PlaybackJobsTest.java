package com.taltalia.eye.playback;

import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Player.Core.PlayerQueryFile;
import com.Player.Core.StandInNetwork;
import com.Player.web.websocket.ServerStandIn;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.cloud.api.CloudApi;
import com.taltalia.eye.db.DatabaseHelper;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.playback.device.SdkInitializer;
import com.taltalia.eye.playback.view.SelectPlaybackSearchParamActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.velvelix.mvpart.util.ClickUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

/** Issue 8: playback of recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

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
        PlaybackPresenter.playbackMode = false;
    }

    static long at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Logged in with a 4-channel recorder added; the Playback page is shown. */
    static PlaybackFragment playbackPage() {
        AppDriver.launchToMain("dora", "pass1234");
        AppDriver.openMenuPage("DeviceManageFragment");
        AppDriver.addDeviceByHand("Shop", "SN5", "admin", "");
        PlaybackFragment page = (PlaybackFragment) AppDriver.openMenuPage("PlaybackFragment");
        idle(500);
        return page;
    }

    @Test
    public void explore() {
        StandInNetwork.placeDevice("SN5", "NVR", "10.0.0.5", 5800, "admin", "", 4);
        StandInNetwork.addRecording("SN5", 0, at(0, 0, 10), at(0, 0, 20), PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER, "rec1.h264", 1000);
        PlaybackFragment page = playbackPage();
        page.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        Activity a = AppDriver.follow();
        System.out.println("DBG after title right: " + a);
        SelectPlaybackSearchParamActivity search = (SelectPlaybackSearchParamActivity) a;
        AppDriver.click(R.id.device_rl_select_channels);
        SelectPlaybackChannelActivity picker = (SelectPlaybackChannelActivity) AppDriver.follow();
        ExpandableListView channels = picker.findViewById(R.id.device_elv_channel_list);
        waitFor(() -> channels.getExpandableListAdapter().getGroupCount() == 1);
        channels.expandGroup(0);
        idle();
        channels.performItemClick(channels.getChildAt(1), 1, channels.getItemIdAtPosition(1));
        idle();
        AppDriver.click(R.id.device_iv_confirm);
        AppDriver.back();
        System.out.println("DBG channel: " + ((TextView) search.findViewById(R.id.device_tv_select_channels)).getText());
        AppDriver.click(R.id.to_playback);
        AppDriver.back();
        waitFor(() -> page.getPlayWindowState().getFileLists().get(0) != null && page.getPlayWindowState().getFileLists().get(0).getFiles().size() > 0);
        System.out.println("DBG files " + page.getPlayWindowState().getFileLists().get(0).getFiles().size());
    }
}
