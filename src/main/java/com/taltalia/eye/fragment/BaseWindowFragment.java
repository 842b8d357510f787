/*
 * Base fragment for a multi-window live preview grid. It sets up the snapshot and video folders,
 * then tracks one PlayerCore per window in pciMap. Recording players sit in recordPcis and the
 * user's voice choices in voicePause, both keyed by the absolute index from computeIndex. Record,
 * voice and talk actions act on pc, the player of the window last chosen by selectWindow, and keep
 * the grid's record icons and the control buttons in step. Players to be stopped go through
 * pcNeedStopList, which one background StopTask drains. Subclasses supply channel selection and
 * the fullscreen layout.
 */
package com.taltalia.eye.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dorbenix.eye.R;
import com.taltalia.eye.a.WindowGridAdapter;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.app.AndroidApplication;
import com.taltalia.eye.app.BaseFrg;
import com.taltalia.eye.b.AppConfig;
import com.taltalia.eye.b.SmartLightMode;
import com.taltalia.eye.c.DeviceInfo;
import com.taltalia.eye.c.IconCache;
import com.taltalia.eye.c.PreviewPresenter;
import com.taltalia.eye.c.WindowPosition;
import com.taltalia.eye.e.MainLooperHandler;
import com.taltalia.eye.f.ConnectCallback;
import com.taltalia.eye.f.a.MenuCallback;
import com.taltalia.eye.h.AppExecutors;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DensityUtils;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.FileUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.utils.StorageManager;
import com.taltalia.eye.widget.CircleFlowIndicator;
import com.taltalia.eye.widget.PTZView;
import com.taltalia.eye.widget.photoview.ImageZoomHelper;
import com.taltalia.eye.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.widget.playwindow.PlayCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements IconCache.Listener so the icon cache can call back into the fragment; the listener is
 * registered in onViewCreated.
 */
