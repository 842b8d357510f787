/*
 * Lists devices with their channels in an expandable list, so the user can pick one and open its
 * alarm settings. initData sets the title, wires the list listeners and asks NodeListManager to
 * refresh its nodes. When the refresh succeeds, refreshData rebuilds the rows from
 * NodeListManager.nodeList and attaches the adapter again. Each group is a device whose children
 * are a header entry followed by its channels. Only one group stays expanded at a time, and
 * clicking a child passes that device to AlarmSettingDetailActivity as the "device" extra.
 */
package com.taltalia.eye.alarm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.crash.AppException;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceFolder;
import com.taltalia.eye.device.DeviceLink;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.device.ItemCursor;
import com.taltalia.eye.device.PlayNode;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.ui.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import com.velvelix.mvpart.base.ActivityConfig;

public class AlarmManagementSettingActivity extends TitlebarBaseActivity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener {

	private List<DeviceFolder> deviceGroups;
	private List<Device> devices;
	private List<ItemCursor> groupItems = new ArrayList<ItemCursor>();     // 目前用不到
	private List<ItemCursor> deviceItems = new ArrayList<ItemCursor>();    // 设备列表

	// 设备列表适配器
	private DeviceListAdapter adapter;

	/**
	 * Both filters stay null here and are passed unchanged to filterChildDevices.
	 */
	private DeviceSearchInfo queryFilter = null;
	private Device templateDevice = null;
	private LoadDeviceReceiver loadDeviceReceiver;
	/**
	 * onDestroy checks this flag, so it unregisters the receiver only when the flag was set.
	 */
	private boolean receiverRegistered = false;

	private ExpandableListView deviceListView;

