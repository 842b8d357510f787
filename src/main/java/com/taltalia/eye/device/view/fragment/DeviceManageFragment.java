/*
 * Shows the devices in a list that can be drag-sorted and pulled to refresh, and lets the user
 * add, edit, reorder and delete them. The devices live in the static deviceList: loadDeviceList
 * fills it in the saved drag order, device-update events patch entries in place, and deletes
 * remove them. After each load, delete or resume the list is handed to the adapter again. The add,
 * search and edit screens are all started with request code 100, and a result with code 100 can
 * switch the main activity to a preview of the returned device's channels. Two flags decide
 * whether onResume starts a refresh, so that neither the first auto refresh nor a returning result
 * causes a second one.
 */
package com.taltalia.eye.device.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.FileUtil;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ToastUtil;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.model2.DeviceNodeHolder;
import com.taltalia.eye.crash.AppException;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.device.adapter.DeviceListAdapter;
import com.taltalia.eye.devicemodule.contract.DeviceManageView;
import com.taltalia.eye.presenter.DevicePresenter;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.SearchOnlineDevActivity;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.dslv.DragSortListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceManageFragment extends TitlebarBaseFragment<DevicePresenter> implements
	DeviceManageView, AdapterView.OnItemClickListener, View.OnClickListener, MainActivity.ContentShowListener {
	/**
	 * Static, so getDeviceNames and the other static helpers read the same list the fragment shows
	 * and edits.
	 */
	public static List<Device> deviceList = new ArrayList<>();
	/**
	 * A snapshot of the device names, taken again right before the add, search or edit screen is
	 * started.
	 */
	public static List<String> deviceNames = new ArrayList<>();
	private DeviceListAdapter deviceAdapter;
	private DragSortListView deviceListView;
	private XRefreshView refreshView;
	private MainActivity mainActivity;
	private LinearLayout manualAddLayout;
	private LinearLayout onlineDevLayout;
	private Dialog addDeviceDialog;
	/**
	 * Suspends pull-to-refresh while a row is being dragged, and persists the new position when
	 * the row is dropped.
	 */
	private DragSortListView.DropListener dragListener = new DragSortListView.DropListener(){

		@Override
		public void drop(int from, int to) {
			// A drop on the starting row changes nothing, so no order update is recorded for it.
			if (from != to) {
				Device item = (Device) deviceAdapter.getItem(from);
				deviceAdapter.removeDevice(from);
				deviceAdapter.addDevice(item, to);
				// Records the move as the pair {from, to}; the re-sorted deviceList then replaces
				// both NodeListManager lists, keeping them in the dragged order.
				DeviceManager.getInstance().updateDeviceOrder(1, new int[]{from, to});
				List<Device> afterResort = DeviceManager.getInstance().restoreDeviceOrder(deviceList);
				if (null != afterResort) {
					NodeListManager.nodeList.clear();
					NodeListManager.spareList.clear();
					NodeListManager.nodeList.addAll(afterResort);
					NodeListManager.spareList.addAll(afterResort);
				}
			}
		}

		@Override
		public void onDragEnd() {
			Logger.debug("dslv", "恢复下拉刷新");
			refreshView.setPullRefreshEnable(true);
		}

		@Override
		public void onDragStart() {
			Logger.debug("dslv", "禁用下拉刷新");
			refreshView.setPullRefreshEnable(false);
		}
	};
	/**
	 * Set by initViews when an auto refresh is already running, so the first onResume does not
	 * start a second one.
	 */
	private boolean isAutoRefreshing = false;
	/**
	 * Set when a result with code 100 comes back, so the onResume that follows keeps the list as
	 * it is and skips the refresh.
	 */
	private boolean hasActivityResult = false;

	private void startSearchOnlineDev() {
		deviceNames = getDeviceNames();
		Intent intent = new Intent(getActivity(), SearchOnlineDevActivity.class);
		startActivityForResult(intent, 100);
	}

	private void startAddDevice() {
		deviceNames = getDeviceNames();
		Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
		startActivityForResult(intent, 100);
	}

	/**
	 * Walks deviceList in order and returns the names in a new list; an empty deviceList gives an
	 * empty list.
	 */
	public static List<String> getDeviceNames() {
		List<String> deviceNames = new ArrayList<>();
		for (Device device : deviceList) {
			deviceNames.add(device.getDevicename());
		}
		return deviceNames;
	}

	/**
	 * Must run before the adapter is wired in initView, because it is what looks up
	 * deviceListView. Pull-to-refresh reloads the list with refrenchTree set to true.
	 */
	private void initViews() {
		deviceListView = (DragSortListView) rootView.findViewById(R.id.devlist);
		refreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview);
		refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
			@Override public void onRefresh() {
				loadDeviceList(true);
			}
		});
		refreshView.setAutoRefresh(true);
		isAutoRefreshing = true;
	}

	/**
	 * Builds a new two-option dialog on every call and sizes it from the display. For example, on
	 * a 1080x1920 screen the integer arithmetic gives x=226, y=-576, width=594 and height=320.
	 */
	private void showAddDeviceDialog() {
		View view = getInflater().inflate(R.layout.add_device_dialog, null);
		manualAddLayout = (LinearLayout) view.findViewById(R.id.ll_manual_add);
		manualAddLayout.setOnClickListener(this);
		onlineDevLayout = (LinearLayout) view.findViewById(R.id.ll_online_dev);
		onlineDevLayout.setOnClickListener(this);
		addDeviceDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		addDeviceDialog.setContentView(view);
		Window dialogWindow = addDeviceDialog.getWindow();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = width * 21 / 100;
		lp.y = height * -30 / 100;
		lp.width = width * 55 / 100;
		lp.height = height / 6;
		dialogWindow.setAttributes(lp);
		addDeviceDialog.show();
	}

	@Override
	public void initView() {
		// The cast assumes the fragment is hosted by MainActivity; the activity is kept so it can
		// be called back later.
		mainActivity = (MainActivity) getActivity();
		initViews();
		mainActivity.setOnContentShowCompletedListener(this);
		deviceAdapter = new DeviceListAdapter(deviceList, getActivity());
		deviceListView.setDropListener(dragListener);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
		// A long press opens the delete confirmation for that row; returning true stops the normal
		// item click from firing as well.
		deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long position) {
				showDeleteConfirm(index, getActivity());
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the request code 100 screens, carrying data, are handled. A preview
		// opens only when the result holds the extra "preview" set to true.
		if (requestCode == 100 && null != data) {
			if (resultCode == 100) {
				hasActivityResult = true;
				boolean backPreview = data.getBooleanExtra("preview", false);
				Device device = (Device) data.getSerializableExtra("device");
				if (backPreview) {
					openPreview(device);
				}
			}
		}
	}

	/**
	 * Repeated clicks are filtered by view id. Each option starts its screen and then closes the
	 * add-device dialog.
	 */
	@Override public void onClick(View v) {
		if (ClickUtil.isRepeatClick(v.getId()))
			return;
		if (v == manualAddLayout) {
			startAddDevice();
			addDeviceDialog.dismiss();
		} else if (v == onlineDevLayout) {
			startSearchOnlineDev();
			addDeviceDialog.dismiss();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceUpdateEvent(DeviceNodeHolder holder) {
		if (null == holder || null == holder.getNode())
			return;
		Device device = holder.getNode();
		String parentID = device.getDeviceId();
		if (TextUtils.isEmpty(parentID))
			return;
		int index = -1;
		for (int i = 0; i < deviceList.size(); i++) {
			if (parentID.equals(deviceList.get(i).getDeviceId())) {
				index = i;
				break;
			}
		}
		// The entry is replaced only when a match is found. The old devState is copied onto the
		// new object first, so a live state is not lost to the event's copy.
		if (index != -1) {
			device.setDevState(deviceList.get(index).getDevState());
			deviceList.set(index, device);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			onPause();
		} else {
			onResume();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens AddDeviceActivity with the tapped device as the "device" extra, the same screen
		// used for adding, and refreshes deviceNames first.
		if (ClickUtil.isFastClick())
			return;
		Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
		Device device = deviceList.get(position);
		deviceNames = (ArrayList<String>) getDeviceNames();
		intent.putExtra("device", device);
		startActivityForResult(intent, 100);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_devmanagement;
	}

	@Override public boolean useEventBus() {
		return true;
	}

	@Override public void onResume() {
		super.onResume();
		// A hidden fragment does not refresh (a result is used up all the same); this also covers
		// the onResume call made by onHiddenChanged.
		if (isHidden()) {
			hasActivityResult = false;
			return;
		}
		// Refreshes only when neither an auto refresh nor an activity result is pending. The
		// adapter gets the current list first so the rows show at once while the reload runs.
		if (!isAutoRefreshing && !hasActivityResult) {
			deviceAdapter.setDevices(deviceList);
			deviceAdapter.notifyDataSetChanged();
			refreshView.startRefresh();
		}
		// Both flags hold for one resume only, so later resumes refresh normally.
		hasActivityResult = false;
		isAutoRefreshing = false;
		refreshView.setPullRefreshEnable(true);
	}

	/**
	 * On either outcome the refresh indicator is stopped. On success the loaded list, passed in as
	 * requestTag, is reordered and then copied into deviceList in place, so other holders of that
	 * list see the change.
	 */
	public void loadDeviceList(boolean refrenchTree) {
		NodeListManager.getInstance().refreshNodes(refrenchTree, new LoadListenerImpl() {
			@Override public void onFailure(Object requestTag) {
				super.onFailure(requestTag);
				Logger.error("Device List Load Failed!");
				refreshView.stopRefresh();
			}

			@Override public void onSuccess(Object requestTag) {
				super.onSuccess(requestTag);
				// In the order the user dragged the devices to (null for an empty list).
				List<Device> deviceLists = DeviceManager.getInstance().restoreDeviceOrder((List<Device>) requestTag);
				deviceList.clear();
				if (deviceLists != null) deviceList.addAll(deviceLists);
				deviceAdapter.setDevices(deviceList);
				deviceAdapter.notifyDataSetChanged();
				refreshView.stopRefresh();
			}
		});
	}


	/**
	 * Collects the child channels of the chosen device, hands them to a new PreviewFragment and
	 * switches MainActivity to it. If the lookup throws, nothing is shown.
	 */
	private void openPreview(Device alarmDevice) {
		if (mainActivity == null) {
			mainActivity = (MainActivity) getActivity();
		}
		ArrayList<Device> deviceLists = null;
		try {
			deviceLists = DeviceManager.getInstance().filterChildDevices(alarmDevice, null, null, new LoadListenerImpl());
		} catch (AppException e) {
			e.printStackTrace();
			return;
		}
		ArrayList<Device> subLists = new ArrayList<>();
		// At most 64 channels are shown. For example, with 70 channels only indexes 0 to 63 are
		// kept and a toast says so.
		if (deviceLists.size() > 64) {
			for (int i = 0; i < 64; i++)
				subLists.add(deviceLists.get(i));
			Toast.makeText(getActivity(), getString(R.string.max_preview_channel_num), Toast.LENGTH_SHORT).show();
			deviceLists = subLists;
		}
		for (Device device : deviceLists) {
			// Copies the parent's connection details onto each channel. Link type 0 copies the
			// serial and login, type 1 copies the address, port and login, and any other type
			// copies nothing. resolveDeviceParams runs in every case.
			int linkType = alarmDevice.linktype;
			if (linkType == 0) {
				device.setLinkType(linkType);
				device.setSerial(alarmDevice.serial);
				device.setUsername(alarmDevice.username);
				device.setPwd(alarmDevice.pwd);
			} else if (linkType == 1) {
				device.setLinkType(linkType);
				device.setIpAddress(alarmDevice.address);
				device.setPort(alarmDevice.port);
				device.setUsername(alarmDevice.username);
				device.setPwd(alarmDevice.pwd);
			}
			DeviceManager.getInstance().resolveDeviceParams(device);
		}
		// 跳转至预览
		Fragment fragment = new PreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("devicelist", deviceLists);
		fragment.setArguments(bundle);
		// The global preview flag is set before the switch.
		RuntimeConfig.isPreview = true;
		mainActivity.switchToPreview(fragment);
	}

	@Override public void initData(Bundle savedInstanceState) {
		setupTitlebarWithIcon(
			getString(R.string.devmmanager_menu), R.drawable.selector_title_menu, (v) -> {
				if (getActivity() instanceof MainActivity) {
					((MainActivity)getActivity()).toggleDrawer();
				}
			});
		setRightButton(R.drawable.selector_add_dev, (v) -> {
			showAddDeviceDialog();
		});
	}

	@Override public DevicePresenter createPresenter() {
		return null;
	}

	/**
	 * The index is captured when the row is long-pressed and used again once the delete succeeds.
	 * On success the device's stored files are removed first, then the row.
	 */
	protected void showDeleteConfirm(final int index, final Context context) {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete))
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Device device = deviceList.get(index);
					DeviceManager.getInstance().deleteDeviceNode(device, context, new LoadListenerImpl(context) {
						@Override public void onFailure() {
							super.onFailure();
							ToastUtil.show(getString(R.string.delete_failed));
						}

						@Override public void onSuccess(Object requestTag) {
							super.onSuccess(requestTag);
							ToastUtil.show(getString(R.string.delete_succeed));
							deleteDeviceFiles(device, getActivity());
							deviceList.remove(index);
							deviceAdapter.setDevices(deviceList);
							deviceAdapter.notifyDataSetChanged();
						}
					});
				}
			})
			.setNegativeButton(getString(R.string.cancel), null)
			.create()
			.show();
	}

	/**
	 * Starts at the app's device folder and removes the files that belong to this device.
	 */
	public static void deleteDeviceFiles(Device device, Context context) {
		String path = FileUtil.getDeviceDir(context);
		deleteRecursively(new File(path), device);
	}

	/**
	 * Plain files are deleted wherever the walk reaches them. A subfolder is entered only when the
	 * part of its name before the first space equals the device name. After its contents, a folder
	 * is deleted unless it is named "thumbnail". File.delete removes a folder only when it is
	 * empty, so any folder that still holds skipped subfolders stays.
	 */
	private static void deleteRecursively(File file, Device device) {
		if (!file.exists())
			return;
		if (file.isFile()) {
			file.delete();
		} else {
			for (File subFile : file.listFiles()) {
				if (subFile.isDirectory()) {
					if (subFile.getName().split(" ")[0].equals(device.getDevicename())) {
						deleteRecursively(subFile, device);
					}
				} else {
					deleteRecursively(subFile, device);
				}
			}
			if (!file.getName().equals("thumbnail")) {// 不能删除缩略图文件夹
				file.delete();
			}
		}
	}

	@Override public void initListener() {

	}
}