public abstract class BaseWindowFragment extends BaseFrg implements
		IconCache.Listener {
	public static SparseBooleanArray recordFlags = new SparseBooleanArray();
	protected String imageDir;
	protected String videoDir;
	protected String sdcardPath;
	protected String phoneDir;
	protected PreviewPresenter presenter;
	protected ImageZoomHelper photoView;
	protected TextView speed;
	protected int startStopTaskCount;// 等待结束的队列大小
	protected int hasStopedCount;// 已结束的队列大小
	protected ExecutorService exe;
	private boolean stopTaskStarted;
	protected PTZView ptz;
	protected View fragmentView;
	protected ViewGroup bg_rl;
	protected ViewGroup bg_rl2;
	protected WindowGridAdapter adapter;
	protected PagedDragDropGrid mGrid;
	protected MainActivity mainActivity;
	protected CircleFlowIndicator indic;
	protected PlayerCore pc;
	protected MenuCallback previewControls;
	protected MenuCallback playerControls;
	protected LinkedHashMap<Integer, String> title = new LinkedHashMap<Integer, String>();
	protected int mScreenIndex = 0;
	protected int mTotalCurPage = 0;
	protected int mCurPage = 0;
	protected final int defaultItemCount;
	/**
	 * Player for each window index. Iteration follows insertion order because it is a
	 * LinkedHashMap.
	 */
	protected LinkedHashMap<Integer, PlayerCore> pciMap;
	protected IconCache iconCache;
	protected boolean conditionFlag;
	/**
	 * Players now recording, keyed by absolute window index. Entries are added by
	 * startRecordStatus and removed when recording stops or a window is swapped.
	 */
	protected SparseArray<PlayerCore> recordPcis;
	protected SparseIntArray indexMap;
	/**
	 * Drives isPTZ, isDigital and isNormalMode; the system UI listener uses it to pick between
	 * rebuilding and resetting the grid.
	 */
	protected ViewMode viewMode;
	protected int currentIndex;
	protected boolean isSHOW_STREM;
	/**
	 * Blocking queue filled by queueForStop and drained by the StopTask thread.
	 */
	protected LinkedBlockingQueue<PlayerCore> pcNeedStopList;
	protected boolean isFullscreen;
	protected boolean configChanged;
	protected boolean isPausing;
	protected int mChannel;
	public int voiceChannel;
	public boolean noVoiceSelected;
	/**
	 * Per absolute window index, true when the user turned voice on for that window.
	 * pauseOtherVoices and updateControls use it to restore audio.
	 */
	protected SparseBooleanArray voicePause;
	/**
	 * Parent device ids whose channel count has already been synced. An id is dropped again when
	 * the sync request fails, so a later update retries it.
	 */
	protected List<String> linkDevIdList;
	AndroidApplication app;
	final PlayerClient playerClient;

	public BaseWindowFragment() {
		defaultItemCount = 100;
		pciMap = new LinkedHashMap<Integer, PlayerCore>();
		iconCache = new IconCache();
		conditionFlag = false;
		recordPcis = new SparseArray<PlayerCore>();
		indexMap = new SparseIntArray();
		viewMode = ViewMode.Other;
		// indexMap is still empty here, so this always yields the default 0.
		currentIndex = indexMap.get(0, 0);
		isSHOW_STREM = true;
		pcNeedStopList = new LinkedBlockingQueue<PlayerCore>();
		isFullscreen = false;
		configChanged = false;
		isPausing = false;
		mChannel = 0;
		voiceChannel = -1;
		noVoiceSelected = true;
		voicePause = new SparseBooleanArray();
		linkDevIdList = new ArrayList<String>();
		app = AndroidApplication.getInstance();
		playerClient = app.getPlayerClient();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without storage the folder paths stay null and only a toast is shown.
		if (StorageManager.getInstance().isAvailable()) {
			sdcardPath = StorageManager.getInstance().getSdcardPath();
			Logger.log("sdcardPath=" + sdcardPath);
			// Folders are built as storage path, app name, then video or image, each with a
			// trailing slash.
			videoDir = sdcardPath + "/" + this.getString(R.string.app_name)
					+ "/video/";
			imageDir = sdcardPath + "/" + this.getString(R.string.app_name)
					+ "/image/";
			FileUtils.createDir(imageDir);
			FileUtils.createDir(videoDir);
			AppSettings.getInstance(getActivity()).setVideoDir(videoDir);
			AppSettings.getInstance(getActivity()).setImageDir(imageDir);
		} else {
			showToast(getString(R.string.no_sdcard));
		}
		ptz = new PTZView(getActivity());
		speed = (TextView) view.findViewById(R.id.tv_speed);
		exe = AppExecutors.getInstance().getExecutor();
		// Starts the loop that drains pcNeedStopList, once per fragment.
		if (!stopTaskStarted) {
			stopTaskStarted = true;
			exe.execute(new StopTask());
		}
		iconCache.setListener(this);
		// The host activity must be a MainActivity, otherwise this cast throws.
		mainActivity = (MainActivity) getActivity();
		mainActivity.getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(int visibility) {
								DeviceUtils.adjustForSystemUi(getActivity());
								AppConfig.systemUiVisibility = visibility;
								if (mGrid != null) {
									// In PTZ or digital zoom mode the grid is only reset, not
									// rebuilt. Afterwards record icons are refreshed on the
									// redrawn cells.
									if(!isPTZ() && !isDigital()){
										mGrid.rebuildGrid(true);
									}else{
										mGrid.resetGrid();
									}
									refreshRecordIcons();
								}
								PagedDragDropGrid.pendingScroll = true;
							}
						});
	}

	public void updateSpeed(int size, int total) {
		// isAdded guards getString, which needs an attached fragment.
		if (isSHOW_STREM && isAdded()) {
			if (speed != null) {
				String strTemp = getString(R.string.speed, size, total);
				// The text is set only when it changed, which avoids needless relayouts on
				// frequent speed updates.
				if (!speed.getText().toString().equals(strTemp))
					speed.setText(strTemp);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Configuration config = getResources().getConfiguration();
		updateScreen(config.orientation);
	}

	/**
	 * 根据方向 修改横竖屏模式
	 * 
	 * @param orientation
	 */
	public void updateScreen(int orientation) {
		title.clear();
		// An open side menu is closed before the layout switches orientation.
		if (mainActivity.isShowMenu())
			mainActivity.toggleMenu();
		
		int c = 0;
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			// The shared screen size is swapped so width is the larger side in landscape and
			// height in portrait. The same rule holds for repeated calls.
			if (AppConfig.screenHeight > AppConfig.screenWidth) {
				swapScreenSize();
			}
			c = Color.WHITE;
			getActivity().getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullscreen(true);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (AppConfig.screenHeight < AppConfig.screenWidth) {
				swapScreenSize();
			}
			c = Color.BLACK;
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setFullscreen(false);
			break;
		}
		if (speed != null)
			speed.setTextColor(c);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Marks that the orientation came from a configuration change rather than from onResume.
		configChanged = true;
		updateScreen(newConfig.orientation);
	}

	public void swapScreenSize() {
		// Swaps width and height with sums instead of a temporary. For example, height 1920 and
		// width 1080 give height 3000, then width 3000-1080=1920, then height 3000-1920=1080.
		AppConfig.screenHeight = AppConfig.screenWidth + AppConfig.screenHeight;
		AppConfig.screenWidth = AppConfig.screenHeight - AppConfig.screenWidth;
		AppConfig.screenHeight = AppConfig.screenHeight - AppConfig.screenWidth;
	}


	/** 更新设备信息 */
	protected void updateDevicesInfo(ConcurrentHashMap<Integer, DeviceInfo> map) {
		// Only players in state 2 or 10 are checked. For each, device entries are read under keys
		// 0 to size-1, and the first missing or incomplete entry ends that player's scan.
		for (Integer id : pciMap.keySet()) {
			PlayerCore player = pciMap.get(id);
			if (player != null && (2 == player.PlayCoreGetCameraPlayerState()
					|| 10 == player.PlayCoreGetCameraPlayerState())) {
				for (int i = 0; i < map.size(); i++) {
					DeviceInfo deviceInfo = map.get(i);
					if (deviceInfo == null
							|| deviceInfo.getPlaynode() == null
							|| deviceInfo.getPlaynode().connecParams == null) {
						break;
					}
					// A match is the entry whose connection params equal the player's DeviceNo.
					// Its parent must be in the app's device map, and each parent is synced at
					// most once until removed from linkDevIdList.
					if (player.DeviceNo
							.equals(deviceInfo.getPlaynode().connecParams)) {
						if (deviceInfo.getParentDevId() == null || AndroidApplication.deviceMap.get(deviceInfo
								.getParentDevId()) == null)
							break;
						if (!linkDevIdList.contains(deviceInfo.getParentDevId())) {
							linkDevIdList.add(deviceInfo.getParentDevId());
							modifyChannelCount(deviceInfo);
							break;
						}
					}
				}
			}
		}
	}

	public void modifyChannelCount(final DeviceInfo ds) {
		int newChannelCount = 0;
		// Link type 0 queries by serial and type 1 by address and port. Any other type leaves the
		// count at 0, so no update is sent.
		if (ds.linktype == 0) {
			newChannelCount = playerClient.CameraGetDevChNum(ds.serial,
					ds.username, ds.pwd);
		} else if (ds.linktype == 1) {
			newChannelCount = playerClient.CameraGetDevChNum(1009, ds.address,
					ds.port, ds.username, ds.pwd);
		}
		String oldChannelCount = AndroidApplication.deviceMap.get(ds
				.getParentDevId()).getChannels()
				+ "";
		// A sync is sent only when the new count is positive and differs from the stored one. For
		// example, stored 4 and queried 8 sends 8; a query result of 0 or 4 sends nothing.
		if (newChannelCount > 0
				&& newChannelCount != Integer.parseInt(oldChannelCount)) {
			ClientCore.getInstance().modifyDevNum(
					ds.getPlaynode().node.dwParentNodeId + "",
					ds.getParentDevId(), newChannelCount, 
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// A null response, a null header, or any code other than 200 counts as
							// failure.
							ResponseCommon base = (ResponseCommon) msg.obj;
							if (base != null && base.h != null) {
								if (base.h.e != 200) {
									// 如果失败，则在第二次更新时，重新请求同步
									linkDevIdList.remove(ds.getParentDevId());
								}
							} else {
								// 如果失败，则在第二次更新时，重新请求同步
								linkDevIdList.remove(ds.getParentDevId());
							}
							super.handleMessage(msg);
						}
					});
		}
	}

	/**
	 * pause other voices
	 * 
	 * @param channel
	 */
	public void pauseOtherVoices(int channel) {
		// The chosen channel becomes the voice channel. Among players that are in state 2 or
		// paused, only that window's audio can stay on.
		noVoiceSelected = false;
		voiceChannel = channel;
		for (Integer key : pciMap.keySet()) {
			PlayerCore player = pciMap.get(key);
			if (player != null && (player.PlayCoreGetCameraPlayerState() == 2 || player.IsPausing)) {
				boolean isPause = voicePause.get(key, false);
				// The chosen window gets audio opened if the user had voice on and it is currently
				// paused. Otherwise its audio is closed if it is playing.
				if (key == channel) {
					if (isPause) {
						if (player.GetIsVoicePause()) {
							openVoice(player);
						}
					} else {
						if (!player.GetIsVoicePause()) {
							closeVoice(player);
						}
					}
				} else {
					if (!player.GetIsVoicePause()) {
						closeVoice(player);
					}
				}
			}
		}
	}

	/**
	 * update the state of talking buttons
	 * 
	 * @param channel
	 */
	public void updateControls(int channel) {
		// Buttons are left alone until a subclass sets previewControls.
		if (previewControls == null)
			return;

		if (pc != null
				&& (pc.PlayCoreGetCameraPlayerState() == 2 || pc.IsPausing)) {
			if (!pc.GetIsVoicePause()) {
				previewControls.setVoiceState(true);
				// conditionFlag allows a single automatic reopen of the user's voice; it is
				// cleared after use.
				if (voicePause.get(channel, false) && conditionFlag) {
					openVoice(pc);
					conditionFlag = false;
				}
			} else {
				previewControls.setVoiceState(false);
			}

			if (!pc.GetIsPPT()) {
				previewControls.setTalkState(false);
			} else {
				// While talk is active, listening is closed and the window's voice choice is reset
				// to off.
				if (!pc.GetIsVoicePause()) {
					closeVoice(pc);
					previewControls.setVoiceState(false);
					voicePause.put(
							computeIndex(mScreenIndex, false), false);
				}
				previewControls.setTalkState(true);
			}
			// When the player is no longer recording, any stale record icon and recordPcis entry
			// for this window are cleared.
			if (!pc.GetIsSnapVideo()) {
				removeRecordIcon(computeIndex(mScreenIndex, false));
				if (recordPcis.get(
						computeIndex(mScreenIndex, false)) != null) {
					recordPcis
							.remove(computeIndex(mScreenIndex, false));
				}
				previewControls.setRecordState(false);
			} else {
				previewControls.setRecordState(true);
			}
		} else {
			// 如果没有播放，图标则全部隐藏
			previewControls.setVoiceState(false);
			previewControls.setTalkState(false);
			previewControls.setRecordState(false);
			previewControls.setSmartLightState(SmartLightMode.SMARTLIGHT_OFF,
					false);
		}
	}
	/**
	 * 停止录像
	 * 
	 * @param channel
	 */
	public void stopSnapVideo(int channel) {
		PlayerCore player = pciMap.get(channel);
		// The icon is removed for any recording player, but recording is turned off only when
		// recordPcis holds an entry for this channel.
		if (player != null && player.GetIsSnapVideo()) {
			removeRecordIcon(channel);
			if (recordPcis.get(channel) != null) {
				player.SetSnapVideo(false);
				recordPcis.remove(channel);
			}
		}
	}

	private void stopStreamTask() {
		// Runs until something sets AppConfig.queueRunning to false. It polls the queue and calls
		// take only when it is non-empty.
		AppConfig.queueRunning = true;
		while (AppConfig.queueRunning) {
			PlayerCore pc1 = null;
			try {
				if (pcNeedStopList.size() > 0) {
					pc1 = pcNeedStopList.take();
					if (pc1 != null) {
						if (pc1.GetIsSnapVideo()) {
							pc1.SetSnapVideo(false);
							// The window key comes from a reverse lookup in recordPcis. Nothing
							// is cleared when the player was not recorded there.
							int recIdx = recordPcis.indexOfValue(pc1);
							if (recIdx >= 0) {
								stopRecordStatus(
										recordPcis.keyAt(recIdx),
										true);
							}
						}
						// A player in state 1 is put back and retried after a 50 ms pause. Any
						// other state counts as handled, and Stop is skipped if the player is
						// already stopped.
						if (pc1.PlayCoreGetCameraPlayerState() != 1) {
							if (!pc1.isStop) {
								pc1.Stop();
							}
							hasStopedCount += 1;
						} else {
							pcNeedStopList.put(pc1);
							Thread.sleep(50);
						}
						Logger.logDebug("pcNeedStopList.size="
								+ pcNeedStopList.size());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A dequeued player that failed goes back to the queue, so it is still stopped.
				if (pc1 != null && !pcNeedStopList.contains(pc1)) {
					pcNeedStopList.offer(pc1);
				}
			}
		}
	}

	@Override
	public void queueForStop(PlayerCore pc) {
		// Every call is counted, but a paused player is not queued and so never adds to
		// hasStopedCount.
		startStopTaskCount += 1;
		try {
			if (!pc.IsPausing) {
				pcNeedStopList.put(pc);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void selectWindow(int mScreenChannel) {
		pc = pciMap.get(mScreenChannel);
		mChannel = mScreenChannel;
		// The previously selected cell is looked up from AppConfig.selectedPos and set back to the
		// unselected colour before the new one is highlighted.
		ViewGroup rl2 = (ViewGroup) mGrid.getPageAt(mGrid.getCellIndex(AppConfig.selectedPos.page,
				AppConfig.selectedPos.index));
		if (rl2 != null) {
			rl2.setBackgroundColor(getResources().getColor(
					R.color.window_unselected));
		}
		try {
			if (mGrid.getPageAt(mScreenChannel) instanceof ViewGroup) {
				ViewGroup rl1 = (ViewGroup) mGrid.getPageAt(mScreenChannel);
				if (rl1 != null) {
					// The new selection records the current page, screen index and channel, so the
					// next call can find and unhighlight it.
					AppConfig.selectedPos = new WindowPosition(mTotalCurPage,
							mScreenIndex, mScreenChannel);
					rl1.setBackgroundColor(getResources().getColor(
							R.color.window_selected));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 录像 start or stop
	 */
	public void toggleRecord() {
		if (pc != null
				&& (pc.PlayCoreGetCameraPlayerState() == 2 || pc.IsPausing)) {

			if (!pc.GetIsSnapVideo()) {
				// Recording starts with SetVideorecordtime(1200, true) and then the record icon.
				// The anonymous runnables read the field pc when they run, not when they are
				// posted.
				pc.SetSnapVideo(true);
				pc.SetVideorecordtime(1200, true);
				startRecordStatus(mScreenIndex, false);
				// When audio is paused, the media stream call is made on the executor with first
				// argument 1 on start and 0 on stop.
				if (pc.GetIsVoicePause()) {
					exe.execute(new Runnable() {
						@Override
						public void run() {
							pc.PlayCtrlMediaStream(1, 1);
						}
					});
				}
			} else {
				pc.SetSnapVideo(false);
				stopRecordStatus(mScreenIndex, false);
				showToast(getString(R.string.end_record));
				if (pc.GetIsVoicePause()) {
					exe.execute(new Runnable() {
						@Override
						public void run() {
							pc.PlayCtrlMediaStream(0, 1);
						}
					});
				}
			}
		}
	}

	protected void swapWindows(int channel1, int channel2) {
		// When two windows trade places, their recording players and voice flags trade too. A
		// missing entry on one side removes the other side's key instead of copying a stale value.
		if (recordPcis.size() > 0) {
			PlayerCore cameraPlayer = recordPcis.get(channel1);
			PlayerCore cameraPlayer1 = recordPcis.get(channel2);
			if (cameraPlayer1 != null) {
				recordPcis.put(channel1, cameraPlayer1);
			} else {
				recordPcis.remove(channel1);
			}
			if (cameraPlayer != null) {
				recordPcis.put(channel2, cameraPlayer);
			} else {
				recordPcis.remove(channel2);
			}
		}
		boolean isp1 = voicePause.get(channel1, false);
		boolean isp2 = voicePause.get(channel2, false);
		voicePause.put(channel1, isp2);
		voicePause.put(channel2, isp1);
	}

	public void startRecordStatus(int channel, boolean simple) {
		// With simple false the channel is a screen index and is made absolute; the field pc is
		// stored as the recording player.
		int ch = computeIndex(channel, simple);
		addRecordIcon(ch);
		recordPcis.put(ch, pc);
		previewControls.setRecordState(true);
		Logger.log("preview addRecordeStatusIcon=" + ch
				+ "recorderCores.size=" + recordPcis.size());
	}

	protected void toggleVoice(boolean z) {
		if (pc != null
				&& (pc.PlayCoreGetCameraPlayerState() == 2 || pc.IsPausing)) {
			if (pc.GetIsVoicePause()) {
				if (pc.GetIsPPT()) {
					showToast(getString(R.string.preview_audio_stop));
				} else {
					// Opening is refused with a toast while talk is active. Otherwise the window's
					// voice flag is set to true so it can be restored later.
					pc.SetPPtMode(true);
					openVoice(pc);
					previewControls.setVoiceState(true);
					voicePause.put(
							computeIndex(mScreenIndex, false), true);
				}
			} else {
				// The player's voicePause is set before closeVoice, so it is marked paused even
				// when the close is only a flag change during recording.
				pc.voicePause = true;
				closeVoice(pc);
				previewControls.setVoiceState(false);
				voicePause.put(
						computeIndex(mScreenIndex, false), false);
			}
		}
	}

	// 对于录屏状态图标的添加
	public void addRecordIcon(int channel) {
		// The page must be a RelativeLayout that contains R.id.rl, or this cast or lookup fails.
		RelativeLayout rl2 = (RelativeLayout) ((RelativeLayout) mGrid.getPageAt(channel))
				.findViewById(R.id.rl);
		// The id check stops a second icon being added to the same layout. The icon sits 4 dp from
		// the left and 5 dp from the top, and the layout is marked dirty in the icon cache.
		if (rl2.findViewById(R.id.record_icon) == null) {
			ImageView itv = new ImageView(getActivity());
			RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int leftMargin = DensityUtils.dp2px(getActivity(), 4.0f);
			rlparams.topMargin = DensityUtils.dp2px(getActivity(), 5.0f);
			rlparams.leftMargin = leftMargin;
			itv.setLayoutParams(rlparams);
			itv.setImageResource(R.drawable.live_icon_record);
			itv.setId(R.id.record_icon);
			rl2.addView(itv);
			iconCache.getDirtyLayouts().put(channel, rl2);
		}
	}

	// 对于录屏状态图标的删除
	public void removeRecordIcon(int channel) {
		View rl = mGrid.getPageAt(channel);
		if (rl instanceof ViewGroup) {
			// Takes the page's first child as the layout, then removes the icon and marks the
			// layout dirty.
			RelativeLayout rl2 = (RelativeLayout) ((ViewGroup) rl).getChildAt(0);
			if (rl2 != null) {
				ImageView itv = (ImageView) rl2.findViewById(R.id.record_icon);
				if (itv != null) {
					itv.setVisibility(View.GONE);
					rl2.removeView(itv);
					iconCache.getDirtyLayouts().put(channel, rl2);
				}
			}
		}
	}

	public void stopRecordStatus(int channel, boolean simple) {
		// The recordPcis entry is removed at once on the calling thread, while the icon goes away
		// later on the main thread.
		final int ch = computeIndex(channel, simple);
		// Icon removal is posted to a Handler on the main looper. This lets the
		// queue-draining thread reach this method.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				removeRecordIcon(ch);
			}
		});
		recordPcis.remove(ch);
		Logger.log("preview removeRecordeStatusIcon=" + ch
				+ "recorderCores.size=" + recordPcis.size());
	}

	public void setAboveMenu(View v, boolean b) {
		if (b) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			// Passing 0 as the anchor clears the ABOVE rule. When unpinned, the speed label gets a
			// 50 px top margin.
			params.addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, 0);
			if (v == speed) {
				params.topMargin = 50;
			}
		}
	}

	public void setWindowBackground(View view, boolean isLand, boolean showMenu) {
		if (isLand) {
			view.setBackgroundColor(Color.parseColor("#322D28"));
			// Alpha 100 of 255 makes the landscape background translucent; portrait resets it to
			// opaque.
			view.getBackground().setAlpha(100);
		} else {
			if (showMenu) {
				view.setBackgroundColor(getResources().getColor(
						R.color.bottom_menu_bg));
			} else {
				view.setBackgroundColor(Color.WHITE);
			}
			view.getBackground().setAlpha(255);
		}
	}

	public int toRealIndex(int channel) {
		return computeIndex(channel, false);
	}

	public int computeIndex(int channel, boolean useParam) {
		// Turns a window index on the current page into an absolute index, unless useParam says it
		// already is one. For example, 4 windows per page, page 2, channel 1 gives 1+4*2=9.
		return useParam ? channel : channel + (presenter.getWindowCount() * mTotalCurPage);
	}

	public boolean isPTZ() {
		return viewMode == ViewMode.PTZ;
	}

	public boolean isDigital() {
		return viewMode == ViewMode.DigitalZoom;
	}

	public boolean isNormalMode() {
		return viewMode == ViewMode.Other;
	}

	public boolean isPlay() {
		// State 2 is what the rest of this class treats as active playback, usually together with
		// IsPausing.
		return pc != null && pc.PlayCoreGetCameraPlayerState() == 2;
	}

	public boolean isDevDetialPoster() {
		// 视频丢失时处理
		return pc != null && pc.PlayCoreGetCameraPlayerState() == -151;
	}

	public boolean isStreamBroken() {
		// 视频流被截断
		return pc != null && pc.PlayCoreGetCameraPlayerState() == -138;
	}

	// grid view box的边长
	public void updateCellSize() {
		// Columns is the square root of the window count, so 4 windows give 2. With width 1080 and
		// height 1920 a phone gets min(536, 936)=536 and a tablet min(536, 516)=516.
		int columns = (int) Math.sqrt(presenter.getWindowCount());
		AppConfig.cellSize = Math.min(AppConfig.screenWidth / columns - 4,
				DeviceUtils.isTablet(getActivity()) ? AppConfig.screenWidth / columns - 4 - 20
						: AppConfig.screenHeight / columns - 4 - 20);
	}

	/**
	 * 判断能力集
	 * 
	 * @param pos
	 *            位数
	 */
	public static boolean checkCustomFlag(String str, int nParamType,
			byte[] strParams, int pos) {
		boolean bstate = true;
		// Asks the player client for a capability buffer and tests one bit. A null buffer means
		// the flag is reported as not set.
		byte[] buffer = callCustomFunc(DeviceUtils.getPlayerClient(), str,
				nParamType, strParams);
		if (buffer != null) {
			// little-endian int from the first four bytes
			int low = buffer[0] & 0xff | (buffer[1] & 0xff) << 8
					| (buffer[2] & 0xff) << 16;
			// For example, a first byte of 0x05 with the rest zero gives 5. Position 2 gives
			// (5>>2)&1=1 and returns true, while position 1 gives 0 and returns false.
			if (((((buffer[3] & 0xff) << 24 | low) >> pos) & 0x1) != 1) {
				bstate = false;
			}
		} else {
			bstate = false;
		}
		return bstate;
	}

	/**
	 * Static synchronized, so all custom-function calls through this path run one at a time on the
	 * class lock.
	 */
	private static synchronized byte[] callCustomFunc(
			PlayerClient playerClient, String str, int nParamType,
			byte[] strParams) {
		return playerClient.CallCustomFunc(str, nParamType, strParams);
	}

	public static void callCustomFuncAsync(final PlayerCore pc,
			final int nParamType, final byte[] strParams,
			final ConnectCallback callback) {
		// The blocking call runs on the shared executor. Its result goes under key "result" with
		// what 1 to a MainLooperHandler built from the callback.
		final Handler handle = new MainLooperHandler(callback);

		AppExecutors.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				byte[] rsp = pc.CallCustomFunc(nParamType, strParams);

				Message m = Message.obtain();
				Bundle b = new Bundle();
				b.putByteArray("result", rsp);
				m.setData(b);
				m.what = 1;
				handle.sendMessage(m);
			}
		});
	}

	protected void stopCurrentPlay(int ch) {
		if (pciMap.size() > 0) {
			// A window with no player passes null, which the overload ignores.
			stopCurrentPlay(pciMap.get(ch));
		}
	}

	protected void stopCurrentPlay(final PlayerCore pc) {
		if (pc != null && !pc.isStop) {
			exe.execute(new Runnable() {
				@Override
				public void run() {
					// The stop runs on the executor after a 10 ms sleep, so the caller's thread is
					// not blocked by Stop.
					SystemClock.sleep(10);
					stopPlayer(pc);
				}
			});
		}
	}

	protected void stopPlayer(PlayerCore core) {
		if (core != null && !core.isStop) {
			core.Stop();
		}
	}

	protected void openVoice(final PlayerCore pc) {
		if (pc == null)
			return;
		
		// While recording, only the player's voicePause flag changes. Otherwise the audio is
		// opened on the executor, and closeVoice follows the same rule.
		if (pc.GetIsSnapVideo()) {
			pc.voicePause= false;
		} else {
			exe.execute(new Runnable() {
				@Override
				public void run() {
					pc.OpenAudio();
				}
			});
		}
	}

	protected void closeVoice(final PlayerCore pc) {
		if (pc == null)
			return;
		
		if (pc.GetIsSnapVideo()) {
			pc.voicePause= true;
		} else {
			exe.execute(new Runnable() {
				@Override
				public void run() {
					pc.CloseAudio();
				}
			});
		}
	}

	protected void refreshRecordIcons() {
		if (mGrid != null) {
			// Each cached layout whose page is a PlayCell with an ImageView first child gets its
			// icon refreshed and is marked dirty. A null cell, layout or icon ends the whole scan,
			// not just that channel.
			for (Integer channel : iconCache.getLayouts().keySet()) {
				if (mGrid.getPageAt(channel.intValue()) instanceof PlayCell) {
					PlayCell cell = (PlayCell) mGrid.getPageAt(channel.intValue());
					if (cell == null) {
						return;
					}
					RelativeLayout layout = (RelativeLayout) cell.getChildAt(0);
					if (layout == null) {
						return;
					}
					if (layout.getChildAt(0) instanceof ImageView) {
						ImageView icon = (ImageView) layout.getChildAt(0);
						if (icon != null) {
							cell.refreshIcon(layout, icon);
							iconCache.getDirtyLayouts().put(channel, layout);
							continue;
						}
						return;
					}
				}
			}
		}
	}

	public abstract void onChannelSelected(int channel);

	protected abstract void setFullscreen(boolean isFullscreen);

	public enum ViewMode {
		PTZ, DigitalZoom, Other
	}

	/**
	 * Runnable handed to the executor once per fragment; it holds the thread for as long as
	 * stopStreamTask loops.
	 */
	public class StopTask implements Runnable {
		@Override
		public void run() {
			stopStreamTask();
		}
	}

}
