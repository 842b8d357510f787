/*
 * Shows the user's devices as an expandable tree of device groups and their channels, lets the
 * user pick channels, and returns the picks to the caller as an activity result. onCreate reads
 * the choice mode and any preselected devices from the intent, sets up the title and list, then
 * asks DeviceHelper for the device list. Its success callback runs applyDataChange, which rebuilds
 * the tree through changeData and binds the adapter. selectDevices is the shared selection: seeded
 * from the intent, changed by the Child select callbacks, saved into favorite folders and returned
 * by toPreview. Favorite folders from DbService become extra groups placed ahead of the device
 * groups.
 */
package com.dorbenix.eye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.adapter.DevicesAdapter;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.ChoiceMode;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Child;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.DeviceFolder;
import com.dorbenix.eye.entity.Group;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.exception.DeviceException;
import com.dorbenix.eye.listener.OnDeviceSelectedListener;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.sqlite.DbService;
import com.dorbenix.eye.utils.DeviceHelper;
import com.dorbenix.eye.utils.DeviceManager;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
* @ClassName: DevicesListActivity 
* @Description: device list 
* 
 */
public class DevicesListActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupClickListener, OnDeviceSelectedListener {

    /**
     * Bound to the adapter only in applyDataChange, after device data has loaded; until then it
     * has listeners but no adapter.
     */
    public ExpandableListView lvDevices;

    /**
     * The bottom favorite-folder dialog built by showCollectDialog; the add, pick and delete
     * folder handlers dismiss it, so they rely on it having been shown first.
     */
    private Dialog alertDialog;
    private LoadDeviceReceiver receiver;
    /**
     * SINGLE when the launching intent has no extras; in SINGLE mode the preselection is dropped
     * and a child tap returns at once.
     */
    private ChoiceMode mode;
    private Button btPreview;

    /**
     * isForPlayback lowers the selection limit to 4 and makes the title icon return the selection;
     * isForAlarm skips reading preselected devices.
     */
    private boolean isForPlayback, isForAlarm;

    /**
     * Never assigned in this class, so getChanelList always receives null for both.
     */
    private User paramuser = null;
    private Device paramdevice = null;
    private List<Device> devicelist = null;
    /**
     * Favorited devices of the current user, reloaded by each changeData; null until the first
     * rebuild, which the long-click handler checks.
     */
    private List<Device> collectDevices=null;
    /**
     * Full list given to the adapter: favorite folder groups first, then one group per device.
     */
    private List<Group> groups = new ArrayList<Group>();

    private DevicesAdapter adapter;
    /**
     * Ordered selection; contains and remove match entries through Device.equals.
     */
    private List<Device> selectDevices = new ArrayList<Device>();
    private List<DeviceFolder> folderList;
    private  boolean isRegistered = false;
    /**
     * One group per non-empty folder, kept in the same order as folderNameList in changeData so an
     * index into one names the same folder in the other.
     */
    private List<Group> collectGroups = new ArrayList<Group>();
    /**
     * Milliseconds of the last limit toast; starting at 0 means the first toast always shows.
     */
    private long mLastAlarmTime ;
    private AlertDialog alertDialog2 =null;
    /**
     * Reset on every selection attempt: 4 for playback, 16 otherwise.
     */
    private int SELECT_LIMIT = 16;
    /**
     * Preselected devices from the intent; only the map's values are used.
     */
    HashMap<Integer, Device> deviceList;