	private void initViews() {
		deviceListView = findViewById(R.id.device_list);
		adapter = new DeviceListAdapter(this, 20);
		
		deviceListView.setOnChildClickListener(this);
        deviceListView.setOnGroupClickListener(this);
        deviceListView.setOnGroupCollapseListener(this);
        deviceListView.setOnGroupExpandListener(this);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initListener() {
	}

	private void loadDevices() {
		// The list is rebuilt only from the success callback, so no rows appear until the node
		// refresh completes.
		NodeListManager.getInstance().refreshNodes(true, new LoadListenerImpl(this){
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				refreshData();
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {	
		setTitleWithBack(getString(R.string.alarm_settings));
		initViews();
		loadDevices();
	}

	@Override
	public int getLayoutId() {
		return R.layout.alarm_activity_list_alarm_setting;
	}

	@Override
	public ActivityConfig createPresenter() {
		return null;
	}

	// 展开设备时 其他展开的分组自动关闭
	@Override
	public void onGroupExpand(int groupPosition) {        
        // Collapses every group except the one just expanded; expanding group 2 of 5 closes groups
        // 0, 1, 3 and 4.
        for (int i=0; i<adapter.getGroupCount(); i++) {
        	if (groupPosition != i) {
        		deviceListView.collapseGroup(i);
        	}
        }
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		
	}

	// 用来处理Group点击事件
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the click and keeps the group from expanding, so a group stays
		// closed by default. Only connection mode 2 returns false and lets the list expand it. A
		// device without a play node always stays closed.
		boolean flag = true;
		Device device = adapter.getGroup(groupPosition).getMode();
		PlayNode node = device.getPlaynode(); 

		if (node != null) {
		
			int iConnMode = device.getPlaynode().node.iConnMode;
			switch (iConnMode) {
			// Mode 0 also stays closed, but it first tells the user that alarm settings are not
			// supported.
			case 0:
				// IP设备不支持报警设置
				showMessage(R.string.alarm_IPDevice_unsupported);
				break;
			case 2:
				flag = false;
				break;
			default:
				break;
			}
		}
		
		return flag;
	}

	// 设备列表点击监听器
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// The child is either a channel or the header entry. It goes to the detail screen
		// serialized, and that screen reads it back under the same "device" key.
		Device device = adapter.getChild(groupPosition, childPosition).getDevice();

        // 跳转到报警设置界面
        Intent intent = new Intent(this,AlarmSettingDetailActivity.class);
        intent.putExtra("device",device);
        startActivity(intent);

		return false;
	}

	// 刷新 view
	public void refreshData() {
		Logger.debug("applyDataChange");

		// The adapter is set again after its items are replaced, so the list redraws from the new
		// data.
		loadDeviceList();
		deviceListView.setAdapter(adapter);
	}

	// 获取设备列表
	public void loadDeviceList() {

		// 获取分组列表
		deviceGroups = DeviceDao.getInstance(getApplicationContext()).getFolders();
		
		// 获取设备列表 ， devices是node列表
		devices = NodeListManager.nodeList;

		// Cleared first so that repeated refreshes do not stack duplicate rows.
		deviceItems.clear();
		List<List<Device>> childDevices = new ArrayList<List<Device>>();
		
		for (int i=0; i<devices.size(); i++) {
			// Each device becomes one group cursor labelled with its name, and the links added to
			// it become that group's children.
			ItemCursor itemCursor = new ItemCursor(devices.get(i),devices.get(i).getDevicename()); 
			
			// 查询设备的子设备
			try {
				Device device = devices.get(i);

				// 通道列表------------------------------------------------------------------------
				List<Device> channels = DeviceManager.getInstance().filterChildDevices(
						device,queryFilter, templateDevice,new LoadListenerImpl());
				
				// continue skips the deviceItems.add below, so a device with no channels gets no
				// group at all.
				if (channels == null || channels.size() <= 0) {
					// 没有通道的设备不加入列表
					continue;
				}else{
					// 在线状态
					int iState = device.getPlaynode().node.ucDevState;

					// 父设备
					Device parent = createChannelDevice(device, device.deviceId);
					
					DeviceLink parentLink = new DeviceLink(parent);
					parentLink.addListener(itemCursor);
					itemCursor.addItem(parentLink);
					
					// 通道设备
					for (int j=0; j<channels.size(); j++) {
						Device dev = channels.get(j);
						// Each channel takes its parent's online state.
						dev.getPlaynode().node.ucDevState = iState;
						DeviceLink deviceLink = new DeviceLink(dev);
						deviceLink.addListener(itemCursor);
						itemCursor.addItem(deviceLink);
					}
				}
			} catch (AppException e) {
				e.printStackTrace();
			}
		
			deviceItems.add(itemCursor);
		}
		
		groupItems.clear();
		ArrayList<String> groupNames = new ArrayList<String>();
        // Keeps only folders in which the logged-in account has at least one device.
        for(int i=0; i< deviceGroups.size(); i++){
        	DeviceFolder deviceFolder = deviceGroups.get(i); 
        	String folderName = deviceFolder.getName();
        	String account = AppSettings.getInstance(getApplicationContext()).getUsername();
        	if(!DeviceDao.getInstance(getApplicationContext()).queryDevices(account,folderName).isEmpty()){
        		ItemCursor itemCursor = new ItemCursor(null,folderName);
        		groupItems.add(itemCursor);
        		groupNames.add(deviceFolder.getName());
        	}
        }
		adapter.setItems(deviceItems);
	}

	// 创建通道设备，用来显示通道列表（头部）
	private Device createChannelDevice(Device device, String channelName) {
		Device dev = new Device();
		
		String username = device.getDevicename();
		
		// Type 5 is the value AlarmSettingDetailActivity checks to decide that it is showing a
		// channel device.
		int type = 5;
		String channelLevel = getString(R.string.channel_type4);

		// 创建一个设备，用于显示通道列表信息
		int channelType = type;
		
		// For a device named Cam1, the header reads Cam1, then a space, then the channel_type4
		// string.
		username = username + " " + channelLevel;
		
		dev.setDevicename(username);
		dev.setChannelType(channelType);
		// The id comes from the caller, which passes the parent's deviceId, so alarm settings
		// opened from the header address the parent device.
		dev.setDeviceId(channelName);
		
		dev.getPlaynode().node.ucDevState = device.getPlaynode().node.ucDevState;   // 设置在线状态
		
		return dev;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(loadDeviceReceiver);
			receiverRegistered = false;
		}
	}
	
	public class LoadDeviceReceiver extends BroadcastReceiver {
		
		/**
		 * Must be assigned before any broadcast arrives, because onReceive calls refreshData on
		 * it.
		 */
		AlarmManagementSettingActivity activity;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("BroadcastReceiver onReceive");
			
			activity.refreshData();
		}
	}
}
