/*
 * Lists the user's devices in an expandable list so one can be picked for alarm settings. After
 * initView sets up the list and adapter, the device list is loaded through DeviceHelper. On
 * success, and on each Device_Load_ACTION broadcast once the receiver is registered,
 * applyDataChange calls changeData to rebuild the groups and re-sets the adapter. changeData makes
 * one group per device holding its channels, plus one group per folder with collected devices,
 * placed first. Expanding a group collapses the others, and tapping a channel opens
 * AlarmDetailsSettingActivity for that device.
 */
package com.dorbenix.eye.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.adapter.AlarmSettingAdapter;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Child;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.DeviceFolder;
import com.dorbenix.eye.entity.Group;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.exception.DeviceException;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.sqlite.DbService;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.DeviceManager;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm Management Setting
 * 
 */
public class AlarmManagementSettingActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupClickListener {

    private AlarmSettingAdapter adapter;
    private ExpandableListView lvDevices;
    private List<DeviceFolder> folderList;
    private LoadDeviceReceiver receiver;
    /**
     * Stays null in this class; it is passed to getChanelList as is, together with paramdevice.
     */
    private User paramuser = null;
    private Device paramdevice = null;
    private List<Device> devicelist = null;
    private List<Device> collectDevices = null;
    /**
     * Groups handed to the adapter; cleared and refilled by every changeData call, with folder
     * groups first.
     */
    private List<Group> groups = new ArrayList<Group>();
    /**
     * Set once the receiver is registered, so onDestroy unregisters only a receiver that was
     * registered.
     */
    private boolean isRegistered = false;
    /**
     * Folder groups for folders holding collected devices, filled in step with the folder name
     * list in changeData so their indexes match.
     */
    private List<Group> collectGroups = new ArrayList<Group>();

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_list_alarm_setting);
        initView();
        // initView must run first, because the load callback reaches applyDataChange, which uses
        // lvDevices and adapter.
        initDeviceData();
    }

    private void initDeviceData() {
        // Only the success callback rebuilds the list; onFail and onStart just defer to
        // LoadListenerImpl, so after a failure the list view gets no adapter.
        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl(this) {
            public void onFail() {
                super.onFail();
            }

            public void onSuccess(Object args) {
                super.onSuccess(args);
                applyDataChange();
            }

            public void onStart() {
                super.onStart();
            }
        }, getApplicationContext(), false);
    }

    private void initView() {
        initAppTitle(getString(R.string.alarm_settings), 5);
        lvDevices = (ExpandableListView) findViewById(R.id.device_list);
        adapter = new AlarmSettingAdapter(this, 20);
        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupClickListener(this);
        lvDevices.setOnGroupCollapseListener(this);
        lvDevices.setOnGroupExpandListener(this);
    }

    /**
     * 数据转换
     */
    public void changeData() {
        // Folders, the in-memory device list and the current user's collected devices are read
        // afresh on every call.
        folderList = DbService.getInstance(getApplicationContext()).getFolders();
        devicelist = DeviceManager.dlist;
        groups.clear();
        collectDevices = DbService.getInstance(getApplicationContext()).getCollectedDevice(
                SpUtil.getInstance(getApplicationContext()).getUserName());
        ArrayList<Child> collectChildren = new ArrayList<Child>();
        // One group per device, named by its device name, with each of its channels as a child.
        for (int i = 0; i < devicelist.size(); i++) {
            Group group = new Group(devicelist.get(i), devicelist.get(i).getDevicename());
            try {
                Device dev = devicelist.get(i);
                List<Device> ChildList = DeviceHelper.getInstance().getChanelList(dev, paramuser, paramdevice,
                        new LoadListenerImpl());
                // A device with no channel list is skipped and gets no group. One whose lookup
                // throws DeviceException still gets its group, because the add comes after the
                // catch.
                if (ChildList == null) {
                    continue;
                }
                for (int j = 0; j < ChildList.size(); j++) {
                    Device device = ChildList.get(j);
                    Child child = new Child(device);
                    // Membership uses Device.equals, so a channel counts as collected when it
                    // equals any stored collected device.
                    if (collectDevices.contains(device)) {
                        collectChildren.add(child);
                    }
                    // Each child records its device group as a parent; a collected child may gain
                    // folder groups as further parents below.
                    child.addParent(group);
                    group.addChildrenItem(child);
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
            groups.add(group);
        }
        collectGroups.clear();
        List<String> folderNameList = new ArrayList<String>();
        // Only folders with at least one collected device for the current user become groups. For
        // example, folders A and B with collected devices only in B give collectGroups [B] and
        // folderNameList [B].
        for (int i = 0; i < folderList.size(); i++) {
            DeviceFolder folder = folderList.get(i);
            String folderName = folder.getName();
            String userName = SpUtil.getInstance(getApplicationContext()).getUserName();
            DbService service = DbService.getInstance(getApplicationContext());
            if (!service.getCollectedDevFromFolder(userName, folderName).isEmpty()) {
                Group group = new Group(null, folderName);
                collectGroups.add(group);
                folderNameList.add(folder.getName());
            }
        }
        if (collectDevices.size() > 0) {
            for (Child child : collectChildren) {
                // A child is added once for every collected entry equal to its device.
                for (Device childDev : collectDevices) {
                    if (child.getDevice().equals(childDev)) {
                        // Names and groups were appended together, so a name's index is its
                        // group's index. In the example above a device in folder B maps to 0, and
                        // a device in folder A gives -1 and joins no folder group.
                        int index = folderNameList.indexOf(childDev.getFolderName());
                        if (index >= 0) {
                            Group group = collectGroups.get(index);
                            child.addParent(group);
                            group.addChildrenItem(child);
                        }
                    }
                }
            }
            // Folder groups are inserted before device groups, so collected devices head the list.
            groups.addAll(0, collectGroups);
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        } else {
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        }
        // The adapter receives the full group list last, after the collected children and folder
        // groups are set.
        adapter.updateGroups(groups);
    }

    public void applyDataChange() {
        LogUtils.i("applyDataChange");
        changeData();
        // Setting the adapter again makes the list view show the groups just rebuilt.
        lvDevices.setAdapter(adapter);
    }

    /**
     * Rebuilds the list whenever a device-load broadcast arrives.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("BroadcastReceiver onReceive");
            applyDataChange();
        }
    }

    /**
     * Registers for Constants.Device_Load_ACTION and records that it did, so onDestroy knows to
     * unregister.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.Device_Load_ACTION);
        // 注册广播
        receiver = new LoadDeviceReceiver();
        registerReceiver(receiver, myIntentFilter);
        LogUtils.i("registerBoradcastReceiver");
        isRegistered = true;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which this guard avoids.
        if (isRegistered) {
            unregisterReceiver(receiver);
            isRegistered = false;
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so at most one group is expanded at a time.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                lvDevices.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Works for folder and device groups alike, since both hold Child objects wrapping a
        // Device.
        Child child = adapter.getChild(groupPosition, childPosition);
        Device device = child.getDevice();
        Intent intent = new Intent(this, AlarmDetailsSettingActivity.class);
        // Sent as an intent extra, so Device has to be Serializable or Parcelable.
        intent.putExtra("device", device);
        startActivity(intent);
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false lets the list run its default expand or collapse on a group tap.
        return false;
    }

}