    /**
     * getIntentData must come first: initView branches on mode and isForPlayback, and changeData
     * marks children checked from the preselection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_device);
        getIntentData();
        initView();
        initDeviceData();
    }

    private void getIntentData() {
        Intent intent = getIntent();

        if (intent.getExtras() != null) {
            mode = (ChoiceMode) intent.getExtras().getSerializable("choiceMode");
            isForPlayback = intent.getBooleanExtra("isFromPlayback", false);
            isForAlarm = intent.getBooleanExtra("isFromAlarm", false);
            Log.i("forback", "false");
            if (!isForAlarm) {
                // Unless launched for alarms, the caller must supply a selectDevs map; its values
                // seed the selection in the map's iteration order.
                deviceList = (HashMap<Integer, Device>) intent.getSerializableExtra("selectDevs");
                Collection<Device> devs = deviceList.values();
                Log.i("devsList", "" + devs.size());
                for (Device dev : devs) {
                    selectDevices.add(dev);
                }
            }
            // In SINGLE mode the preselection is discarded so the tapped child is the only result.
            if (mode == ChoiceMode.SINGLE) {
                selectDevices.clear();
            }
        } else {
            mode = ChoiceMode.SINGLE;
        }
    }
    /**
     * Only onSuccess adds work, rebuilding the tree; onFail and onStart defer to LoadListenerImpl.
     */
    private void initDeviceData() {

        DeviceHelper.getInstance().getDeviceList(new LoadListenerImpl(this) {
            @Override
            public void onFail() {
                super.onFail();
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                applyDataChange();
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        }, getApplicationContext(), false);
    }

    /**
     * Three title setups: SINGLE hides the preview button and sets no icon handler; playback hides
     * it and the icon returns the selection with code 200; otherwise the icon opens the
     * favorite-folder dialog.
     */
    private void initView() {
        if (mode == ChoiceMode.SINGLE) {
            btPreview = (Button) findViewById(R.id.to_preview);
            btPreview.setVisibility(View.GONE);
            initAppTitle(getString(R.string.str_devlist), 5);
        } else if (isForPlayback) {
            btPreview = (Button) findViewById(R.id.to_preview);
            btPreview.setVisibility(View.GONE);
            initAppTitle(getString(R.string.str_devlist), 6);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toPreview(200);
                }
            });
        } else {
            initAppTitle(getString(R.string.str_devlist), 4);
            ivRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectDevice();
                }
            });
        }
        lvDevices = (ExpandableListView) findViewById(R.id.device_list);
        // Created before any data exists; changeData fills it later through updateGroups.
        adapter = new DevicesAdapter(this, 20, mode);

        lvDevices.setOnChildClickListener(this);
        lvDevices.setOnGroupClickListener(this);
        lvDevices.setOnGroupCollapseListener(this);
        lvDevices.setOnGroupExpandListener(this);

    }

    /**
     * onResume 是否是强制竖屏显示
     * 设否是竖屏为false
     */
    @Override
    protected void onResume() {
        isPortrait = false;
        super.onResume();
    }

    /**
     * Rebuilds the tree from scratch: one group per device holding its channels, then a group per
     * non-empty favorite folder sharing the same Child objects, then hands everything to the
     * adapter.
     */
    public void changeData() {
        folderList = DbService.getInstance(this.getApplicationContext()).getFolders();
        // Reads the shared static device list rather than a copy.
        devicelist = DeviceManager.dlist;
        LogUtils.i("changeData devicelist.size="+devicelist.size());

        groups.clear();
         collectDevices = DbService.getInstance(getApplicationContext()).getCollectedDevice(
                SpUtil.getInstance(getApplicationContext()).getUserName());
        List<Child> collectChildren = new ArrayList<Child>();

        //遍历查看是否存在设备的收藏
        for (int i = 0; i < devicelist.size(); i++) {

            Device dev = devicelist.get(i);

            Group group = new Group(dev, dev.getDevicename());
            try {
                // If this throws DeviceException the group is still added, empty; if it returns
                // null, continue skips groups.add, so that device gets no group.
                List<Device> ChildList = DeviceHelper.getInstance().getChanelList(dev,paramuser, paramdevice, new LoadListenerImpl());
                if (ChildList == null) {

                    LogUtils.i(devicelist.get(i).getDevicename() + " ChildList=null");
                    continue;
                } else {
                    // 添加子节点
                    LogUtils.i(devicelist.get(i).getDevicename() + " ChildList.size=" + ChildList.size());
                    for (int j = 0; j < ChildList.size(); j++) {
                        Device device = ChildList.get(j);
                        Child child = new Child(device);
                        child.setListener(this);
                        // A favorited channel's Child is kept for the folder groups too, so one
                        // Child can have two parents and share its checked state between them.
                        if (collectDevices.contains(device)) {
                            collectChildren.add(child);

                        }
                        // Preselected channels start checked and raise their group's selected
                        // count.
                        if (selectDevices.contains(device)) {
                            child.setChecked(true, false);
                            group.addSelectedChildCount();
                        }
                        child.addParent(group);
                        group.addChildrenItem(child);
                    }
                }
            } catch (DeviceException e) {
                e.printStackTrace();
            }
            groups.add(group);
        }
        //添加收藏父节点

        collectGroups.clear();
        // Kept parallel to collectGroups, so indexOf on a folder name gives that folder's group.
        List<String> folderNameList = new ArrayList<String>();
        for (int i = 0; i < folderList.size(); i++) {
            DeviceFolder folder = folderList.get(i);
            String folderName = folder.getName();
            String userName = SpUtil.getInstance(this.getApplicationContext()).getUserName();
            DbService dbService = DbService.getInstance(this.getApplicationContext());
            List<Device> list = dbService.getCollectedDevFromFolder(userName, folderName);
            // Empty folders get no group: folders [A, B, C] with B empty give collectGroups [A, C]
            // and folderNameList [A, C], so indexOf("C") is 1 and hits C's group.
            if (!list.isEmpty()) {
                Group group = new Group(null, folderName);
                collectGroups.add(group);
                folderNameList.add(folder.getName());
            }
        }
        // For each favorited child, the matching favorite records give the folder name; a name not
        // among the non-empty folders yields index -1 and the child is placed in no folder.
        if (collectDevices.size() > 0) {
            for (Child child : collectChildren) {
                for (Device childDev : collectDevices) {
                    if (child.getDevice().equals(childDev)) {
                        int index = folderNameList.indexOf(childDev.getFolderName());
                        if (index >= 0) {
                            Group group = collectGroups.get(index);
                            child.addParent(group);
                            if (child.isChecked()) {
                                // Keeps the folder group's selected count in step with its
                                // children's checked state, as for device groups.
                                group.addSelectedChildCount();
                            }
                            group.addChildrenItem(child);
                        }
                    }
                }
            }
            // Folder groups go first, so group positions 0 to collectGroups.size()-1 are folders;
            // the long-click handler depends on this.
            groups.addAll(0, collectGroups);
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        } else {
            adapter.setCollectDevicesAndGroup(collectChildren, collectGroups);
        }

        adapter.updateGroups(groups);
    }

    /**
     * Each call rebuilds the data, rebinds the adapter and installs a new long-click handler.
     */
    public void applyDataChange() {
        LogUtils.i("applyDataChange");
        changeData();
        lvDevices.setAdapter(adapter);
        LogUtils.i("getTreeNode.size="+adapter.getTreeNode().size());
        lvDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long l) {
                int pos = ExpandableListView.getPackedPositionType(l);
                switch (pos) {
                    case ExpandableListView.PACKED_POSITION_TYPE_CHILD:
                    case ExpandableListView.PACKED_POSITION_TYPE_GROUP:
                        // Converts the flat row to group and child indexes; for a group row
                        // getPackedPositionChild gives -1.
                        long packedPosition = ((ExpandableListView) parent).getExpandableListPosition(position);
                        int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
                        int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);

                        if (!DevicesListActivity.this.adapter.hasCollectedDev()) {
                            /* 收藏列表为空，不可长按 */
                            return false;
                        }
                        // Only folder groups at the front accept long presses: with 2 folder
                        // groups, positions 0 and 1 pass and 2 onward return false.
                        if (groupPosition < 0 || groupPosition >= collectGroups.size()) {
                            /* 未收藏设备， 不可长按 */
                            return false;
                        }
                        if (childPosition < 0) {
                            /* 收藏父目录长按 */
                            TextView tView = (TextView) view.findViewById(R.id.tv_item_device);
                            // Type 0 asks to clear the whole folder, named by the row's text.
                            showConfirmDialog(0, getText(tView),null);
                        } else {
                            /* 收藏设备长按 */
                            final Child child = DevicesListActivity.this.adapter.getChild(groupPosition, childPosition);
                            final com.dorbenix.eye.entity.Device device = child.getDevice();

                            if(collectDevices!=null){
                                if(collectDevices.indexOf(device)>-1){

                                    // Writes the pressed folder's title onto the Device held by
                                    // the Child, which is the channel object from getChanelList,
                                    // not the record in collectDevices.
                                    device.setFolderName(
                                            collectGroups.get(groupPosition).getTitle());
                                    
                                }
                                showConfirmDialog(1, null,device);

                            }
                        }
                        // Returning true consumes the long press so no click follows.
                        return true;
                }
                return false;

            }
        });
    }

    /**
     * Favoriting requires at least one selected device.
     */
    public void collectDevice() {
        if (!selectDevices.isEmpty()) {
            showCollectDialog();
        } else {
           toast(getString(R.string.selector_dev_first));
        }
    }

    private void showInputDialog() {
        LinearLayout ll = (LinearLayout) getInflater().inflate(R.layout.input,
                null);
        final EditText et = (EditText) ll.getChildAt(0);
        alertDialog2 = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.input_name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = et.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            // Marking the dialog as not showing makes the button's automatic
                            // dismiss do nothing, so the user can retype.
                            noClose(alertDialog2, false);
                            toast(getString(R.string.favorite_empty));
                        } else {
                            DbService dbservice = DbService.getInstance(getApplicationContext());
                            // 0 is taken as a duplicate name and 1 as success; any other value
                            // leaves the dialog as it is.
                            int i = dbservice.addFolder(text);
                            if (i == 0) {
                                toast(R.string.favorite_exists);
                                // Restores the showing flag so the automatic dismiss closes the
                                // dialog.
                                noClose(alertDialog2, true);
                            } else if (i == 1) {
                                // Closes the old folder dialog and builds a new one so the list
                                // includes the new folder.
                                alertDialog.dismiss();
                                showCollectDialog();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores the flag, in case an empty-name press cleared it, so cancel
                        // closes the dialog.
                        noClose(alertDialog2, true);
                    }
                })
                .setView(ll)
                .create();
        alertDialog2.getWindow().setGravity(Gravity.CENTER);
        alertDialog2.show();
    }

    /**
     * Tapping a folder saves the whole selection into it, rebuilds the tree and closes the dialog;
     * long-pressing one asks to delete it.
     */
    public void setFolderList(ListView lv, final String[] strings) {
        final List<Map<String, String>> contents = new ArrayList<Map<String, String>>();
        for (int i = 0; i < strings.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", strings[i]);
            contents.add(map);
        }
        // This local adapter hides the field, hence the explicit DevicesListActivity.this.adapter
        // below.
        SimpleAdapter adapter = new SimpleAdapter(this, contents,
                R.layout.collect_folder_item, new String[]{"name"},
                new int[]{R.id.tv_floder_name});
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DbService dbService = DbService.getInstance(getApplicationContext());
                dbService.batchAddDevice(selectDevices, strings[position]);
                changeData();
                DevicesListActivity.this.adapter.notifyDataSetChanged();
                alertDialog.dismiss();
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                String folderName = contents.get(position).get("name");

                deleteFolder(folderName, DevicesListActivity.this);
                return true;
            }
        });
    }
    /**
     * On confirm, deletes the folder for the current user, then closes and rebuilds the folder
     * dialog so the list drops it.
     */
    protected void deleteFolder(final String folderName,final Context context) {
        AlertDialog deleteDialog = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.resure_delete))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = SpUtil.getInstance(context).getUserName();
                        DbService.getInstance(DevicesListActivity.this.getApplicationContext())
                                .deleteFolder(folderName, username);
                        alertDialog.dismiss();
                        showCollectDialog();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        deleteDialog.show();
    }

    /**
     * Reloads folders on every call, so reopening after an add or delete shows the change.
     */
    private void showCollectDialog() {
        folderList = DbService.getInstance(this.getApplicationContext()).getFolders();
        String[] strings = new String[folderList.size()];
        for (int i = 0; i < folderList.size(); i++) {
            strings[i] = folderList.get(i).getName();
        }
        LinearLayout dialogView = (LinearLayout) getInflater().inflate(R.layout.collect_dialog, null);
        ImageView ivAddFolder = (ImageView) dialogView.findViewById(R.id.iv_collect_title_addfolder);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.cancel_collect);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        ivAddFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
        ListView lv = (ListView) dialogView.findViewById(R.id.collect_folder_list);
        setFolderList(lv, strings);
        // Each call replaces the field with a new Dialog; callers dismiss the previous one first.
        alertDialog = new Dialog(DevicesListActivity.this,
                R.style.CustomDialogTheme);
        alertDialog.setContentView(dialogView);
        Window window = alertDialog.getWindow();
        // Docked at the bottom at full screen width with height fitting its content.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        alertDialog.show();
    }

    /**
     * Sets the mShowing field declared on the superclass of the dialog's runtime class; any
     * reflection failure is only printed and the dialog then behaves normally.
     */
    public void noClose(Dialog alertDialog, boolean isShowing) {
        Field field;
        try {
            field = alertDialog.getClass().getSuperclass() .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(alertDialog, isShowing);// 这里将它设置成false，就不会自动消失了
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Listens for Constants.Device_Load_ACTION and sets isRegistered so onDestroy unregisters
     * exactly once.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.Device_Load_ACTION);
        // 注册广播
        receiver = new LoadDeviceReceiver();
        registerReceiver(receiver, myIntentFilter);
        LogUtils.i("registerBoradcastReceiver");

        isRegistered = true;
    }
    /**
     * type 0 clears folder folderName and ignores device; any other type removes device and
     * ignores folderName. Confirming rebuilds the tree and refreshes the list.
     */
    public void showConfirmDialog(final int type, final String folderName, final Device device) {
        String msg = null;
        if (type == 0) {
            msg = getString(R.string.is_cancel_all_collect);
        } else {
            String deviceName =  device.getDevicename();
            msg = String.format(getString(R.string.is_cancel_collect), deviceName);

        }
        AlertDialog ad = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case 0:
                                DbService.getInstance(DevicesListActivity.this.getApplicationContext())
                                        .removeCollectDevices(folderName);
                                break;
                            case 1:
                                DbService.getInstance(DevicesListActivity.this.getApplicationContext())
                                        .removeCollectDevice(device);
                                break;
                        }
                        changeData();
                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Must be requested before show.
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ad.show();
    }

    /**
     * Click handler for the preview button in the layout; returns the selection with code 200.
     */
    public void toPreview(View v) {
        switch (v.getId()) {
            case R.id.to_preview:
                toPreview(200);
                break;
        }
    }

    /**
     * The selection goes back under "selectedDevices"; the cast holds because the field is always
     * an ArrayList. finish does not end this method, so the log line still runs.
     */
    public void toPreview(int resultCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectDevices);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
        LogUtils.i("selectedDevices.size="+selectDevices.size());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegistered) {
            unregisterReceiver(receiver);
            isRegistered = false;
        }
    }
    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    /**
     * Keeps at most one group open by collapsing every other group when one expands.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                lvDevices.collapseGroup(i);
            }
        }
    }

    /**
     * SINGLE mode toggles the tapped child and returns at once with code 201; other modes let the
     * adapter handle the click.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if (mode == ChoiceMode.SINGLE) {
            Child child = adapter.getChild(groupPosition, childPosition);
            child.toggle();
            toPreview(201);
        } else {
            adapter.handleClick(childPosition, groupPosition);
        }
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning false keeps the default expand and collapse.
        return false;
    }
    /**
     * Adds the device while below the limit and returns add's result; at the limit it shows the
     * throttled toast, returns false and leaves the selection as is. In playback the 5th pick is
     * refused.
     */
    @Override
    public boolean onSelectedListener(Device device) {
       if(isForPlayback){
           SELECT_LIMIT=4;
       }else{
           SELECT_LIMIT=16;
       }
        boolean z = false;
        if (selectDevices.size() < SELECT_LIMIT) {
            z = selectDevices.add(device);
        } else {
            alarmLimit();
        }
        return z;
    }
    @Override
    public void onUnSelectedListener(Device device) {
        // Removes only the first entry equal to device.
        selectDevices.remove(device);
    }
    /**
     * Shows the limit toast at most once a second: a refusal 400 ms after the last toast stays
     * silent, one 1200 ms after shows it.
     */
    public void alarmLimit(){
        long alarmTime = System.currentTimeMillis();
        if (alarmTime - mLastAlarmTime > 1000) {
            mLastAlarmTime = alarmTime;
            toast(format(getString(R.string.max_16),SELECT_LIMIT));
        }
    }

    /**
     * Each broadcast rebuilds the tree and rebinds the adapter.
     */
    public  class LoadDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                LogUtils.i("BroadcastReceiver onReceive");
                applyDataChange();
        }
    }

}
