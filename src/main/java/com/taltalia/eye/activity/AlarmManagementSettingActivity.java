/*
 * Lists devices as expandable groups for alarm setup: each cached device becomes a group whose
 * children are its child devices, wrapped as alarm items. The screen asks DeviceManager to load
 * devices. On success it rebuilds the groups from DeviceListCache and sets the adapter again. Only
 * one group stays open at a time, and a group opens only for connection mode 2. Tapping a child
 * opens AlarmDetailsSettingActivity for that device.
 */
package com.taltalia.eye.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.AlarmListAdapter;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.cache.CacheManager;
import com.taltalia.eye.entity.AlarmItem;
import com.taltalia.eye.entity.AreaInfo;
import com.taltalia.eye.entity.DeviceGroup;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.LoginInfo;
import com.taltalia.eye.exception.DeviceException;
import com.taltalia.eye.service.callback.OperationCallback;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceListCache;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagementSettingActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

	private LoginInfo registry = null;
	private DeviceInfo currentDevice = null;
	private List<DeviceInfo> deviceList = null;
	private List<DeviceInfo> pendingDevices = null;
	private List<DeviceGroup> groupList = new ArrayList<DeviceGroup>();
	/**
	 * Receiver and flag that onDestroy uses to unregister only when a registration took place.
	 */
	private LoadDeviceReceiver deviceReceiver;
	private boolean receiverRegistered = false;
	private ExpandableListView deviceListView;
	private AlarmListAdapter adapter;
	private List<AreaInfo> siteList;
	private List<DeviceGroup> siteGroupList = new ArrayList<DeviceGroup>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_alarm_setting);
		initViews();
		registerLoader();
	}

	private void registerLoader() {
		// On success the groups are rebuilt; the fail and finish overrides add nothing beyond the
		// base callback.
		DeviceManager.getInstance().loadDevices(new OperationCallback(this){
			
			@Override
			public void onFail() {
				super.onFail();
			};
			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				refreshAdapter();	
			};
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}, getApplicationContext(), true);
	}


	private void initViews() {
		setTitleBar(getString(R.string.alarm_settings), 5);
		deviceListView = (ExpandableListView) findViewById(R.id.device_list);
		adapter = new AlarmListAdapter(this,20);

		deviceListView.setOnChildClickListener(this);
		deviceListView.setOnGroupClickListener(this);
		deviceListView.setOnGroupCollapseListener(this);
		deviceListView.setOnGroupExpandListener(this);

	}

	public void loadDeviceGroups() {
		siteList = CacheManager.getInstance(getApplicationContext()).getAreas();//获取站点数据
		deviceList = DeviceListCache.devices;//获取设备数据
		
		 // Cleared on each call so repeated refreshes do not duplicate groups.
		 groupList.clear();;
		 List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceGroup deviceGroup = new DeviceGroup(deviceList.get(i),deviceList.get(i).getDevicename());		
			try {
				DeviceInfo info = deviceList.get(i);
				// A null child list skips the device entirely, so it gets no group; a
				// DeviceException still adds the group, keeping only the children added before the
				// exception.
				List<DeviceInfo> tmp = DeviceManager.getInstance().getChildDevices(info,registry, currentDevice,new OperationCallback());
				if (tmp == null) {
					continue;
				}
				for(int j = 0;j<tmp.size();j++){
					DeviceInfo deviceInfo = tmp.get(j);
					AlarmItem deviceItem = new AlarmItem(deviceInfo);
					// Each child keeps a link back to its group.
					deviceItem.setGroup(deviceGroup);
					deviceGroup.addChild(deviceItem);
				}
			} catch (DeviceException e) {
				e.printStackTrace();
			}
			groupList.add(deviceGroup);
		}
		
		
		// Collects one group per area that has cached devices for the current user.
		siteGroupList.clear();
		List<String> siteName = new ArrayList<String>(); 
		for(int i = 0; i < siteList.size();i++){
			AreaInfo site = siteList.get(i);
			String account = site.getAccount();
			String user = AppSettings.getInstance(getApplicationContext()).getUserName();
			List<?> sites = CacheManager.getInstance(getApplicationContext()).getDevices(user, account);
			if(!sites.isEmpty()){
				DeviceGroup deviceSite = new DeviceGroup(null, account);
				siteGroupList.add(deviceSite);
				siteName.add(siteList.get(i).getAccount());
			}
		}
		
		adapter.setGroups(groupList);
	}

	public void refreshAdapter() {
		Logger.d("applyDataChange");
		loadDeviceGroups();
		// Setting the adapter again makes the list rebuild from the groups just loaded.
		deviceListView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that was never registered, hence the flag
		// check.
		if (receiverRegistered) {
			unregisterReceiver(deviceReceiver);
			receiverRegistered = false;
		}
	}

	public class LoadDeviceReceiver extends BroadcastReceiver {

		AlarmManagementSettingActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("BroadcastReceiver onReceive");
			activity.refreshAdapter();
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every other group so at most one stays open; expanding group 2 of 4 collapses
		// groups 0, 1 and 3.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				deviceListView.collapseGroup(i);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Passes the device under "device", the key AlarmDetailsSettingActivity reads.
		DeviceInfo info = adapter.getAlarmItem(groupPosition, childPosition).getDevice();
		Intent intent = new Intent(this, AlarmDetailsSettingActivity.class);
		intent.putExtra("device", info);
		startActivity(intent);
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true marks the click as handled, so the list does not expand the group; only
		// mode 2 returns false and lets it expand. Mode 0 also shows an unsupported toast, and a
		// device without a play node is consumed silently.
		boolean isValid = true;
		DeviceInfo group = adapter.getDeviceGroup(groupPosition).getDevice();
		if (group.getPlaynode() != null) {
			switch (group.getPlaynode().node.iConnMode) {
			case 0:
				showToastRes(R.string.alarm_IPDevice_unsupported);
				break;
			case 2:
				isValid = false;
				break;
			}
		}
		return isValid;
	}
}
