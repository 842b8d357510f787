/*
 * Shows the channels of all loaded devices as an expandable list, or the user's favourite folders,
 * and returns the channels the user picks to the calling screen. Intent extras set the choice
 * mode, the caller flags and any earlier selection; node loading runs asynchronously and, on
 * success, buildChannelGroups turns NodeListManager.nodeList and the DeviceDao favourites into
 * groups of DeviceLink rows for the adapter. listMode decides which groups are shown, and each
 * switch rebuilds them. selectedDevices is the shared result list, filled from the earlier
 * selection and changed by the ChannelSelectListener callbacks, which enforce a size limit and a
 * same-parent rule. finishWithResult sends it back under the "selectedDevices" extra.
 */
package com.taltalia.eye.device.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceFolder;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.callback.ChannelSelectListener;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.adapter.DeviceExpandableAdapter2;
import com.taltalia.eye.devicemodule.contract.SelectChannelView;
import com.taltalia.eye.model.SettingsModel;
import com.taltalia.eye.presenter.SelectChannelPresenter;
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

/**
 * Acts as the ChannelSelectListener of every DeviceLink built in buildChannelGroups, so selection
 * changes made in the list come back through selectChannel and unselectChannel.
 */
public class SelectPlaybackChannelActivity extends BaseActivity<SelectChannelPresenter>
        implements SelectChannelView, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupClickListener,
        ChannelSelectListener {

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

    private LoadDeviceReceiver loadDeviceReceiver;
    private boolean receiverRegistered = false;

    /**
     * Points at the shared NodeListManager.nodeList and is reassigned on every rebuild.
     */
    private List<Device> allDevices = null;
    private List<Device> collectedDevices = null;
    private List<DeviceFolder> folders;
    /**
     * The groups handed to the adapter: device groups when listMode is 0, non-empty favourite
     * folders when listMode is 1.
     */
    private List<ItemCursor> channelGroups = new ArrayList<>();
    /**
     * One entry per favourite folder that holds at least one device for the current user; its
     * index matches the folder name's index in the local name list.
     */
    private List<ItemCursor> collectGroups = new ArrayList<>();
    /**
     * Ordered result list returned by finishWithResult; the same object is cleared and refilled,
     * never replaced.
     */
    private List<Device> selectedDevices = new ArrayList<>();
    /**
     * Selection handed in by the caller, keyed by an Integer id; it is only copied into
     * selectedDevices outside SINGLE mode, sorted by key.
     */
    private HashMap<Integer, Device> selectedDevs;

    private DeviceExpandableAdapter2 channelAdapter;

    /**
     * Stays null when the intent has extras but no "choiceMode", so every non-SINGLE branch
     * applies.
     */
    private PlayWindowMode choiceMode;
    private boolean isFromPlayback;
    private boolean isFromAlarm;
    /**
     * 0 shows the full channel list and 1 shows favourite folders, matching the two radio buttons.
     */
    private int listMode = 0;
    /**
     * 0 and 1 are passed to the adapter's changeMode; 1 goes with the thumbnail icon.
     */
    private int showMode = 0;
    /**
     * Time in ms of the last toast actually shown; starts at 0, so the first toast always appears.
     */
    private long lastToastTime;
    /**
     * Forwarded to DeviceManager.listChildDevices when building each device's channel list.
     */
    private boolean checkZeroChannelAbility = false;
    /**
     * selectChannel overwrites this before every read, with 4 for playback callers and 64
     * otherwise.
     */
    private int maxSelectCount = 32;

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_select_channel;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadIntentExtras();
        // In SINGLE mode a tap returns at once, so the confirm and preview buttons are hidden and
        // only this mode offers the favourites option.
        if (choiceMode == PlayWindowMode.SINGLE) {
            ivBack.setVisibility(isFromPlayback ? View.VISIBLE : View.INVISIBLE);
            ivConfirm.setVisibility(View.INVISIBLE);
            btToPreview.setVisibility(View.GONE);
            rbOptionCollectChannel.setVisibility(View.VISIBLE);
        } else {
            // In multi mode playback callers confirm with the top icon; other callers use the
            // preview button instead.
            ivBack.setVisibility(isFromPlayback ? View.VISIBLE : View.GONE);
            ivConfirm.setVisibility(isFromPlayback ? View.VISIBLE : View.GONE);
            btToPreview.setVisibility(isFromPlayback ? View.GONE : View.VISIBLE);
            rbOptionCollectChannel.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        // Groups are filled only when the asynchronous node load succeeds, so the list starts
        // empty.
        loadDevices();
    }

    @Override
    public SelectChannelPresenter createPresenter() {
        return new SelectChannelPresenter(new SettingsModel(), this);
    }

    @Override
    public void initView() {
        // choiceMode and listMode are already set by initData at this point, so the adapter
        // starts in the matching mode.
        channelAdapter = new DeviceExpandableAdapter2(this, 20,
                choiceMode, listMode);
        elvChannelList.setAdapter(channelAdapter);
        elvChannelList.setOnChildClickListener(this);
        elvChannelList.setOnGroupClickListener(this);
        elvChannelList.setOnGroupCollapseListener(this);
        elvChannelList.setOnGroupExpandListener(this);
        elvChannelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Type comes from the packed id; rows that are neither group nor child fall
                // through and are not consumed.
                int type = ExpandableListView.getPackedPositionType(id);

                if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP || type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Converts the flat row index into a packed position; the child index is -1
                    // for a group row.
                    long pos = ((ExpandableListView) parent).getExpandableListPosition(position);
                    int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                    int childPos = ExpandableListView.getPackedPositionChild(pos);

                    // Each early return leaves the long press unconsumed, so the list handles it
                    // normally.
                    if (!channelAdapter.hasCollectedChannels()) {
                        return false;
                    }

                    if (groupPos < 0) {
                        return false;
                    }

                    //仅在收藏列表中处理长按
                    if (listMode == 0) {
                        return false;
                    }

                    //长按分组：取消该分组的全部收藏
                    if (childPos < 0) {
                        // The group row's text is the folder name, which the dialog later passes
                        // to deleteDevicesInFolder.
                        TextView tv = (TextView) view.findViewById(R.id.tv_item_device);
                        String groupTitleName = tv.getText().toString();
                        showCancelCollectDialog(0, groupTitleName, null);
                    }

                    // Consumes the long press for both group and child rows in favourites mode.
                    return true;
                }
                return false;
            }
        });

        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.device_rb_option_channel_list: {
                        // Re-checking the option that is already active does nothing, so the
                        // selection is not reset.
                        if (listMode != 0) {
                            listMode = 0;
                            channelAdapter.setSelectMode(listMode);
                            // Switching tabs discards any taps made so far and rebuilds the
                            // selection for the current mode.
                            rebuildSelectedDevices();
                            // Rebuilds the groups for the new listMode and sets the adapter on the
                            // list again.
                            ensureProgressDialog();
                        }
                    }
                    break;

                    case R.id.device_rb_option_collect_channel: {
                        if (listMode != 1) {
                            listMode = 1;
                            channelAdapter.setSelectMode(listMode);
                            rebuildSelectedDevices();
                            ensureProgressDialog();
                        }
                    }
                    break;
                }
            }
        });
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // getSerializable returns null when the key is absent.
            choiceMode = (PlayWindowMode) intent.getExtras().getSerializable("choiceMode");
            isFromPlayback = intent.getBooleanExtra("isFromPlayback", false);
            isFromAlarm = intent.getBooleanExtra("isFromAlarm", false);
            checkZeroChannelAbility = intent.getBooleanExtra("checkZeroChannelAbility", false);
            // Alarm callers skip the earlier selection, so selectedDevs stays null and the
            // selection starts empty.
            if (!isFromAlarm) {
                selectedDevs = (HashMap<Integer, Device>) intent.getSerializableExtra("selectDevs");
                rebuildSelectedDevices();
            }
            if (choiceMode == PlayWindowMode.SINGLE) {
                // In SINGLE mode the result list starts empty.
                selectedDevices.clear();
            }
        } else {
            // Without extras the screen falls back to SINGLE mode and every flag stays false.
            choiceMode = PlayWindowMode.SINGLE;
        }
    }

    private void loadDevices() {
        NodeListManager.getInstance().loadNodes(true, true, new LoadListenerImpl(this) {

            @Override
            public void onSuccess(Object obj) {
                super.onSuccess(obj);
                // The load can finish after the screen has closed; no rebuild is done then.
                if (!isFinishing()) {
                    refreshAdapter();
                }
            }
        });
    }

    /**
     * Fills selectedDevices again from the caller's map in ascending key order, or leaves it empty
     * in SINGLE mode or when no map was given.
     */
    private void rebuildSelectedDevices() {
        selectedDevices.clear();
        if (choiceMode != PlayWindowMode.SINGLE && selectedDevs != null) {
            Integer[] ks = new Integer[selectedDevs.keySet().size()];
            selectedDevs.keySet().toArray(ks);
            // Sorting fixes the order: keys {7, 2, 5} give the devices for 2, 5 and 7, in that
            // order.
            Arrays.sort(ks);
            for (Integer monitorId : ks) {
                selectedDevices.add(selectedDevs.get(monitorId));
            }
        }
    }

    /**
     * The result code comes from the caller: 201 after a single-mode tap, 200 from confirm or
     * preview.
     */
    private void finishWithResult(int result) {
        Logger.info("selectedDevices.size=" + selectedDevices.size());
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        // The list is an ArrayList, so the cast to Serializable holds.
        bundle.putSerializable("selectedDevices", (Serializable) selectedDevices);
        data.putExtras(bundle);
        setResult(result, data);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window is sized as a panel, so the layout is applied once attached and again on
        // every configuration change.
        updateWindowLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateWindowLayout();
    }

    private void updateWindowLayout() {
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // Portrait gives a bottom panel of full width and 3/5 height; on a 1080x1920 screen that
        // is 1080x1152.
        if (ScreenUtil.isPortrait(this)) {
            lp.gravity = Gravity.BOTTOM | Gravity.START;
            lp.x = 1;
            lp.y = 1;
            lp.width = ScreenUtil.getScreenWidth(this);
            lp.height = ScreenUtil.getScreenHeight(this) * 3 / 5;
        } else {
            lp.x = 1;
            lp.y = 1;
            lp.gravity = Gravity.TOP | Gravity.START;
            // Landscape gives a left panel of full height; on 1920x1080 the width is 1920*3/5 =
            // 1152, multiplied before the integer division.
            lp.width = ScreenUtil.getScreenWidth(this) * 3 / 5;
            lp.height = ScreenUtil.getScreenHeight(this);
        }
        getWindowManager().updateViewLayout(view, lp);
    }

    public class LoadDeviceReceiver extends BroadcastReceiver {

        SelectPlaybackChannelActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("BroadcastReceiver onReceive");
            activity.ensureProgressDialog();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A single-mode tap toggles the row and returns straight away with code 201; the result
        // holds whatever the toggle's callbacks added to the list, which started empty.
        if (choiceMode == PlayWindowMode.SINGLE) {
            channelAdapter.getChild(groupPosition, childPosition).toggle();
            finishWithResult(201);
            //自动返回上个activity
        } else {
            // In multi mode the adapter toggles the row and the screen stays open.
            channelAdapter.toggleChannel(childPosition, groupPosition);
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
                                long arg3) {
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // Keeps only one group open: expanding one collapses every other expanded group.
        for (int i = 0; i < channelAdapter.getGroupCount(); ++i) {
            if (groupPosition == i) {
                continue;
            }
            if (elvChannelList.isGroupExpanded(i)) {
                elvChannelList.collapseGroup(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that is not registered, so the flag guards the
        // call.
        if (receiverRegistered) {
            unregisterReceiver(loadDeviceReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 提示信息，1秒内只显示一次
     */
    public void showToast4(String msg) {
        long nowTime = System.currentTimeMillis();

        // Calls within 1000 ms of the last shown toast are dropped and do not move lastToastTime:
        // calls at 0, 800 and 1500 ms show at 0 and 1500.
        if ((nowTime - lastToastTime) <= 1000) {
            return;
        }

        lastToastTime = nowTime;

        ToastUtil.show(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        llParent.setBackgroundColor(Color.WHITE);
    }

    @OnClick({R.id.device_iv_back, R.id.device_iv_add, R.id.device_iv_confirm
            , R.id.device_bt_to_preview, R.id.device_ll_show_mode})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.device_iv_back://返回
                finish();
                break;
            case R.id.device_iv_add://添加设备
                // Posts a MenuLabel naming DeviceManageFragment to EventBus subscribers and then
                // closes; playback callers get RESULT_OK with no data.
                EventBus.getDefault().post(new MenuLabel("DeviceManageFragment"));
                if (isFromPlayback) {
                    setResult(Activity.RESULT_OK);
                }
                this.finish();
                break;
            case R.id.device_iv_confirm://确定按钮（也是预览按钮）
                finishWithResult(200);
                break;
            case R.id.device_bt_to_preview://预览按钮
                finishWithResult(200);
                break;
            case R.id.device_ll_show_mode://切换通道列表显示风格
                // Flips between the two display styles, swaps the icon to match and tells the
                // adapter.
                if (showMode == 0) {
                    showMode = 1;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_thumbnail);
                } else {
                    showMode = 0;
                    ivShowMode.setImageResource(R.drawable.device_btn_show_mode_list);
                }
                channelAdapter.changeMode(showMode);
                break;
        }
    }

    public void toPreview(View view) {
        switch (view.getId()) {
            // Views with the to_preview id return the selection with code 200, like the confirm
            // button.
            case R.id.to_preview:
                finishWithResult(200);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike refreshAdapter, sets the adapter on the list again instead of only notifying it.
     */
    public void ensureProgressDialog() {
        buildChannelGroups();
        elvChannelList.setAdapter(channelAdapter);
    }

    public void refreshAdapter() {
        buildChannelGroups();
        channelAdapter.notifyDataSetChanged();
    }

    public void buildChannelGroups() {
        // Uses the shared node list directly; no copy is made.
        allDevices = NodeListManager.nodeList;

        folders = DeviceDao.getInstance(getApplicationContext()).getFolders();
        String userName = AppSettings.getInstance().getUserName();
        collectedDevices = DeviceDao.getInstance(getApplicationContext()).getDevicesByUser(userName);
        // Collects the DeviceLinks whose device is also a favourite, so the same link object later
        // sits in both a device group and a favourite group.
        ArrayList<DeviceLink> collectedLinks = new ArrayList<>();

        channelGroups.clear();
        for (int i = 0; i < allDevices.size(); ++i) {
            Device tmpDev = allDevices.get(i);
            ItemCursor eGroup = new ItemCursor(tmpDev, tmpDev.getDevicename());
            // A device whose channel list is null is skipped, and its group is never added.
            List<Device> chList = DeviceManager.getInstance().listChildDevices(tmpDev, checkZeroChannelAbility);
            if (chList == null) {
                Logger.info(allDevices.get(i).getDevicename() + " ChildList=null");
                continue;
            }
            Logger.info(allDevices.get(i).getDevicename() + " ChildList.size=" + chList.size());

            for (int j = 0; j < chList.size(); ++j) {
                Device tmpChDev = chList.get(j);
                DeviceLink eChild = new DeviceLink(tmpChDev);
                eChild.setListener(this);

                // contains compares with Device.equals against the user's favourite records.
                if (collectedDevices.contains(tmpChDev)) {
                    collectedLinks.add(eChild);
                }

                // Only when listMode is 0 are earlier selected channels marked opened, with next()
                // called once on the group for each of them.
                if (listMode == 0 && selectedDevices.contains(tmpChDev)) {
                    eChild.setOpened(true, false);
                    eGroup.next();
                }
                eChild.addListener(eGroup);
                eGroup.addItem(eChild);
            }
            // When listMode is 1 the device groups are built only to find favourite links and are
            // then dropped.
            if (listMode == 0) {
                channelGroups.add(eGroup);
            }
        }

        collectGroups.clear();
        List<String> collectNameList = new ArrayList<>();
        for (int i = 0; i < folders.size(); i++) {
            DeviceFolder tmpFolder = folders.get(i);
            ItemCursor eGroup;
            String groupName = tmpFolder.getName();
            userName = AppSettings.getInstance().getUserName();
            List<Device> devList = DeviceDao.getInstance(getApplicationContext()).queryDevices(userName, groupName);
            // Folders with no devices for this user get no group and no name entry, which keeps
            // the two lists in step by index.
            if (!devList.isEmpty()) {
                eGroup = new ItemCursor(null, groupName);
                collectGroups.add(eGroup);
                collectNameList.add(tmpFolder.getName());
            }
        }

        if (collectedDevices.size() > 0) {
            // Each favourite link joins the folder group of every favourite record equal to its
            // device; a record whose folder has no group is skipped.
            for (DeviceLink collectedLink : collectedLinks) {
                for (Device tmpDev : collectedDevices) {
                    if (!collectedLink.getDevice().equals(tmpDev)) {
                        continue;
                    }

                    int idx = collectNameList.indexOf(tmpDev.getFolderName());
                    if (idx < 0) {
                        continue;
                    }
                    ItemCursor eGroup = collectGroups.get(idx);
                    collectedLink.addListener(eGroup);
                    // Links already opened call next() on their favourite group, just as in the
                    // device groups.
                    if (collectedLink.isOpened()) {
                        eGroup.next();
                    }
                    eGroup.addItem(collectedLink);
                }
            }

            if (listMode == 1) {
                Iterator<ItemCursor> it = collectGroups.iterator();
                while (it.hasNext()) {
                    ItemCursor cursor = it.next();
                    // When listMode is 1, favourite groups whose count() is not positive are
                    // removed before display.
                    if (cursor == null || cursor.count() <= 0) {
                        Logger.debug("删去通道个数为0的group");
                        it.remove();
                    }
                }
                // channelGroups is still empty here, because device groups are added only when
                // listMode is 0, so it ends up holding just the favourite groups.
                channelGroups.addAll(0, collectGroups);
            }

            // Both branches pass the favourites to the adapter, so hasCollectedChannels, used by
            // the long press, sees the current state even when it is empty.
            channelAdapter.setCollectedChannels(collectedLinks, collectGroups);
        } else {
            channelAdapter.setCollectedChannels(collectedLinks, collectGroups);
        }
        channelAdapter.setGroups(channelGroups);
    }

    public void showCancelCollectDialog(int type, String text, final Device device) {
        // Type 0 removes every favourite in the folder named by text; type 1 removes the single
        // given device. The long press is the only caller shown and it passes 0.
        String message = type == 0 ? getString(R.string.is_cancel_all_collect) : getString(R.string.is_cancel_collect);
        final int mode = type;
        final String channelName = text;

        AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (mode) {
                            case 0:
                                DeviceDao.getInstance(getApplicationContext()).deleteDevicesInFolder(channelName);
                                break;
                            case 1:
                                DeviceDao.getInstance(getApplicationContext()).removeDevice(device);
                                break;
                        }
                        // After the database change the groups are rebuilt in the current listMode
                        // and the list is refreshed.
                        buildChannelGroups();
                        channelAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // requestWindowFeature must be called before the dialog's content is set, hence before
        // show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void unselectChannel(Device channel) {
        // Removes the first entry equal to the channel; an absent channel leaves the list as it
        // is.
        selectedDevices.remove(channel);
    }

    @Override
    public boolean selectChannel(Device chan) {
        if (isFromPlayback) {
            // Limit per caller: playback callers can hold 4 channels and others 64; with 4 held
            // from playback a fifth is refused and the toast shows 4.
            maxSelectCount = 4;
        } else {
            maxSelectCount = 64;
        }
        if (selectedDevices.size() < maxSelectCount) {

            // Every selected channel must share the first one's dwParentNodeId; the size limit is
            // checked before this rule.
            if (selectedDevices.size() > 0) {
                // check must same device
                Device first = selectedDevices.get(0);
                int rootId_0 = first.getPlaynode().node.dwParentNodeId;

                int rootId_1 = chan.getPlaynode().node.dwParentNodeId;

                if (rootId_1 != rootId_0) {

                    try {
                        // The toast names the first channel's device by the text before the first
                        // space in its node name; if building the message throws, only a stack
                        // trace is printed and the channel is still refused.
                        String device = first.getPlaynode().node.sNodeName.split(" ")[0];
                        String format = String.format(getString(R.string.playback_prompt_only_same_device), device);
                        showToast4(format);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    return false;
                }
            }

            // Returning true tells the caller the channel was accepted; false means it was
            // refused.
            selectedDevices.add(chan);

            return true;
        }

        String format = String.format(getString(R.string.max_32), Integer.toString(maxSelectCount));

        showToast4(format);

        return false;
    }
}
