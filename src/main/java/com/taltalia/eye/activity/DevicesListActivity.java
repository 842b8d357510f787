/*
 * Builds an expandable list of devices and their channels, then either returns the chosen channels
 * to the caller or files them into named favourite folders. parseIntent reads the mode and any
 * preselection, and initViews picks the title bar variant. loadDevices asks DeviceManager for
 * data, and on success applyDataChange rebuilds the groups through refreshData and attaches the
 * adapter. checkedDevices holds the selection, which changes through onDeviceSelect and
 * onDeviceDeselect. toPreview sends that selection back as the activity result. Favourite folder
 * groups are placed before device groups, and long-pressing them offers to remove favourites.
 */
package com.taltalia.eye.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.DeviceTreeAdapter;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.config.ChoiceMode;
import com.taltalia.eye.db.CacheManager;
import com.taltalia.eye.entity.AlarmItem;
import com.taltalia.eye.entity.AreaInfo;
import com.taltalia.eye.entity.DeviceGroup;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.LoginInfo;
import com.taltalia.eye.exception.DeviceException;
import com.taltalia.eye.listener.DeviceSelectListener;
import com.taltalia.eye.listener.callback.OperationCallback;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceListCache;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.Logger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicesListActivity extends BaseActivity implements OnChildClickListener, OnGroupClickListener, OnGroupCollapseListener, OnGroupExpandListener, DeviceSelectListener{
	private ChoiceMode choiceMode;
	private Button previewButton ;
	private List<DeviceInfo> devices ;
	private DeviceTreeAdapter adapter;
	public ExpandableListView deviceList;
	/**
	 * Preselection passed in by the caller, keyed by Integer; it is read only while parsing the
	 * intent.
	 */
	private HashMap<Integer, DeviceInfo> selectedDevices;
	private List<AreaInfo> folders ;
	private Dialog folderDialog ;
	private boolean fromPlayback;
	private boolean fromAlarm;
	private LoginInfo deviceFilter = null;
	private DeviceInfo currentDevice = null;
	private List<DeviceInfo> favoriteDevices = null;
	private List<DeviceGroup> groups = new ArrayList<DeviceGroup>();
	/**
	 * The current selection in order. It is sent back by toPreview and also used to mark rows as
	 * checked on every rebuild.
	 */
	private List<DeviceInfo> checkedDevices = new ArrayList<DeviceInfo>();
	private LoadDeviceReceiver receiver;
	private boolean receiverRegistered = false;
	/**
	 * One group for each favourite folder that holds devices, kept at the same index as the folder
	 * names collected in refreshData.
	 */
	private List<DeviceGroup> favoriteGroups = new ArrayList<DeviceGroup>();
	private AlertDialog alertDialog = null;
	/**
	 * Replaced on every onDeviceSelect call: 4 when opened from playback, otherwise 64.
	 */
	private int maxSelect = 32;
	/**
	 * Time of the last limit toast, used to show it at most once per second.
	 */
	private long lastToastTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_device);
		parseIntent();
		initViews();
		loadDevices();
	}
	
	/**
	 * Without an intent or extras, the screen falls back to single choice.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if(intent != null && intent.getExtras() != null){
			choiceMode = (ChoiceMode) intent.getExtras().getSerializable("choiceMode");
			fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
			fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
			Log.i("forback", "false");
			if (!fromAlarm) {
				selectedDevices = (HashMap<Integer, DeviceInfo>) intent.getSerializableExtra("selectDevs");
				if(selectedDevices != null){
					// The keys are sorted so checkedDevices follows key order; for example, keys
					// {3, 0, 1} add the devices stored under 0, 1 and 3, in that order.
					Integer[] keys = new Integer[selectedDevices.keySet().size()];
					selectedDevices.keySet().toArray(keys);
					Arrays.sort(keys);
					for(Integer key : keys){
						checkedDevices.add(selectedDevices.get(key));
					}
				}
			}
			// Single choice drops any preselection, so no row starts checked.
			if(choiceMode == ChoiceMode.SINGLE){
				checkedDevices.clear();
			}
		}else{
			choiceMode = ChoiceMode.SINGLE;
		}
	}

	private void loadDevices() {
		// The result arrives through the callback; only onSuccess rebuilds the list, and a failure
		// leaves it empty.
		DeviceManager.getInstance().loadDevices(new OperationCallback(this) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				applyDataChange();
			}

			@Override
			public void onFailure() {
				super.onFailure();
			}
		},getApplicationContext(), true);
	}

	private void initViews() {
		// There are three title-bar variants. Single choice uses variant 5 and hides the preview
		// button. Multi choice from playback uses 6, and its right view returns the selection with
		// code 200. Otherwise variant 4 is used, and the right view opens the folder dialog.
		if(choiceMode == ChoiceMode.SINGLE){
			previewButton = (Button) findViewById(R.id.to_preview);
			previewButton.setVisibility(View.GONE);
			setTitleBar(getString(R.string.str_devlist), 5);	
		} else{
			if (fromPlayback) {
				previewButton = (Button) findViewById(R.id.to_preview);
				previewButton.setVisibility(View.GONE);
				setTitleBar(getString(R.string.str_devlist), 6);
				rightView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						toPreview(200);
					}
				});
			} else {
				setTitleBar(getString(R.string.str_devlist), 4);	
				rightView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onConfirmSelect();
					}
				});
			}
		}
		deviceList = (ExpandableListView) findViewById(R.id.device_list);
		// The adapter is created here but attached in applyDataChange, once the device data has
		// loaded.
		adapter = new DeviceTreeAdapter(this, 20, choiceMode);

		deviceList.setOnChildClickListener(this);
		deviceList.setOnGroupClickListener(this);
		deviceList.setOnGroupCollapseListener(this);
		deviceList.setOnGroupExpandListener(this);
	}
	
	/**
	 * Rebuilds every group from scratch from the device cache, the folder list and the current
	 * user's favourites, so it can be called again after any favourite or folder change.
	 */
	public void refreshData(){
		folders = CacheManager.getInstance(getApplicationContext()).getFolders();
		devices = DeviceListCache.devices;
		Logger.debug("changeData devicelist.size=" + devices.size());
		groups.clear();
		favoriteDevices = CacheManager.getInstance(getApplicationContext()).getFavoriteDevices(AppSettings.getInstance(getApplicationContext()).getUserName());
		List<AlarmItem> favoriteChilds = new ArrayList<AlarmItem>();
		// Each device gets one group. A device whose channel list is null is skipped by continue
		// and gets no group. If DeviceException is thrown, the group is still added with the
		// children built so far.
		for(int i = 0; i < devices.size(); i ++){
			DeviceInfo device = devices.get(i);
			DeviceGroup deviceGroup = new DeviceGroup(device, device.getDevicename());
			List<DeviceInfo> channelList;
			try {
				channelList = DeviceManager.getInstance().getChannelList(device, deviceFilter, currentDevice, new OperationCallback());
				if(channelList == null){
					Logger.debug(devices.get(i).getDevicename() + " ChildList=null");
					continue;
				}else{
					Logger.debug(devices.get(i).getDevicename() + " ChildList.size=" + channelList.size());
				}
				for(int j = 0; j < channelList.size(); j ++){
					DeviceInfo subDevice = channelList.get(j);
					AlarmItem alarmItem = new AlarmItem(subDevice);
					alarmItem.setListener(this);
					// A favourite channel goes into favoriteChilds. The same AlarmItem object is
					// later attached to its folder group as well.
					if(favoriteDevices.contains(subDevice)){
						favoriteChilds.add(alarmItem);
					}
					// Channels already in the selection are checked again, and the group's checked
					// counter grows by one for each.
					if(checkedDevices.contains(subDevice)){
						alarmItem.setChecked(true, false);
						deviceGroup.increaseCheckedCount();
					}
					alarmItem.setGroup(deviceGroup);
					deviceGroup.addChild(alarmItem);
				}
			} catch (DeviceException e) {
				e.printStackTrace();
			}
			groups.add(deviceGroup);
		}
		favoriteGroups.clear();
		List<String> favoriteFolderNames = new ArrayList<String>();
		// Only folders that hold devices for this user get a group. favoriteFolderNames grows in
		// step with favoriteGroups, so indexOf on a name gives that folder's group.
		for(int i = 0; i < folders.size(); i ++){
			AreaInfo area = folders.get(i);
			String folderName = area.getName();
			String userName = AppSettings.getInstance(getApplicationContext()).getUserName();
			List<DeviceInfo> deviceList = CacheManager.getInstance(getApplicationContext()).getFolderDevices(userName, folderName);
			// only folders that hold devices get a group
			if(!deviceList.isEmpty()){
				DeviceGroup deviceGroup = new DeviceGroup(null, folderName);
				favoriteGroups.add(deviceGroup);
				favoriteFolderNames.add(area.getName());
			}
		}
		if(favoriteDevices.size() > 0){
			for(AlarmItem alarmItem : favoriteChilds){
				for(DeviceInfo favoriteDevice : favoriteDevices){
					if(alarmItem.getDevice().equals(favoriteDevice)){
						// A favourite whose folder name does not match any non-empty folder is
						// left out of the folder groups.
						int index = favoriteFolderNames.indexOf(favoriteDevice.getFolderName());
						if(index >= 0){
							DeviceGroup favoriteGroup = favoriteGroups.get(index);
							// The item now points to the folder group while it also stays a child
							// of its device group, so it appears in both places.
							alarmItem.setGroup(favoriteGroup);
							if(alarmItem.isChecked()){
								favoriteGroup.increaseCheckedCount();
							}
							favoriteGroup.addChild(alarmItem);
						}
					}
				}
			}
			// The folder groups come first, so group positions 0 to favoriteGroups.size()-1 are
			// folders; the long-click handler relies on this.
			groups.addAll(0, favoriteGroups);
			adapter.setFavoriteData(favoriteChilds, favoriteGroups);
		}else{
			adapter.setFavoriteData(favoriteChilds, favoriteGroups);
		}
		adapter.setGroups(groups);
	}
	
	/**
	 * Called after the load succeeds. It rebuilds the data, attaches the adapter and installs the
	 * long-press handler for favourite rows.
	 */
	public void applyDataChange() {
		Logger.debug("applyDataChange");
		refreshData();
		deviceList.setAdapter(adapter);
		 Logger.debug("getTreeNode.size=" + adapter.getTreeNodes().size());
		deviceList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only group rows and child rows are handled; any other row type returns false.
				int type = ExpandableListView.getPackedPositionType(id);
				
				if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD
						&& type != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					return false;
				}
				// The flat list position is converted to a packed expandable position to get the
				// group and child indexes.
				long exId = ((ExpandableListView) parent)
						.getExpandableListPosition(position);
				int groupPosition = ExpandableListView
						.getPackedPositionGroup(exId);
				int childPosition = ExpandableListView
						.getPackedPositionChild(exId);
				// Only rows inside the favourite folder groups respond. For example, with 2 folder
				// groups, groups 0 and 1 qualify, while a device group at position 2 returns
				// false.
				if (adapter.hasFavorites() && groupPosition >= 0
						&& groupPosition < favoriteGroups.size()) {
					// A negative child index means the folder row itself, so mode 0 removes the
					// whole folder named by the row's text.
					if (childPosition < 0) {
						TextView tv = (TextView) view.findViewById(R.id.tv_item_device);
						showCancelCollectDialog(0, getTextValue(tv), null);
					}else{
						DeviceInfo device = adapter.getChildItem(groupPosition, childPosition).getDevice();
						if(favoriteDevices != null){
							// The device gets the folder name of the pressed group, so that
							// removal targets this folder.
							int index = favoriteDevices.indexOf(device);
							if(index > -1){
								device.setFolderName(favoriteGroups.get(groupPosition).getName());
							}
							showCancelCollectDialog(1, null, device);
						}
					}
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * The folder dialog opens only when at least one channel is checked.
	 */
	public void onConfirmSelect() {
		if (!checkedDevices.isEmpty()) {
			showFolderDialog();
		} else {
			showToast(getString(R.string.selector_dev_first));
		}
	}
	
	/**
	 * Asks for a new folder name. On success it replaces the open folder dialog with a fresh one
	 * that lists the new folder.
	 */
	private void showAddFavoriteDialog(){
		LayoutInflater alertInflater = getInflater();
		LinearLayout sView = (LinearLayout) alertInflater.inflate(R.layout.input, null);
		final EditText favoriteInput = (EditText) sView.getChildAt(0);
		alertDialog = new AlertDialog.Builder(DevicesListActivity.this)
				.setTitle(getString(R.string.input_name))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = favoriteInput.getText().toString();
						if(TextUtils.isEmpty(name)){
							// Setting the private flag to false makes the dialog's automatic
							// dismiss after this click do nothing, so the prompt stays open for
							// another try.
							setDialogShowing(alertDialog, false);
							showToast(getString(R.string.favorite_empty));
						}else{
							int result = CacheManager.getInstance(getApplicationContext()).addFolder(name);
							// addFolder returning 0 is treated as a duplicate name and 1 as
							// success; the code handles no other value.
							if(result == 0){
								showToastRes(R.string.favorite_exists);
								// Restoring the flag lets the dismiss after the click close the
								// prompt, including after an earlier empty-name attempt left it
								// false.
								setDialogShowing(alertDialog, true);
							}else if(result == 1){
								folderDialog.dismiss();
								showFolderDialog();
							}
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancel restores the flag so the prompt closes, even if an earlier
						// empty-name click had set it to false.
						setDialogShowing(alertDialog, true);
					}
				}).setView(sView).create();
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Each row maps the key "name" to a folder name. A tap adds every checked channel to that
	 * folder and refreshes the list; a long press asks whether to delete the folder.
	 */
	public void showFolderList(ListView listView, final String[] folderNames) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < folderNames.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", folderNames[i]);
			items.add(item);
		}
		SimpleAdapter folderAdapter = new SimpleAdapter(this, items, R.layout.collect_folder_item,
				new String[] { "name" }, new int[] { R.id.tv_floder_name });
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The whole current selection goes into the tapped folder, and the list is then
				// rebuilt so the new favourites appear.
				CacheManager.getInstance(getApplicationContext()).addFavorites(checkedDevices, folderNames[position]);
				refreshData();
				adapter.notifyDataSetChanged();
				folderDialog.dismiss();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
				String folderName = (String) items.get(position).get("name");
				confirmDelete(folderName, DevicesListActivity.this);
				return true;
			}
		});
	}

	/**
	 * Deletes the current user's devices in the folder first and then the folder itself. It then
	 * replaces the folder dialog with a new one and rebuilds the list.
	 */
	protected void confirmDelete(final String folderName, final Context context) {
		new AlertDialog.Builder(context).setTitle(getString(R.string.resure_delete))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, final int which) {
						String userName = AppSettings.getInstance(context).getUserName();
						CacheManager.getInstance(getApplicationContext()).removeFolderDevices(folderName, userName);
						CacheManager.getInstance(getApplicationContext()).removeFolder(folderName);
						folderDialog.dismiss();
						showFolderDialog();
						refreshData();
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * Reloads the folders and builds a new dialog on every call, storing it in folderDialog, the
	 * field that the other handlers dismiss.
	 */
	private void showFolderDialog() {
		folders = CacheManager.getInstance(getApplicationContext()).getFolders();
		String[] folderNames = new String[folders.size()];
		for (int i = 0; i < folders.size(); i++) {
			folderNames[i] = folders.get(i).getName();
		}
		LinearLayout mDialogView = (LinearLayout) getInflater().inflate(R.layout.collect_dialog, null);
		ImageView mAddFolder = (ImageView) mDialogView.findViewById(R.id.iv_collect_title_addfolder);
		TextView mCancelCollect = (TextView) mDialogView.findViewById(R.id.cancel_collect);
		mCancelCollect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				folderDialog.dismiss();
			}
		});
		// 添加文件夹按钮
		mAddFolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAddFavoriteDialog();
			}
		});
		ListView listView = (ListView) mDialogView.findViewById(R.id.collect_folder_list);
		showFolderList(listView, folderNames);
		folderDialog = new Dialog(this, R.style.CustomDialogTheme);
		folderDialog.setContentView(mDialogView);
		// The dialog sits at the bottom of the screen, as wide as the screen and only as tall as
		// its content.
		Window window = folderDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		LayoutParams lp = window.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		folderDialog.show();
	}
	
	// Sets the dialog's private "mShowing" flag so a button click can keep it open
	public void setDialogShowing(Dialog dialog, boolean showing) {
		Field field;
		try {
			field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, showing);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mode 0 removes the folder called folderName together with the current user's devices in it.
	 * Mode 1 removes the single favourite device. Both rebuild the list afterwards.
	 */
	public void showCancelCollectDialog(final int mode, final String folderName, final DeviceInfo device) {
		String mes = mode == 0 ? getString(R.string.is_cancel_all_collect) : getString(R.string.is_cancel_collect);
		AlertDialog mDialog = new AlertDialog.Builder(this, 3).setMessage(mes)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (mode) {
						case 0:
							CacheManager.getInstance(getApplicationContext()).removeFolderDevices(folderName, AppSettings.getInstance(getApplicationContext()).getUserName());
							CacheManager.getInstance(getApplicationContext()).removeFolder(folderName);
							break;
						case 1:
							CacheManager.getInstance(getApplicationContext()).removeFavorite(device);
							break;
						default:
							break;
						}
						refreshData();
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.show();
	}

	/**
	 * Handler for the layout's preview button; any other view is ignored.
	 */
	public void toPreview(View view) {
		switch (view.getId()) {
		case R.id.to_preview:
			toPreview(200);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Packs the selection under "selectedDevices" and finishes. The code 200 comes from the
	 * preview and playback buttons, and 201 comes from a single-choice tap.
	 */
	public void toPreview(int resultCode){
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedDevices", (Serializable) checkedDevices);
		data.putExtras(bundle);
		setResult(resultCode, data);
		finish();
		Logger.debug("selectedDevices.size=" + checkedDevices.size());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag ensures the receiver is unregistered at most once.
		if(receiverRegistered){
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
	
	public class LoadDeviceReceiver extends BroadcastReceiver {
		
		DevicesListActivity owner;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("BroadcastReceiver onReceive");
			// Rebuilds the list in the activity stored in owner whenever the broadcast arrives.
			owner.applyDataChange();
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	/**
	 * Collapses every other group, so at most one group stays expanded.
	 */
	@Override
	public void onGroupExpand(int groupPosition) {
		for(int i = 0; i < adapter.getGroupCount(); i ++){
			if(groupPosition != i){
				deviceList.collapseGroup(i);
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// In single choice, the tapped channel is selected and the result returns immediately with
		// code 201. In multi choice, the adapter toggles the row instead; note that it takes the
		// child index before the group index.
		if (choiceMode == ChoiceMode.SINGLE) {
			AlarmItem alarmItem = adapter.getChildItem(groupPosition, childPosition);
			alarmItem.select();
			toPreview(201);
		} else {
			adapter.toggleChild(childPosition, groupPosition);
		}
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}

	/**
	 * Accepts the device only while the selection is below the limit. For example, from playback
	 * with 4 already checked, a fifth is refused, the toast is shown and false is returned.
	 */
	@Override
	public boolean onDeviceSelect(DeviceInfo device) {
		if(fromPlayback){
			maxSelect = 4;
		} else{
			maxSelect = 64;
		}
		if(checkedDevices.size() < maxSelect){
			checkedDevices.add(device);
			return true;
		}else{
			showMaxDevicesToast();
			return false;
		}
	}

	@Override
	public void onDeviceDeselect(DeviceInfo device) {
		checkedDevices.remove(device);
	}
	
	/**
	 * Throttles the limit toast. For example, attempts 400 ms apart show one toast; the next shows
	 * only after more than 1000 ms have passed since the last shown toast.
	 */
	public void showMaxDevicesToast(){
		long currentTime = System.currentTimeMillis();
		if((currentTime - lastToastTime) > 1000){
			lastToastTime = currentTime;
			showToast(formatString(getString(R.string.max_32), maxSelect));
		}
	}
}
