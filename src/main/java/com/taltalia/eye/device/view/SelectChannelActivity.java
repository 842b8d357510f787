/*
 * Lets the user pick camera channels, grouped under their parent device or under the user's
 * collected folders, and returns the picks to the caller as a serializable list. readIntentExtras
 * sets the selection mode, the origin flags and any preselected channels. loadDevices asks
 * NodeListManager for nodes and rebuilds the list on success. loadChannelData turns node and DAO
 * data into ItemCursor groups of DeviceLink rows, each reporting to this activity through
 * selectChannel and unselectChannel, which keep selectedChannels within a cap. The confirm,
 * preview and single-pick paths then finish with a result code.
 */
package com.taltalia.eye.device.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.velvelix.mvpart.util.ToastUtil;
import com.taltalia.eye.callback.ChannelSelectListener;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceFolder;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.device.adapter.DeviceExpandableAdapter2;
import com.taltalia.eye.devicemodule.contract.ParamEntity;
import com.taltalia.eye.model.DeviceModel;
import com.taltalia.eye.presenter.ParamPresenter;
import com.taltalia.eye.menu.data.MenuLabel;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectChannelActivity extends BaseActivity<ParamPresenter>
        implements ParamEntity, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener, ChannelSelectListener {

    @BindView(R.id.device_iv_back)
    ImageView ivBack;
    @BindView(R.id.device_iv_add)
    ImageView ivAdd;
    @BindView(R.id.device_iv_confirm)
    ImageView ivConfirm;

    @BindView(R.id.device_rg_option)
    RadioGroup rgOption;
    @BindView(R.id.device_rb_option_channel_list)
    RadioButton rbOptionDevice;
    @BindView(R.id.device_rb_option_collect_channel)
    RadioButton rbOptionCollectChannel;
    @BindView(R.id.device_iv_show_mode)
    ImageView ivShowMode;
    @BindView(R.id.device_elv_channel_list)
    ExpandableListView elvChannelList;
    @BindView(R.id.device_bt_to_preview)
    Button btToPreview;
    @BindView(R.id.device_ll_select_channel_parent)
    LinearLayout llParent;

    /**
     * Single or multiple pick: decides whether a child click finishes at once and whether
     * preselected channels are restored.
     */
    private PlayWindowMode selectMode;
    /**
     * Set for playback launches; it changes which title-bar buttons show, lowers the selection cap
     * from 64 to 4, and makes the add button return RESULT_OK.
     */
    private boolean fromPlayback;
    /**
     * When true the caller's selectDevs extra is not read, so nothing is preselected.
     */
    private boolean fromAlarm;
    /**
     * Caller's preselection keyed by integer; refreshSelectedDevices copies it into
     * selectedChannels in ascending key order.
     */
    private HashMap<Integer, Device> selectedDevices;
    private DeviceExpandableAdapter2 channelAdapter;

    private List<DeviceFolder> folders;

    private boolean receiverRegistered = false;
    private LoadDeviceReceiver receiver;

    /**
     * Rebuilds the channel list when a broadcast arrives; onReceive reaches the screen only
     * through the activity field.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        SelectChannelActivity activity;
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("BroadcastReceiver onReceive");
            activity.refreshChannelList();
        }
    }

    /**
     * Epoch milliseconds of the last limit toast, used to show that toast at most once per second.
     */
    private long lastToastTime;

    private List<Device> channels = null;
    private List<Device> collectedChannels = null;

    /**
     * Groups handed to the adapter: device groups in device-list mode, folder groups in collect
     * mode.
     */
    private List<ItemCursor> channelGroups = new ArrayList<>();
    /**
     * One cursor per folder that has entries for the current user, in the same order as the
     * folder-name list built with it, so an index into one is an index into the other.
     */
    private List<ItemCursor> folderGroups = new ArrayList<>();

    /**
     * Current picks in selection order; this list is returned to the caller and is checked to mark
     * rows opened.
     */
    private List<Device> selectedChannels = new ArrayList<Device>();

    private int optionMode = 0; //0：设备列表模式，1：收藏设备模式
    private int showMode = 0; //0:列表模式，1缩略图模式
    private boolean checkZeroChannelAbility = false;//是否要检查零通道及其能力集

    /**
     * Starting value only: selectChannel overwrites it with 4 or 64 on every call, and the limit
     * toast prints it.
     */
    private int maxSelectCount = 32;

    @Override
    public void initView() {
        // Created once and reused; refreshChannelList reattaches this same adapter instead of
        // replacing it.
        channelAdapter = new DeviceExpandableAdapter2(this, 20, selectMode, optionMode);
        elvChannelList.setAdapter(channelAdapter);

        elvChannelList.setOnChildClickListener(this);
        elvChannelList.setOnGroupClickListener(this);
        elvChannelList.setOnGroupCollapseListener(this);
        elvChannelList.setOnGroupExpandListener(this);

        //删除组
        elvChannelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only group and child rows are handled; any other type falls through to return
                // false so normal long-click handling continues.
                int type = ExpandableListView.getPackedPositionType(id);

                if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP
                        || type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // The flat list position is turned into an expandable position to get group
                    // and child indexes; childPos is -1 on a group row.
                    long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                    int childPos = ExpandableListView.getPackedPositionChild(pos);
                    // Long press is consumed only in collect mode with collected channels present.
                    // On a folder row it asks to clear the whole folder, using the name shown in
                    // the row's text view; on a child row it is consumed with no action.
                    if (channelAdapter.hasCollectedChannels() && groupPos >= 0) {
                        if (optionMode != 0) {
                            if (childPos < 0) {
                                //长按收藏文件夹时询问是否取消该文件夹下的全部收藏
                                TextView tvItemDevice = (TextView) view.findViewById(R.id.tv_item_device);
                                String folderName = tvItemDevice.getText().toString();
                                showCancelCollectDialog(0, folderName, null);
                            }
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs rebuilds selectedChannels from the caller's preselection, so
                // picks made on the other tab are dropped, then reloads and reattaches the list;
                // re-checking the current tab does nothing.
                switch (checkedId) {
                    case R.id.device_rb_option_channel_list:
                        if (optionMode != 0) {
                            optionMode = 0;
                            channelAdapter.setSelectMode(optionMode);
                            refreshSelectedDevices();
                            refreshChannelList();
                        }
                        break;
                    case R.id.device_rb_option_collect_channel:
                        if (optionMode != 1) {
                            optionMode = 1;
                            channelAdapter.setSelectMode(optionMode);
                            refreshSelectedDevices();
                            refreshChannelList();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initListener() {
        loadDevices();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        readIntentExtras();
        // Single mode has no confirm step, so confirm and preview are hidden and back shows only
        // for playback. In multiple mode playback launches get back and confirm, and other
        // launches get the preview button instead.
        if (selectMode == PlayWindowMode.SINGLE) {
            ivBack.setVisibility(fromPlayback ? View.VISIBLE : View.INVISIBLE);
            ivConfirm.setVisibility(View.INVISIBLE);
            btToPreview.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(fromPlayback ? View.VISIBLE : View.GONE);
            ivConfirm.setVisibility(fromPlayback ? View.VISIBLE : View.GONE);
            btToPreview.setVisibility(fromPlayback ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_select_channel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        llParent.setBackgroundColor(0xFFFFFFFF);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window size depends on orientation, so it is set on attach and recomputed on every
        // configuration change.
        updateWindowLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateWindowLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            this.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Turns the window into a panel at the start edge: in landscape full width and 3/5 of the
     * height at the bottom, in portrait 3/5 of the width and full height at the top. A 1080x1920
     * portrait screen gives 1080*3/5 = 648, so a 648x1920 window.
     */
    private void updateWindowLayout() {
        View view = this.getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        if (ScreenUtil.isLandscape(this)) {// landscape
            lp.gravity = Gravity.START | Gravity.BOTTOM;
            lp.x = 1;
            lp.y = 1;
            lp.width = ScreenUtil.getScreenWidth(this);
            lp.height = ScreenUtil.getScreenHeight(this) * 3 / 5;
        } else { // portrait
            lp.x = 1;
            lp.y = 1;
            lp.gravity = Gravity.START | Gravity.TOP;
            lp.width = ScreenUtil.getScreenWidth(this) * 3 / 5;
            lp.height = ScreenUtil.getScreenHeight(this);
        }
        getWindowManager().updateViewLayout(view, lp);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        //参数中途帧传递为null时
        if (null == intent || null == intent.getExtras()) {
            // With no extras at all the screen falls back to single mode with nothing preselected.
            selectMode = PlayWindowMode.SINGLE;
        } else {
            selectMode = (PlayWindowMode) intent.getExtras().getSerializable("choiceMode");
            fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
            fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
            checkZeroChannelAbility = intent.getBooleanExtra("checkZeroChannelAbility", false);

            // Alarm launches skip the preselection extra entirely.
            if (!fromAlarm) {
                selectedDevices = (HashMap<Integer, Device>) intent
                        .getSerializableExtra("selectDevs");
                refreshSelectedDevices();
            }
            if (selectMode == PlayWindowMode.SINGLE) {
                selectedChannels.clear();
            }
        }
    }

    private void loadDevices() {
        // On success the list is rebuilt only while the activity is not finishing, since the
        // callback can arrive after the screen has closed.
        NodeListManager.getInstance().loadNodes(true, true, new LoadListenerImpl(this) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                if (!isFinishing()) {//加载完成，刷新适配器
                    refreshAdapter();
                }
            }
        });
    }

    private void refreshSelectedDevices() {
        selectedChannels.clear();
        // Only multiple mode restores preselections. The keys are sorted first, so keys {3, 0, 1}
        // give the devices stored at 0, 1 and 3, in that order.
        if (selectMode == PlayWindowMode.MULTIPLE && selectedDevices != null) {
            Integer[] keys = new Integer[selectedDevices.keySet().size()];
            selectedDevices.keySet().toArray(keys);
            Arrays.sort(keys);
            for (Integer key : keys) {
                selectedChannels.add(selectedDevices.get(key));
            }
        }
    }

    /**
     * Returns the picks under the key selectedDevices, using requestCode as the result code: 200
     * from confirm or preview, 201 from a single-mode child click. The cast succeeds because
     * selectedChannels is an ArrayList.
     */
    private void finishWithResult(int requestCode) {
        Logger.info("selectedDevices.size=" + selectedChannels.size());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectedChannels);
        intent.putExtras(bundle);
        setResult(requestCode, intent);
        finish();
    }

    @OnClick({R.id.device_iv_back, R.id.device_iv_add, R.id.device_bt_to_preview, R.id.device_iv_confirm, R.id.device_ll_show_mode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.device_bt_to_preview:
            case R.id.device_iv_confirm:
                finishWithResult(200);
                break;
            case R.id.device_iv_back:
                finish();
                break;
            case R.id.device_iv_add:
                // Posts a menu event naming DeviceManageFragment to the default EventBus and
                // closes; playback callers also get RESULT_OK.
                EventBus.getDefault().post(new MenuLabel("DeviceManageFragment"));
                if (fromPlayback) {
                    setResult(Activity.RESULT_OK);
                }
                finish();
                break;
            case R.id.device_ll_show_mode:
                // Toggles between list (0) and thumbnail (1) display, swaps the icon to match,
                // then tells the adapter.
                if (showMode == 0) {
                    showMode = 1;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_thumbnail);
                } else {
                    showMode = 0;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_list);
                }
                channelAdapter.changeMode(showMode);
            default:
                break;
        }
    }

    /**
     * Gives the same result as confirm, but only for the view with id to_preview; other ids do
     * nothing.
     */
    public void toPreview(View view) {
        switch (view.getId()) {
            case R.id.to_preview: {
                finishWithResult(200);
                break;
            }
        }
    }

    /**
     * Shows the selection-limit toast at most once per second. A refused pick 800 ms after the
     * last toast stays silent, one 1200 ms after shows it; the first one always shows, since
     * lastToastTime starts at 0.
     */
    public void ensureProgressDialog() {
        long systemTime = System.currentTimeMillis(); // 获取当前系统毫秒数
        if (systemTime - lastToastTime <= 1000) {
            return; // 若距离上次操作不足1S不提示用户
        }
        lastToastTime = systemTime;
        ToastUtil.show(String.format(getString(R.string.max_32), Integer.toString(maxSelectCount)));
    }

    /**
     * Setting the adapter again makes the list rebuild from scratch, whereas refreshAdapter only
     * reports a data change.
     */
    public void refreshChannelList() {
        loadChannelData();
        elvChannelList.setAdapter(channelAdapter);
    }

    public void refreshAdapter() {
        loadChannelData();
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both group lists from scratch. Pass one walks every node, wraps each child channel
     * in a DeviceLink that reports to this activity and to its device cursor, opens it if already
     * picked and keeps links for collected channels. Pass two makes a cursor per folder with
     * entries for the user and attaches the collected links by folder name.
     */
    public void loadChannelData() {
        // Holds the shared static node list itself; no copy is made here.
        channels = NodeListManager.nodeList;

        //获取收藏的文件夹
        folders = DeviceDao.getInstance(getApplicationContext()).getFolders();

        //获取当前登录用户收藏的通道
        collectedChannels = DeviceDao.getInstance(getApplicationContext()).getDevicesByUser(AppSettings.getInstance().getUsername());
        ArrayList<DeviceLink> cs = new ArrayList<>();

        channelGroups.clear();

        for (int i = 0; i < channels.size(); i++) {
            Device device = channels.get(i);
            ItemCursor cursor = new ItemCursor(device, device.getDevicename());

            List<Device> childList = DeviceManager.getInstance().listChildDevices(device ,checkZeroChannelAbility);
            // A device whose child list is null gets no group at all.
            if (childList == null) {
                Logger.info(channels.get(i).getDevicename() + " ChildList=null");
            } else {
                Logger.info(channels.get(i).getDevicename() + " ChildList.size=" + childList.size());

                for (int j = 0; j < childList.size(); j++) {
                    Device connectDevice = childList.get(j);
                    DeviceLink link = new DeviceLink(connectDevice);
                    link.setListener(this);

                    if (collectedChannels.contains(connectDevice)) {
                        cs.add(link);
                    }
                    // Preselected channels start opened, and the device cursor is advanced once
                    // for each of them.
                    if (selectedChannels.contains(connectDevice)) {
                        link.setOpened(true, false);
                        cursor.next();
                    }
                    // The link reports to its device group; collected links get a second listener
                    // for their folder group further down.
                    link.addListener(cursor);
                    cursor.addItem(link);
                }

                if (optionMode == 0) {
                    channelGroups.add(cursor);
                }
            }
        }
        folderGroups.clear();
        List<String> ts = new ArrayList<String>();
        for (int i = 0; i < folders.size(); i++) {
            DeviceFolder temp = folders.get(i);
            String folderName = temp.getName();
            String username = AppSettings.getInstance().getUsername();
            // Folders with no entries for this user are skipped in both lists, which keeps
            // folderGroups and ts index-aligned.
            if (!DeviceDao.getInstance(getApplicationContext()).queryDevices(username, folderName).isEmpty()) {
                ItemCursor folder = new ItemCursor(null, folderName);
                folderGroups.add(folder);
                ts.add(temp.getName());
            }
        }
        // Each collected link goes to the folder group whose name matches the device's folder
        // name, and unmatched names are ignored. With ts = [Home, Office], a device in Office goes
        // to folderGroups[1] and, if opened, advances that cursor.
        if (collectedChannels.size() > 0) {
            for (DeviceLink link : cs) {
                for (Device device : collectedChannels) {
                    if (link.getDevice().equals(device)) {
                        int t = ts.indexOf(device.getFolderName());
                        if (t >= 0) {
                            ItemCursor folder = folderGroups.get(t);
                            link.addListener(folder);
                            if (link.isOpened()) {
                                folder.next();
                            }
                            folder.addItem(link);
                        }
                    }
                }
            }
            //删除收藏文件夹下没有收藏设备的空文件夹
            if (optionMode == 1) {
                // Device groups are added only in mode 0, so channelGroups is empty here. After
                // folders whose count is zero or less are removed, the collect tab shows folders
                // only.
                Iterator<ItemCursor> iterator_f = folderGroups.iterator();
                while (iterator_f.hasNext()) {
                    ItemCursor cursor = iterator_f.next();
                    if (null == cursor || cursor.count() <= 0) {
                        Logger.debug("删去通道个数为0的group");
                        iterator_f.remove();
                    }
                }
                channelGroups.addAll(0, folderGroups);
            }
            // Both branches hand the adapter the collected links and folder groups; empty folders
            // are pruned only in this first branch.
            channelAdapter.setCollectedChannels(cs, folderGroups);
        } else {
            channelAdapter.setCollectedChannels(cs, folderGroups);
        }
        channelAdapter.setGroups(channelGroups);
    }

    @Override
    public void unselectChannel(Device channel) {
        // Removes by equals; a channel not in the list leaves it unchanged.
        selectedChannels.remove(channel);
    }

    @Override
    public boolean selectChannel(Device channel) {
        // The cap is 4 for playback and 64 otherwise. Returning false refuses the pick: the fifth
        // pick from playback shows the limit toast and leaves the list unchanged.
        if (fromPlayback) {
            maxSelectCount = 4;
        } else {
            maxSelectCount = 64;
        }
        if (selectedChannels.size() < maxSelectCount) {
            selectedChannels.add(channel);
        } else {
            ensureProgressDialog();
            return false;
        }
        return true;
    }

    @Override
    public ParamPresenter createPresenter() {
        return new ParamPresenter(new DeviceModel(), this);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Expanding a group collapses every other expanded one, so at most one group is open.
        for (int i = 0; i < channelAdapter.getGroupCount(); i++) {
            if (groupPosition == i) { // 判断点击的是哪项，展开此项
                // 就行
            } else {
                if (elvChannelList.isGroupExpanded(i)) {
                    elvChannelList.collapseGroup(i);
                }
            }
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // In single mode the clicked link is toggled and the screen finishes at once with 201; in
        // multiple mode the adapter toggles the channel and the screen stays open. Returning false
        // leaves the click unconsumed.
        if (selectMode == PlayWindowMode.SINGLE) {
            channelAdapter.getChild(groupPosition, childPosition).toggle();
            finishWithResult(201);
        } else {
            channelAdapter.toggleChannel(childPosition, groupPosition);
        }
        return false;
    }

    /**
     * type 0 clears every collection in folderName and type 1 removes one device; any other type
     * changes nothing. After OK the list data is rebuilt and the adapter notified, while the list
     * keeps its current adapter binding.
     */
    public void showCancelCollectDialog(final int type, final String folderName,
                                        final Device device) {

        String str = "";
        if (type == 0) {
            str = getString(R.string.is_cancel_all_collect);
        } else {
            str = getString(R.string.is_cancel_collect);
        }
        final AlertDialog myDialog = new AlertDialog.Builder(this, 3).setMessage(str)
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (type) {
                                    case 0:
                                        DeviceDao.getInstance(getApplicationContext()).deleteDevicesInFolder(folderName);
                                        break;
                                    case 1:
                                        DeviceDao.getInstance(getApplicationContext()).removeDevice(device);
                                        break;
                                    default:
                                        break;
                                }
                                loadChannelData();
                                channelAdapter.notifyDataSetChanged();
                            }

                        }).setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();// 创建
        // 显示对话框
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.show();

    }

}
