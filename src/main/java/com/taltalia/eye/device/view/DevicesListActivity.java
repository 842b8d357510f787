/*
 * Shows node devices and the user's favourite folders as an expandable list from which the user
 * picks channels, then hands the picks back to the caller. initView runs initParams (choice mode,
 * source flags, earlier selections ordered by window id), then initViews (title, preview button,
 * listeners), then loadDevices, whose refresh callback calls refreshList and so loadData. loadData
 * rebuilds groupItems with favourite folders first and node groups after, and marks children
 * already in selectedDevices as opened. selectChannel and unselectChannel keep selectedDevices in
 * step with the checks, and finishWithResult returns that list under "selectedDevices" with code
 * 200 for preview or 201 for a single pick.
 */
package com.taltalia.eye.device.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceFolder;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.crash.AppException;
import com.taltalia.eye.callback.ChannelSelectListener;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.adapter.DeviceExpandableAdapter;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.playback.device.DeviceManager;

import com.velvelix.mvpart.base.ActivityConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This screen shows devices list for preview and playback
 *
 */
@Deprecated
public class DevicesListActivity extends TitlebarBaseActivity
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener, ChannelSelectListener {

    /**
     * Read from the "choiceMode" extra, or SINGLE when the intent has no extras; decides whether a
     * child tap returns at once or only toggles a check.
     */
    private PlayWindowMode choiceMode; // 播放数量
    /**
     * Window id to device map from the "selectDevs" extra; read only when the screen was not
     * opened from an alarm.
     */
    private HashMap<Integer, Device> selectedDevMap; // 直接播放获取设备集合

    private List<DeviceFolder> devices; // 设备列表(文件夹)
    /**
     * Taken from NodeListManager.nodeList on each loadData; each entry becomes one node group
     * unless its child list is null.
     */
    private List<Device> nodeDevices = null;
    /**
     * The current user's favourites from DeviceDao, used to find favourite children and to file
     * them into folders.
     */
    private List<Device> userDevices = null;
    /**
     * Passed with filterDevice to filterChildDevices for every node; nothing in this class assigns
     * either of them.
     */
    private DeviceSearchInfo searchInfo = null;
    private Device filterDevice = null;
    /**
     * The full group list given to the adapter; cleared and rebuilt by every loadData.
     */
    private List<ItemCursor> groupItems = new ArrayList<>();
    private DeviceExpandableAdapter adapter;
    private LoadDeviceReceiver receiver;
    /**
     * Devices the user has checked, in selection order; this is the list sent back as the result.
     */
    private List<Device> selectedDevices = new ArrayList<>();
    /**
     * Lets onDestroy call unregisterReceiver only for a receiver marked as registered.
     */
    private boolean receiverRegistered = false;
    /**
     * One cursor per favourite folder that holds at least one device for the current user, in the
     * same order as the local folderNames in loadData.
     */
    private List<ItemCursor> folderItems = new ArrayList<>();
    /**
     * The cap starts at 32 but selectChannel resets it to 4 or 64 before every check.
     */
    private int maxSelect = 32;
    private Button previewButton;
    // query params
    private boolean fromPlayback = false;
    /**
     * When true, earlier selections from "selectDevs" are not restored.
     */
    private boolean fromAlarm = false;
    /**
     * Used by showMaxLimitTip to show at most one limit toast per second.
     */
    private long lastToastTime; // Last time the error message was shown

    public ExpandableListView deviceList;


    // 初始化参数
    private void initParams() {
        // 1. Get params
        Intent intent = getIntent();
        // Without extras the screen falls back to SINGLE mode with nothing preselected.
        if (intent != null && intent.getExtras() != null) {
            choiceMode = (PlayWindowMode) intent.getExtras().getSerializable("choiceMode");
            fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
            fromAlarm = intent.getBooleanExtra("isFromAlarm", false);

            // 是否从列表返回页面播放
            if (!fromAlarm) {
                selectedDevMap = (HashMap<Integer, Device>) intent.getSerializableExtra("selectDevs");
                if (selectedDevMap != null) {
                    Integer[] winIds = new Integer[selectedDevMap.keySet().size()];
                    selectedDevMap.keySet().toArray(winIds);
                    // Sorting the window ids restores selections in window order: keys {3, 0, 1}
                    // add the devices of windows 0, 1 and 3 in that order.
                    Arrays.sort(winIds);

                    for (Integer winId : winIds) {
                        selectedDevices.add(selectedDevMap.get(winId));
                    }
                }
            }

            // 如果单选模式，情况所有的已选择设备
            if (choiceMode == PlayWindowMode.SINGLE) {
                // Single mode starts empty, so the one device tapped is the only one returned.
                selectedDevices.clear();
            }
        } else {
            choiceMode = PlayWindowMode.SINGLE;
        }

    }

    // 刷新设备列表
    private void loadDevices() {
        // The list is only built from onSuccess, after the node refresh has finished.
        NodeListManager.getInstance().refreshNodes(true, new LoadListenerImpl(this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                refreshList();
            }
        });
    }

    // 初始化视图
    private void initViews() {
        // 1. 显示标题
        if (choiceMode == PlayWindowMode.SINGLE) {
            // 如果是单选模式

            // 隐藏预览按钮
            previewButton = findViewById(R.id.to_preview);
            // Single mode returns on the first tap, so there is no preview step to show.
            previewButton.setVisibility(View.GONE);
            // 显示标题
            setTitleWithBack(getString(R.string.str_devlist));

        } else if (fromPlayback) {
            // 隐藏预览按钮
            previewButton = findViewById(R.id.to_preview);
            // Opened from playback the preview button is hidden as well; the remaining
            // multi-select case keeps it so toPreview can return the selection.
            previewButton.setVisibility(View.GONE);
            // 显示标题
            setTitleWithBack(getString(R.string.str_devlist));

        } else {
            // 显示标题
            setTitleWithBack(getString(R.string.str_devlist));
        }
        deviceList = findViewById(R.id.device_list);
        // The adapter is created here but only attached in refreshList, once data has loaded.
        adapter = new DeviceExpandableAdapter(this, 20, choiceMode);
        deviceList.setOnChildClickListener(this);
        deviceList.setOnGroupClickListener(this);
        deviceList.setOnGroupCollapseListener(this);
        deviceList.setOnGroupExpandListener(this);
    }

    @Override
    public void initView() {
        // 1. 初始化参数
        initParams();
        // 2. 初始化视图
        initViews();
        // 3. 刷新设备列表
        loadDevices();
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Single mode toggles the tapped link, whose listener loadData set to this activity, then
        // finishes at once with code 201.
        if (choiceMode == PlayWindowMode.SINGLE) {
            DeviceLink node = adapter.getChild(groupPosition, childPosition);
            node.toggle();
            finishWithResult(201);
        } else {
            // Multi-select only flips the check; note this call takes the child position before
            // the group position.
            adapter.toggleChildCheck(childPosition, groupPosition);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Collapses every other group, so at most one group stays expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                deviceList.collapseGroup(i);
            }
        }
    }

    public void toPreview(View view) {
        // Acts only for the preview button, returning the current selection with code 200.
        if (view.getId() == R.id.to_preview) {
            finishWithResult(200);
        }
    }

    public void showMaxLimitTip() {
        long timeNow = System.currentTimeMillis();
        // Toasts within 1000 ms of the last shown one are dropped: calls at 0, 600 and 1200 ms
        // show toasts at 0 and 1200 only.
        if (timeNow - lastToastTime <= 1000) {
            return;
        }
        lastToastTime = timeNow;
        // The message is filled with the current cap, which selectChannel last set to 4 or 64.
        showToast(String.format(getString(R.string.max_32), Integer.toString(maxSelect)));
    }

    public void refreshList() {
        Logger.log("applyDataChange");
        // Data is loaded before setAdapter so the list is attached with freshly built groups.
        loadData();
        deviceList.setAdapter(adapter);
        Logger.log("getTreeNode.size=" + adapter.getGroups().size());

        // Long press removes favourites, but only while the adapter reports checked channels.
        deviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int type = ExpandableListView.getPackedPositionType(id);

                if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD || type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // The view position is turned into a packed group/child position;
                    // childPosition is -1 when a group row was pressed.
                    long packedPosition = ((ExpandableListView) parent).getExpandableListPosition(position);
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                    int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
                    // 长按取消收藏
                    if (adapter.hasCheckedChannels()) {
                        // Folders sit at the front of groupItems, so any group index at or past
                        // folderItems.size() is a node group and cannot be removed here.
                        if (groupPosition < 0 || groupPosition >= folderItems.size()) {
                            // 如果点击的是未收藏下的设备
                            return false;
                        }

                        if (childPosition < 0) {
                            // 点击的是group
                            TextView tv = (TextView) view.findViewById(R.id.tv_item_device);
                            // On a folder row the folder name is read from the row text and the
                            // whole folder is offered for removal (type 0).
                            showCancelDialog(0, getViewText(tv), null);
                        } else {
                            // 点击的是sub-item
                            DeviceLink node = adapter.getChild(groupPosition, childPosition);
                            Device dev = node.getDevice();
                            if (userDevices != null) {
                                int pos = userDevices.indexOf(dev);
                                if (pos > -1) {
                                    // Stamps the pressed folder's name on the device so
                                    // removeDevice works on that folder's entry.
                                    dev.setFolderName(folderItems.get(groupPosition).getTag());
                                }
                                // The single-favourite dialog (type 1) opens only once user
                                // favourites have been loaded.
                                showCancelDialog(1, null, dev);
                            }
                        }

                        // Returning true consumes the long press so no click follows.
                        return true;
                    }
                }

                return false;
            }
        });
    }

    /**
     * 加载数据（node的数据）
     */
    public void loadData() {
        // Folders and favourites are read from DeviceDao on every call, so a reload after a
        // deletion reflects it.
        devices = DeviceDao.getInstance(getApplicationContext()).getFolders();
        nodeDevices = NodeListManager.nodeList;
        Logger.log("changeData devicelist.size=" + nodeDevices.size());
        groupItems.clear();

        // 1. 获取我的收藏设备列表
        String userName = AppSettings.getInstance(getApplicationContext()).getUserName();
        // 获取我的收藏列表
        userDevices = DeviceDao.getInstance(getApplicationContext()).getDevicesByUser(userName);
        // 备份我的设备
        ArrayList<DeviceLink> backupDevices = new ArrayList<>();

        // Build nodes for each group
        for (int i = 0; i < nodeDevices.size(); i++) {
            ItemCursor group = new ItemCursor(nodeDevices.get(i), nodeDevices.get(i).getDevicename());
            try {
                // A null child list skips the node entirely; an AppException is caught and the
                // group is still added with the children built so far.
                List<Device> childList = DeviceManager.getInstance().filterChildDevices(nodeDevices.get(i), searchInfo, filterDevice, new LoadListenerImpl());
                if (childList == null) {
                    Logger.log(nodeDevices.get(i).getDevicename() + " ChildList=null");
                    continue;
                } else {
                    Logger.log(nodeDevices.get(i).getDevicename() + " ChildList.size=" + childList.size());
                }

                // Build the List<Node> for each group
                for (int j = 0; j < childList.size(); j++) {
                    DeviceLink node = new DeviceLink(childList.get(j));

                    // 设置选择监听
                    node.setListener(this);
                    Device device = childList.get(j);
                    // Favourite children are kept in backupDevices so they can be filed into
                    // folders after all nodes are built.
                    boolean contain = userDevices.contains(device);

                    if (contain) {
                        backupDevices.add(node);
                    }

                    // 如果在选定列表中
                    if (selectedDevices.contains(device)) {
                        // Each preselected child is marked opened and advances its group cursor
                        // once.
                        node.setOpened(true, false);
                        group.next();
                    }

                    node.addListener(group);
                    // Add the child to the group
                    group.addItem(node);
                }

            } catch (AppException e) {
                e.printStackTrace();
            }

            //Add all data into the list for the display board
            groupItems.add(group);
        }

        // 重置文件夹节点列表
        folderItems.clear();

        // Kept in the same order as folderItems, so an index found by folder name picks the
        // matching cursor.
        List<String> folderNames = new ArrayList<>();
        // 根据文件夹创建节点
        for (int i = 0; i < devices.size(); i++) {
            DeviceFolder df = devices.get(i);


            // 获取名字
            String folderName = df.getName();

            // 获取用户名
            String userNamex = AppSettings.getInstance(getApplicationContext()).getUserName();
            List<Device> devicesInFolder =
                    DeviceDao.getInstance(getApplicationContext()).queryDevices(userNamex, folderName);

            // Folders with no devices for this user get no group.
            if (!devicesInFolder.isEmpty()) {
                ItemCursor group = new ItemCursor(null, folderName);
                folderItems.add(group);
                folderNames.add(df.getName());
            }
        }


        // 将选中设备放入文件夹
        if (userDevices.size() > 0) {
            // Each favourite link is compared with every user device; on a match it joins the
            // folder named by that device's folder name, and is skipped when that folder has no
            // group.
            for (DeviceLink link : backupDevices) {

                for (Device device : userDevices) {

                    Device d = link.getDevice();
                    if (d.equals(device)) {
                        int index = folderNames.indexOf(device.getFolderName());
                        if (index >= 0) {
                            ItemCursor cur = folderItems.get(index);
                            link.addListener(cur);
                            // Opened links advance the folder cursor too, as they do their node
                            // group.
                            if (link.isOpened()) {
                                cur.next();
                            }
                            cur.addItem(link);
                        }
                    }
                }
            }

            // Folders go in at index 0 so they show above node groups; the long press bounds check
            // depends on this order.
            groupItems.addAll(0, folderItems);

            adapter.setCheckedChannels(backupDevices, folderItems);
        } else {
            adapter.setCheckedChannels(backupDevices, folderItems);
        }


        // Groups are handed over last, after folders have been put in front.
        adapter.setGroups(groupItems);

    }

    /**
     * Cancel all dialog
     *
     * @param type       0： 取消整个文件夹的收藏 1： 取消当前收藏
     * @param folderName If type==0:folderName
     * @param d          If type==1: Device
     */
    public void showCancelDialog(final int type, final String folderName, final Device d) {
        String message;
        // Type 0 asks about the whole folder; any other value asks about one favourite.
        if (type == 0) {
            message = getString(R.string.is_cancel_all_collect);
        } else {
            message = getString(R.string.is_cancel_collect);
        }
        AlertDialog mDialog2 = new AlertDialog.Builder(DevicesListActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // After the delete, data is rebuilt in the adapter and
                        // notifyDataSetChanged redraws it without setting the adapter again; the
                        // negative button does nothing.
                        if (type == 0) {
                            // 删除此文件夹内所有设备数据
                            DeviceDao.getInstance(getApplicationContext()).deleteDevicesInFolder(folderName);
                        } else if (type == 1) {
                            // 删除此文件夹内此设备数据
                            DeviceDao.getInstance(getApplicationContext()).removeDevice(d);
                        }

                        // 刷新数据
                        loadData();
                        adapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                })
                .create();

        // Must run before show, since window features cannot be requested once content has been
        // added.
        mDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog2.show();
    }


    @Override
    public void unselectChannel(Device device) {
        // Removes the first entry equal to the device; nothing happens if it is absent.
        selectedDevices.remove(device);
    }

    @Override
    public boolean selectChannel(Device device) {
        // 确定最大选择设备数
        if (fromPlayback) {
            // Cap is 4 when opened from playback and 64 otherwise: with 4 already picked from
            // playback, the fifth pick returns false and shows the tip.
            maxSelect = 4;
        } else {
            maxSelect = 64;
        }

        if (selectedDevices.size() < maxSelect) {
            selectedDevices.add(device);
            return true;
        } else {
            // 选择设备
            showMaxLimitTip();
            return false;
        }
    }

    //Results, return to the previous screen
    private void finishWithResult(int count) {
        Logger.log("selectedDevices.size=" + selectedDevices.size());
        Intent data = new Intent();
        Bundle bdl = new Bundle();
        // The cast holds because selectedDevices is an ArrayList, which is Serializable.
        bdl.putSerializable("selectedDevices", (Serializable) selectedDevices);
        data.putExtras(bdl);
        // The result code tells the caller the path: 200 from the preview button, 201 from a
        // single-mode tap.
        setResult(count, data);
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public ActivityConfig createPresenter() {
        // Returns no presenter.
        return null;
    }

    @Override
    public void initListener() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_device_list;
    }


    /*
     * Broadcast listener for online state change
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {

        DevicesListActivity activity;

        /**
         * Rebuilds the list through the held activity on each broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("BroadcastReceiver onReceive");
            activity.refreshList();
        }

    }

}
