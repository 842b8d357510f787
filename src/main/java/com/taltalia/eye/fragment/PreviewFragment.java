/*
 * Runs the live-preview screen: a paged grid of video windows, where each global window position
 * (page times windows-per-page plus slot) maps to a DeviceInfo in selectedDevices and a PlayerCore
 * in playerCores. Device choices come back from the device list activity through onActivityResult,
 * which asks the grid presenter to rebuild; its callbacks onWindowCountChanged, onPlayStarted and
 * onPlayCompleted rebuild the adapter and cores, then post message 837 so startPlaying can start
 * or restart the players. A StatePoller loop on taskExecutor polls player states and posts them to
 * uiHandler, which draws overlays and titles through getConnectStatusText and retries failed
 * windows through showConnectFailed. The static fields selectedDevices, savedPlayStates,
 * restoreInProgress and windowCount are saved in onPause and read back in onCreateView, so they
 * outlive the fragment. PTZ, digital zoom, stream switching, smart light and alarm outputs all act
 * on the focused window's PlayerCore.
 */
package com.taltalia.eye.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.dorbenix.eye.R;
import com.taltalia.eye.activity.DevicesListActivity;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.adapter.AlarmOutputAdapter;
import com.taltalia.eye.adapter.WindowGridAdapter;
import com.taltalia.eye.app.AndroidApplication;
import com.taltalia.eye.app.DelayedTask;
import com.taltalia.eye.app.PlayTask;
import com.taltalia.eye.common.AppConfig;
import com.taltalia.eye.common.ChoiceMode;
import com.taltalia.eye.common.SmartLightMode;
import com.taltalia.eye.executor.AppExecutors;
import com.taltalia.eye.handler.MainLooperHandler;
import com.taltalia.eye.listener.PlayCellListener;
import com.taltalia.eye.listener.PreviewCallback;
import com.taltalia.eye.listener.callback.MenuCallback;
import com.taltalia.eye.listener.callback.OperationCallback;
import com.taltalia.eye.manager.CacheManager;
import com.taltalia.eye.model.DeviceInfo;
import com.taltalia.eye.model.PreviewPresenter;
import com.taltalia.eye.model.WindowPosition;
import com.taltalia.eye.utils.AlarmOutput;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceListCache;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.FileUtils;
import com.taltalia.eye.utils.HandlerUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.widget.CircleFlowIndicator;
import com.taltalia.eye.widget.MyImageView;
import com.taltalia.eye.widget.VerticalMenuLayout;
import com.taltalia.eye.widget.photoview.ImageZoomHelper;
import com.taltalia.eye.widget.playwindow.DragDropGrid;
import com.taltalia.eye.widget.playwindow.OnItemClickListener;
import com.taltalia.eye.widget.playwindow.OnPageChangeListener;
import com.taltalia.eye.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.widget.playwindow.PlayCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class PreviewFragment extends BaseWindowFragment implements View.OnClickListener,
		PreviewCallback, PlayCellListener {
	/**
	 * True while players were stopped in bulk (mobile data warning or AppConfig.pendingStopAll)
	 * and not yet reconnected; saveState stores it, restorePreferences reads it back, and a fresh
	 * device selection clears it.
	 */
	public static boolean restoreInProgress = false;
	/**
	 * Maps a window position to 0 when its voice state was stored as true and to 1 otherwise;
	 * saveState fills it from voicePausedStates, and startPlayer reads each position once and then
	 * removes it.
	 */
	public static LinkedHashMap<Integer, Integer> savedPlayStates;
	private BottomMenuPanel bottomMenuPanel;
	/**
	 * Position-to-device map shared with the adapter; restorePreferences and restoreDeviceList may
	 * assign a new map, which is why onWindowCountChanged builds a fresh adapter from the current
	 * field.
	 */
	public static ConcurrentHashMap<Integer, DeviceInfo> selectedDevices = new ConcurrentHashMap<>();
	private ChoiceMode choiceMode;

	private RelativeLayout secondMenuLayout;
	private LinearLayout rightPanel;
	private LinearLayout leftPanel;
	private ExecutorService executor;
	private Dialog alarmOutputDialog;
	private List<AlarmOutput> alarmOutputs;
	private List<byte[]> alarmOutputRaw;
	private GestureDetector gestureDetector;

	/**
	 * Windows per page read from settings when the view is created; a stored value below 1 falls
	 * back to 4, and saveState writes back the presenter's current count.
	 */
	public static int windowCount = 4;

	/**
	 * Command codes handed to sendPtzCommand by onPtzButtonTouch: a press sends one of these and a
	 * release sends ptzStop, which also ends a PTZ drag.
	 */
	public final byte ptzFocalAdd = 6;
	public final byte ptzFocalReduce = 5;
	public final byte ptzFocusNear = 7;
	public final byte ptzFocusFar = 8;
	public final byte ptzIrisOpen = 13;
	public final byte ptzIrisClose = 14;
	public final byte ptzStop = 0;
	public final byte ptzCodeOne = 1;
	public final byte ptzCodeTwo = 2;
	public final byte ptzCodeThree = 3;

	/**
	 * Created on the first call to scheduleSnapshots; stopAllPlayers cancels it and sets it to
	 * null, so the next play creates a new Timer.
	 */
	private Timer snapshotTimer;
	/**
	 * Indexed by global window position; positions from 64 upward get no PlayTask, which is why
	 * every write and read checks playTasks.length or 64 first.
	 */
	private PlayTask[] playTasks = new PlayTask[64];

	private VerticalMenuLayout verticalMenu;
	private View menuContainerView;
	/**
	 * One snapshot TimerTask per window position; moveWindow swaps the keys and closeWindow
	 * cancels and removes the entry for its position.
	 */
	private LinkedHashMap<Integer, TimerTask> snapshotTasks = new LinkedHashMap<>();

	protected LinkedHashMap<Integer, PlayerCore> cores = new LinkedHashMap<Integer, PlayerCore>();

	private int menuContainerId = R.id.menu_layout_container;

	/**
	 * Left at Integer.MAX_VALUE, so the position check in onWindowSelected lets every tapped
	 * window through.
	 */
	private int windowLimit = Integer.MAX_VALUE;

	/**
	 * Set in onCreateView so the next onResume rebuilds the grid; onActivityResult clears it
	 * because it already asked for a rebuild, and that skipped onResume sets it back to true.
	 */
	private boolean firstLoad = false;
	/**
	 * Set while a one-finger PTZ drag is moving the camera; the touch listener sends ptzStop once
	 * on release and clears it.
	 */
	private boolean ptzScrolling = false;

	/**
	 * The multi-window count saved when the view switches to a single window; it stays -1 until
	 * that first switch, and refreshMenuState and the single-view page count both use it.
	 */
	public int windowsPerPage = -1;
	private boolean hasPendingAction = false;
	public boolean fromDeviceList = false;

	private StatePoller statePoller = new StatePoller();
	/**
	 * Failure reports per window since it last reported state 2; showConnectFailed uses the count
	 * to space out its automatic retries.
	 */
	private SparseIntArray retryCounts = new SparseIntArray();
	/**
	 * Windows that were closed or stopped in bulk; a later state 1 report for such a window is
	 * labelled as stopping rather than connecting, and reconnects or new selections clear the
	 * mark.
	 */
	private SparseBooleanArray stoppingPositions = new SparseBooleanArray();
	/**
	 * True only while handleDoubleTap switches to one window, so switchPage leaves the
	 * double-tapped window's player running.
	 */
	private boolean zooming = false;

	public byte[] cmdBuffer1 = new byte[20];
	public byte[] cmdBuffer2 = new byte[20];
	public byte[] cmdBuffer3 = new byte[20];
	public byte[] cmdBuffer4 = new byte[20];
	public byte[] cmdBuffer5 = new byte[32];

	/**
	 * The last smart light mode read for the focused window; querySmartLight sets it.
	 */
	private SmartLightMode smartLightState = SmartLightMode.SMARTLIGHT_OFF;
	/**
	 * Per-window smart light mode last read from the device: 0, 1 or 2, which the handler's
	 * message 3 turns into OFF, MANUAL or AUTO.
	 */
	private SparseIntArray smartLightModes = new SparseIntArray();
	/**
	 * Per-window probe result from runSmartLightCommand: 0 when not yet known or the probe failed,
	 * 1 when the device reported smart light support, 2 when it reported none.
	 */
	private SparseIntArray smartLightChecked = new SparseIntArray();
	/**
	 * Set whenever focus, page or window contents change; the next state 2 report for the focused
	 * window runs checkSmartLight once and clears it.
	 */
	public boolean needsRefresh = true;

	/**
	 * Set when querySmartLight reads a mode for the focused window and cleared when a probe or
	 * query fails or the device lacks smart light.
	 */
	public boolean smartLightPending = false;
	/**
	 * Main-thread handler through which worker threads (StatePoller, executors, smart light
	 * commands) reach the views; the message codes are 0 state report, 1 menu enable, 3 smart
	 * light mode, 1638 view mode refresh, 291 stop-all done, 837 start playing.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// State report from StatePoller: arg1 is the player state, arg2 the window position,
			// and the bundle holds fps and kbps.
			case 0:
				Bundle data = msg.getData();

				// The smart light check waits until the focused window reports state 2, so the
				// device is queried only once its stream plays and only once per needsRefresh.
				if (2 == msg.arg1) {
					if (focusedIndex == msg.arg2) {
						if (needsRefresh) {
							checkSmartLight();
							needsRefresh = false;
						}
					}
				}

				// Reports are dropped while a drag or a core rebuild is under way, so overlays are
				// not drawn into cells that are being moved or replaced.
				if (!updatingWindows) {
					int position = msg.arg2;
					getConnectStatusText(getActivity(), msg.arg1, position);
					// realIndex turns the slot on the current page into a global position; only
					// reports for that window drive the speed text.
					int realIndex = toRealIndex(selectedIndex);
					pauseOtherVoices(realIndex);
					updateControls(realIndex);

					syncDeviceChannels(selectedDevices);

					// A pending stop-all stops every player once and marks a restore in progress;
					// the flag is consumed even when a restore was already running, so it never
					// triggers twice.
					if (AppConfig.pendingStopAll) {
						if (!restoreInProgress) {
							stopAllPlayers(true, false);
							restoreInProgress = true;
						}
						AppConfig.pendingStopAll = false;
					}

					// Reconnecting waits until mobile play is allowed and some window reports
					// state 4, then reconnects the visible page and clears both restore flags.
					if (AppConfig.allowMobilePlay && AppConfig.pendingReconnect && restoreInProgress) {
						if (msg.arg1 == 4) {
							reconnectVisibleWindows();
							restoreInProgress = false;
							AppConfig.pendingReconnect = false;
						}
					}

					// For the selected window, state 4 zeroes the speed display; any other state
					// shows the poller's fps and kbps, where kbps is the core's bit rate divided
					// by 8.
					if (position == realIndex) {
						if (msg.arg1 == 4) {
							updateSpeed(0, 0);
						} else {
							int fps = data.getInt("fps", 0);
							int kbps = data.getInt("kbps", 0);
							updateSpeed(fps, kbps);
						}
					}

				}
				break;
			// obj is the poller's faild flag: true unless some core reported a state other than 4
			// or 0, or no devices were selected; true disables both menus.
			case 1:
				boolean nullSpeed = (Boolean) msg.obj;
				if (nullSpeed) {
					previewControls.setMenuEnabled(false);
					secondaryControls.setMenuEnabled(false);
				} else {
					previewControls.setMenuEnabled(true);
					secondaryControls.setMenuEnabled(true);
				}

				break;
			// arg1 values 0, 1 and 2 map to OFF, MANUAL and AUTO; any other value leaves the menu
			// as it is.
			case 3:
				switch (msg.arg1) {
				case 0:
					previewControls.setSmartLightMode(SmartLightMode.SMARTLIGHT_OFF, false);
					break;
				case 1:
					previewControls.setSmartLightMode(SmartLightMode.SMARTLIGHT_MANUAL, false);
					break;
				case 2:
					previewControls.setSmartLightMode(SmartLightMode.SMARTLIGHT_AUTO, false);
					break;

				}
				break;
			// Sent by the poller when the PTZ or zoom window is not in state 2, and by onPause in
			// zoom mode, to reapply the current view mode to the menu.
			case 1638:
				previewControls.setViewMode(viewMode);
				break;
			// Sent by stopAllPlayers once every core was queued for stop; iconCache is reset here
			// on the main thread.
			case 291:
				Bundle b = msg.getData();
				boolean canReplay = b.getBoolean("canReplay");
				boolean isStop = b.getBoolean("isStop");
				iconCache.reset();

				// canReplay false forgets every selected device, so the rebuilt grid comes back
				// empty.
				if (!canReplay) {
					selectedDevices.clear();
				}
				Logger.debug("handler StopAllCompleted");

				// Unless this was a plain stop, the grid is rebuilt at the same window count
				// keeping the selection; with 4 windows, row 1 and slot 2 the kept position is
				// 4*1+2 = 6.
				if (!isStop && isAdded()) {
					gridLayout.changeWindowNumber((gridLayout.getWindowNumber()), (gridLayout.getWindowNumber() * currentRow)
							+ selectedIndex, true, false, -1);
				}
				break;
			// Posted by onPlayCompleted and by the page-change delay once a page has settled.
			case 837:
				startPlaying();
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * True during a drag (set by the drag listener) and during rebuildPlayerCores; uiHandler and
	 * StatePoller both skip their work while it is set.
	 */
	private boolean updatingWindows = false;
	/**
	 * In single-window view the page number equals the global position of the shown window; this
	 * holds that position and returns to -1 after leaving single view.
	 */
	private int pendingPage = -1;
	private boolean pageSettled = false;
	private boolean pageDone = false;

	/**
	 * Stores the container that setFullscreen reads its first child from, so it must be set before
	 * the first fullscreen change.
	 */
	public void setRootLayout(RelativeLayout rootLayout) {
		this.playContainer = rootLayout;
	}

	public void setSecondMenuLayout(RelativeLayout secondMenuLayout) {
		this.secondMenuLayout = secondMenuLayout;
	}

	public void setRightPanel(LinearLayout rightPanel) {
		this.rightPanel = rightPanel;
	}

	public void setLeftPanel(LinearLayout leftPanel) {
		this.leftPanel = leftPanel;
	}

	/**
	 * Preferences are restored before the presenter is created because setWindowNumber reads
	 * windowCount, and the presenter must exist before initViews hands it to the adapter.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("preview create");
		AppConfig.previewCreated = true;
		firstLoad = true;
		// skipPreferenceRestore is one-shot: when set, the static maps keep their in-memory
		// contents for this creation and the flag is cleared.
		if (!AppConfig.skipPreferenceRestore) {
			if (AppSettings.getInstance(getActivity()).shouldLoadDevices()) {
				refreshDeviceCache();
			}
			restorePreferences();
		} else {
			AppConfig.skipPreferenceRestore = false;
		}

		executor = AppExecutors.getInstance().previewExecutor();
		contentView = inflater.inflate(R.layout.fragment_preview, null);
		setTitleBar(contentView, getString(R.string.real_preview_menu), 3);
		iconCache.reset();
		gridLayout = new PreviewPresenter();
		gridLayout.setListener(this);
		gridLayout.setWindowNumber(windowCount);

		initViews();
		initListeners();

		// The bottom menu is added as a child fragment into the menu container; commit only
		// schedules the add, and checkWindowCount is called on the panel later from onResume and
		// setFullscreen.
		bottomMenuPanel = new BottomMenuPanel();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(menuContainerId, bottomMenuPanel);
		transaction.commit();

		return contentView;
	}

	/**
	 * Loads the cached device list without blocking; the callback handler runs processStopQueue
	 * once loading is reported.
	 */
	private void refreshDeviceCache() {
		DeviceListCache.loadDevices(getActivity(), false, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				processStopQueue();
			}
		});
	}

	/**
	 * Runs after the device cache loads; if the list is still empty it registers a single built-in
	 * demo device, and both the success and failure outcomes of the add are ignored.
	 */
	public void processStopQueue() {
		if (DeviceListCache.deviceList.size() == 0) {
			// demo测试
			DeviceInfo dinfo = new DeviceInfo(false, null, "Demo", "203.0.113.10", 5813, 1009, 10,
					"admin", "", 2);
			DeviceManager.getInstance().addDevice(dinfo, new OperationCallback() {
				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
				}

				@Override
				public void onFailed() {
				}
			}, getActivity(), 1);
		}
	}

	/**
	 * Reads the persisted restore flag, window count, voice states and selection; a null
	 * deserialization leaves the current static map as it is, and the casts assume the types
	 * saveState wrote.
	 */
	private void restorePreferences() {
		restoreInProgress = AppSettings.getInstance(getActivity()).isRestoreInProgress();
		windowCount = AppSettings.getInstance(getActivity()).getWindowCount();

		if (windowCount < 1) {
			windowCount = 4;
		}

		Object o = AppSettings.getInstance(getActivity()).deserialize(AppSettings.getInstance(getActivity()).getPlayStatesData());

		if (o != null) {
			savedPlayStates = (LinkedHashMap<Integer, Integer>) o;
		}

		Object o2 = AppSettings.getInstance(getActivity()).deserialize(AppSettings.getInstance(getActivity()).getSelectedDevicesData());

		if (o2 != null) {
			selectedDevices = (ConcurrentHashMap<Integer, DeviceInfo>) o2;
		}

	}

	/**
	 * Views come from the inflated layout, so this must run after contentView is assigned; the
	 * gesture detector created here is also fed by the touch listener in PTZ mode.
	 */
	private void initViews() {
		verticalMenu = (VerticalMenuLayout) contentView.findViewById(R.id.menu_vertical);
		secondaryControls = verticalMenu.getOperationListener();
		verticalMenu.setPreviewFragment(this);

		menuContainer = (ViewGroup) contentView.findViewById(R.id.include_app_title);
		menuContainerView = contentView.findViewById(menuContainerId);

		adapter = new WindowGridAdapter(getActivity(), gridLayout, playGrid, selectedDevices, iconCache, this, true, 1);

		playGrid = (PagedDragDropGrid) contentView.findViewById(R.id.gv_windows);
		playGrid.setAdapter(adapter);

		gestureDetector = new GestureDetector(getActivity(), new PreviewGestureListener());
		playGrid.setGestrureScanner(gestureDetector);

		flowIndicator = (CircleFlowIndicator) contentView.findViewById(R.id.indicator);

	}

	/**
	 * Wires title buttons, cell taps, drag and drop, raw touches and page changes; each listener
	 * forwards to the window-handling methods below.
	 */
	private void initListeners() {
		menuView.setOnClickListener(this);

		deviceView.setOnClickListener(this);

		playGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup view, int top, int left, int position) {
				onWindowSelected(view, top, left, position);
			}
		});

		// 播放窗口拖动监听
		playGrid.setOnGestureDetectorListener(new DragDropGrid.DragGestureListener() {
			// Delete and swap gestures map to closeWindow and moveWindow; releasing ends any PTZ
			// movement, and drag start and finish bracket updatingWindows so status reports pause
			// during the drag.
			@Override
			public void onItemDeleted(int position) {
				closeWindow(position);
			}

			@Override
			public void onItemSwapped(int draggedPos, int targetPos) {
				moveWindow(draggedPos, targetPos);
			}

			@Override
			public void onTouchReleased() {
				if (ptzScrolling) {
					sendPtzCommand(ptzStop);
				}
			}

			@Override
			public void onDragStarted() {
				updatingWindows = true;

			}

			@Override
			public void onDragFinished() {
				updatingWindows = false;

			}

		});

		// 窗口触摸监听
		playGrid.setOnTouchListener(new View.OnTouchListener() {
			// These fields live as long as the listener, so tap times, the cached touch slop and
			// the gesture flag carry over between touch events.
			private long lastTapTime;
			private int touchSlop;
			int pageOffset;
			boolean gestureHandled;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				boolean handled = false;

				// The gesture detector only sees events in PTZ mode; outside it a leftover
				// gestureHandled is cleared so the next release is not swallowed.
				if (isPtzMode()) {
					if (gestureDetector != null) {
						gestureHandled = gestureDetector.onTouchEvent(event);
					}
				} else {
					if (gestureHandled) {
						gestureHandled = !gestureHandled;
					}
				}

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					Logger.debug("parent ontouch down currentPage=" + playGrid.getCurrentPage());

					handled = true;
					break;
				case MotionEvent.ACTION_UP:
					long tapTime = System.currentTimeMillis();
					// Two releases within 200 ms count as a double tap; the second release is
					// consumed without snapping the page.
					if (tapTime - lastTapTime < 200L) {
						lastTapTime = tapTime;

						handled = true;
						break;
					}
					lastTapTime = tapTime;

					// Lifting the finger ends continuous PTZ movement with ptzStop and clears the
					// direction arrow.
					if (ptzScrolling) {
						sendPtzCommand(ptzStop);
						ptzScrolling = false;
					}

					if (ptzView != null) {
						ptzView.clearDirection();
					}

					// In normal mode a release snaps the grid to a page by comparing the scroll
					// offset with the current page's left edge.
					if (!gestureHandled && isOtherMode()) {
						int currentX = playGrid.getScrollX();
						if (viewMode == ViewMode.Other) {

							// The scaled touch slop is read once from ViewConfiguration and
							// cached.
							if (touchSlop == 0) {
								touchSlop = ViewConfiguration.get(getActivity())
										.getScaledTouchSlop();
							}

							pageOffset = currentRow * AppConfig.screenWidth;
							int pageIndex = playGrid.getCurrentPage();

							// Example: screenWidth 1080 and row 1 give offset 1080; scrollX 1150
							// with a slop of 16 is 70 past the edge, so the next page; scrollX
							// 1075 moves neither way and the page stays.
							if (currentX - pageOffset >= touchSlop) {
								pageIndex++;
							} else if (pageOffset - currentX >= touchSlop) {
								pageIndex--;
							}

							playGrid.scrollToPage(pageIndex, true);
						}

						handled = true;
						break;
					}

					handled = gestureHandled;
					break;
				}

				return handled;
			}

		});

		// Page changes reselect the first window of the new page, rebuild cores, and only start
		// players once the user has stopped on that page.
		playGrid.setOnPageChangedListener(new OnPageChangeListener() {
			@Override
			public void onPageChanged(PagedDragDropGrid adapterView, int currentPage, int previousPage) {
				flowIndicator.setCurrentPage(currentPage);
				int windowNum = gridLayout.getWindowNumber();

				// In single-window view the page number is the window position, kept in
				// pendingPage for single selections and updatePlayControls.
				if (windowNum == 1) {
					pendingPage = currentPage;
				}

				// The previous page is kept in pageIndex so releaseOffscreenPlayers knows which
				// range to free.
				currentRow = currentPage;
				pageIndex = previousPage;

				selectedIndex = 0;

				selectWindow(currentRow * windowNum);

				syncPreviewStreamUi();

				rebuildPlayerCores(windowNum, true);
				needsRefresh = true;
				checkWindowState(windowNum * currentRow);

				// The task captures the page it was posted for and starts players after 800 ms
				// only if that page is still current; swiping 2 then 3 within 800 ms leaves the
				// task for page 2 doing nothing.
				uiHandler.postDelayed(new DelayedTask(currentPage) {
					@Override
					public void run() {
						if (currentRow == value) {
							pageSettled = true;
							pageDone = true;
							uiHandler.sendEmptyMessage(837);
						}
					}
				}, 800);
			}

			// For each window of the page being left, a background task stops its core only if the
			// page really changed by the time the task runs.
			@Override
			public void onPageSelected(int currentPage) {
				int windowNum = gridLayout.getWindowNumber();

				int startPos = (currentRow) * windowNum;
				int endPos = (currentRow + 1) * windowNum;
				int previousPage = currentRow;

				currentRow = currentPage;
				for (int i = startPos; i < endPos; i++) {
					if (playerCores.keySet().contains(i)) {

						final int index = i;

						// stop the players of the page that was left once the page really changed
						taskExecutor.execute(new DelayedTask(previousPage) {
							@Override
							public void run() {
								if (value != currentRow) {
									stopCore(playerCores.get(index));
								}
							}
						});

					}
				}

			}
		});
	}

	/**
	 * Cancels PlayTasks still posted on iconCache's main handler for every window of the current
	 * page; currentRow must already hold the new row when this runs.
	 */
	private void removeCallbacksForPage(int windowNum) {
		for (int i = 0; i < windowNum; i++) {
			int index = currentRow * windowNum + i;
			if (index < 64) {
				PlayTask task = playTasks[index];

				if (task != null && task.posted) {
					Log.d("removeCallbacks", "removeCallbacks:" + (currentRow * windowNum + i));

					iconCache.mainHandler.removeCallbacks(task);
					task.posted = false;
				}
			}
		}
	}

	/**
	 * The third argument is stored as selectedIndex (slot on the page) and position is the global
	 * window index used for every lookup.
	 */
	protected void onWindowSelected(ViewGroup playGridItem, int currentPage, int row, int position) {
		if (position <windowLimit) {
			currentCore = playerCores.get(position);

			if (currentCore == null) {
				updateSpeed(0, 0);
			}

			// The delete popup is offered only for a window whose core has a DeviceNo and is not
			// in state 4.
			if (currentCore != null && currentCore.PlayCoreGetCameraPlayerState() != 4 && !TextUtils.isEmpty(currentCore.DeviceNo)) {
				playGrid.setIsPopDeleteView(true);
			}else {
				playGrid.setIsPopDeleteView(false);
			}

			this.selectedIndex = row;

			// Tapping the window already recorded in AppConfig.currentWindow skips the control
			// refresh.
			if (!AppConfig.currentWindow.equals(new WindowPosition(currentPage, row, position))) {
				selectWindow(position);
				syncStreamState();

				DeviceInfo info = selectedDevices.get(position);

				// An empty or stopped window shows voice, talk and recording off; otherwise the
				// buttons mirror the core's own flags.
				if (currentCore == null || (info != null && info.isStop())) {
					previewControls.setVoiceOn(false);
					previewControls.setTalkOn(false);
					previewControls.setRecording(false);

				} else {
					if (currentCore != null) {
						if (currentCore.GetIsVoicePause()) {
							previewControls.setVoiceOn(false);
						} else {
							previewControls.setVoiceOn(true);
						}

						if (currentCore.GetIsPPT()) {
							previewControls.setTalkOn(true);
						} else {
							previewControls.setTalkOn(false);
						}

						if (currentCore.GetIsSnapVideo()) {
							previewControls.setRecording(true);
						} else {
							previewControls.setRecording(false);
						}

					}
				}
			}

			// Any tap marks the smart light state for a fresh check on the next playing report.
			needsRefresh = true;

		}

	}

	/**
	 * Closes one window: recording is ended before the core is stopped, then the window's entries
	 * are removed from the caches and maps so a later page rebuild does not restart it.
	 */
	protected void closeWindow(int position) {
		TimerTask snapshotTask = snapshotTasks.remove(position);
		if (snapshotTask != null) {
			snapshotTask.cancel();
		}

		PlayerCore core = recorderCores.get(position);

		if (core != null && core.GetIsSnapVideo()) {
			Logger.debug("preview deletepos=" + position);
			core.SetSnapVideo(false);
			stopRecordStatus(position, true);
		}

		stopCore(playerCores.get(position));
		setDeviceStopped(position, true);

		iconCache.removePlayer(position);
		selectedDevices.remove(position);
		voicePausedStates.delete(position);

		RelativeLayout findLayout = getPlayCellLayout(position);

		if (findLayout != null) {
			showStoppedState(findLayout, position);
			// Marking the window as stopping makes a later state 1 report show the stopping label.
			stoppingPositions.put(position, true);

			updateSpeed(0, 0);

			// The keep-screen-on flag is cleared only when iconCache holds no player cores any
			// more.
			if (iconCache.getPlayerCores().size() == 0) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	}

	/**
	 * Swaps everything keyed by position between the two windows so the dragged window's player
	 * and settings follow it; focus and AppConfig.currentWindow move to the target.
	 */
	protected void moveWindow(int draggedPos, int targetPos) {
		iconCache.swap(draggedPos, targetPos);
		swapSnapshotTasks(draggedPos, targetPos);

		int windowNum = gridLayout.getWindowNumber();

		// Slot on the current page; with 4 windows, row 1 and target 6 the slot is 2.
		selectedIndex = targetPos - (currentRow * windowNum);

		Logger.debug("dragged=" + draggedPos + ";target = " + targetPos + "mCurrentPos=" + selectedIndex
				+ "currentPage" + currentRow + "windowNum=" + windowNum);

		AppConfig.currentWindow = new WindowPosition(currentRow, selectedIndex, targetPos);

		// Device entries swap as put or remove, so a drag onto an empty window leaves the source
		// empty rather than holding null.
		DeviceInfo dragInfo = selectedDevices.get(draggedPos);
		DeviceInfo targetInfo = selectedDevices.get(targetPos);

		if (targetInfo != null) {
			selectedDevices.put(draggedPos, targetInfo);
		} else {
			selectedDevices.remove(draggedPos);
		}

		if (dragInfo != null) {
			selectedDevices.put(targetPos, dragInfo);
		} else {
			selectedDevices.remove(targetPos);
		}

		swapWindows(draggedPos, targetPos);

		// Sparse arrays read missing entries as 0 or false, so swapping with an empty window
		// writes those defaults into the other position.
		int dragSmartLightChecked = smartLightChecked.get(draggedPos, 0);
		int targetSmartLightChecked = smartLightChecked.get(targetPos, 0);
		smartLightChecked.put(draggedPos, targetSmartLightChecked);
		smartLightChecked.put(targetPos, dragSmartLightChecked);

		int dragSmartLightMode = smartLightModes.get(draggedPos, 0);
		int targetSmartLightMode = smartLightModes.get(targetPos, 0);
		smartLightModes.put(draggedPos, targetSmartLightMode);
		smartLightModes.put(targetPos, dragSmartLightMode);

		boolean dragDeviceState = stoppingPositions.get(draggedPos, false);
		boolean targetDeviceState = stoppingPositions.get(targetPos, false);
		stoppingPositions.put(draggedPos, targetDeviceState);
		stoppingPositions.put(targetPos, dragDeviceState);

		boolean dragRecordState = recordFlags.get(draggedPos, false);
		boolean targetRecordState = recordFlags.get(targetPos, false);
		recordFlags.put(draggedPos, targetRecordState);
		recordFlags.put(targetPos, dragRecordState);

		// The grid is rebuilt and every core's image view is registered again because the cells
		// now hold different players.
		playGrid.rebuildGrid(true);

		Set<Integer> keys = playerCores.keySet();

		for (Integer integer : keys) {
			getWindowImageView(integer);
		}

		focusedIndex = targetPos;

		needsRefresh = true;

	}

	/**
	 * The tasks keep running on the Timer; only their keys change, so closeWindow on the new
	 * position cancels the task of the player that moved there.
	 */
	private void swapSnapshotTasks(int draggedPos, int targetPos) {
		TimerTask dragTask = snapshotTasks.get(draggedPos);
		TimerTask targetTask = snapshotTasks.get(targetPos);
		snapshotTasks.put(draggedPos, targetTask);
		snapshotTasks.put(targetPos, dragTask);

	}

	/**
	 * true shows the vertical side menu over a translucent pane and hides the title and second
	 * menu; false restores them with the fixed second menu height; both paths then restore the
	 * page and rebuild the grid.
	 */
	@Override
	public void setFullscreen(boolean fullscreen) {

		RelativeLayout scrollPane = (RelativeLayout) playContainer.getChildAt(0);
		if (fullscreen) {

			verticalMenu.setVisibility(View.VISIBLE);

			menuContainer.setVisibility(View.GONE);

			setWindowBackground(playContainer, true, true);
			playContainer.getBackground().setAlpha(0);
			scrollPane.setBackgroundColor(Color.parseColor("#322D28"));
			scrollPane.getBackground().setAlpha(100);

			secondMenuLayout.setBackgroundColor(Color.TRANSPARENT);

			setAboveMenu(speedText, false);
			setAboveMenu(flowIndicator, false);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondMenuLayout
					.getLayoutParams();

			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			secondMenuLayout.setVisibility(View.GONE);

			bottomMenuPanel.dismissPopup();
		} else {
			menuContainerView.setVisibility(View.VISIBLE);
			secondMenuLayout.setVisibility(View.VISIBLE);
			verticalMenu.setVisibility(View.GONE);
			menuContainer.setVisibility(View.VISIBLE);

			speedText.setVisibility(View.VISIBLE);
			flowIndicator.setVisibility(View.VISIBLE);

			setWindowBackground(playContainer, false, true);
			setWindowBackground(secondMenuLayout, false, false);

			scrollPane.setBackgroundColor(Color.TRANSPARENT);
			setAboveMenu(speedText, true);
			setAboveMenu(flowIndicator, true);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) secondMenuLayout
					.getLayoutParams();

			layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.second_menu_height);
			verticalMenu.dismissPopup();
		}

		Logger.debug("currentPage=" + currentRow);

		// The grid is restored to the current page and is scrollable only in normal mode.
		playGrid.restorePage(currentRow);

		if (isOtherMode()) {
			playGrid.rebuildGrid(true);
		} else {
			playGrid.rebuildGrid(false);
		}

		// After a configuration change the menus are resynced to the window count and image views
		// are registered again.
		if (configChanged) {
			bottomMenuPanel.checkWindowCount(gridLayout.getWindowNumber());
			verticalMenu.setWindowCount(gridLayout.getWindowNumber());
			Set<Integer> keys = playerCores.keySet();

			for (Integer integer : keys) {
				getWindowImageView(integer);
			}
		}

	}

	/**
	 * A press swaps in the pressed drawable and sends the button's command; the release swaps back
	 * and sends ptzStop, so the camera moves only while the button is held.
	 */
	public void onPtzButtonTouch(View v, boolean isUp) {
		int resId;
		switch (v.getId()) {
		case R.id.add_focal_length:
			if (isUp) {
				resId = R.drawable.live_btn_largefocallength_white;
				pressPtzButton(v, resId, ptzStop);
			} else {
				resId = R.drawable.live_btn_largefocallength_pre;
				pressPtzButton(v, resId, ptzFocalAdd);
			}

			break;
		case R.id.reduce_focal_length:
			if (isUp) {
				resId = R.drawable.live_btn_smallfocallength_white;
				pressPtzButton(v, resId, ptzStop);
			} else {
				resId = R.drawable.live_btn_smallfocallength_pre;
				pressPtzButton(v, resId, ptzFocalReduce);
			}
			break;
		case R.id.add_focus:
			if (isUp) {
				resId = R.drawable.live_btn_farfocus_white;
				pressPtzButton(v, resId, ptzStop);
			} else {
				resId = R.drawable.live_btn_farfocus_pre;
				pressPtzButton(v, resId, ptzFocusFar);
			}
			break;
		case R.id.reduce_focus:
			if (isUp) {
				resId = R.drawable.live_btn_nearfocus_white;
				pressPtzButton(v, resId, ptzStop);
			} else {
				resId = R.drawable.live_btn_nearfocus_pre;
				pressPtzButton(v, resId, ptzFocusNear);
			}
			break;
		case R.id.add_aperture:
			if (isUp) {
				resId = R.drawable.live_btn_largaperture_white;
				pressPtzButton(v, resId, ptzStop);
			} else {
				resId = R.drawable.live_btn_largaperture_pre;
				pressPtzButton(v, resId, ptzIrisOpen);
			}
			break;
		case R.id.reduce_aperture:
			if (isUp) {
				resId = R.drawable.live_btn_samallaperture_white;
				pressPtzButton(v, resId, ptzStop);
			} else {
				resId = R.drawable.live_btn_samallaperture_pre;
				pressPtzButton(v, resId, ptzIrisClose);
			}
			break;
		}

	}

	/**
	 * Commands are sent only while the current core reports state 2; the speed is read from
	 * settings on every call.
	 */
	public void sendPtzCommand(byte ptzfuc) {
		if (currentCore == null || currentCore.PlayCoreGetCameraPlayerState() != 2) {
			return;
		}

		int localptzspeed = AppSettings.getInstance(getActivity()).getPtzSpeed();

		if (currentCore != null) {
			currentCore.SetPtz(ptzfuc, localptzspeed);
		}

		Logger.debug("发送云台命令：" + ptzfuc);
	}

	/**
	 * Absolute PTZ positioning needs GetPlayerState() to return 1, which is a different getter
	 * from the one sendPtzCommand checks.
	 */
	public void setPtzPosition(int x, int y) {
		if (currentCore != null && currentCore.GetPlayerState() == 1) {
			currentCore.SetPtzEx(x, y);
		}
	}

	public void pressPtzButton(View v, int resid, byte ptzfuc) {
		if (v instanceof ImageView)
			((ImageView) v).setImageResource(resid);
		sendPtzCommand(ptzfuc);
	}

	/**
	 * Switches both menus back to windowsPerPage, the count saved when single view was entered.
	 */
	public void refreshMenuState() {
		previewControls.switchWindowNumber(windowsPerPage);
		secondaryControls.switchWindowNumber(windowsPerPage);
	}

	/**
	 * Returns false and does nothing when the mode is unchanged; otherwise sets title and side
	 * menu for the mode, drops the zoom helper so the next zoom builds a new one, and allows
	 * paging only in normal mode.
	 */
	public boolean setWindowMode(ViewMode mode) {
		boolean changed = false;

		if (viewMode != mode) {
			if (mode == ViewMode.PTZ) {
				setTitleBar(contentView, getString(R.string.real_preview_cloud), 2);
				verticalMenu.showDirectionMenu();
			} else if (mode == ViewMode.DigitalZoom) {

				setTitleBar(contentView, getString(R.string.real_preview_zoom), 2);
				verticalMenu.hideMenus();
			} else {
				setTitleBar(contentView, getString(R.string.real_preview_menu), 3);
				verticalMenu.showHomeMenu();
			}

			Logger.debug("cleanup before");
			if (photoView != null) {
				photoView.cleanup();
				photoView = null;
			}
			Logger.debug("cleanup after");

			viewMode = mode;
			playGrid.setScrollAble(mode == ViewMode.Other);
			changed = true;
		}

		return changed;
	}

	/**
	 * When initialized is set, onPlayCompleted attaches ptzView over the selected window.
	 */
	public void enableOverlay() {
		initialized = true;
	}

	/**
	 * Removes ptzView from the selected window's cell, found through the same index
	 * onPlayCompleted used.
	 */
	public void disableOverlay() {
		initialized = false;
		ViewGroup parent = (ViewGroup) playGrid.getPageAt(computeIndex(selectedIndex, false));

		parent.removeView(ptzView);
	}

	/**
	 * Distances are GestureDetector onScroll values (previous minus current), so a negative x
	 * means the finger moved right; the dominant axis and the ratio of minor to major movement
	 * choose between a straight and a diagonal command.
	 */
	public void handleScrollDirection(float xdistance, float ydistance) {
		float ratio;

		if (Math.abs(xdistance) >= Math.abs(ydistance)) {
			ratio = Math.abs(ydistance) / Math.abs(xdistance);

			if (xdistance <= 0f) {
				// Example: x -30, y 10 gives ratio 0.333, within 0.404, so the showRight branch
				// sends 12; x -30, y 20 gives 0.667, and y above 0 selects the showUpRight branch
				// with 36. A ratio of 0 matches neither branch, so a purely horizontal move sends
				// nothing.
				if (0f < ratio && ratio <= 0.404f) {
					Logger.info("---右");
					sendPtzCommand((byte) 12);
					ptzView.showRight();
				} else if ((0.404f < ratio && ratio <= 1f)) {
					if (ydistance > 0f) {
						Logger.info("---右上");
						sendPtzCommand((byte) 36);
						ptzView.showUpRight();
					} else if (ydistance < 0f) {
						sendPtzCommand((byte) 38);
						Logger.info("---右下");
						ptzView.showDownRight();
					}
				}
			} else {
				if (0f < ratio && ratio <= 0.404f) {
					Logger.info("---左");
					sendPtzCommand((byte) 11);
					ptzView.showLeft();
				} else if ((0.404f < ratio && ratio <= 1f)) {
					if (ydistance > 0f) {
						sendPtzCommand((byte) 35);
						ptzView.showUpLeft();
						Logger.info("---左上");
					} else if (ydistance < 0f) {
						sendPtzCommand((byte) 37);
						Logger.info("---左下");
						ptzView.showDownLeft();
					}
				}
			}
		} else {
			// Vertical moves use the same thresholds with the axes swapped; ydistance at or below
			// 0 means the finger moved down.
			ratio = Math.abs(xdistance) / Math.abs(ydistance);

			if (ydistance <= 0f) {

				if (0f < ratio && ratio <= 0.404f) {
					Logger.info("---下");
					sendPtzCommand((byte) 10);
					ptzView.showDown();
				} else if ((0.404f < ratio && ratio <= 1f)) {
					if (xdistance > 0f) {
						Logger.info("---左下");
						sendPtzCommand((byte) 37);
						ptzView.showDownLeft();
					} else if (xdistance < 0f) {
						Logger.info("---右下");
						sendPtzCommand((byte) 38);
						ptzView.showDownRight();
					}
				}
			} else {
				if (0f < ratio && ratio <= 0.404f) {
					Logger.info("---上");
					sendPtzCommand((byte) 9);
					ptzView.showUp();
				} else if ((0.404f < ratio && ratio <= 1f)) {
					if (xdistance > 0f) {
						Logger.info("---左上");
						sendPtzCommand((byte) 35);
						ptzView.showUpLeft();
					} else if (xdistance < 0f) {
						Logger.info("---右上");
						sendPtzCommand((byte) 36);
						ptzView.showUpRight();
					}
				}
			}
		}
	}

	/**
	 * The activity reference is fetched on first click and reused.
	 */
	@Override
	public void onClick(View v) {
		if (mainActivity == null) {
			mainActivity = (MainActivity) getActivity();
		}

		if (v == deviceView) {
			openDeviceList(ChoiceMode.MULTIPLE);
		} else if (v == menuView) {
			mainActivity.toggleMenu();
		}

	}

	/**
	 * Multiple selection first returns to page 0 because its result refills windows from position
	 * 0; isRunning stays set until the result arrives so onPause only stops recordings.
	 */
	public void openDeviceList(ChoiceMode mode) {
		if (mode == ChoiceMode.MULTIPLE) {
			resetToFirstPage();
		}

		this.choiceMode = mode;
		Intent intent = new Intent(getActivity(), DevicesListActivity.class);
		intent.putExtra("choiceMode", mode);
		intent.putExtra("selectDevs", selectedDevices);
		startActivityForResult(intent, 100);
		isRunning = true;
	}

	// 返回到第一页
	public void resetToFirstPage() {
		currentRow = 0;
		playGrid.restorePage(currentRow);
	}

	/**
	 * Maps a player state to a label and redraws the cell's overlay; returns null without a label
	 * when the cell is not on screen, and a placeholder when there is no context.
	 */
	public String getConnectStatusText(Context context, final int statusCode, int position) {
		String text;

		if (context == null) {
			text = "con==null";
		} else {
			text = context.getString(R.string.connect_fail);

			RelativeLayout findLayout = getPlayCellLayout(position);

			if (findLayout == null) {
				text = null;
			} else {
				switch (statusCode) {
				case 0:
					text = context.getString(R.string.ready);
					showReadyState(findLayout, position);
					break;
				case 3:
					text = context.getString(R.string.connect_fail);
					showConnectFailed(findLayout, position);
					break;
				case 1:
					// State 1 on a window marked stopping is labelled as stopping instead of
					// connecting.
					if (stoppingPositions.get(position, false)) {
						text = context.getString(R.string.preview_stopping);
					} else {
						text = context.getString(R.string.connecting);
					}
					showLoadingState(findLayout, position);
					break;
				case 4:
					text = context.getString(R.string.stop);
					showStoppedState(findLayout, position);
					break;
				case 2:
					// State 2 clears the failure count, so a later failure retries at once again.
					retryCounts.delete(position);
					text = context.getString(R.string.playing);
					removeAddIcon(findLayout);
					removeProgressBar(findLayout);
					removeRefreshIcon(findLayout, position);
					break;
				case 10:
					text = context.getString(R.string.buffering);
					showProgressBar(position, findLayout);
					removeAddIcon(findLayout);
					removeRefreshIcon(findLayout, position);
					break;
				// State 7 gives an empty label, which updateDeviceNameText ignores when a title is
				// already cached.
				case 7:
					text = "";
					break;
				case -101:
					text = context.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
					showErrorState(findLayout, position);
					break;
				case -102:
					text = context.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
					showErrorState(findLayout, position);
					break;
				case -111:
					text = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
					showErrorState(findLayout, position);
					break;
				case -9:
					text = context.getString(R.string.networkerro);
					showConnectFailed(findLayout, position);
					break;
				case -138:
					text = context.getString(R.string.Device_connect_limit);
					showConnectFailed(findLayout, position);
					break;
				case -151:
					text = context.getString(R.string.notSupportStream);
					showConnectFailed(findLayout, position);
					break;
				case -6150:
					text = context.getString(R.string.connect_fail);
					showConnectFailed(findLayout, position);
					break;
				// Unknown codes keep the connect_fail label and show the failure overlay.
				default:
					showConnectFailed(findLayout, position);
					break;
				}

				updateDeviceNameText(position, text, findLayout, statusCode);
			}
		}
		return text;
	}

	/**
	 * Recording for the window is stopped when recorderCores has its index; the overlay then shows
	 * the add icon only.
	 */
	public void showReadyState(RelativeLayout cellLayout, int position) {
		if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
			stopRecordStatus(position, false);
		}

		showAddDeviceIcon(position, cellLayout);
		removeProgressBar(cellLayout);
		removeRefreshIcon(cellLayout,position);

	}

	/**
	 * Blanks the thumbnail to black and shows the add icon; the overlay is left alone when the
	 * cell has no preview image.
	 */
	public void showStoppedState(RelativeLayout cellLayout, int position) {
		if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
			stopRecordStatus(position, true);
		}

		ImageView thumbnail = (ImageView) cellLayout.findViewById(R.id.preview_image_id);
		if (thumbnail != null) {
			thumbnail.setBackgroundColor(getResources().getColor(R.color.black));
			thumbnail.setImageBitmap(null);

			showAddDeviceIcon(position, cellLayout);
			removeProgressBar(cellLayout);
			removeRefreshIcon(cellLayout,position);
		}

	}

	/**
	 * Shows the refresh icon and retries automatically for windows that still hold a running
	 * device; the retry count grows on each report after the check.
	 */
	public void showConnectFailed(RelativeLayout findLayout, int position) {
		if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
			stopRecordStatus(position, false);
		}

		removeProgressBar(findLayout);
		removeAddIcon(findLayout);
		showRefreshIcon(findLayout, position, true);

		int retryCount = retryCounts.get(position, 0);

		PlayerCore core = playerCores.get(position);
		Logger.warn("position=" + position + ";retryCount=" + retryCount);
		DeviceInfo device = selectedDevices.get(position);
		// Empty or stopped windows return before the count is increased, so they never retry.
		if (device == null || device.isStop()) {
			return;
		}

		if (core != null) {
			// Retries fire on the 1st, 11th, 41st and 121st failure report; after that only the
			// refresh icon restarts the window.
			if (retryCount == 0 || retryCount == 10 || retryCount == 40 || retryCount == 120) {
				schedulePlay(position, uiHandler, core, device);
			}
		}

		retryCount++;
		retryCounts.put(position, retryCount);

	}

	/**
	 * With no device the core is only stopped; otherwise the restart waits up to 25 times 20 ms
	 * (500 ms) and is dropped if the window count changes meanwhile, then stops the core off the
	 * main thread and starts it on the handler's thread.
	 */
	public void schedulePlay(final int position, final Handler handler, final PlayerCore localCore,
			final DeviceInfo device) {
		if (device == null) {
			stopCoreAsync(localCore);
		} else if (getActivity() != null && localCore != null) {
			executor.execute(new DelayedTask(gridLayout.getWindowNumber()) {
				@Override
				public void run() {
					for (int i = 0; i < 25; i++) {
						if (value != gridLayout.getWindowNumber()) {
							return;
						} else {
							SystemClock.sleep(20L);
						}
					}

					if (value == gridLayout.getWindowNumber()) {
						stopCore(localCore);
						handler.post(new Runnable() {
							@Override
							public void run() {
								startPlayer(position, localCore, device, true);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Like showConnectFailed but with no automatic retry, so credential or access errors need the
	 * refresh icon.
	 */
	public void showErrorState(RelativeLayout findLayout, int position) {
		if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
			stopRecordStatus(position, false);
		}

		removeProgressBar(findLayout);
		removeAddIcon(findLayout);
		showRefreshIcon(findLayout, position, true);

		if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
			stopRecordStatus(position, false);
		}
	}

	public void showLoadingState(RelativeLayout findLayout, int position) {
		removeRefreshIcon(findLayout, position);
		showProgressBar(position, findLayout);
		removeAddIcon(findLayout);

	}

	/**
	 * Returns true only when an add icon was found and removed.
	 */
	public boolean removeAddIcon(RelativeLayout findLayout) {
		boolean hasRemoved = false;
		if (findLayout == null) {
			return false;
		}
		ImageView addDeviceView = (ImageView) findLayout.findViewById(R.id.adddeviceid);

		if (addDeviceView != null) {
			addDeviceView.setVisibility(View.GONE);
			findLayout.removeView(addDeviceView);
			hasRemoved = true;
		}

		return hasRemoved;
	}

	/**
	 * 窗口添加按钮
	 * @param index
	 * @param relativeLayout
	 */
	public void showAddDeviceIcon(int index, RelativeLayout relativeLayout) {
		if (relativeLayout == null) {
			return;
		}
		ImageView addDeviceView = (ImageView) relativeLayout.findViewById(R.id.adddeviceid);

		// The icon is created once per cell; later calls find it by id and leave it alone.
		if (addDeviceView == null) {
			addDeviceView = new ImageView(getActivity());
			RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Size is a third of the cell width, halved in single view: a 540-pixel cell gives
			// 180, or 90 with one window.
			updateCellSize();
			imgViewParams.width = AppConfig.cellWidth / 3;
			imgViewParams.height = imgViewParams.width;
			
			if (gridLayout.getWindowNumber() == 1) {
				imgViewParams.width = imgViewParams.width / 2;
				imgViewParams.height = imgViewParams.height / 2;
			}

			imgViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			addDeviceView.setId(R.id.adddeviceid);
			addDeviceView.setImageResource(R.drawable.selector_btn_addcam2);
			addDeviceView.setLayoutParams(imgViewParams);

			// The tag holds the global position; the click subtracts the page start to pass a slot
			// to onDeviceSelected.
			addDeviceView.setTag(index);

			addDeviceView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentPosition = (Integer) v.getTag();
					onDeviceSelected(currentPosition - (gridLayout.getWindowNumber() * currentRow));
				}
			});
			relativeLayout.addView(addDeviceView);
		}
	}

	/**
	 * Opens single selection only when the window has no core or its core reports state 4 or 0; a
	 * playing window ignores the tap.
	 */
	@Override
	public void onDeviceSelected(int position) {
		this.selectedIndex = position;
		int index = computeIndex(selectedIndex, false);

		selectWindow(index);
		syncPreviewStreamUi();

		PlayerCore core = playerCores.get(index);

		int playstate = 0;
		if (core != null) {
			playstate = core.PlayCoreGetCameraPlayerState();
			Logger.debug("playstate=" + playstate);
		}

		// A stale device in a stopped window is cleared first so the selection result fills an
		// empty slot.
		if (core == null || (playstate == 4) || (playstate == 0)) {
			if (selectedDevices.get(index) != null) {
				iconCache.clearPlayer(index);
				selectedDevices.remove(index);
			}

			openDeviceList(ChoiceMode.SINGLE);
		}
	}

	/**
	 * Returns true only when a refresh icon was found and removed.
	 */
	public boolean removeRefreshIcon(RelativeLayout findLayout, int position) {

		boolean hasRemoved = false;
		if (findLayout == null) {
			return false;
		}

		ImageView refreshImage = (ImageView) findLayout.findViewById(R.id.refreshid);
		if (refreshImage != null) {
			refreshImage.setVisibility(View.GONE);
			findLayout.removeView(refreshImage);
			hasRemoved = true;
		}

		return hasRemoved;
	}

	/**
	 * Created once per cell; it blackens the preview and, when canRefresh is set, a tap calls Play
	 * on the core at the tagged position.
	 */
	private void showRefreshIcon(RelativeLayout findLayout, int position, boolean canRefresh) {

		if (findLayout == null) {
			return;
		}
		ImageView refreshImage = (ImageView) findLayout.findViewById(R.id.refreshid);

		if (refreshImage == null) {
			refreshImage = new ImageView(getActivity());
			refreshImage.setId(R.id.refreshid);

			RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			updateCellSize();
			imgViewParams.width = AppConfig.cellWidth / 3;
			imgViewParams.height = AppConfig.cellWidth / 3;

			if(gridLayout.getWindowNumber() == 1){
				imgViewParams.width = imgViewParams.width / 2;
				imgViewParams.height = imgViewParams.height / 2;
			}
			
			imgViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			refreshImage.setLayoutParams(imgViewParams);

			refreshImage.setImageResource(R.drawable.live_btn_reflash);
			refreshImage.setTag(position);

			ImageView previewImageView = (ImageView) findLayout.findViewById(R.id.preview_image_id);
			if (previewImageView != null) {
				previewImageView.setImageResource(R.color.black);
			}

			if (canRefresh) {
				refreshImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = (Integer) v.getTag();

						PlayerCore core = playerCores.get(index);
						if (core != null) {
							core.Play();
						}
					}
				});
			}

			findLayout.addView(refreshImage);
		}
	}

	/**
	 * Returns true only when a progress bar was found and removed.
	 */
	public boolean removeProgressBar(RelativeLayout findLayout) {

		boolean hasRemoved = false;
		if (findLayout == null) {
			return false;
		}
		
		ProgressBar progressBar = (ProgressBar) findLayout.findViewById(R.id.progressbarid);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
			findLayout.removeView(progressBar);
			hasRemoved = true;
		}

		return hasRemoved;
	}

	/**
	 * Sized like the add icon and created once per cell.
	 */
	private void showProgressBar(int position, RelativeLayout findLayout) {
		if (findLayout == null) {
			return;
		}
		
		ProgressBar progressBar = (ProgressBar) findLayout.findViewById(R.id.progressbarid);

		if (progressBar == null) {
			progressBar = new ProgressBar(getActivity());
			progressBar.setId(R.id.progressbarid);
			RelativeLayout.LayoutParams imgViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			updateCellSize();
			imgViewParams.width = AppConfig.cellWidth / 3;
			imgViewParams.height = AppConfig.cellWidth / 3;

			if(gridLayout.getWindowNumber() == 1){
				imgViewParams.width = imgViewParams.width / 2;
				imgViewParams.height = imgViewParams.height / 2;
			}
			
			imgViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			progressBar.setLayoutParams(imgViewParams);
			findLayout.addView(progressBar);
		}

	}

	/**
	 * Any exception from the page lookup yields null, which callers treat as the window not being
	 * on screen.
	 */
	public RelativeLayout getPlayCellLayout(int position) {
		RelativeLayout currentRelativeLayout = null;
		try {
			RelativeLayout parentRelativeLayout = (RelativeLayout) playGrid.getPageAt(position);

			if (parentRelativeLayout != null){
				currentRelativeLayout = (RelativeLayout) parentRelativeLayout.findViewById(R.id.rl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			currentRelativeLayout = null;
		}
		return currentRelativeLayout;
	}

	/**
	 * findLayout must not be null because the title is looked up through its parent; pageTitles
	 * caches the last label per window.
	 */
	public void updateDeviceNameText(int position, String text, RelativeLayout findLayout,
			int statusCode) {
		TextView titleTextView = (TextView) ((ViewGroup) findLayout.getParent()).findViewById(R.id.device_name);

		DeviceInfo deviceInfo = selectedDevices.get(position);
		String cachedValue = pageTitles.get(position);

		if (text != null && deviceInfo != null) {
			// An empty label never overwrites a cached title.
			if (!TextUtils.isEmpty(cachedValue) && TextUtils.isEmpty(text)) {
				return;
			}

			// State 0 shows name plus stop during a restore or for a stopped device, and otherwise
			// a single blank space written only once.
			if (statusCode == 0) {
				if (!restoreInProgress) {
					if (deviceInfo.isStop()) {
						titleTextView.setText(deviceInfo.getDevicename() + "  " + getString(R.string.stop));
						pageTitles.put(position, getString(R.string.stop));
					} else if (!" ".equals(cachedValue)) {
						titleTextView.setText(" ");
						pageTitles.put(position, " ");
					}
				} else {
					titleTextView.setText(deviceInfo.getDevicename() + "  " + getString(R.string.stop));
					pageTitles.put(position, getString(R.string.stop));
				}

			} else {
				titleTextView.setText(deviceInfo.getDevicename() + "  " + text);
				pageTitles.put(position, text);
			}
		} else {
			// No label or no device blanks the title without touching the cache.
			titleTextView.setText(" ");
		}
	}

	/**
	 * Message 837 lands here; single mode starts only the chosen window, multiple mode walks every
	 * core, and either way the mode returns to MULTIPLE for the next call.
	 */
	private void startPlaying() {
		Logger.debug("startPlay mChoiceMode=" + choiceMode);

		if (ChoiceMode.SINGLE == choiceMode) {
			int index = computeIndex(selectedIndex, false);

			DeviceInfo selectedInfo = selectedDevices.get(index);

			// A single selection that left the slot empty falls back to MULTIPLE and starts
			// nothing.
			if (selectedInfo == null) {
				choiceMode = ChoiceMode.MULTIPLE;
				return;
			}

			PlayerCore core = playerCores.get(index);
			if (core == null) {
				core = new PlayerCore(getActivity());
				playerCores.put(index, core);
			}
			updatePlayControls(index, selectedInfo);
			startPlayer(index, core, selectedInfo, false);
			Set<Integer> keys = playerCores.keySet();

			for (Integer integer : keys) {
				getWindowImageView(integer);
			}
		} else {
			Set<Integer> keys = playerCores.keySet();

			for (final Integer integer : keys) {
				int windowNum = gridLayout.getWindowNumber();

				DeviceInfo device = selectedDevices.get(integer);
				updatePlayControls(integer, device);
				PlayerCore core = playerCores.get(integer);

				// Keys past the end of the current page are skipped.
				if (core == null || integer >= windowNum * (currentRow + 1)) {
					continue;
				} else {

					// A non-empty DeviceNo means the core was set up before; a core already
					// playing this device is only re-registered, a stopped device is queued for
					// stop, and other devices are restarted.
					if ((device != null && device.isStop()) || !TextUtils.isEmpty(core.DeviceNo)) {
						if ((core.PlayCoreGetCameraPlayerState() == 2 && device != null && device
								.getPlaynode().connecParams.equals(core.DeviceNo)) || configChanged) {
							getWindowImageView(integer);
						} else if (device != null && device.isStop()) {
							queueForStop(core);
						} else {
							// Restarts stay within the range from the current page start up to
							// endPos, which uses the previous page when moving back.
							if (!TextUtils.isEmpty(core.DeviceNo)) {
								int endPos = (currentRow + 1) * windowNum;

								if (currentRow < pageIndex) {
									endPos = pageIndex * windowNum;
								}

								if (integer >= windowNum * currentRow && integer < endPos) {
									schedulePlay(integer, uiHandler, core, device);
								}
							}
						}
					} else {
						// A core that was never set up for an active device starts directly.
						startPlayer(integer, core, device, false);
					}
				}
			}
			configChanged = false;
		}

		choiceMode = ChoiceMode.MULTIPLE;
	}

	/**
	 * The current device is pendingPage in single view and the selected position otherwise; only
	 * that window changes the voice and pause buttons.
	 */
	public void updatePlayControls(int position, DeviceInfo device) {
		boolean isCurrentDevice = false;

		if (gridLayout.getWindowNumber() == 1) {
			isCurrentDevice = (position == pendingPage);
		} else {
			isCurrentDevice = (position == computeIndex(selectedIndex, false));
		}

		// An empty window disables pause and turns voice off.
		if (device == null) {
			previewControls.setPauseEnabled(false);
			previewControls.setVoiceOn(false);
		} else if (isCurrentDevice) {
			currentCore = playerCores.get(position);

			if (currentCore == null || currentCore.GetIsVoicePause()) {
				previewControls.setVoiceOn(false);
			} else {
				Logger.info("isstop=" + device.isStop());
			}

			// Pause is enabled only for an existing core that is not pausing and whose device is
			// not stopped.
			if (currentCore == null || currentCore.IsPausing) {
				previewControls.setPauseEnabled(false);
			} else {
				if (!device.isStop()) {
					previewControls.setPauseEnabled(true);
				}
			}

		}
	}

	/**
	 * Does nothing without a device or without the cell's image view on screen; audio always
	 * starts closed.
	 */
	public void startPlayer(final int position, PlayerCore core, DeviceInfo device,
			boolean canOpenVoice) {
		if (device != null) {
			core.SetAlbumPath(imageDir);
			core.SetVideoPath(videoDir);

			core.SetPlayModel(0);
			core.CloseAudio();

			// canOpenVoice false records false for the window's voice state before any saved state
			// is applied.
			if (!canOpenVoice) {
				voicePausedStates.put(computeIndex(position, false), false);
			}

			// A saved state for this position overrides that: 0 becomes true and 1 false, and the
			// entry is removed so it applies once.
			if (savedPlayStates != null && savedPlayStates.size() != 0) {
				Set<Integer> keys = savedPlayStates.keySet();
				for (Integer integer : keys) {
					int index = integer;
					if (position == index) {
						int state = savedPlayStates.get(index);

						if (state == 0) {
							voicePausedStates.put(index, true);
						} else {
							voicePausedStates.put(index, false);
						}

					}
				}

				savedPlayStates.remove(position);
			}

			ImageView imageView = getWindowImageView(position);

			if (imageView != null) {
				core.InitParam(device.getPlaynode().connecParams, device.getPreviewStream(),
						imageView);
				playWindow(core, position, device);

				// Starting the focused window requests a smart light recheck.
				if (position == focusedIndex) {
					needsRefresh = true;
				}
			}
		}

	}

	/**
	 * One task per position: first run after 30 s, then every 5 minutes, taking a picture into a
	 * per-device folder under the app name when the core reports state 2 and the fragment is
	 * attached.
	 */
	private void scheduleSnapshots(final PlayerCore core, final int position, final DeviceInfo info) {
		TimerTask snapshotTask = snapshotTasks.get(position);

		if (snapshotTask == null) {
			snapshotTask = new TimerTask() {
				@Override
				public void run() {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					if (isAdded()) {
						rootDir = sdcardPath + "/" + getString(R.string.app_name)
								+ "/.channels/" + info.getDevicename() + "/";
						FileUtils.makeDirs(rootDir);

						if (core.PlayCoreGetCameraPlayerState() == 2) {
							if (FileUtils.exists(rootDir)) {
								core.SetAlbumPath(rootDir);
								core.SetSnapPicture(true);
							}
						}
					}
				}

			};

			// The Timer is created on demand because stopAllPlayers cancels and drops it.
			if (snapshotTimer == null) {
				snapshotTimer = new Timer();
			}

			snapshotTimer.scheduleAtFixedRate(snapshotTask, 30000, 1000 * 60 * 5);
			snapshotTasks.put(position, snapshotTask);

		}
	}

	/**
	 * Keeps the screen on, shows the loading overlay with the connecting label, and restarts the
	 * core unless it already reports state 2.
	 */
	private void playWindow(final PlayerCore core, final int position, final DeviceInfo device) {
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Logger.debug("play position=" + position);
		RelativeLayout findLayout = getPlayCellLayout(position);

		if (findLayout != null) {
			showLoadingState(findLayout, position);
			updateDeviceNameText(position, getActivity().getString(R.string.connecting),
					findLayout, 1);

			if (core != null && core.PlayCoreGetCameraPlayerState() != 2) {

				// Stop runs on taskExecutor, then Play is posted to uiHandler, so Play runs on the
				// main thread only after the stop returned.
				taskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						if (!core.isStop) {
							core.Stop();
						}

						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Log.i("TAG001", "PLAY");
								core.Play();
							}
						});
					}
				});

			}

			// Snapshots are scheduled even when the core was already playing.
			scheduleSnapshots(core, position, device);
		}
	}

	/**
	 * Finds the video ImageView as the first child of the cell's first child, applies the scale
	 * type for the zoom mode, and registers the cell in iconCache's layouts; returns null when the
	 * page is not built.
	 */
	public ImageView getWindowImageView(int key) {
		ImageView imageView = null;

		if (playGrid.getPageAt(key) instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) playGrid.getPageAt(key);

			if (group == null) {
				return imageView;
			}

			RelativeLayout parentView = (RelativeLayout) group.getChildAt(0);

			if (parentView != null && parentView.getChildAt(0) instanceof ImageView) {
				imageView = (ImageView) parentView.getChildAt(0);

				// Zoom mode 1 keeps the aspect ratio; any other mode stretches to the cell.
				if (getZoomMode() == 1) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				iconCache.getLayouts().put(key, parentView);
			}
		}

		return imageView;

	}

	/**
	 * requestedNumber is the selected global position; with 4 per page, row 2 and slot 1 it is 9.
	 */
	public void switchPage(final int windowNum) {
		if (gridLayout == null) {
			return;
		} else {
			final int requestedNumber = gridLayout.getWindowNumber() * this.currentRow
					+ this.selectedIndex;

			// PTZ and zoom modes change the count at once; otherwise running cores are stopped on
			// taskExecutor and the change is posted 300 ms later.
			if (viewMode == ViewMode.PTZ || viewMode == ViewMode.DigitalZoom) {
				gridLayout.changeWindowNumber(windowNum,
						requestedNumber, false, true, -1);
			} else {
				Integer[] coreKeys = new Integer[playerCores.keySet().size()];
				playerCores.keySet().toArray(coreKeys);

				for (Integer i : coreKeys) {
					final int channel = i;
					PlayerCore core = playerCores.get(i);

					// During a double tap zoom the tapped window keeps playing while every other
					// core is stopped.
					if (zooming) {
						if (core != null && !core.isStop
								&& requestedNumber != i) {
							taskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									playerCores.get(channel).Stop();
								}
							});
						}
					} else {
						if (core != null && !core.isStop) {
							taskExecutor.execute(new Runnable() {
								@Override
								public void run() {
									playerCores.get(channel).Stop();
								}
							});
						}
					}

				}

				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						gridLayout.changeWindowNumber(windowNum,
								requestedNumber, false, true, -1);
					}
				}, 300);

			}
		}
	}

	/**
	 * Rebuilds paging when forced or when the count changes, working out page, slot and page total
	 * for the new layout; totalPages below 0 means the total is computed here.
	 */
	@Override
	public void onWindowCountChanged(int oldnum, int newnum, int position,
			boolean forceRefresh, boolean updateAdapter, int totalPages) {
		if (forceRefresh || (adapter != null && oldnum != newnum)) {

			pageTitles.clear();

			// Entering single view: the page total comes from the highest occupied position
			// rounded up to whole multi-window pages.
			if (newnum == 1) {

				Integer maxDevPos = 0;
				Set<Integer> keys = selectedDevices.keySet();

				for (Integer integer : keys) {
					maxDevPos = maxDevPos > integer ? maxDevPos : integer;
				}

				int deviceNum = maxDevPos + 1;
				int windowNum;

				// Example: oldnum 4, row 0, devices up to position 5: deviceNum 6 exceeds 4,
				// pageNum 2, so 8 single pages; windowsPerPage becomes 4.
				if (oldnum != newnum) {
					// An old count of 0 is treated as 4.
					if (oldnum == 0) {
						oldnum = 4;
					}

					pendingPage = position;
					windowsPerPage = oldnum;
					int pageNum = currentRow + 1;
					windowNum = pageNum * oldnum;

					if (totalPages < 0) {
						if (deviceNum > windowNum) {
							if (deviceNum % oldnum == 0){
								pageNum = deviceNum / oldnum;
							} else{
								pageNum = deviceNum / oldnum + 1;
							}
						
							windowNum = pageNum * oldnum;
						}

					} else {
						windowNum = totalPages;
					}

					selectedIndex = 0;

				} else {

					pendingPage = position;
					int pageNum;
					// Already in single view: pages come from windowsPerPage in the same way, so
					// it must already hold a count above 0.
					if (totalPages < 0) {
						if (deviceNum % windowsPerPage == 0){
							pageNum = deviceNum / windowsPerPage;
						} else{
							pageNum = deviceNum / windowsPerPage + 1;
						}
						
						windowNum = pageNum * windowsPerPage;
					} else {
						windowNum = totalPages;
					}
				}

				currentRow = pendingPage;

				// Single-view page total is capped at 64.
				totalPages = (windowNum > 64 ? 64 : windowNum);

				playGrid.restorePage(currentRow);

				AppConfig.currentWindow = new WindowPosition(currentRow, selectedIndex, position);

			}

			// Between two multi-window counts the row and slot come from the kept position:
			// position 9 with 4 windows gives row 2 and slot 1.
			if (oldnum != 1 && newnum != 1) {
				selectedIndex = position % newnum;
				currentRow = position / newnum;

				playGrid.restorePage(currentRow);

				AppConfig.currentWindow = new WindowPosition(currentRow, selectedIndex, position);

				removeCallbacksForPage(newnum);
			}

			// Leaving single view uses pendingPage, the window that was shown, to find the row and
			// slot, then clears it.
			if (oldnum == 1 && newnum != 1) {
				selectedIndex = pendingPage % newnum;
				currentRow = pendingPage / newnum;

				playGrid.restorePage(currentRow);

				AppConfig.currentWindow = new WindowPosition(currentRow, selectedIndex, position);

				pendingPage = -1;

				int currentWindows = oldnum * ((currentRow + 1));

				int maxDevPos = 0;
				Set<Integer> keys = selectedDevices.keySet();

				for (Integer integer : keys) {
					maxDevPos = maxDevPos > integer ? maxDevPos : integer;
				}

				// Example: pendingPage 5, newnum 4 gives row 1 slot 1; devices up to 5 give 6
				// windows, and 6 over 4 rounds up to 2 pages.
				int windowNum = position > maxDevPos ? position : maxDevPos;
				windowNum += 1;

				if (totalPages < 0) {
					if (windowNum <= currentWindows) {
						windowNum = currentWindows;
					}
				} else {
					windowNum = totalPages;
				}

				totalPages = windowNum % newnum != 0 ? windowNum / newnum + 1 : windowNum / newnum;

				removeCallbacksForPage(newnum);

			}

			Logger.debug("onnumChanged mCurrentPos=" + selectedIndex + ";currentPage=" + currentRow
					+ "position=" + position);

			// A new adapter is built on each rebuild so it receives the current selectedDevices
			// map and page total.
			adapter = new WindowGridAdapter(getActivity(), gridLayout, playGrid, selectedDevices,
					iconCache, this, updateAdapter, totalPages);
			playGrid.setAdapterOnly(adapter);

			flowIndicator.setPageCount(adapter.getPageCount(), playGrid.getWidth());
			flowIndicator.setCurrentPage(currentRow);

		}

		if (playGrid != null) {
			boolean scrollEnabled = false;

			// Normal mode rebuilds with paging on, PTZ and zoom without; zoom also attaches a zoom
			// helper to the image of the window at position.
			if (viewMode == ViewMode.Other) {
				scrollEnabled = true;
				playGrid.rebuildGrid(scrollEnabled);
			} else if (viewMode == ViewMode.PTZ) {
				playGrid.rebuildGrid(scrollEnabled);
			} else if (viewMode == ViewMode.DigitalZoom) {
				playGrid.rebuildGrid(scrollEnabled);
				RelativeLayout parent = (RelativeLayout) playGrid.getPageAt(position);
				ViewGroup viewGroup = (ViewGroup) parent.getChildAt(0);

				if (startIndex == 0) {
					photoView = new ImageZoomHelper((MyImageView) viewGroup.getChildAt(0), 0);
				} else {
					photoView = new ImageZoomHelper((MyImageView) viewGroup.getChildAt(0), 1);
				}

			}

			// Cells were rebuilt, so every core's image view is registered again.
			Set<Integer> keys = playerCores.keySet();
			for (Integer index : keys) {
				getWindowImageView(index);
			}

		}
	}

	/**
	 * Ensures a PlayerCore exists for each window that needs one up to the end of the current
	 * page; updatingWindows holds off the poller and handler meanwhile.
	 */
	private void rebuildPlayerCores(int windowNum, boolean updatePosition) {
		updatingWindows = true;

		playerCores = iconCache.getPlayerCores();

		int size = playerCores.size();
		int deviceSize = selectedDevices.size();

		int windowNum2 = gridLayout.getWindowNumber();

		int windows = (currentRow + 1) * windowNum2;

		Logger.debug("playcore deviceSize" + deviceSize + "pcSize = " + size + "currentPage="
				+ currentRow + ";windows=" + windows);

		// A single selection only needs a core for the chosen window: pendingPage in single view,
		// slot plus page start otherwise.
		if (choiceMode == ChoiceMode.SINGLE) {
			int position;
			if (windowNum2 == 1) {
				position = pendingPage;
			} else {
				position = selectedIndex + (currentRow * windowNum2);
			}

			DeviceInfo device = selectedDevices.get(position);
			if (device != null) {
				PlayerCore core = playerCores.get(position);
				if (core == null) {
					playerCores.put(position, new PlayerCore(getActivity()));

					if (position < playTasks.length) {
						playTasks[position] = new PlayTask(iconCache, position, iconCache.playHandler, this);
					}
				}
			}
		} else {
			int playerKeyNum = playerCores.keySet().size();

			Integer[] indexs = new Integer[playerKeyNum];
			playerCores.keySet().toArray(indexs);
			Arrays.sort(indexs);

			for (int i = 0; i < windows; i++) {
				int key = -1;

				if (DeviceUtils.contains(indexs, i)) {
					key = i;
				}

				Logger.debug("key =" + key + ";index=" + i);

				// Windows that already have a core key are kept; windows with a device but no key
				// get a new core and a new PlayTask.
				if (key >= 0) {
					PlayerCore core = playerCores.get(i);
					if (core == null) {
						playerCores.put(i, new PlayerCore(getActivity()));
					}

				} else {
					DeviceInfo device = null;
					if (selectedDevices.get(i) instanceof DeviceInfo) {
						device = selectedDevices.get(i);
					}

					if (device != null) {
						PlayerCore core = playerCores.get(i);

						if (core == null) {
							playerCores.put(i, new PlayerCore(getActivity()));
						}

						if (i < playTasks.length) {
							playTasks[i] = new PlayTask(iconCache, i, iconCache.playHandler, this);
						}
						Logger.debug("playcore add position=" + i);
					}
				}
			}

			// Cores of the page that was left are then released.
			releaseOffscreenPlayers(windowNum2, currentRow, pageIndex);
		}

		Logger.debug("playcore.size=" + playerCores.size());
		updatingWindows = false;
	}

	/**
	 * Releases players of the page that was left; nothing happens once more than 64 cores are
	 * held.
	 */
	public void releaseOffscreenPlayers(int windowNum, int currentPage, int previousPage) {
		if (playerCores.size() <= 64) {
			int start = 0;
			int end = 0;

			int windowPageTo = windowNum * (currentPage + 1);

			Integer[] indexs = new Integer[playerCores.keySet().size()];
			playerCores.keySet().toArray(indexs);

			for (int i = 0; i < indexs.length; i++) {
				int key = indexs[i];
				// Forward move frees keys from the previous page start up to the current page
				// start: with 4 windows, previous 0 and current 2 that is 0 to 7.
				if (currentPage > previousPage) {
					end = windowNum * currentPage;
					start = windowNum * previousPage;

					if (key < end && key >= start) {
						iconCache.releasePlayer(key, key < playTasks.length ? playTasks[key] : null);
					}

				} else {
					// Backward or same-page moves free keys from the end of the current page up to
					// the end of the previous one: current 0, previous 2 frees 4 to 11; the same
					// page frees nothing.
					start = windowPageTo;
					end = windowNum * (previousPage + 1);

					if (key >= start && key < end) {
						iconCache.releasePlayer(key, key < playTasks.length ? playTasks[key] : null);
						Logger.debug("clear playcore at =" + key);
					}
				}
			}
		}
	}

	/**
	 * Ends every active recording, removes its icons, shows one toast with the video folder and
	 * empties recorderCores; the toast appears whenever the map was not empty.
	 */
	public void stopRecordings() {
		if (recorderCores.size() > 0) {

			for (int i = 0; i < recorderCores.size(); i++) {
				int key = recorderCores.keyAt(i);

				PlayerCore core = recorderCores.get(key);

				if (core != null) {
					boolean isSnapVideo = core.GetIsSnapVideo();
					if (isSnapVideo) {
						// Each stop after the first waits 200 ms.
						if (i > 0) {
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						core.SetSnapVideo(false);
						removeRecordIcon(computeIndex(key, true));

					}
				}
			}

			showToast(formatString(getString(R.string.end_record), videoDir));
			previewControls.setRecording(false);

			recorderCores.clear();
		}
	}

	/**
	 * Called when the grid finished laying out; re-attaches the PTZ overlay when enabled, then
	 * posts 837 to start players.
	 */
	@Override
	public void onPlayCompleted(boolean hasCompleted) {

		Logger.debug("test onCompleted");
		pageDone = hasCompleted;

		if (initialized) {
			PlayCell parentCellLayout = (PlayCell) playGrid.getPageAt(computeIndex(
					selectedIndex, false));

			ViewGroup child = (ViewGroup) parentCellLayout.getChildAt(0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) child
					.getLayoutParams();

			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			rl.height = layoutParams.height;
			rl.width = layoutParams.width;

			// The overlay is detached from its old parent first because an Android view can have
			// only one parent.
			ViewGroup parent = (ViewGroup) ptzView.getParent();
			if (parent != null) {
				parent.removeView(ptzView);
			}

			parentCellLayout.addView(ptzView, rl);
		}

		pageSettled = true;
		uiHandler.sendEmptyMessage(837);
	}

	/**
	 * Syncs currentRow with the grid's page before rebuilding cores, since rebuildPlayerCores
	 * works from currentRow.
	 */
	@Override
	public void onPlayStarted(int wndNum) {
		int currentPage = 0;
		if (playGrid != null) {
			currentPage = playGrid.getCurrentPage();
		}

		currentRow = currentPage;
		Logger.debug("onStarted currentPage=" + currentPage);

		long start = System.currentTimeMillis();

		rebuildPlayerCores(wndNum, true);

		long spend2 = System.currentTimeMillis() - start;

		Logger.debug("test spend all=" + spend2);

	}

	@Override
	public void onResume() {
		super.onResume();

		// skipDeviceRestore is one-shot and is cleared on every resume.
		if (!AppConfig.skipDeviceRestore) {
			restoreDeviceList();
		}

		AppConfig.skipDeviceRestore = false;

		syncStreamState();

		// When mobile play is not allowed and the only connection is mobile data, the warning is
		// shown and all players are stopped once, marking a restore in progress.
		if (!AppConfig.allowMobilePlay) {
			if (AppConfig.previewCreated) {
				if (DeviceUtils.isNetworkConnected(getActivity())) {
					if (DeviceUtils.isMobileConnected(getActivity())) {
						if (!DeviceUtils.isWifiConnected(getActivity())) {
							MainActivity.showMobileDataWarning(getActivity());
							if (!restoreInProgress) {
								stopAllPlayers(true, false);
								restoreInProgress = true;
							}
						}
					}
				}
			}
		}

		// showSpeed must be true before the poller starts because its loop runs only while it is
		// set; onPause clears it to end the loop.
		showSpeed = true;
		voiceEnabled = true;
		activeIndex = -1;
		updateSpeed(0, 0);
		Logger.debug("preview onResume");
		taskExecutor.execute(statePoller);

		playerCores = iconCache.getPlayerCores();
		Logger.debug("pclist.size=" + playerCores.size() + "player=" + iconCache);

		// Only the resume after creation or a device list return rebuilds the grid here; other
		// resumes just set firstLoad again.
		if (firstLoad) {
			if (gridLayout != null) {
				if (!AppConfig.pendingDevices.isEmpty()) {
					// A pending device cancels any restore and clears the old selection first.
					if (restoreInProgress) {
						selectedDevices.clear();
						iconCache.reset();
						restoreInProgress = false;
					}

					// put the pending device into the first free window
					for (int i = 0; i <= selectedDevices.size(); i++) {

						// Searching positions 0 to size always finds a free one: with devices at
						// 0, 1 and 2 the device goes to 3.
						currentCore = playerCores.get(i);

						if (selectedDevices.get(i) == null) {
							selectedDevices.put(i, AppConfig.pendingDevices.get(0));

							if (currentCore == null) {
								playerCores.put(i, new PlayerCore(getActivity()));
							}

							break;
						}
					}

					AppConfig.pendingDevices.clear();
				}

				// The grid is rebuilt at the current count with position 0 selected.
				gridLayout.changeWindowNumber((gridLayout.getWindowNumber()), 0, true, true, -1);

				bottomMenuPanel.checkWindowCount(gridLayout.getWindowNumber());
				verticalMenu.setWindowCount(gridLayout.getWindowNumber());

				Set<Integer> keys = playerCores.keySet();

				for (Integer integer : keys) {
					getWindowImageView(integer);
				}
			}
		} else {
			firstLoad = true;
		}

	}

	/**
	 * Drops child devices whose parent is gone from deviceMap or no longer lists them, renumbers
	 * the rest from 0, then applies any device list passed in the arguments.
	 */
	private void restoreDeviceList() {

		Set<Integer> positionSet = selectedDevices.keySet();
		Integer[] positions = new Integer[positionSet.size()];
		positionSet.toArray(positions);
		Arrays.sort(positions);

		boolean needsRemove = false;
		for (Integer integer : positions) {
			DeviceInfo info = selectedDevices.get(integer);
			if (info != null) {
				String parentDevId = info.getParentDevId();
				if (parentDevId != null) {
					DeviceInfo parentInfo = AndroidApplication.deviceMap.get(info.getParentDevId());

					if (parentInfo != null) {
						boolean containChild = false;

						// A child is kept only when the cached list holds a device with the
						// parent's name and the parent still contains the child.
						for (int i = 0; i < DeviceListCache.deviceList.size(); i++) {
							DeviceInfo cacheDevice = DeviceListCache.deviceList.get(i);
							if (parentInfo.getDevicename().equals(cacheDevice.getDevicename())) {
								if (parentInfo.getChild().contains(info)) {
									containChild = true;
									break;
								}
							}
						}

						if (containChild) {
							if (parentInfo != null) {
								continue;
							}
						}

						int position = integer;
						selectedDevices.remove(position);

						needsRemove = true;

					} else {
						int position = integer;
						selectedDevices.remove(position);

						needsRemove = true;
					}
				}

			}

		}

		if (needsRemove) {
			Set<Integer> keys = selectedDevices.keySet();
			ConcurrentHashMap<Integer, DeviceInfo> rangeDevices = new ConcurrentHashMap<>();

			for (Integer integer : keys) {
				// Remaining devices are packed into positions 0, 1, 2 in the old map's iteration
				// order, which ConcurrentHashMap does not define.
				rangeDevices.put(rangeDevices.size(), selectedDevices.get(integer));
			}

			selectedDevices = rangeDevices;
		}

		Bundle bundle = getArguments();

		if (bundle != null) {
			List<DeviceInfo> devices = (List<DeviceInfo>) bundle.getSerializable("devicelist");

			if (devices != null) {
				this.fromDeviceList = false;
				restoreInProgress = false;

				for (int i = 0; i < devices.size(); i++) {

					// A passed device list replaces the whole selection, starting at position 0,
					// with every stop flag cleared.
					if (i == 0) {
						selectedDevices.clear();
					}

					DeviceInfo dInfo = devices.get(i);

					if (dInfo != null) {

						dInfo.setStop(false);

						selectedDevices.put(i, dInfo);
					}

					playerCores = iconCache.getPlayerCores();

					PlayerCore core = playerCores.get(i);

					if (core == null) {
						playerCores.put(i, new PlayerCore(getActivity()));
					}
				}
			}
		}

		// The arguments are cleared so the next resume does not apply the same list again.
		if (bundle != null) {
			bundle.clear();
		}

	}

	/**
	 * Persists voice states as 0 or 1, the selection, the restore flag and the window count;
	 * restorePreferences reads them back.
	 */
	private void saveState() {
		savedPlayStates = new LinkedHashMap<Integer, Integer>();
		Set<Integer> keys = playerCores.keySet();

		for (Integer integer : keys) {
			if (voicePausedStates.get(integer)) {
				savedPlayStates.put(integer, 0);
			} else {
				savedPlayStates.put(integer, 1);
			}
		}

		AppSettings.getInstance(getActivity())
				.savePlayStates(AppSettings.getInstance(getActivity()).serialize(savedPlayStates));
		// The in-memory map is emptied after saving, so startPlayer applies saved states only
		// after restorePreferences reloads them.
		savedPlayStates.clear();

		AppSettings.getInstance(getActivity()).saveSelectedDevices(
				AppSettings.getInstance(getActivity()).serialize(selectedDevices));

		AppSettings.getInstance(getActivity()).setRestoreInProgress(restoreInProgress);
		AppSettings.getInstance(getActivity()).setWindowCount(gridLayout.getWindowNumber());

	}

	@Override
	public void onPause() {
		super.onPause();

		showSpeed = false;
		voiceEnabled = true;

		saveState();

		// When the device list was opened only recordings stop so players survive; otherwise
		// everything stops with isStop set, which leaves device stop flags unchanged and skips the
		// grid rebuild in message 291.
		if (isRunning) {
			stopRecordings();
			isRunning = false;
		} else {
			stopAllPlayers(true, true);
			isRunning = false;
		}

		// Zoom mode asks the handler to reapply the view mode to the menu.
		if (isDigitalZoomMode()) {
			uiHandler.sendEmptyMessage(1638);
		}

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * Hiding and showing the fragment run the same code as pause and resume.
	 */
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
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		showSpeed = false;
		// Clearing firstLoad means the next resume after a new view sets it instead of rebuilding
		// twice.
		firstLoad = false;
		CacheManager.getInstance(getActivity().getApplicationContext()).release();

	}

	public ViewMode getCurrentMode() {
		return viewMode;
	}

	public int getZoomMode() {
		return startIndex;
	}

	/**
	 * The album path is reset to imageDir because scheduled thumbnails point it at the per-device
	 * folder.
	 */
	public void takeSnapshot() {
		if (currentCore != null && currentCore.GetPlayerState() == 1) {
			currentCore.SetAlbumPath(imageDir);
			currentCore.SetSnapPicture(true);
			showToast(formatString(getString(R.string.pic_saved), imageDir));
		}
	}

	/**
	 * Clears every device's stop flag, then restarts non-playing cores whose key lies between the
	 * current page start and windowPageTo.
	 */
	public void reconnectVisibleWindows() {
		voiceEnabled = true;
		playerCores = iconCache.getPlayerCores();

		if (playerCores != null) {
			Set<Integer> keys = selectedDevices.keySet();

			for (Integer integer : keys) {
				int index = integer;
				DeviceInfo device = selectedDevices.get(index);
				if (device != null) {
					device.setStop(false);
				}
			}
			int windowNum = gridLayout.getWindowNumber();

			int windowPageTo = windowNum * (currentRow + 1);
			int windowPageFrom = windowNum * currentRow;

			Set<Integer> coreKeys = playerCores.keySet();
			Iterator<Integer> indexs = coreKeys.iterator();
			while (true) {
				if (!indexs.hasNext()) {
					break;
				}
				int key = indexs.next();

				if (key > windowPageTo || key < windowPageFrom) {
					continue;
				}

				PlayerCore core = playerCores.get(key);

				// Cores already in state 2 are left playing; a window without a device is only
				// logged.
				if (core != null && core.PlayCoreGetCameraPlayerState() != 2) {

					DeviceInfo device = selectedDevices.get(key);

					if (device != null) {

						// A core set up before gets its audio closed again after restart, and its
						// voice state is recorded as false.
						if (!TextUtils.isEmpty(core.DeviceNo)) {

							stoppingPositions.put(key, false);

							startPlayer(key, core, device, false);
							core.CloseAudio();

							voicePausedStates.put(computeIndex(key, false), false);
						} else {
							stoppingPositions.put(key, false);
							startPlayer(key, core, device, false);
						}

					} else {
						Logger.info("device=null");
					}

					updatePlayControls(key, device);
				}

			}
		}

	}


	public void setRestoreInProgress(boolean restoreInProgress) {
		PreviewFragment.restoreInProgress = restoreInProgress;
	}

	void setDeviceStopped(int position, boolean stopState) {
		DeviceInfo device = selectedDevices.get(position);

		if (device != null) {
			device.setStop(stopState);
		}

	}

	/**
	 * Cancels snapshots, stops recordings and turns voice and talk off on the calling thread, then
	 * queues every core for stop on taskExecutor and reports through message 291.
	 */
	public void stopAllPlayers(final boolean canReplay, final boolean isStop) {
		if (snapshotTimer != null) {
			snapshotTimer.cancel();
			snapshotTimer = null;
			snapshotTasks.clear();
		}

		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		playerCores = iconCache.getPlayerCores();

		stopRecordings();

		previewControls.setVoiceOn(false);
		previewControls.setTalkOn(false);

		if (playerCores != null) {
			taskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					int channelSize = 0;
					PlayerCore core = null;

					Set<Integer> keys = selectedDevices.keySet();

					for (Integer integer : keys) {
						// Devices are marked stopped unless this is a plain stop from onPause.
						if (!isStop) {
							setDeviceStopped(integer, true);
						}

						core = playerCores.get(integer);

						if (core != null) {
							channelSize++;
							queueForStop(core);

							// During a restore the stopped windows are marked so their next state
							// 1 report reads as stopping.
							if (restoreInProgress) {
								stoppingPositions.put(integer, true);
							}

						}
					}

					Message msg = Message.obtain();
					Bundle data = new Bundle();
					data.putBoolean("canReplay", canReplay);
					data.putBoolean("isStop", isStop);
					msg.arg1 = channelSize;
					msg.setData(data);
					msg.what = 291;
					uiHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Toggles push-to-talk on the current core while it reports state 2; starting talk first
	 * closes listening audio.
	 */
	public void togglePptMode() {
		if (currentCore != null) {
			if (2 == currentCore.PlayCoreGetCameraPlayerState()) {
				if (!currentCore.GetIsPPT()) {
					if (!currentCore.GetIsVoicePause()) {
						closeVoice(currentCore);
						previewControls.setVoiceOn(false);
						voicePausedStates.put(computeIndex(selectedIndex, false), false);
					}
					currentCore.SetPPtMode(true);
					currentCore.StartPPTAudio();
				} else {
					currentCore.StopPPTAudio();
					previewControls.setTalkOn(false);
				}
			}
		}
	}

	/**
	 * Request 100 is the device list: 200 returns a multi-window selection, 201 a single device;
	 * per-window voice and smart light caches are reset either way.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isRunning = false;

		if (requestCode == 100) {
			voicePausedStates.clear();
			smartLightModes.clear();
			smartLightChecked.clear();

			if (resultCode == 200) {
				if (data != null) {
					this.fromDeviceList = false;
					// A multi selection replaces all devices, filling positions from 0 in list
					// order.
					selectedDevices.clear();
					restoreInProgress = false;

					List<DeviceInfo> devisList = (List<DeviceInfo>) data
							.getSerializableExtra("selectedDevices");

					firstLoad = false;

					for (int i = 0; i < devisList.size(); i++) {
						DeviceInfo di = devisList.get(i);
						DeviceManager.getInstance().initDevice(di);
						selectedDevices.put(i, di);
						// Positions receiving devices lose their stopping mark.
						if (stoppingPositions.get(i)) {
							stoppingPositions.put(i, false);
						}
					}

					// Rebuild at the current count, selecting position 0.
					gridLayout.changeWindowNumber((gridLayout.getWindowNumber()), 0, true, true, -1);

				}
			}else if (resultCode == 201) {
				this.fromDeviceList = false;
				List<DeviceInfo> deviceList = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
				
				DeviceInfo curDevice = deviceList.get(0);
				DeviceManager.getInstance().initDevice(curDevice);

				int position;

				// A restore in progress is abandoned and its old selection cleared.
				if (restoreInProgress) {
					selectedDevices.clear();
					restoreInProgress = false;
				}

				// The target is pendingPage in single view and page start plus slot otherwise.
				if (gridLayout.getWindowNumber() == 1) {
					position = pendingPage;
				} else {
					position = (currentRow * gridLayout.getWindowNumber()) + selectedIndex;
				}

				if (stoppingPositions.get(position)) {
					stoppingPositions.put(position, false);
				}

				// ConcurrentHashMap.contains checks values; a device already shown elsewhere is
				// moved to the target window, so choosing the device at 3 for window 0 calls
				// moveWindow(3, 0).
				if (selectedDevices.contains(curDevice)) {
					int origPosition = 0;
					Set<Integer> keys = selectedDevices.keySet();
					for (Integer integer : keys) {
						if (selectedDevices.get(integer).equals(curDevice)) {
							origPosition = integer;
							break;
						}
					}
					moveWindow(origPosition, position);

				} else {
					selectedDevices.put(position, curDevice);
				}

				Logger.debug("device list.size = " + selectedDevices.size() + ";currentPage="
						+ currentRow + ";position=" + position);

				firstLoad = false;

				// The current page count is passed as the total so the rebuild keeps the same
				// pages.
				gridLayout.changeWindowNumber((gridLayout.getWindowNumber()), position, true, true,
						adapter.getPageCount());

			}
			previewControls.setMenuEnabled(true);
		}
	}

	public void setPreviewControls(MenuCallback previewControls) {
		this.previewControls = previewControls;
	}

	/**
	 * Handles double taps, PTZ drags and flings for the grid.
	 */
	private class PreviewGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			handleDoubleTap(e);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Logger.debug("distanceX=" + distanceX + ";distanceY=" + distanceY);

			boolean consumed = false;

			int pointerCount = e1.getPointerCount();

			// A one-finger scroll in PTZ mode moving more than 10 pixels on either axis steers the
			// camera while the core reports state 2; smaller moves fall through to the default.
			if (pointerCount == 1 && viewMode == ViewMode.PTZ) {
				if (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10) {
					Logger.debug("------distanceX=" + distanceX + ";distanceY=" + distanceY + "----");
					if (currentCore != null
							&& 2 == currentCore.PlayCoreGetCameraPlayerState()) {
						handleScrollDirection(distanceX, distanceY);
					}

					ptzScrolling = true;
					consumed = true;
				} else {
					consumed = super.onScroll(e1, e2, distanceX, distanceY);
				}
			} else {
				consumed = super.onScroll(e1, e2, distanceX, distanceY);
			}

			return consumed;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Logger.debug("velocityX=" + velocityX);
			boolean consumed = false;

			// With several windows the fling pages the grid; in single view it is consumed without
			// action.
			if (gridLayout.getWindowNumber() != 1) {
				consumed = playGrid.handleFling(velocityX);
			} else {
				Logger.debug("Gesture velocityX=" + velocityX + ";velocityY");
				consumed = true;
			}

			return consumed;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Logger.debug("onSingleTapConfirmed");

			return true;
		}

		/**
		 * Outside PTZ, a double tap switches between one window and the saved multi-window count,
		 * with zooming set so switchPage keeps the tapped player running.
		 */
		public void handleDoubleTap(MotionEvent e) {
			Logger.debug("onDoubleTap mCurrentPos" + selectedIndex);

			currentCore = playerCores.get(computeIndex(selectedIndex, false));

			if (viewMode != ViewMode.PTZ) {
				zooming = true;

				if (gridLayout.getWindowNumber() != 1) {
					previewControls.switchWindowNumber(1);
					secondaryControls.switchWindowNumber(1);
				} else {
					refreshMenuState();
				}

				zooming = false;
			}

		}
	}

	/**
	 * Packs an alarm output setting into an 84-byte buffer for the window in
	 * AppConfig.currentWindow; nothing is sent for a null output.
	 */
	public void setAlarmOutput(AlarmOutput alarmOutput) {
		int index = AppConfig.currentWindow.index;
		PlayerCore core = playerCores.get(index);
		byte[] customFuncBuff = new byte[84];

		if (alarmOutput != null) {
			// Byte 0 is the output number and bytes 2 and 3 hold the value low byte first: 0x0102
			// gives byte 2 = 0x02 and byte 3 = 0x01.
			customFuncBuff[0] = (byte) alarmOutput.getNumber();
			customFuncBuff[3] = (byte) ((0xff00 & alarmOutput.getValue()) >> 8);
			customFuncBuff[2] = (byte) (0xff & alarmOutput.getValue());

			// Only sent while playing; a null reply shows the failure toast.
			if (isPlaying()) {
				callCustomFuncAsync(core, 1955, customFuncBuff,
						new OperationCallback() {
							@Override
							public void onSuccess(Object result) {
								super.onSuccess(result);
								byte[] res = (byte[]) result;

								if (res == null) {
									showToast(getString(R.string.alarm_output_setting_fail));
								}

							}
						});
			} else {
				showToast(getString(R.string.alarm_output_setting_fail));
			}
		}
	}

	/**
	 * Asks the current window's device for its capabilities, and loads the output list only when
	 * bit 1 of the first reply byte is set: 0x02 qualifies, 0x01 does not.
	 */
	public void queryAlarmOutputs() {
		int index = AppConfig.currentWindow.index;
		final byte[] customFuncBuff = new byte[1];
		if (!selectedDevices.isEmpty()) {
			if (!playerCores.isEmpty()) {
				final PlayerCore core = playerCores.get(index);

				if (core != null) {
					// The handler first gets message 0, and HandlerUtils later sends it 1 or -1 as
					// the result.
					final Handler handler = new MainLooperHandler(new OperationCallback(
							getActivity()));
					handler.sendEmptyMessage(0);

					callCustomFuncAsync(core, 1952,
							customFuncBuff, new OperationCallback() {
								@Override
								public void onSuccess(Object result) {
									boolean support = false;
									byte[] param = (byte[]) result;

									if (param != null) {
										int alarmerr = param[0];

										if (((alarmerr >> 1) & 1) == 1) {
											support = true;
										}
									}

									if (support) {
										loadAlarmOutputs(core, customFuncBuff, handler);
									} else {
										HandlerUtils.sendResult(handler, -1);
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Splits the reply into 84-byte records; a trailing partial record is dropped, so 170 bytes
	 * give 2 outputs.
	 */
	public void loadAlarmOutputs(PlayerCore core, byte[] customFuncBuff, final Handler handler) {
		alarmOutputRaw = new ArrayList<>();
		alarmOutputs = new ArrayList<>();
		callCustomFuncAsync(core, 1956, customFuncBuff,
				new OperationCallback() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						int size = 84;

						byte[] param = (byte[]) result;

						if (param == null) {
							HandlerUtils.sendResult(handler, -1);
							return;
						}

						for (int i = 0; i < param.length / size; i++) {
							byte[] buff = new byte[size];

							System.arraycopy(param, i * size, buff, 0, size);

							AlarmOutput alarmOutput = new AlarmOutput();

							if (buff != null) {
								alarmOutput.number = buff[0];
								// Value is rebuilt from bytes 2 and 3, low byte first, as
								// setAlarmOutput writes it.
								alarmOutput.value = ((0xff & buff[3]) << 8) | (0xff & buff[2]);
								String outputName = null;

								// the name is a zero terminated string of up to 64 bytes from offset 4
								for (int j = 0; j < 64; j++) {
									if (buff[j + 4] != 0) {
										continue;
									} else {
										outputName = new String(buff, 4, j);

										// An empty name becomes the alarm output label plus the
										// 1-based record number; a name with no zero byte in its
										// 64 bytes leaves the name unset.
										if (outputName.isEmpty()) {
											outputName = getString(R.string.alarm_output) + (i + 1);
										}
										alarmOutput.setName(outputName);
										break;
									}
								}

								alarmOutputs.add(alarmOutput);
							}

							alarmOutputRaw.add(buff);
						}

						// The result is sent before the dialog opens.
						HandlerUtils.sendResult(handler, 1);
						showAlarmOutputDialog(alarmOutputs);
					}
				});
	}

	public void showAlarmOutputDialog(List<AlarmOutput> alarmOutputs2) {
		LinearLayout view = (LinearLayout) getInflater().inflate(R.layout.alarmoutput_dialog, null);

		TextView title = (TextView) view.findViewById(R.id.tv_alarmoutput_dialog_title);
		title.setText(getString(R.string.alarm_output));

		ListView listView = (ListView) view.findViewById(R.id.listview_alarmoutput);
		bindAlarmOutputList(listView, alarmOutputs2);

		alarmOutputDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alarmOutputDialog.setContentView(view);

		Window window = alarmOutputDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;

		// Height is two thirds of the shorter screen side: 1920 by 1080 gives 720.
		if (AppConfig.screenWidth > AppConfig.screenHeight) {
			attributes.height = AppConfig.screenHeight * 2 / 3;
		} else {
			attributes.height = AppConfig.screenWidth * 2 / 3;
		}

		window.setAttributes(attributes);

		alarmOutputDialog.show();
	}

	public void bindAlarmOutputList(ListView listView, List<AlarmOutput> alarmOutputs2) {
		AlarmOutputAdapter adapter = new AlarmOutputAdapter(alarmOutputs2, getActivity(),
				previewControls);
		listView.setAdapter(adapter);
	}


	/**
	 * Cycles the current window's stream 0, 1, 2 and back to 0; any other stream type is passed
	 * through unchanged.
	 */
	public void switchStreamType() {
		final int index = AppConfig.currentWindow.index;
		final PlayerCore currentCore = playerCores.get(index);
		if (currentCore != null) {
			final TDevNodeInfor chInfo = currentCore.CameraQueryChInfo();
			if (chInfo != null) {
				final int channel = chInfo.iChNo;
				int streamtype = chInfo.streamtype;
				final int stream;
				switch (streamtype) {
				case 0:
					stream = 1;
					break;
				case 1:
					stream = 2;
					break;
				case 2:
					stream = 0;
					break;
				default:
					stream = streamtype;
					break;
				}
				switchChannel(currentCore, channel, stream,index);
			}else{
				showToastOnUiThread(getString(R.string.modify_fail));
			}
		}
	}

	/**
	 * Results 0, 19, 151 and 138 count as accepted and only update the stored stream and menu; 151
	 * also ends talk. Any other result stops the core and restarts it with the new stream on the
	 * UI thread.
	 */
	public void switchChannel(final PlayerCore currentCore, final int channel,
			final int stream,final int index) {
		final DeviceInfo info = selectedDevices.get(index);
		int ret = currentCore.CameraSwitchChannel(channel, stream);
		Log.i("PreviewFragment", "CameraSwitchChannel ret=" + ret);
		if (0 == ret|| 19 == ret || 151 == ret || 138 == ret) {
			if (151 == ret && currentCore.GetIsPPT()) {
				currentCore.StopPPTAudio();
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					info.setPreviewStream(stream);
					selectedDevices.put(index, info);
					previewControls.setStreamType(stream);
				}
			});
		} else {
			currentCore.Stop();
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					info.setPreviewStream(stream);
					selectedDevices.put(index, info);
					startPlayer(index,currentCore, info, true);
					previewControls.setStreamType(stream);

					// A true voice state for the channel sets pendingVoiceResume.
					if (voicePausedStates.get(channel, false)) {
						pendingVoiceResume = true;
					}
				}
			});
		}
	}

	/**
	 * Shows the stored stream of the current window, or 1 when the window is empty.
	 */
	public void syncPreviewStreamUi() {
		final int index = AppConfig.currentWindow.index;
		if (selectedDevices != null) {
			DeviceInfo deviceInfo = selectedDevices.get(index);
			if (deviceInfo != null) {
				previewControls.setStreamType(deviceInfo.previewStream);
			} else {
				previewControls.setStreamType(1);
			}
		}
	}

	/**
	 * Reads the stream the core is actually using and stores it in the device before showing it;
	 * an empty window shows 1.
	 */
	public void syncStreamState() {
		int index = AppConfig.currentWindow.index;
		PlayerCore core = playerCores.get(index);
		if (selectedDevices != null) {
			DeviceInfo deviceInfo = selectedDevices.get(index);
			if (deviceInfo != null && core != null) {
				TDevNodeInfor chInfo = core.CameraQueryChInfo();
				if (chInfo != null) {
					deviceInfo.setPreviewStream(chInfo.streamtype);
				}
				previewControls.setStreamType(deviceInfo.previewStream);
			} else {
				previewControls.setStreamType(1);
			}
		}
	}

	/**
	 * Mode 1 keeps the aspect ratio and any other value falls back to 0; the choice is stored in
	 * zoomModes under key 0.
	 */
	public void changeZoomMode(int mode) {
		if (mode == 1) {
			startIndex = 1;
			previewControls.setZoomMode(1);
		} else {
			startIndex = 0;
			previewControls.setZoomMode(0);
		}

		zoomModes.put(0, startIndex);

		// In zoom mode a new zoom helper is bound to the current window's image for the new mode.
		if (viewMode == ViewMode.DigitalZoom) {
			ViewGroup viewGroup = (ViewGroup) ((RelativeLayout) playGrid.getPageAt(AppConfig.currentWindow.index))
					.getChildAt(0);

			if (getZoomMode() == 0) {
				photoView = new ImageZoomHelper((MyImageView) viewGroup.getChildAt(0), 0);
			} else {
				photoView = new ImageZoomHelper((MyImageView) viewGroup.getChildAt(0), 1);
			}
		}

		// Every registered image view is refreshed so its scale type matches the new mode.
		Set<Integer> keys = playerCores.keySet();
		for (Integer integer : keys) {
			getWindowImageView(integer);
		}
	}

	public SmartLightMode getSmartLightState() {
		return smartLightState;
	}

	public void setSmartLightState(SmartLightMode smartLightState) {
		this.smartLightState = smartLightState;
	}

	/**
	 * Runs smart light calls on the command executor; focusedIndexCached keeps the window the call
	 * was made for, so results for a window that lost focus only update the per-window maps.
	 */
	public void runSmartLightCommand(final int id, final byte[] customFuncBuff,
			final int focusedIndexCached, final PlayerCore core) {
		ExecutorService executor = AppExecutors.getInstance().commandExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isPlaying()) {
					switch (id) {
					case 1952: {
						byte[] buff = null;
						// The probe (1952) reaches the device only while the window's check result
						// is 0; otherwise the cached result is used.
						if (smartLightChecked.get(focusedIndexCached, 0) == 0) {
							buff = callCustomFunc(core, id, customFuncBuff);
						}

						if (buff != null) {
							// Bit 0 of the reply marks smart light support; a supported device is
							// then queried for its mode.
							int b = buff[0] & 1;
							if (b == 1) {
								Logger.debug("it is smartlight");
								smartLightChecked.put(focusedIndexCached, 1);
								querySmartLight(core, focusedIndexCached);

							} else {
								smartLightModes.put(focusedIndexCached, 0);
								smartLightChecked.put(focusedIndexCached, 2);
								if (focusedIndex == focusedIndexCached) {
									smartLightPending = false;
									Message msg = Message.obtain();
									msg.what = 3;
									msg.arg1 = smartLightModes.get(focusedIndex, 0);
									uiHandler.sendMessage(msg);

								}
								Logger.debug("it is't smartlight");
							}
						}else{
							// Without a fresh reply, a known-supported window is queried, a
							// known-unsupported one reports its cached mode, and an unknown one is
							// reset to 0 and reports its mode.
							if (1 == smartLightChecked.get(focusedIndexCached, 0)) {
								querySmartLight(core, focusedIndexCached);
							}else if(2 == smartLightChecked.get(focusedIndexCached, 0)){
								if (focusedIndex == focusedIndexCached) {
									smartLightPending = false;
									Message msg = Message.obtain();
									msg.what = 3;
									msg.arg1 = smartLightModes.get(focusedIndex, 0);
									uiHandler.sendMessage(msg);
									Logger.debug("it is't smartlight");
								}
							
							}else{
								smartLightChecked.put(focusedIndexCached, 0);
								if (focusedIndex == focusedIndexCached) {
									smartLightPending = false;
									Message msg = Message.obtain();
									msg.what = 3;
									msg.arg1 = smartLightModes.get(focusedIndex, 0);
									uiHandler.sendMessage(msg);
									Logger.debug("it is't search fail!");
								}
							}
						}
						break;
					}
					// The set command (1953) first reads the current settings with 1954, copies
					// reply bytes 1 to 4 into the caller's buffer, puts the device channel in byte
					// 5, and then sends it.
					case 1953: {
						int devChNo = selectedDevices.get(focusedIndexCached).getPlaynode().dev_ch_no;
						byte[] br = new byte[20];
						br[5] = (byte) devChNo;
						byte[] result = callCustomFunc(core, 1954, br);
						if (result != null) {
							customFuncBuff[5] = (byte) devChNo;
							customFuncBuff[1] = result[1];
							customFuncBuff[2] = result[2];
							customFuncBuff[3] = result[3];
							customFuncBuff[4] = result[4];
							byte[] buff = callCustomFunc(core, id, customFuncBuff);
							// A successful set is followed by a query so the menu shows what the
							// device now reports.
							if (buff != null) {
								querySmartLight(core, focusedIndexCached);
							} else {
								if (focusedIndex == focusedIndexCached) {
									Message msg = Message.obtain();
									msg.what = 3;
									msg.arg1 = smartLightModes.get(focusedIndexCached, 0);
									uiHandler.sendMessage(msg);
								}
							}
						}
						break;
					}
					}
				} else {
					// When not playing, the menu is told OFF.
					Message msg = Message.obtain();
					msg.what = 3;
					msg.arg1 = 0;
					uiHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Sends for the focused window; with no device there the menu is set to OFF, and nothing
	 * happens when no devices or cores exist.
	 */
	public void sendSmartLightCommand(int id, byte[] customFuncBuff) {
		if (!selectedDevices.isEmpty()) {
			if (!playerCores.isEmpty()) {
				DeviceInfo deviceInfo = selectedDevices.get(focusedIndex);

				if (deviceInfo != null) {
						final PlayerCore core = playerCores
								.get(focusedIndex);
						
						 runSmartLightCommand(id, customFuncBuff, focusedIndex, core);

				} else {
					previewControls.setSmartLightMode(SmartLightMode.SMARTLIGHT_OFF, false);
				}
			}
		}
	}

	/**
	 * Probes only when the focused window has a device and isPlaying is true; otherwise the menu
	 * shows OFF.
	 */
	public void checkSmartLight() {
		byte[] customFuncBuff = new byte[1];

		if (!selectedDevices.isEmpty()) {
			DeviceInfo deviceInfo = selectedDevices.get(focusedIndex);
			if (deviceInfo != null && isPlaying()) {
				sendSmartLightCommand(1952, customFuncBuff);
			} else {
				previewControls.setSmartLightMode(SmartLightMode.SMARTLIGHT_OFF, false);
			}
		} else {
			previewControls.setSmartLightMode(SmartLightMode.SMARTLIGHT_OFF, false);
		}
	}

	/**
	 * Reads the mode from byte 0 of the 1954 reply; for the focused window it also updates
	 * smartLightState and the menu, while other windows only update smartLightModes.
	 */
	private void querySmartLight(PlayerCore core, int markNumber) {
		int devChNo = selectedDevices.get(markNumber).getPlaynode().dev_ch_no;
		byte[] customFuncBuff = new byte[20];
		customFuncBuff[5] = (byte) devChNo;
		byte[] buff = callCustomFunc(core, 1954, customFuncBuff);
		if (buff != null) {
			if (focusedIndex == markNumber) {
				smartLightPending = true;
				Message msg = Message.obtain();
				switch (buff[0]) {
				case 0:
					setSmartLightState(SmartLightMode.SMARTLIGHT_OFF);
					smartLightModes.put(focusedIndex, 0);
					msg.what = 3;
					msg.arg1 = 0;
					uiHandler.sendMessage(msg);
					break;
				case 1:
					setSmartLightState(SmartLightMode.SMARTLIGHT_MANUAL);
					smartLightModes.put(focusedIndex, 1);
					msg.what = 3;
					msg.arg1 = 1;
					uiHandler.sendMessage(msg);
					break;
				case 2:
					setSmartLightState(SmartLightMode.SMARTLIGHT_AUTO);
					smartLightModes.put(focusedIndex, 2);
					msg.what = 3;
					msg.arg1 = 2;
					uiHandler.sendMessage(msg);
					break;
				// Value 3 sets SMARTLIGHT_NUM without a menu message.
				case 3:
					setSmartLightState(SmartLightMode.SMARTLIGHT_NUM);
					break;
				default:
					break;
				}
			} else {
				switch (buff[0]) {
				case 0:
					smartLightModes.put(markNumber, 0);
					break;
				case 1:
					smartLightModes.put(markNumber, 1);
					break;
				case 2:
					smartLightModes.put(markNumber, 2);
					break;
				default:
					break;
				}
			}
		} else {
			// A failed query for the focused window reports the cached mode.
			if (focusedIndex == markNumber) {
				smartLightPending = false;
				Message msg = Message.obtain();
				msg.what = 3;
				msg.arg1 = smartLightModes.get(markNumber, 0);
				uiHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Synchronized on the fragment so two custom function calls from different threads never run
	 * at the same time.
	 */
	private synchronized byte[] callCustomFunc(PlayerCore core, int functionId, byte[] customFuncBuff) {
		return core.CallCustomFunc(functionId, customFuncBuff);
	}

	/**
	 * Zeroes the speed display when the window at queryIndex is empty or its core reports state 4.
	 */
	private void checkWindowState(int queryIndex) {
		DeviceInfo deviceInfo = selectedDevices.get(queryIndex);
		PlayerCore core = playerCores.get(queryIndex);

		if (deviceInfo == null || core == null
				|| (core.PlayCoreGetCameraPlayerState() == 4)) {
			updateSpeed(0, 0);
		}
	}

	/**
	 * Polls the player states and reports them to the UI handler while the preview is shown.
	 */
	class StatePoller implements Runnable {
		/**
		 * Loops while showSpeed is true, pausing 500 ms between rounds; a core rebuild or an empty
		 * core map skips the round.
		 */
		@Override
		public void run() {
			LinkedHashMap<Integer, PlayerCore> cores = new LinkedHashMap<>();

			while (showSpeed) {
				if (updatingWindows || playerCores.size() == 0) {
					SystemClock.sleep(500);
					continue;
				}

				// PTZ and zoom modes report only the current core, with the position rebuilt from
				// row and slot; a core not in state 2 also asks for a view mode refresh, and a
				// null core waits.
				if (viewMode == ViewMode.PTZ || viewMode == ViewMode.DigitalZoom) {
					if (currentCore == null
							|| (currentCore.PlayCoreGetCameraPlayerState() != 2)) {
						uiHandler.sendEmptyMessage(1638);

						if (currentCore == null) {
							SystemClock.sleep(500);
							continue;
						}

					}

					Message msg = Message.obtain();
					Bundle data = new Bundle();
					msg.what = 0;

					msg.arg1 = currentCore.PlayCoreGetCameraPlayerState();

					msg.arg2 = (currentRow) * gridLayout.getWindowNumber() + selectedIndex;

					data.putInt("fps", currentCore.GetPlayFrameRate());
					data.putInt("kbps", currentCore.GetFrameBitRate() / 8);
					msg.setData(data);
					uiHandler.sendMessage(msg);
				} else {
					// Other modes copy the cores into a local map and report each one with 50 ms
					// between them, then send the menu message; 4 cores take about 200 ms before
					// the 500 ms pause.
					cores.putAll(playerCores);

					boolean faild = true;
					Set<Integer> keys = cores.keySet();

					for (Integer index : keys) {
						Message msg = Message.obtain();
						Bundle data = new Bundle();
						msg.what = 0;

						PlayerCore core = cores.get(index);
						if (core != null) {	
							msg.arg1 = core.PlayCoreGetCameraPlayerState();
							msg.arg2 = index;
							data.putInt("fps", core.GetPlayFrameRate());
							data.putInt("kbps", core.GetFrameBitRate() / 8);
							msg.setData(data);

							uiHandler.sendMessage(msg);

							// faild stays true only while every reporting core is in state 4 or 0
							// and devices are selected.
							if (!((msg.arg1 == 4 || msg.arg1 == 0)
									&& !selectedDevices.isEmpty())) {
								faild = false;
							}

							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}

					final Message speedMsg = Message.obtain(uiHandler, 1, faild);
					uiHandler.sendMessage(speedMsg);
					cores.clear();
				}

				try {
					Thread.sleep(500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Logger.info("stateThread stop");
		}
	}
}
