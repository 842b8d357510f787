/*
 * Plays back recorded files from remote devices in a pageable grid of windows, in one of two modes
 * chosen by the static picMode flag. In video mode each window gets a PlayerCore fed by a
 * PlaybackTask holding that window's searched file list, play time and seek state. In picture mode
 * each window's file list is searched, a thumbnail is requested per file on a one-second schedule,
 * and a worker thread waits for each thumbnail and posts it to uiHandler for display. Devices come
 * back from a selection activity in onActivityResult: video searches start there at once, while
 * picture loads start in the following onResume because needSearch is set. A StateThread polls
 * every 500 ms and posts message 0 per core, and uiHandler then moves the ScalePanel timeline,
 * finishes seeks, chains to the next file and refreshes each window's overlay. Per-window state
 * lives in maps keyed by absolute window index; the picture maps are pre-filled for indices 0 to 3
 * and shared with worker threads.
 */
package com.taltalia.eye.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.activity.SelectChannelActivity;
import com.taltalia.eye.adapter.WindowGridAdapter;
import com.taltalia.eye.cache.CacheManager;
import com.taltalia.eye.common.AppConfig;
import com.taltalia.eye.common.ChoiceMode;
import com.taltalia.eye.listener.PlayCellListener;
import com.taltalia.eye.listener.PreviewCallback;
import com.taltalia.eye.listener.callback.MenuCallback;
import com.taltalia.eye.listener.callback.OperationCallback;
import com.taltalia.eye.model.AlarmInfo;
import com.taltalia.eye.model.DeviceInfo;
import com.taltalia.eye.model.PlaybackFileList;
import com.taltalia.eye.model.PlaybackTask;
import com.taltalia.eye.model.PreviewPresenter;
import com.taltalia.eye.model.WindowPosition;
import com.taltalia.eye.pool.ThreadPoolManager;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.FileUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.utils.StorageManager;
import com.taltalia.eye.utils.VideoTimeUtils;
import com.taltalia.eye.widget.MyImageView;
import com.taltalia.eye.widget.ScalePanel;
import com.taltalia.eye.widget.photoview.ImageZoomHelper;
import com.taltalia.eye.widget.playwindow.DragDropGrid;
import com.taltalia.eye.widget.playwindow.OnItemClickListener;
import com.taltalia.eye.widget.playwindow.PagedDragDropGrid;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as callback of the PreviewPresenter in onCreateView and as value listener of the
 * ScalePanel, so layout changes arrive in onWindowNumChanged and timeline drags arrive in
 * onTimeChanged.
 */
@SuppressLint("UseSparseArrays")
public class PlaybackFragment extends BaseWindowFragment implements
        View.OnClickListener, View.OnTouchListener, PreviewCallback, PlayCellListener,
        ScalePanel.ValueChangeListener {
    /**
     * Title bar view, hidden by setControlsVisible(true) and shown again by
     * setControlsVisible(false).
     */
    private ViewGroup titleContainer;
    /**
     * Handed to the grid in initViews; GestureListener handles its flings and double taps.
     */
    private GestureDetector gestureDetector;

    /**
     * Static, so the selected mode belongs to the class rather than to one instance; every handler
     * branch that differs between video and picture playback reads it.
     */
    public static boolean picMode = false;

    /**
     * True while the user steps pictures by hand with showPreviousPicture or showNextPicture;
     * onFileListLoaded then loads only the one requested index instead of running the timed loop.
     */
    public static HashMap<Integer, Boolean> picStopped = new HashMap<Integer, Boolean>();
    /**
     * Index of the picture currently shown in each window; showConnectingOrPlaying displays it
     * plus one as the counter, and togglePause resumes from it.
     */
    public static volatile HashMap<Integer, Integer> picIndex = new HashMap<Integer, Integer>();
    /**
     * Per-window pause flag for picture mode; the delayed thumbnail requests and the worker loop
     * in onFileListLoaded both stop when it is true.
     */
    public static HashMap<Integer, Boolean> paused = new HashMap<Integer, Boolean>();
    /**
     * Becomes true once a window's file list has loaded with at least one file; pause, step,
     * snapshot and timeline handling for a window all do nothing until it is set.
     */
    public static HashMap<Integer, Boolean> picReady = new HashMap<Integer, Boolean>();
    /**
     * Set by onTimeChanged so a running picture worker loop ends before the reload from the new
     * index starts; the new worker resets it to false when it begins.
     */
    public static volatile HashMap<Integer, Boolean> picStopRequested = new HashMap<Integer, Boolean>();
    /**
     * Picture index picked by onTimeChanged and read by a runnable posted one second later, so a
     * second drag within that second replaces the first one's target.
     */
    private int seekIndex;
    /* Playback开关 */
    public ImageView menuIcon, deviceIcon, recordIcon, picIcon;
    /**
     * Selection mode of the last openDeviceList call; ensurePlayCores creates cores for all
     * windows when MULTIPLE and only for the selected window when SINGLE.
     */
    private ChoiceMode choiceMode;
    public TextView digitalPictureText;
    /**
     * Child fragment holding the bottom controls; onClick and onResume switch it between live and
     * playback control sets to match picMode.
     */
    private PlayBackBottomMenuPanel bottomMenuPanel;

    /* 刻度控制器 */
    private ScalePanel scalePanel;
    /**
     * Cycles AppConfig.scaleMinutes through 1, 2 and 12, labelled 60, 30 and 5 minutes, so the
     * label equals 60 divided by the value.
     */
    private Button scaleButton;

    /* 播放的设备列表 */
    private ConcurrentHashMap<Integer, DeviceInfo> selectedDevices = new ConcurrentHashMap<>();

    /* 分时回放 图片模式 用到的参数 */
    private int loadIntervalMs = 1000;
    /**
     * Start index of the latest loadFileList call per window; a worker loop compares it with its
     * own start index and skips its work once a newer load for the same window has begun.
     */
    private HashMap<Integer, Integer> lastLoadedIndex = new HashMap<>();
    /**
     * File count per window for the "n/total" counter in the title and the upper bound of
     * showNextPicture.
     */
    private HashMap<Integer, Integer> fileCounts = new HashMap<>();
    /**
     * ImageView and layout of grid pages 0 to 3, rebound by refreshPreviewViews whenever the grid
     * views may have been recreated.
     */
    public HashMap<Integer, ImageView> previewImages = new HashMap<>();
    public HashMap<Integer, RelativeLayout> windowLayouts = new HashMap<>();
    /**
     * Search range strings per window for picture mode, copied from the activity result and parsed
     * in loadFileList.
     */
    public HashMap<Integer, String> startTimes = new HashMap<>();
    public HashMap<Integer, String> endTimes = new HashMap<>();
    /**
     * Scratch map filled by onTimeChanged with each file's start time, keyed by file index.
     */
    public HashMap<Integer, Calendar> fileStartTimes = new HashMap<>();

    /**
     * Delayed thumbnail-request runnables for windows 0 to 3, kept so clearPendingTasks and
     * cancelPendingTasks can pull them back out of uiHandler.
     */
    private ArrayList<Runnable> pendingTasks0 = new ArrayList<>();
    private ArrayList<Runnable> pendingTasks1 = new ArrayList<>();
    private ArrayList<Runnable> pendingTasks2 = new ArrayList<>();
    private ArrayList<Runnable> pendingTasks3 = new ArrayList<>();
    /**
     * Picture-mode search result per window; loadFileList reuses it unless onlyLoadOne asks for a
     * fresh search.
     */
    private SparseArray<PlaybackFileList> fileLists = new SparseArray<>();

    /* 窗口无数据标志 */
    protected SparseBooleanArray noDataFlags = new SparseBooleanArray();

    /*
     * 图片模式 每个窗口的缩略图文件名和时间
     */
    private HashMap<Integer, String> imageNames0 = new HashMap<>();
    /**
     * Together with imageNames0, these maps link a file index to the thumbnail name returned by
     * loadThumbnail, "FAIL" after a failed request, or null while the worker is still waiting for
     * it.
     */
    private HashMap<Integer, String> imageNames1 = new HashMap<>();
    private HashMap<Integer, String> imageNames2 = new HashMap<>();
    private HashMap<Integer, String> imageNames3 = new HashMap<>();
    /**
     * Start time of each file whose thumbnail arrived, keyed by file index; showOrReload passes it
     * to showCachedImage to move the timeline.
     */
    private HashMap<Integer, Calendar> imageTimes0 = new HashMap<>();
    private HashMap<Integer, Calendar> imageTimes1 = new HashMap<>();
    private HashMap<Integer, Calendar> imageTimes2 = new HashMap<>();
    private HashMap<Integer, Calendar> imageTimes3 = new HashMap<>();

    /* 分时搜索结束 搜索结果是否有数据 */
    protected SparseBooleanArray searchCompleted = new SparseBooleanArray();
    /**
     * Whether the last record search for a window found files; a missing key is read as true, so
     * windows never searched are shown as connecting. searchCompleted is false only while a search
     * for that window is outstanding.
     */
    protected SparseBooleanArray searchHasResult = new SparseBooleanArray();
    /**
     * Playback failure count per window used by showFailedAndRetry; deleted when the window
     * reaches state 2 in updateWindowText.
     */
    private SparseArray<Integer> retryCounts = new SparseArray<>();

    /* 标志进入全屏前位置中的一个 */
    private int selectedWindow = -1;
    /**
     * Reset to -1 on every activity result; message 1383 plays this window once refreshPending is
     * set.
     */
    public int pendingWindow = -1;
    /* 标志全屏前窗口数 */
    private int previousWindowNum = -1;

    /**
     * Loop flag of StateThread and guard of message 0; cleared in onPause and onDestroyView, set
     * again in onResume before a new StateThread starts.
     */
    private boolean stateLoopRunning = true; // StateThread线程状态

    /**
     * Set by openDeviceList so the onPause caused by opening the selection screen only stops
     * recordings and leaves playback state in place.
     */
    private boolean needStopRecord = false;

    /**
     * Set by setRefreshing and startPlaybackAt; messages 564 and 1383 repost themselves until it
     * is true, then play and clear it.
     */
    private boolean refreshPending = false;
    /**
     * Set by setRefreshing and cleared by message 837 once all windows have been played.
     */
    private boolean refreshLocked = false;

    /* 文件查找类型 */
    private int fileType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;

    /**
     * Static flag set by stopAllPlayback; while true, startPlayerAsync starts nothing and picture
     * worker loops end. Cleared by onResume, a new selection and a loaded picture list.
     */
    private static boolean stopping;

    /**
     * PlaybackTask per window index holding the searched files, current file, play time and seek
     * target; swapWindows2 swaps entries so tasks follow their devices.
     */
    private SparseArray<PlaybackTask> fileSearchers = new SparseArray<>();

    /**
     * Container id used both for the bottom menu fragment and as playContainer, and as the anchor
     * in setAboveMenu.
     */
    private int menuContainerId = R.id.menu_layout_container;

    /**
     * Runs on the thread that created the fragment, so every message below updates views; worker
     * threads only post to it.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 from StateThread, 291 from stopAllPlayback, 1638 from StateThread
            // in digital zoom, 564 and 837 for the refresh wait, 1383 for a single pending window,
            // 1110 from notifyImageReady.
            switch (msg.what) {
                // arg1 is the core's camera player state, arg2 the absolute window index of that
                // core.
                case 0:
                    if (!stateLoopRunning)
                        break;
                    int position = msg.arg2;
                    // Absolute index of the selected window, the only window whose progress moves
                    // the timeline.
                    int curPos = computeIndex(selectedIndex, false);
                    if (layoutBusy)
                        break;
                    // A stop requested elsewhere through AppConfig.pendingStop is carried out on
                    // the next tick, then cleared so it runs once.
                    if (AppConfig.pendingStop) {
                        stopAllPlayback(false, true);
                        AppConfig.pendingStop = false;
                    }
                    PlaybackTask ps = fileSearchers.get(position);
                    PlayerCore pc = playerCores.get(position);
                    refreshWindowFocus(curPos);
                    refreshCurrentCore(curPos);
                    updateDeviceList(selectedDevices);
                    // Because && binds tighter than ||, this reads: camera state 2 or 10, or
                    // pausing, or camera state 4 while the player state is not 4.
                    if (ps != null
                            && pc != null
                            && (pc.PlayCoreGetCameraPlayerState() == 2
                            || pc.PlayCoreGetCameraPlayerState() == 10
                            || pc.IsPausing || pc.PlayCoreGetCameraPlayerState() == 4
                            && pc.GetPlayerState() != 4)) {
                        // Captured before setPlayTime below, so the end-of-file test compares the
                        // previous tick's time with the file length.
                        long timeValue = ps.getPlayTime();
                        boolean seek = ps.isSeeking();
                        // The timeline follows only the selected window, and not during a seek, so
                        // the panel does not jump back before the seek lands.
                        if (curPos == position && !seek && !stopping) {
                            TVideoFile tVideoFile = ps.getCurrentFile();
                            if (tVideoFile != null) {
                                int currentTime = pc.GetCurrentPlayTime_Int();
                                Calendar calendar = VideoTimeUtils
                                        .getStartCalendar(tVideoFile);
                                // In the camera-state-4 case the end of the file is used as the
                                // base instead of its start.
                                if (pc.PlayCoreGetCameraPlayerState() == 4
                                        && pc.GetPlayerState() != 4) {
                                    calendar = VideoTimeUtils
                                            .getEndCalendar(tVideoFile);
                                }
                                // Play time is added as milliseconds; a file starting at 10:00:00
                                // with 90000 returned gives 10:01:30 on the timeline.
                                calendar.setTimeInMillis(calendar
                                        .getTimeInMillis() + currentTime);
                                scalePanel.setTimeData(ps.getFiles());
                                scalePanel.setCalendar(calendar);
                            }
                        }
                        // The opposite of the state-4-without-player-4 case above, so seek and
                        // next-file handling run only while the core is still reporting progress.
                        if (pc.PlayCoreGetCameraPlayerState() != 4
                                || pc.GetPlayerState() == 4) {
                            int currentTime = pc.GetCurrentPlayTime_Int();
                            // While seeking, seekPlayer is called until it clears the seek time,
                            // and seeking ends once the reported time reaches the saved target;
                            // otherwise the task just records the current time.
                            if (ps.isSeeking()) {// 是否seek操作
                                if (ps.getSeekTime() > 0) {
                                    Logger.verbose("test seek before pc.GetCurrentPlayTime()=" + currentTime);
                                    seekPlayer(pc, timeValue, 1, ps);
                                    Logger.verbose("test seek after pc.GetCurrentPlayTime()=" + currentTime);
                                }
                                if (currentTime >= timeValue) {
                                    ps.setSeeking(false);
                                }
                            } else {
                                ps.setPlayTime((long) currentTime);
                            }
                            // 自动完了播放下一个
                            if (timeValue == pc.GetFileAllTime_Int()) {
                                if (ps.hasNext()) {
                                    startPlayAsync(position, uiHandler, pc,
                                            selectedDevices.get(position), ps.getNextFile());// 下一个
                                    ps.setSeeking(false);
                                    ps.setPlayTime(0L);
                                } else {
                                    stopCoreAsync(pc);
                                    setWindowStop(position, true);
                                    queueForStop(pc);
                                    ps.setSeeking(false);
                                }
                            }
                        }
                    }
                    // Runs on every tick for the polled window, even when the conditions above
                    // failed, so overlays follow state changes such as failures.
                    updateWindowText(getActivity(), msg.arg1, position);

                    break;
                // Sent once the background loop in stopAllPlayback has queued every core to stop.
                case 291:
                    boolean needReplay = msg.getData().getBoolean("needReplay");
                    boolean stopAll = msg.getData().getBoolean("stopAll");
                    // A full stop drops the cores and device selections; a stop meant for replay
                    // keeps them so onResume can restart the same windows.
                    if (!needReplay) {
                        iconCache.clearAll();
                        selectedDevices.clear();
                        playerCores.clear();
                    }
                    Logger.info("handler StopAllCompleted");
                    if (stopAll && isAdded())
                        gridLayout.changeLayout(4, selectedWindow, true, false, -1);
                    // Ends any message-564 wait that is still reposting itself.
                    uiHandler.removeMessages(564);
                    break;
                // Sent by StateThread in digital-zoom mode when the current core is missing or not
                // playing.
                case 1638:
                    previewControls.onViewModeChanged(viewMode);
                    break;
                // Reposts itself on every pass through the queue until refreshPending is set, then
                // hands over to 837 once.
                case 564:
                    if (refreshPending) {
                        uiHandler.sendEmptyMessage(837);
                        refreshPending = false;
                    } else {
                        uiHandler.sendEmptyMessage(564);
                    }
                    break;
                // Plays every window that has a core; picture mode has no cores, so it only
                // releases the refresh lock.
                case 837:
                    if (!picMode)
                        playAllWindows();
                    refreshLocked = false;
                    break;
                // Same wait as 564, but plays only pendingWindow once refreshPending is set.
                case 1383:
                    if (refreshPending) {
                        if (!picMode)
                            playAndShowMultiple(PlaybackFragment.this.pendingWindow);
                        refreshPending = false;
                    } else {
                        uiHandler.sendEmptyMessage(1383);
                    }
                    break;
                // Thumbnail results come from worker threads; this moves the display onto the UI
                // thread, and it is ignored if the mode left picture playback meanwhile.
                case 1110:
                    if (picMode) {
                        Calendar time = (Calendar) msg.getData()
                                .getSerializable("calendar");
                        int position1 = msg.getData().getInt("position");
                        String imageName = msg.getData().getString("fileName");
                        Integer index = msg.getData().getInt("index");
                        showCachedImage(imageName, position1, time, index);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * True while the grid scrolls or cores are being created; StateThread and message 0 skip their
     * work while it is set.
     */
    private boolean layoutBusy = false;
    /**
     * Search range strings set from the selection result or an alarm, and parsed by
     * DeviceUtils.parseDate in searchRecordFiles.
     */
    String startTime = "";
    String endTime = "";

    /**
     * Set by every activity result so the next onResume reopens the selected windows instead of
     * just resuming them.
     */
    private boolean needSearch = false;

    /**
     * Builds the view in order: reset the four windows' picture flags, prepare the thumbnail cache
     * folder, create the presenter, build the views that depend on it, switch to four windows,
     * then add the bottom menu as a child fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_playback, container,
                false);
        mainActivity = (MainActivity) getActivity();
        AppConfig.inPlayback = true;

        // The picture maps are read with unboxing, so each of the four windows must have an entry
        // before any handler runs.
        for (int i = 0; i < 4; i++) {
            picReady.put(i, false);
            paused.put(i, false);
            picStopped.put(i, false);
            picStopRequested.put(i, false);
            picIndex.put(i, 0);
        }
        // 先判断是否有SD卡
        if (StorageManager.getInstance().hasSdCard()) {
            AppConfig.picCacheDir = StorageManager.getInstance().getRootPath() + "/"
            + getString(R.string.app_name) + "/load_pic/";
            FileUtils.createDir(AppConfig.picCacheDir);
        } else {
            showToast(getString(R.string.no_sdcard));
        }

        // Created before initViews because the grid adapter built there takes the presenter.
        gridLayout = new PreviewPresenter();
        gridLayout.setCallback(this);

        gestureDetector = new GestureDetector(this.getActivity(),
                new GestureListener());
        initViews();

        // Starts in the four-window layout with window 0 as position.
        gridLayout.changeLayout(4, 0, false, true, -1);

        // The transaction is committed asynchronously, so bottomMenuPanel's view exists only after
        // the fragment manager has run it.
        bottomMenuPanel = new PlayBackBottomMenuPanel();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(menuContainerId, bottomMenuPanel);
        transaction.commit();

        return contentView;
    }

    /**
     * Resets the timeline scale to 1 on each view creation so the panel and the "60min" label
     * agree.
     */
    private void initScaleButton() {
        scaleButton = (Button) contentView.findViewById(R.id.scaleAdjustBtn);
        scaleButton.setOnClickListener(this);
        AppConfig.scaleMinutes = 1;
        scaleButton.setText("60min");
    }

    /**
     * Binds the views, wires the grid's click, drag and delete callbacks, and sets video as the
     * starting mode icon.
     */
    private void initViews() {

        initScaleButton();

        menuIcon = (ImageView) contentView.findViewById(R.id.iv_menu_playback);
        deviceIcon = (ImageView) contentView
                .findViewById(R.id.iv_device_playback);

        titleContainer = (ViewGroup) contentView
                .findViewById(R.id.include_app_title_playback);

        recordIcon = (ImageView) contentView.findViewById(R.id.iv_record_play);
        picIcon = (ImageView) contentView.findViewById(R.id.iv_pic_play);
        digitalPictureText = (TextView) contentView
                .findViewById(R.id.tvDigital_Picture);

        playContainer = (ViewGroup) contentView
                .findViewById(menuContainerId);
        scalePanel = (ScalePanel) contentView.findViewById(R.id.scalePanel);
        scalePanel.setValueChangeListener(this);
        playGrid = (PagedDragDropGrid) contentView.findViewById(R.id.gv_windows);

        // The adapter shares the live selectedDevices map and iconCache, so changes to them show
        // up once the grid is redrawn.
        adapter = new WindowGridAdapter(getActivity(), gridLayout, playGrid,  selectedDevices, iconCache, this, true, 1);

        playGrid.setAdapter(adapter);
        playGrid.setGestrureScanner(gestureDetector);
        playGrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, int pagerPos, int position, int pos) {
                // Picture mode: select the window, then mirror its pause state and move the
                // timeline to the start time of its current picture when a file list is loaded.
                if (picMode) {
                    selectedIndex = position;
                    // selectWindow is called only when the tapped cell differs from the last
                    // stored position, so a repeated tap does not reselect.
                    if (!AppConfig.lastWindowPosition
                            .equals(new WindowPosition(pagerPos, position, pos))) {
                        selectWindow(pos);
                    }
                    if (picReady.get(pos)) {
                        if (paused.get(pos))
                            previewControls.setPauseState(true);
                        else
                            previewControls.setPauseState(false);
                        playGrid.setIsPopDeleteView(true);

                        PlaybackFileList fileList = fileLists.get(pos);
                        if (fileList != null) {
                            scalePanel.setTimeData(fileList.getFiles());
                            if (fileList.getFiles().size() != 0) {
                                Calendar calendar = VideoTimeUtils
                                        .getStartCalendar(fileList.getFiles().get(
                                                picIndex.get(pos)));
                                scalePanel.setCalendar(calendar);
                            }
                        }
                    } else {
                        playGrid.setIsPopDeleteView(false);
                        scalePanel.setTimeData(null);
                        scalePanel.setCalendar(Calendar.getInstance());
                        previewControls.setPauseState(false);
                    }
                } else {
                    // Video mode: currentCore follows the tap, and the delete popup is offered
                    // only for a core bound to a device and not in state 4.
                    currentCore = playerCores.get(pos);
                    if (currentCore != null
                            && currentCore.PlayCoreGetCameraPlayerState() != 4
                            && !TextUtils.isEmpty(currentCore.DeviceNo)) {
                        playGrid.setIsPopDeleteView(true);
                    } else {
                        playGrid.setIsPopDeleteView(false);
                    }

                    // A core that is not in state 2 shows an empty timeline and the record button
                    // off.
                    if (currentCore == null
                            || currentCore.PlayCoreGetCameraPlayerState() != 2) {
                        scalePanel.setTimeData(null);
                        scalePanel.setCalendar(Calendar.getInstance());
                        previewControls.setRecordState(false);
                    }

                    selectedIndex = position;
                    if (!AppConfig.lastWindowPosition
                            .equals(new WindowPosition(pagerPos, position, pos))) {
                        selectWindow(pos);

                        DeviceInfo deviceInfo = selectedDevices.get(pos);
                        // Read as: no core, or a device that exists and is stopped; both cases
                        // turn voice, record and pause controls off.
                        if (currentCore == null || deviceInfo != null
                                && deviceInfo.isStop()) {
                            previewControls.setVoiceState(false);
                            previewControls.setRecordState(false);
                            previewControls.setPauseState(false);
                        } else {
                            // Otherwise the controls mirror the core's voice, recording and pause
                            // flags.
                            if (currentCore != null) {
                                if (currentCore.GetIsVoicePause())
                                    previewControls.setVoiceState(false);
                                else
                                    previewControls.setVoiceState(true);
                                if (currentCore.GetIsSnapVideo()) {
                                    previewControls.setRecordState(true);
                                } else {
                                    previewControls.setRecordState(false);
                                }
                                if (currentCore.IsPausing) {
                                    previewControls.setPauseState(true);
                                } else {
                                    previewControls.setPauseState(false);
                                }
                            }
                        }

                    }

                }

            }

        });

        // Drag callbacks: delete a window, swap two windows, and mark scrolling through
        // layoutBusy.
        playGrid.setOnGestureDetectorListener(new DragDropGrid.OnDragGestureListener() {

            @Override
            public void onDelete(int position) { // 删除
                // Video delete ends any recording on that window, drops its device, search task
                // and record flag, and queues currentCore to stop if it is running.
                PlayerCore playerCore = null;
                if (!picMode) {
                    playerCore = recorderCores.get(position);
                    if (playerCore != null && playerCore.GetIsSnapVideo()) {
                        Logger.info("playback deletepos=" + position);
                        playerCore.SetSnapVideo(false);
                        stopRecordStatus(position, true);
                    }
                    iconCache.removeCore(position);

                    selectedDevices.remove(position);
                    fileSearchers.remove(position);
                    recordFlags.delete(position);

                    if (!currentCore.isStop) {
                        queueForStop(currentCore);
                    }

                    // The window then shows the stopped look with an empty title and an empty
                    // timeline.
                    RelativeLayout layout = windowLayouts.get(position);
                    showStoppedWindow(layout, position);
                    showConnectingOrPlaying(position, null, layout, 4);
                    currentCore = null;
                    scalePanel.setTimeData(null);

                    // Keep-screen-on is released only when no cores remain in the cache.
                    if (iconCache.getPlayerCores().size() == 0)
                        getActivity().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    // Picture delete: queued thumbnail requests are removed and the window is
                    // marked not ready and paused, which also ends its worker loop at its next
                    // check.
                    clearPendingTasks(position);
                    picReady.put(position, false);
                    paused.put(position, true);
                    RelativeLayout layout = windowLayouts.get(position);
                    showStoppedWindow(layout, position);
                    clearPendingTasks(position);
                    selectedDevices.remove(position);
                    // The index is reset so a later selection for this window starts from the
                    // first picture.
                    picIndex.put(position, 0);
                    showConnectingOrPlaying(position, null, layout, 0);
                    scalePanel.setTimeData(null);
                }
            }

            @Override
            public void onSwap(int from, int to) {
                if (!picMode) {
                    // Swapping is only supported for video windows.
                    swapWindows2(from, to);
                }
            }

            @Override
            public void onLongPress() {

            }

            @Override
            public void onScrollStart() {
                // Scrolling pauses StateThread polling and message 0 handling through layoutBusy.
                layoutBusy = true;
            }

            @Override
            public void onScrollEnd() {
                layoutBusy = false;
            }

        });

        // Returning true tells the framework this listener consumed the event, so the grid's own
        // onTouchEvent is not called for it.
        playGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        menuIcon.setOnClickListener(this);
        deviceIcon.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        picIcon.setOnClickListener(this);

        // 初始化默认为录像
        recordIcon.setImageResource(R.drawable.playback_video_pre);
    }

    /**
     * Swaps every per-window record between two absolute positions so each device keeps its search
     * flags, icon cache entry, PlaybackTask and core, then redraws. The selected index becomes the
     * target's offset within the current page, e.g. target 6 with four windows on row 1 gives 2.
     */
    protected void swapWindows2(int draggedPos, int targetPos) {
        // A missing flag defaults to true, matching how windows never searched are treated
        // elsewhere.
        boolean hasResultDragged = searchHasResult.get(draggedPos, true);
        boolean hasResultTarget = searchHasResult.get(targetPos, true);

        searchHasResult.put(draggedPos, hasResultTarget);
        searchHasResult.put(targetPos, hasResultDragged);
        iconCache.swap(draggedPos, targetPos);
        swapFileSearchers(draggedPos, targetPos);
        int windowNum = gridLayout.getWindowNum();
        Logger.info("dragged=" + draggedPos + ";target = " + targetPos
                + "mCurrentPos=" + selectedIndex + "currentPage" + currentRow + "windowNum="
                + windowNum);

        selectedIndex = targetPos - windowNum * currentRow;
        AppConfig.lastWindowPosition = new WindowPosition(currentRow, selectedIndex,
                targetPos);

        DeviceInfo draggedDevice = selectedDevices.get(draggedPos);
        DeviceInfo targetDevice = selectedDevices.get(targetPos);
        // A side with no device removes the key instead of storing null, which ConcurrentHashMap
        // would reject.
        if (targetDevice != null)
            selectedDevices.put(draggedPos, targetDevice);
        else
            selectedDevices.remove(draggedPos);
        if (draggedDevice != null)
            selectedDevices.put(targetPos, draggedDevice);
        else
            selectedDevices.remove(targetPos);

        swapWindows(draggedPos, targetPos);

        playGrid.resetGrid();

        Set<Integer> positions = selectedDevices.keySet();
        // Unless both windows are already in state 2, every selected window is redrawn as
        // connecting or stopped depending on its search result.
        if (playerCores.get(draggedPos) == null
                || playerCores.get(draggedPos).PlayCoreGetCameraPlayerState() != 2
                || playerCores.get(targetPos) == null
                || playerCores.get(targetPos).PlayCoreGetCameraPlayerState() != 2) {
            for (Integer pos : positions) {
                RelativeLayout layout = (RelativeLayout) iconCache.getWindowLayouts().get(pos);

                if (!picMode) {
                    boolean hasResult = searchHasResult.get(pos, true);

                    if (hasResult) {
                        showConnecting(layout, pos);

                        String msg = getActivity().getString(
                                R.string.connecting);
                        showConnectingOrPlaying(pos, msg, layout, 1);
                    } else {
                        showStoppedWindow(layout, pos);
                    }
                }
            }
        }

        refreshPreviewViews();
    }

    /**
     * Called from the search callback once files were found; replaces the window's core, then
     * marks refreshPending so a waiting 564 or 1383 loop can proceed.
     */
    public synchronized void startPlaybackAt(int pos) {
        createPlayCore(pos);
        this.refreshPending = true;
        playAndShowMultiple(pos);
    }

    /**
     * Swaps the two entries; an empty side makes the other side null, which SparseArray keeps as a
     * null value.
     */
    private void swapFileSearchers(int index1, int index2) {
        PlaybackTask fileSearcher1 = fileSearchers.get(index1);
        fileSearchers.put(index1, fileSearchers.get(index2));
        fileSearchers.put(index2, fileSearcher1);
    }

    /**
     * Dispatches the title icons, the scale button and the two mode icons.
     */
    @Override
    public void onClick(View v) {
        if (v == menuIcon) {
            mainActivity.toggleMenu();
        } else if (v == deviceIcon) {
            openDeviceList(ChoiceMode.MULTIPLE);
        } else if (v == scaleButton) {
            // Each press moves to the next scale step, 60 to 30 to 5 minutes and back to 60; then
            // the panel recomputes its offset for the current time and redraws.
            if (1 == AppConfig.scaleMinutes) {
                AppConfig.scaleMinutes = 2;
                scaleButton.setText("30min");
            } else if (2 == AppConfig.scaleMinutes) {
                AppConfig.scaleMinutes = 12;
                scaleButton.setText("5min");
            } else if (12 == AppConfig.scaleMinutes) {
                AppConfig.scaleMinutes = 1;
                scaleButton.setText("60min");
            }


            scalePanel.updateOffsetFromTime();
            scalePanel.invalidate();

        } else if (v == recordIcon) {
            // Leaving picture mode stops everything without replay, clears cores and selections,
            // and shows the live controls.
            if (picMode) { // 状态由图片切换到录像模式
                scalePanel.simpleMode = false;
                stopAllPlayback(false, true);
                playerCores.clear();
                selectedDevices.clear();
                picMode = false;
                recordIcon.setImageResource(R.drawable.playback_video_pre);
                picIcon.setImageResource(R.drawable.playback_img_n);
                bottomMenuPanel.showLiveControls();
            }

        } else if (v == picIcon) {
            // Entering picture mode stops all video playback, clears the cores and switches the
            // bottom panel to the playback controls; device selections are left in place.
            if (!picMode) { // 状态由录像切换到图片
                scalePanel.simpleMode = true;
                stopAllPlayback(false, true);
                playerCores.clear();
                picMode = true;
                picIcon.setImageResource(R.drawable.playback_img_pre);
                recordIcon.setImageResource(R.drawable.playback_video_n);
                bottomMenuPanel.showPlaybackControls();
            }
        }
    }

    /**
     * Opens the selection screen with the current choices, mode and file type; the answer comes
     * back in onActivityResult with request code 100, and the onPause that follows only stops
     * recordings.
     */
    public void openDeviceList(ChoiceMode choiceMode) {
        this.choiceMode = choiceMode;
        Intent intent = new Intent(getActivity(), SelectChannelActivity.class);
        intent.putExtra("choiceMode", choiceMode);
        intent.putExtra("isFromPlayBack", true);
        intent.putExtra("selectDevs", selectedDevices);
        intent.putExtra("isPicMode", picMode);
        intent.putExtra("fileType", fileType);
        startActivityForResult(intent, 100);
        needStopRecord = true;
    }

    /**
     * Restores icons, warns about mobile data once, restarts the StateThread, binds to the cached
     * cores, then either reopens windows after a selection (needSearch) or resumes what was
     * running before.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (picMode) {
            picIcon.setImageResource(R.drawable.playback_img_pre);
            recordIcon.setImageResource(R.drawable.playback_video_n);
            bottomMenuPanel.showPlaybackControls();
        } else {
            recordIcon.setImageResource(R.drawable.playback_video_pre);
            picIcon.setImageResource(R.drawable.playback_img_n);
            bottomMenuPanel.showLiveControls();
        }

        // The warning shows only before AppConfig.networkChecked is set, while in playback, and
        // when on mobile data without Wi-Fi.
        if (!AppConfig.networkChecked && AppConfig.inPlayback) {
            if (DeviceUtils.isNetworkConnected(getActivity())) {
                if (DeviceUtils.isMobileConnected(getActivity())) {
                    if (!DeviceUtils.isWifiConnected(getActivity()))
                        MainActivity.showMobileDataWarning(getActivity());
                }
            }
        }
        // Must be cleared before windows restart, since startPlayerAsync and the picture workers
        // return early while it is set.
        stopping = false;
        stateLoopRunning = true;
        voiceEnabled = true;

        activeIndex = -1;

        // Each resume submits a new loop; onPause ends it by clearing stateLoopRunning.
        executor.execute(new StateThread());

        // playerCores now refers to the cache's own map, so cores created later through iconCache
        // are seen here too.
        playerCores = iconCache.getPlayerCores();
        int size = playerCores.size();

        // Looks up keys 0 to size-1 and keeps the screen on if any of those cores has a device
        // number.
        for (int i = 0; i < size; i++) {
            PlayerCore pc = playerCores.get(i);
            if (pc != null) {
                if (pc.DeviceNo != null) {
                    getActivity().getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }

        Set<Integer> positions = selectedDevices.keySet();
        refreshPreviewViews();
        // After a selection every window is unpaused and reopened; a core found pausing ends this
        // loop and the rest of onResume.
        if (needSearch) {
            for (int i = 0; i < 4; i++)
                paused.put(i, false);
            needSearch = false;
            for (Integer pos : positions) { // 重新生成窗口，打开之前的设备
                RelativeLayout layout = windowLayouts.get(pos);
                Logger.info("searchRemoteFile position = " + pos);
                PlayerCore core = playerCores.get(pos);
                if (core != null) {
                    if (core.IsPausing)
                        return;
                }
                // Video windows only get their overlay here; their searches were already started
                // in onActivityResult.
                if (!picMode) {
                    boolean hasResult = searchHasResult.get(pos, true);
                    if (hasResult) {
                        showConnecting(layout, pos);
                        String msg = getActivity()
                                .getString(R.string.connecting);
                        showConnectingOrPlaying(pos, msg, layout, 1);
                    } else {
                        showStoppedWindow(layout, pos);
                    }
                } else {
                    // A picture window with progress resumes from picIndex using its cached list,
                    // and one that had reached the end of its list is dropped instead.
                    if (picIndex.get(pos) != 0) {
                        int index = picIndex.get(pos);
                        if (fileLists.get(pos) != null) {
                            PlaybackFileList fileList = fileLists.get(pos);
                            if (fileList.getFiles() != null) {
                                if (index == fileList.getFiles()
                                        .size()) {
                                    selectedDevices.remove(pos);
                                    picReady.put(pos, false);
                                    continue;
                                }
                                showConnecting(layout, pos);
                                String msg = getActivity().getString(R.string.connecting);
                                showConnectingOrPlaying(pos, msg, layout, 1);
                                loadFileList(selectedDevices.get(pos), pos, index, false);
                            }

                        }

                    } else {
                        // A window at index 0 starts over: its thumbnail names and times are
                        // cleared and onlyLoadOne forces a fresh file search.
                        showConnecting(layout, pos);
                        String msg = getActivity().getString(R.string.connecting);
                        showConnectingOrPlaying(pos, msg, layout, 1);
                        if (pos == 0) {
                            imageTimes0.clear();
                            imageNames0.clear();
                        } else if (1 == pos) {
                            imageTimes1.clear();
                            imageNames1.clear();
                        } else if (2 == pos) {
                            imageTimes2.clear();
                            imageNames2.clear();
                        } else if (3 == pos) {
                            imageTimes3.clear();
                            imageNames3.clear();
                        }
                        loadFileList(selectedDevices.get(pos), pos,
                                        0, false, true);
                    }
                }
            }
        } else {
            // No new selection: picture windows restart from index 0 or from picIndex, and paused
            // ones only show the pause text.
            if (picMode) {
                scalePanel.simpleMode = true;
                for (Integer position : positions) { // 重新生成窗口，打开之前的设备
                    RelativeLayout layout = windowLayouts.get(position);
                    removeAddIcon(layout);
                    if (picIndex.get(position) == null
                            || picIndex.get(position) == 0) {
                        showConnecting(layout, position);
                        String msg = getActivity()
                                .getString(R.string.connecting);
                        showConnectingOrPlaying(position, msg, layout, 1);
                        loadFileList(selectedDevices.get(position), position,
                                0, false, true);
                    } else {
                        int index = picIndex.get(position);
                        if (!paused.get(position)) {
                            showConnecting(layout, position);
                            String msg = getActivity().getString(R.string.connecting);
                            showConnectingOrPlaying(position, msg, layout, 1);
                            loadFileList(selectedDevices.get(position), position, index, false);
                        } else {
                            previewControls.setPauseState(true);
                            String msg = getActivity().getString(R.string.pause);
                            showConnectingOrPlaying(position, msg, layout, 6);
                        }
                    }
                }
            } else {
                // Video resume: devices passed in as alarm arguments are searched first, then
                // every core whose device was stopped by stopAllPlayback is resumed or replayed.
                processStopQueue();

                for (Integer pos : playerCores.keySet()) {
                    PlayerCore core = playerCores.get(pos);
                    DeviceInfo deviceInfo = selectedDevices.get(pos);
                    if (deviceInfo != null && deviceInfo.isStop()) {
                        deviceInfo.setStop(false);
                        resumeOrPlayCore(core, pos);
                    }
                }

            }

        }
    }

    /*
     * 从参数中的报警消息加载设备并搜索录像
     */
    public void processStopQueue() {
        // Loads devices from the fragment arguments ("devicelist" with an alarm "messageInfo") and
        // searches each one's records from one minute before the alarm time to three days after
        // that start. For an alarm at 10:05 the range is 10:04 to 10:04 three days later.
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<DeviceInfo> devices = (List<DeviceInfo>) bundle
                    .getSerializable("devicelist");
            if (devices != null) {
                AlarmInfo alarmInfo = (AlarmInfo) bundle.getSerializable("messageInfo");
                for (int i = 0; i < devices.size(); i++) {
                    // The selection is cleared only when the first device is handled, so an empty
                    // list leaves current windows alone.
                    if (i == 0)
                        selectedDevices.clear();
                    DeviceInfo deviceInfo = devices.get(i);
                    if (deviceInfo != null) {
                        deviceInfo.setStop(false);
                        selectedDevices.put(i, deviceInfo);
                    }
                    long times = DeviceUtils.parseDate(alarmInfo.getAlarm_time()).getTime();
                    Date date = new Date(times-60*1000);
                    startTime = DeviceUtils.formatDate(date);
                    Calendar calendar0 = Calendar.getInstance();
                    calendar0.setTime(date);
                    // Calendar fields roll over past month end, so adding three days near the end
                    // of a month gives a date in the next month.
                    calendar0.set(Calendar.DAY_OF_MONTH, calendar0.get(Calendar.DAY_OF_MONTH) + 3);
                    Date date0 = calendar0.getTime();
                    endTime = DeviceUtils.formatDate(date0);
                    fileType = PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL;
                    DeviceManager.getInstance().resolveDevice(deviceInfo);
                    searchRecordFiles(deviceInfo, i);
                }
            }
        }
        if (bundle != null) {
            // Arguments are cleared after use so a later resume does not search the same alarm
            // again.
            bundle.clear();
        }
    }

    /*
     * 恢复或重新播放窗口
     */
    public void resumeOrPlayCore(PlayerCore core, int position) {
        // With a core whose device is not retrying and whose player state is not 6: camera state 1
        // is resumed in place, anything else restarts the current file with seeking set so message
        // 0 seeks back to the saved play time.
        if (core != null && !isRetrying(core.DeviceNo)) {
            if (core.GetPlayerState() != 6) {

                if (core.PlayCoreGetCameraPlayerState() == 1) {
                    core.Resume();
                    previewControls.setPauseState(false);
                } else {
                    PlaybackTask deviceSearcher = fileSearchers.get(position);
                    if (deviceSearcher != null) {
                        TVideoFile tVideoFile = deviceSearcher.getCurrentFile();
                        if (tVideoFile != null) {
                            startPlayAsync(position, uiHandler, core,
                                    selectedDevices.get(position), tVideoFile);
                            deviceSearcher.setSeeking(true);
                        }
                    }
                }
            }
        } else {
            // Otherwise an existing core triggers a new record search, and a window with no core
            // shows the stopped look.
            if (core != null) {
                searchRecordFiles(selectedDevices.get(position), position);
            } else {
                RelativeLayout layout = windowLayouts
                        .get(position);

                showStoppedWindow(layout, position);
                showConnectingOrPlaying(position, null, layout, 4);
            }
        }
    }

    /**
     * Stops the polling loop and every queued message first so no tick touches views during
     * shutdown. Leaving for the device list only stops recordings; any other pause stops all
     * playback in replay mode so the same windows can restart.
     */
    @Override
    public void onPause() {
        super.onPause();

        voiceEnabled = true;
        stateLoopRunning = false;
        uiHandler.removeCallbacksAndMessages(null);
        if (needStopRecord) {
            stopRecording();
            needStopRecord = false;
        } else {
            stopAllPlayback(true, true);
            scalePanel.simpleMode = false;
        }
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!picMode)
            scalePanel.setTimeData(null);
        // Each task is told to seek back to its current play time, so a replay after resume
        // continues from the same point.
        for (int i = 0; i < fileSearchers.size(); i++) {
            int position = fileSearchers.keyAt(i);
            PlaybackTask ps = fileSearchers.get(position);
            if (ps != null) {
                ps.setSeeking(true);
                ps.setSeekTime(ps.getPlayTime());
            }
        }
        // Picture windows lose their scheduled requests and are marked paused, which also ends
        // their worker loops.
        if (picMode) {
            cancelPendingTasks();
            for (int i = 0; i < 4; i++) {
                picStopped.put(i, false);
                paused.put(i, true);
            }
        }

    }

    /**
     * Removes every queued thumbnail request of all four windows from uiHandler; the lists
     * themselves are emptied only per window by clearPendingTasks.
     */
    private void cancelPendingTasks() {
        for (int i = 0; i < pendingTasks0.size(); i++) {
            uiHandler.removeCallbacks(pendingTasks0.get(i));
        }
        for (int i = 0; i < pendingTasks1.size(); i++) {
            uiHandler.removeCallbacks(pendingTasks1.get(i));
        }
        for (int i = 0; i < pendingTasks2.size(); i++) {
            uiHandler.removeCallbacks(pendingTasks2.get(i));
        }
        for (int i = 0; i < pendingTasks3.size(); i++) {
            uiHandler.removeCallbacks(pendingTasks3.get(i));
        }
    }

    /**
     * Hiding runs the pause path and also drops cached cores and selected devices; showing runs
     * the resume path.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            onPause();
            iconCache.clearAll();
            selectedDevices.clear();
            scalePanel.setTimeData(null);
        } else {
            onResume();
        }
    }


    /**
     * Marks a window's device stopped or running; onResume replays only devices marked stopped.
     */
    void setWindowStop(int position, boolean isStop) {
        DeviceInfo deviceInfo = selectedDevices.get(position);
        if (deviceInfo != null)
            deviceInfo.setStop(isStop);

    }

    /**
     * needReplay keeps devices, lists and the timeline so the same windows can be restarted;
     * stopAll marks each video device stopped and returns the grid to four windows once cores are
     * queued. In video mode an empty selection returns before the screen flag and pause control
     * are reset.
     */
    public void stopAllPlayback(final boolean needReplay, final boolean stopAll) {
        stopping = true;
        if (picMode) {
            previewControls.onViewModeChanged(null);
            cancelPendingTasks();
            refreshPreviewViews();
            // A picture stop without replay resets all four windows' flags, lists and counters and
            // shows each one as stopped with an empty title.
            if (!needReplay) {
                fileLists.clear();
                selectedDevices.clear();
                for (int i = 0; i < 4; i++) {
                    fileCounts.remove(i);
                    picIndex.put(i, 0);
                    picStopped.put(i, false);
                    paused.put(i, false);
                    picReady.put(i, false);
                    picStopRequested.put(i, false);
                    showStoppedWindow(windowLayouts.get(i), i);
                    showConnectingOrPlaying(i, null, windowLayouts.get(i), 0);
                }
            }
        } else {
            // Video stop: search flags and recordings are cleared and digital zoom is left before
            // the cores are handled.
            searchCompleted.clear();
            searchHasResult.clear();
            stopRecording();
            if (isDigitalZoomMode()) {
                previewControls.onViewModeChanged(null);
            }
            playerCores = iconCache.getPlayerCores();
            if (playerCores == null || selectedDevices.size() == 0)
                return;
            refreshPending = false;
            previewControls.setVoiceState(false);
            // Both maps are copied so the background loop works on a fixed set while the UI thread
            // keeps changing the live ones.
            final HashMap<Integer, DeviceInfo> stopDevices = new HashMap<>(selectedDevices);
            final LinkedHashMap<Integer, PlayerCore> stopCores = new LinkedHashMap<>(playerCores);
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    int count = 0;
                    for (Iterator<Integer> iterator = stopDevices
                            .keySet().iterator(); iterator.hasNext(); ) {
                        Integer position = iterator.next();
                        // Marking each device stopped is what lets onResume later pick it for
                        // resumeOrPlayCore.
                        if (stopAll) {
                            stopDevices.get(position).setStop(true);
                        }
                        PlayerCore playerCore = stopCores.get(position);
                        if (playerCore != null) {
                            Logger.info("playerCore.PlayCoreGetCameraPlayerState()="
                                    + playerCore
                                    .PlayCoreGetCameraPlayerState());
                            count++;
                            queueForStop(playerCore);
                        }
                    }
                    // The result message carries the queued core count in arg1 and both flags in
                    // its bundle for case 291.
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("needReplay", needReplay);
                    bundle.putBoolean("stopAll", stopAll);
                    message.arg1 = count;
                    message.setData(bundle);
                    message.what = 291;
                    uiHandler.sendMessage(message);
                }

            });

        }

        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        previewControls.setPauseState(false);
        if (!needReplay)
            scalePanel.setTimeData(null);
    }

    /**
     * Ends the polling loop and releases the image cache and the window icon cache.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stateLoopRunning = false;
        CacheManager.getInstance(getActivity()).release();
        iconCache.clearAll();
        previewControls.onViewModeChanged(viewMode);
    }

    /**
     * Video refresh makes sure cores exist, then starts the 564 wait, which plays all windows
     * after setRefreshing has set refreshPending.
     */
    @Override
    public void onRefresh(int position) {
        if (!picMode) {
            ensurePlayCores(position, true);
        }
        uiHandler.sendEmptyMessage(564);
    }

    /**
     * refreshPending lets a waiting 564 or 1383 loop proceed on its next pass.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        refreshLocked = isRefreshing;
        refreshPending = true;
    }

    /**
     * Plays one window and switches later core creation to the all-windows mode.
     */
    private void playAndShowMultiple(int position) {
        playWindow(false, false, position);
        choiceMode = ChoiceMode.MULTIPLE;

    }

    /**
     * Plays every window that has a core.
     */
    private void playAllWindows() {
        for (Integer position : playerCores.keySet()) {
            playWindow(false, false, position);
        }
        choiceMode = ChoiceMode.MULTIPLE;
    }

    /**
     * Needs both a search task and a core, and the window must lie within the pages up to the
     * current one: with four windows, row 0 allows positions 0 to 3 and row 1 allows 0 to 7.
     */
    public void playWindow(final boolean needReplay, final boolean stopAll,
                           final int position) {

        DeviceInfo deviceInfo = selectedDevices.get(position);

        updateWindowState(position, deviceInfo);
        PlayerCore playerCore = playerCores.get(position);
        Logger.info("play position=" + position);
        PlaybackTask ps = fileSearchers.get(position);

        if (ps != null && playerCore != null && position < gridLayout.getWindowNum() * (currentRow + 1)) {
            TVideoFile currentVideoFile = ps.getCurrentFile();
            // Read as: a stopped device, or a core that already has a device number, meaning it
            // was played before.
            if (deviceInfo != null && deviceInfo.isStop() || !TextUtils.isEmpty(playerCore.DeviceNo)) {
                Logger.info("playing play position");
                // Such a core is touched only when it is not in camera state 2 and player state 6:
                // stopped devices are queued to stop, others replay their current file.
                if (playerCore.PlayCoreGetCameraPlayerState() != 2 && playerCore.GetPlayerState() != 6) {
                    if (deviceInfo != null && deviceInfo.isStop()) {
                        queueForStop(playerCore);
                    } else {
                        if (!TextUtils.isEmpty(playerCore.DeviceNo) && currentVideoFile != null) {
                            startPlayAsync(position, uiHandler, playerCore, deviceInfo, currentVideoFile);
                        }
                    }
                }
            } else {
                // A core never used yet starts the task's current file.
                Logger.info("no play play position");
                if (currentVideoFile != null) {
                    startPlayAsync(position, uiHandler, playerCore, deviceInfo, currentVideoFile);
                }
            }
        }
    }

    /**
     * Updates the shared controls only for the current window: the enlarged window in the
     * one-window layout, otherwise the window equal to selectedIndex. A window without a device
     * turns pause and voice off.
     */
    public void updateWindowState(int position, DeviceInfo deviceInfo) {
        boolean isCurrent = false;
        if (gridLayout.getWindowNum() == 1) {
            if (position == selectedWindow)
                isCurrent = true;
        } else {
            if (position == selectedIndex)
                isCurrent = true;
        }

        if (deviceInfo == null) {
            previewControls.setPauseState(false);
            previewControls.setVoiceState(false);
        } else {

            if (isCurrent) {

                currentCore = playerCores.get(position);
                if (currentCore == null || currentCore.GetIsVoicePause()) {

                    previewControls.setVoiceState(false);
                } else {
                    Logger.debug("isstop=" + deviceInfo.isStop());
                    if (!deviceInfo.isStop()) {
                    }
                }
                // Pause shows on only when the core reports pausing; in picture mode without
                // pausing it is left as it was.
                if (currentCore != null
                        && (currentCore.IsPausing || picMode)) {
                    if (currentCore.IsPausing)
                        previewControls.setPauseState(true);
                } else {
                    previewControls.setPauseState(false);
                }

                // Play is disabled for a window whose core exists but whose device is stopped.
                if (currentCore != null && deviceInfo.isStop()) {
                    previewControls.setPlayEnabled(false);
                } else {
                    previewControls.setPlayEnabled(true);
                }
            }
        }
    }

    /**
     * Prepares a core for a window: album and video paths, play model 0, audio closed, recording
     * flag reset and connection parameters bound to the window's ImageView. Does nothing without a
     * device.
     */
    public void startPlayerAsync(int windowPos, PlayerCore playerCore,
                                 DeviceInfo deviceInfo, TVideoFile ipFileName) {
        if (deviceInfo != null) {
            playerCore.SetAlbumPath(albumPath);
            playerCore.SetVideoPath(videoPath);
            playerCore.SetPlayModel(0);
            playerCore.CloseAudio();
            recordFlags.put(computeIndex(windowPos, false), false);
            playerCore.InitParam(deviceInfo.getPlaynode().connecParams, 1,
                    getPlayImageView(windowPos));
            startPlayerAsync(playerCore, windowPos, ipFileName);
        }
    }

    /**
     * Shows the connecting overlay unless a retry is in progress, returns while stopping, then
     * stops the core on the executor and posts Play back to uiHandler so the start happens after
     * the stop.
     */
    private void startPlayerAsync(final PlayerCore playerCore, final int windowPos,
                                  final TVideoFile ipFileName) {
        if (ipFileName != null) {
            if (!isRetryActive(windowPos)) {
                RelativeLayout layout = windowLayouts.get(windowPos);
                showConnecting(layout, windowPos);
                if (getActivity() != null) {
                    showConnectingOrPlaying(windowPos, getActivity().getString(R.string.connecting), layout, 1);
                }
            }
            if (stopping) {
                return;
            }
            if (playerCore == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (!playerCore.isStop) {
                        playerCore.Stop();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("TAG002", "PLAY");
                            playerCore.Play(ipFileName);
                        }
                    });
                }
            });
        }
    }

    /**
     * Seeks only when the player state is 1; the millisecond target becomes seconds and is capped
     * at the file length. For a target of 125000 the call uses 125 unless 125 exceeds
     * GetFileAllTime_Int(), in which case it uses that length divided by 1000.
     */
    private void seekPlayer(PlayerCore playerCore, long seekTo,
                            int playTime, PlaybackTask ps) {
        if (playerCore != null) {
            if (playerCore.GetPlayerState() == 1) {
                int seekSeconds = (int) (seekTo / 1000);
                Logger.debug("seek to " + seekSeconds + "fileAllTime=" + playerCore.GetFileAllTime_Int() + "state = " + playerCore.GetPlayerState());
                playerCore.SeekFilePos(seekSeconds > playerCore.GetFileAllTime_Int() ? playerCore.GetFileAllTime_Int() / 1000 : seekSeconds, 1);
                // Clearing the seek time makes message 0 issue this seek once; seeking itself
                // stays on until playback reaches the target.
                ps.setSeekTime(0L);
            }

        }
    }

    /**
     * Caches the layout of each page up to the current window count whose first child is an
     * ImageView, so getPlayImageView can find the play surface.
     */
    private void cacheWindowLayouts() {
        int windowNum = gridLayout.getWindowNum();
        for (int i = 0; i < windowNum; i++) {

            if (playGrid.getPageAt(i) instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) playGrid.getPageAt(i);
                RelativeLayout layout = (RelativeLayout) parentView
                        .getChildAt(0);
                if (layout.getChildAt(0) instanceof ImageView) {
                    iconCache.getWindowLayouts().put(i, layout);
                }
            }
        }

    }

    /**
     * Looks in the cached layouts first, then in the grid page itself, which also caches the
     * layout it finds.
     */
    private ImageView getPlayImageView(int windowIndex) {
        ImageView imageView = null;
        RelativeLayout parentView = (RelativeLayout) iconCache.getWindowLayouts().get(windowIndex);

        if (parentView != null && parentView.getChildAt(0) instanceof ImageView) {
            imageView = (ImageView) parentView.getChildAt(0);
        }
        if (imageView == null) {
            imageView = findPreviewImage(windowIndex);
        }

        return imageView;
    }

    /**
     * Returns null when the page is not a ViewGroup or its layout does not start with an
     * ImageView.
     */
    public ImageView findPreviewImage(int pagerPos) {
        RelativeLayout layout = null;
        ImageView previewImageView = null;
        if (playGrid.getPageAt(pagerPos) instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) playGrid.getPageAt(pagerPos);
            layout = (RelativeLayout) parentView.getChildAt(0);
            if (layout.getChildAt(0) instanceof ImageView) {
                previewImageView = (ImageView) layout.getChildAt(0);
                iconCache.getWindowLayouts().put(pagerPos, layout);
            }
        }
        return previewImageView;
    }

    /**
     * Presenter callback after a layout change. Going to one window remembers the enlarged window
     * and marks the other tasks to seek back later; changing between multi-window counts or back
     * from one recomputes row and index from the absolute position. The adapter is then rebuilt
     * and the grid redrawn for the view mode.
     */
    @Override
    public void onWindowNumChanged(int oldWindowNum, int newWindowNum,
                                   int position, boolean isPageChanged, boolean refreshGrid, int iconsPerPage) {
        if (isPageChanged || adapter != null && oldWindowNum != newWindowNum) {
            pageTitles.clear();
            if (newWindowNum == 1) {
                if (oldWindowNum != newWindowNum) {
                    selectedWindow = position;

                    // In the one-window layout each absolute window is its own page, so currentRow
                    // below equals the enlarged window.
                    iconsPerPage = 4;
                    previousWindowNum = oldWindowNum;
                    selectedIndex = 0;
                    // Other windows are set to seek back to their saved time, so they continue
                    // from the same point when played again.
                    for (int index = 0; index < fileSearchers.size(); index++) {
                        int key = fileSearchers.keyAt(index);
                        PlaybackTask ps = fileSearchers.get(key);
                        if (key != position && ps != null) {
                            ps.setSeeking(true);
                            ps.setSeekTime(ps.getPlayTime());
                        }
                    }
                }
                currentRow = selectedWindow;
                playGrid.restorePage(currentRow);
                AppConfig.lastWindowPosition = new WindowPosition(currentRow, selectedIndex,
                        position);
            }
            if (oldWindowNum != 1 && newWindowNum != 1
                    && oldWindowNum != newWindowNum) {//非全屏状态
                PlayerCore currentPlayerCore = playerCores.get(position);
                if (currentPlayerCore != null && !TextUtils.isEmpty(currentPlayerCore.DeviceNo)) {
                    // Row and index follow the absolute position: position 5 with four windows
                    // gives index 1 on row 1.
                    selectedIndex = position % newWindowNum;
                    currentRow = position
                            / newWindowNum;
                } else {
                    // For a window without a bound core, an index past the new window count resets
                    // to the first window of the first page.
                    if (selectedIndex >= newWindowNum) {
                        selectedIndex = 0;
                        currentRow = 0;
                    } else {
                        selectedIndex = position % newWindowNum;
                        currentRow = position
                                / newWindowNum;
                    }
                }
                playGrid.restorePage(currentRow);
                AppConfig.lastWindowPosition = new WindowPosition(currentRow, selectedIndex,
                        position);
            }
            if (oldWindowNum == 1 && newWindowNum != 1) {
                // Returns to the page holding the enlarged window: window 6 with four windows
                // gives index 2 on row 1, and selectedWindow is then cleared.
                selectedIndex = selectedWindow % newWindowNum;
                currentRow = selectedWindow
                        / newWindowNum;
                playGrid.restorePage(currentRow);
                AppConfig.lastWindowPosition = new WindowPosition(currentRow, selectedIndex,
                        position);
                selectedWindow = -1;
            }
            Logger.info("onnumChanged mCurrentPos=" + selectedIndex
                    + ";currentPage=" + currentRow + "position=" + position);
            adapter = new WindowGridAdapter(this.getActivity(), gridLayout,
                    playGrid, selectedDevices,
                    iconCache,
                    this, refreshGrid, iconsPerPage);
            playGrid.setAdapter(adapter);
        }
        if (playGrid != null) {
            if (viewMode == ViewMode.Other) {
                if (newWindowNum == 4) {
                    playGrid.resetGrid();
                } else if (newWindowNum == 1) {
                    playGrid.rebuildGrid(true);
                }
            } else if (viewMode == ViewMode.DigitalZoom) {
                playGrid.rebuildGrid(false);
                ViewGroup parentView;
                parentView = (ViewGroup) ((RelativeLayout) playGrid.getPageAt(position)).getChildAt(0);
                photoView = new ImageZoomHelper((MyImageView) parentView.getChildAt(0));
            }
        }
    }

    /**
     * layoutBusy stays set while cores are created so the poll loop does not read the map midway.
     * MULTIPLE pauses or resumes existing cores of windows 0 to 3 and creates one for each
     * selected window without a core; SINGLE creates one only for the selected absolute window.
     */
    private void ensurePlayCores(int position, boolean refreshGrid) {
        layoutBusy = true;
        playerCores = iconCache.getPlayerCores();
        int windowNum = gridLayout.getWindowNum();

        if (choiceMode == ChoiceMode.MULTIPLE) {
            Integer[] tmp = new Integer[playerCores.keySet().size()];
            playerCores.keySet().toArray(tmp);
            // Sorted keys are searched for each window index to tell existing cores from missing
            // ones.
            Arrays.sort(tmp);
            for (int i = 0; i < 4; i++) {
                int realPos = -1;
                if (DeviceUtils.contains(tmp, i))
                    realPos = i;
                if (realPos >= 0)
                    pauseOrResumeCore(realPos, playerCores, currentRow, windowNum);
                else if (selectedDevices.get(i) != null
                        && selectedDevices.get(i) instanceof DeviceInfo) {
                    playerCores.put(i, new PlayerCore(getActivity()));
                }
            }

        } else if (choiceMode == ChoiceMode.SINGLE) {
            int realPos;
            if (windowNum == 1)
                realPos = selectedWindow;
            else
                realPos = selectedIndex + currentRow * windowNum;
            if (selectedDevices.get(realPos) != null
                    && playerCores.get(realPos) == null)
                playerCores.put(realPos, new PlayerCore(getActivity()));
        }

        Logger.info("playcore.size=" + playerCores.size());
        layoutBusy = false;
    }

    /**
     * Creates a fresh core for a window with a device, replacing any existing one, with layoutBusy
     * set meanwhile.
     */
    private void createPlayCore(int position) {
        layoutBusy = true;
        playerCores = iconCache.getPlayerCores();
        gridLayout.getWindowNum();
        if (selectedDevices.get(position) != null)
            playerCores.put(position, new PlayerCore(getActivity()));
        Logger.info("playcore.size=" + playerCores.size());
        layoutBusy = false;
    }

    /**
     * In the one-window layout the current page is the shown window, so every other core is
     * paused; with several windows every core is resumed.
     */
    private void pauseOrResumeCore(int position, LinkedHashMap<Integer, PlayerCore> playerCores,
                                   int currentPage, int windowNum) {
        PlayerCore core = playerCores.get(position);

        if (windowNum == 1) {
            if (position != currentPage) {
                if (core != null)
                    core.Pause();
            }
        } else {
            if (core != null)
                core.Resume();
        }
    }

    /**
     * Returns true only when the mode changes. Digital zoom hides the title icons; grid paging is
     * allowed only in the Other mode; any zoom helper is cleaned up first.
     */
    public boolean setWindowMode(ViewMode mode) {
        boolean modeChanged = false;
        if (viewMode != mode) {
            if (mode == ViewMode.DigitalZoom) {
                deviceIcon = (ImageView) contentView.findViewById(R.id.iv_device_playback);
                deviceIcon.setVisibility(View.GONE);
                menuIcon = (ImageView) contentView.findViewById(R.id.iv_menu_playback);
                menuIcon.setVisibility(View.GONE);
            } else {
                deviceIcon = (ImageView) contentView.findViewById(R.id.iv_device_playback);
                deviceIcon.setVisibility(View.VISIBLE);
                menuIcon = (ImageView) contentView.findViewById(R.id.iv_menu_playback);
                menuIcon.setVisibility(View.VISIBLE);
            }


            Logger.info("cleanup before");
            if (photoView != null) {
                photoView.cleanup();
                photoView = null;
            }
            Logger.info("cleanup after");
            viewMode = mode;
            boolean scrollable = mode == ViewMode.Other;
            playGrid.setScrollAble(scrollable);

            modeChanged = true;
        }

        return modeChanged;
    }

    /**
     * Starts a record search for one window with a new PlaybackTask. The task is stored before the
     * search, and the callback finds the window by looking the task up again, so a swap during the
     * search still plays in the right window, and a task replaced by a newer search is ignored.
     */
    public void searchRecordFiles(final DeviceInfo deviceInfo, int position) {
        if (deviceInfo != null) {
            final PlaybackTask ps = new PlaybackTask();
            ps.setDeviceId(deviceInfo.getDeviceId());
            ps.setFileType(fileType);
            ps.setStartTime(DeviceUtils.parseDate(startTime));
            ps.setEndTime(DeviceUtils.parseDate(endTime));
            fileSearchers.put(position, ps);
            searchCompleted.put(position, false);
            cacheWindowLayouts();// 缓存ImageView ViewGroup 为每个设备
            DeviceManager.getInstance().searchFiles(deviceInfo, ps, getActivity(),
                    new OperationCallback() {

                        @Override
                        public void onResult(Object obj) {
                            super.onResult(obj);
                            // SparseArray.indexOfValue compares by ==, so only this exact task
                            // object matches.
                            int idx = fileSearchers.indexOfValue(ps);
                            if (idx < 0)
                                return;
                            int pos = fileSearchers.keyAt(idx);
                            searchCompleted.put(pos, true);
                            List<TVideoFile> fileNames = (List<TVideoFile>) obj;
                            // Files found: the task gets them and startPlaybackAt creates the core
                            // and plays. No files: either a no-result toast with the add icon, or
                            // a rejected-access message with a retry icon, depending on
                            // AppConfig.showNoResultHint.
                            if (fileNames.size() > 0) {
                                searchHasResult.put(pos, true);//有视频
                                ps.setFiles(fileNames);
                                Logger.info("搜索完成 position "
                                        + pos
                                        + " "
                                        + fileNames.size());

                                startPlaybackAt(pos);//开始正式播放
                            } else {
                                searchHasResult.put(pos, false);
                                if (AppConfig.showNoResultHint) {
                                    if (isAdded()) {
                                        String text = getStatusText(getActivity()
                                                .getString(R.string.no_result), deviceInfo.getDevicename());
                                        showToast(text);
                                        RelativeLayout layout = windowLayouts.get(pos);
                                        showAddState(layout, pos);
                                        showConnectingOrPlaying(pos, null, layout, 4);
                                        scalePanel.setTimeData(null);
                                    }
                                } else {
                                    RelativeLayout layout = windowLayouts.get(pos);
                                    String error = getActivity().getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                                    showFailedAndRetry(layout, pos);
                                    showConnectingOrPlaying(pos, error, layout, -111);
                                }
                            }

                        }

                    });

        }
    }

    /**
     * The flag is the window index; values outside 0 to 3 are dropped.
     */
    private void addPendingTask(Runnable task, int flag) {
        if (flag == 0) {
            pendingTasks0.add(task);
        } else if (flag == 1) {
            pendingTasks1.add(task);
        } else if (flag == 2) {
            pendingTasks2.add(task);
        } else if (flag == 3) {
            pendingTasks3.add(task);
        }
    }

    /**
     * Removes one window's queued requests from uiHandler and then empties that window's list.
     */
    private void clearPendingTasks(int flag) {
        int size = 0;
        if (flag == 0) {
            size = pendingTasks0.size();
            for (int i = 0; i < size; i++) {
                uiHandler.removeCallbacks(pendingTasks0.get(i));
            }
            pendingTasks0.clear();
        } else if (flag == 1) {
            size = pendingTasks1.size();
            for (int i = 0; i < size; i++) {
                uiHandler.removeCallbacks(pendingTasks1.get(i));
            }
            pendingTasks1.clear();
        } else if (flag == 2) {
            size = pendingTasks2.size();
            for (int i = 0; i < size; i++) {
                uiHandler.removeCallbacks(pendingTasks2.get(i));
            }
            pendingTasks2.clear();
        } else if (flag == 3) {
            size = pendingTasks3.size();
            for (int i = 0; i < size; i++) {
                uiHandler.removeCallbacks(pendingTasks3.get(i));
            }
            pendingTasks3.clear();
        }
    }

    /* 图片播放 */
    public void loadFileList(final DeviceInfo device,
                                      final int windowPos, final int index,
                                      final boolean isRefresh, boolean onlyLoadOne) {
        // Records this call's start index so older worker loops for the window stop working. A
        // fresh search runs when onlyLoadOne is set or no list is cached; otherwise the cached
        // files are handed on straight away.
        if (device != null) {
            lastLoadedIndex.put(windowPos, index);
            if (onlyLoadOne || fileLists.get(windowPos) == null) {
                PlaybackFileList fileList = new PlaybackFileList();
                fileList.setDeviceId(device.getDeviceId());
                fileList.setStartTime(DeviceUtils.parseDate(startTimes.get(windowPos)));
                fileList.setEndTime(DeviceUtils.parseDate(endTimes.get(windowPos)));

                fileLists.put(windowPos, fileList);
                DeviceManager.getInstance().searchFileList(device.getPlaynode().connecParams,
                        fileList, getActivity(), new OperationCallback() {

                            @Override
                            public void onResult(Object obj) {
                                super.onResult(obj);
                                List<TVideoFile> fileNames = (List<TVideoFile>) obj;
                                onFileListLoaded(device, windowPos, index, isRefresh, fileNames);
                            }

                            // A failed search removes the window's device and shows the add icon,
                            // unless the user is stepping pictures by hand.
                            @Override
                            public void onFailure() {
                                super.onFailure();
                                if (isAdded()) {
                                    RelativeLayout layout = windowLayouts.get(windowPos);
                                    if (!picStopped.get(windowPos)) {
                                        showToast(getStatusText(getActivity()
                                                .getString(R.string.no_result), device.getDevicename()));
                                        showAddState(layout, windowPos);
                                        showConnectingOrPlaying(windowPos, null, layout, 0);
                                        selectedDevices.remove(windowPos);
                                        picReady.put(windowPos, false);
                                    }
                                }
                            }

                        });
            } else {
                PlaybackFileList fileList = fileLists.get(windowPos);
                if (fileList != null) {
                    onFileListLoaded(device, windowPos, index, isRefresh, fileList.getFiles());
                }

            }

        }
    }

    public void loadFileList(final DeviceInfo device,
                                      final int windowPos, final int index,
                                      final boolean isRefresh) {
        loadFileList(device, windowPos, index, isRefresh, false);
    }

    /**
     * Marks the window ready, records the file count and starts two loads: thumbnail requests
     * posted on uiHandler and a worker that waits for each resulting image and posts message 1110.
     * Each parent device is registered once through pendingDevIds.
     */
    private void onFileListLoaded(final DeviceInfo device, final int windowPos, final int index, final boolean isRefresh, final List<TVideoFile> fileNames) {
        if (picMode && fileNames != null && fileNames.size() > 0) {// 图片播放
            if (!pendingDevIds.contains(device.getParentDevId())) {
                pendingDevIds.add(device.getParentDevId());
                registerDevice(device);
            }
            picReady.put(windowPos, true);
            fileCounts.put(windowPos, fileNames.size());
            stopping = false;
            PlaybackFileList fileList = fileLists.get(windowPos);
            if (fileList != null)
                fileList.setFiles(fileNames);
            if (windowPos == computeIndex(selectedIndex, false))
                scalePanel.setTimeData(fileNames);
            // Requests are spaced by loadIntervalMs: from index 3 in a list of six, files 3, 4 and
            // 5 are requested at 0, 1000 and 2000 ms. A refresh requests just the one index.
            if (!isRefresh) {
                int time = 0;
                for (int i = index; i < fileNames.size(); i++) {
                    final int finalI = i;
                    Runnable task = new Runnable() {

                        @Override
                        public void run() {
                            // Each request checks pause and stop flags when it fires, so pausing
                            // after scheduling still stops it.
                            if (!paused.get(windowPos)
                                    && !picStopRequested.get(windowPos)) {
                                requestThumbnail(device, windowPos,
                                        fileNames, finalI, false);
                            }
                        }

                    };
                    uiHandler.postDelayed(task, loadIntervalMs * time);
                    addPendingTask(task, windowPos);
                    time++;
                }
            } else {
                requestThumbnail(device, windowPos, fileNames, index, true);
            }
            ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Clears a stop request left by onTimeChanged so this new loop can run.
                    picStopRequested.put(windowPos, false);
                    // Timed mode walks the list from the start index; stepping mode (picStopped)
                    // shows only the requested index.
                    if (!picStopped.get(windowPos)) {
                        for (int i = index; i < fileNames.size() && !stopping
                                && !picStopRequested.get(windowPos)
                                && !paused.get(windowPos); i++) {
                            // Only the newest load for the window does work; an older loop keeps
                            // iterating without loading anything.
                            if (lastLoadedIndex.get(windowPos) == index
                                    && !picStopped.get(windowPos)) {
                                TVideoFile tVideoFile = fileNames.get(i);
                                if (tVideoFile == null) {
                                    return;
                                }
                                //本地读取图片名
                                File imgFile = new File(AppConfig.picCacheDir + tVideoFile.FileName + ".jpeg");
                                //判断文件是否存在
                                if (!imgFile.exists()) {
                                    // A null placeholder is stored, then the map is polled every
                                    // 100 ms until the request callback fills the name, the window
                                    // stops, or 5 seconds pass; a timeout is recorded as "FAIL".
                                    putImageName(windowPos, i, null);
                                    long startTime = System.currentTimeMillis();
                                    boolean isTimeout = false;
                                    String imageName;
                                    do {
                                        imageName = getImageName(windowPos, i);
                                        if (imageName != null) {
                                            break;
                                        }
                                        isTimeout = System.currentTimeMillis() - startTime > 5000;
                                        SystemClock.sleep(100);
                                    } while (!isTimeout && !stopping
                                            && !picStopRequested.get(windowPos)
                                            && !paused.get(windowPos)
                                            && !picStopped.get(windowPos));
                                    if (isTimeout) {
                                        imageName = "FAIL";
                                    }
                                    // Nothing is posted if the window was stopped or paused while
                                    // waiting.
                                    if (picStopped.get(windowPos) || paused.get(windowPos) || stopping
                                            || picStopRequested.get(windowPos)) {
                                        return;
                                    }
                                    notifyImageReady(imgFile, windowPos, tVideoFile, imageName, i);
                                } else {
                                    //图片已存在不请求缩略图
                                    notifyImageReady(imgFile, windowPos, tVideoFile, tVideoFile.FileName, i);
                                }
                                // One second between pictures, matching the spacing of the
                                // requests.
                                SystemClock.sleep(1000);
                            }
                        }
                    } else {
                        // Stepping mode waits on the same 5-second limit but does not check the
                        // stop flags while waiting.
                        final TVideoFile tVideoFile = fileNames.get(index);
                        if (tVideoFile != null) {
                            //本地读取图片名
                            File imgFile = new File(AppConfig.picCacheDir + tVideoFile.FileName + ".jpeg");

                            //判断文件是否存在
                            if (!imgFile.exists()) {
                                putImageName(windowPos, index, null);
                                long startTime = System.currentTimeMillis();
                                boolean isTimeout = false;
                                String imageName;
                                do {
                                    imageName = getImageName(windowPos, index);
                                    if (imageName != null) {
                                        break;
                                    }
                                    isTimeout = System.currentTimeMillis() - startTime > 5000;
                                    SystemClock.sleep(100);
                                } while (!isTimeout);
                                if (isTimeout) {
                                    imageName = "FAIL";
                                }
                                notifyImageReady(imgFile, windowPos, tVideoFile, imageName, index);
                                return;
                            }
                            //图片已存在不请求缩略图
                            notifyImageReady(imgFile, windowPos, tVideoFile, tVideoFile.FileName, index);
                        }
                    }
                }
            });
        }
    }

    /**
     * Samples the file length every 50 ms until it stops growing, so a thumbnail still being
     * written is not decoded. Only the selected window's message carries a calendar, so other
     * windows leave the timeline alone.
     */
    private void notifyImageReady(File imgFile, int windowPos, TVideoFile tVideoFile, String imageName, int i) {

        long origin = 0;
        do {
            origin = imgFile.length();
            SystemClock.sleep(50);
        } while (origin < imgFile.length());

        Message msg = Message.obtain();
        Bundle data = new Bundle();
        if (windowPos == computeIndex(selectedIndex, false)) {
            data.putSerializable("calendar", VideoTimeUtils
                    .getStartCalendar(tVideoFile));
        }
        data.putInt("position", windowPos);
        data.putString("fileName", imageName);
        data.putInt("index", i);
        msg.setData(data);
        msg.what = 1110;
        uiHandler.sendMessage(msg);
    }

    /**
     * Writes into the name map of window 0 to 3; other positions are ignored.
     */
    private void putImageName(int pos, int index, String fileName) {
        if (pos == 0)
            imageNames0.put(index, fileName);
        else if (1 == pos)
            imageNames1.put(index, fileName);
        else if (2 == pos)
            imageNames2.put(index, fileName);
        else if (3 == pos)
            imageNames3.put(index, fileName);
    }

    /**
     * Reads from the name map of window 0 to 3; other positions give null.
     */
    private String getImageName(int pos, int index) {
        String name = null;
        if (pos == 0)
            name = imageNames0.get(index);
        else if (1 == pos)
            name = imageNames1.get(index);
        else if (2 == pos)
            name = imageNames2.get(index);
        else if (3 == pos)
            name = imageNames3.get(index);
        return name;
    }

    /**
     * Reads the start time stored with a thumbnail; null if none has arrived.
     */
    private Calendar getImageTime(int pos, int index) {
        Calendar time = null;
        if (pos == 0)
            time = imageTimes0.get(index);
        else if (1 == pos)
            time = imageTimes1.get(index);
        else if (2 == pos)
            time = imageTimes2.get(index);
        else if (3 == pos)
            time = imageTimes3.get(index);
        return time;
    }

    /**
     * Shows a stored thumbnail at once when its name is known and not "FAIL" and isImmediate is
     * set; otherwise shows the loading overlay and loads from this index.
     */
    private void showOrReload(DeviceInfo deviceInfo, int movePosition,
                              int index, boolean isImmediate) {

        String imageName = getImageName(movePosition, index);
        if (TextUtils.isEmpty(imageName) || "FAIL".equals(imageName)
                || !isImmediate) {
            showPicturesRefresh();
            loadFileList(deviceInfo, movePosition, index, isImmediate);
        } else {
            showCachedImage(imageName, movePosition,
                    getImageTime(movePosition, index), index);
        }
    }

    /**
     * Drawn when the window is not paused, or when the user is stepping by hand, which pauses it.
     * Moves the timeline, records the index and updates the title before drawing.
     */
    private void showCachedImage(String imageName, int position,
                                 Calendar time, int index) {
        if (!paused.get(position) || picStopped.get(position)) {
            if (time != null) {
                scalePanel.setCalendar(time);
            }
            picIndex.put(position, index);
            if (isAdded()) {
                RelativeLayout layout = windowLayouts.get(position);
                if (paused.get(position))
                    showConnectingOrPlaying(
                            position,
                            getString(R.string.pause), layout,
                            6);
                else
                    showConnectingOrPlaying(position,
                            getString(R.string.playing), layout,
                            2);
            }
            displayImage(position, imageName, index);
        }
    }

    /**
     * A pending configuration change first rebinds the preview views. The file is decoded twice:
     * once for its size only, then scaled to the view with calcInSampleSize. In digital zoom every
     * window except the selected one is decoded sixteen times smaller.
     */
    private void displayImage(int pos, String imageName, int index) {
        if (configChanged) {
            configChanged = false;
            refreshPreviewViews();
        }

        removeProgressBar(windowLayouts.get(pos));
        removeAddIcon(windowLayouts.get(pos));
        String filePath = AppConfig.picCacheDir + imageName + ".jpeg";
        boolean fileExists = new File(filePath).exists();
        if (fileExists) {
            ImageView image = previewImages.get(pos);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            if (isDigitalZoomMode() || PlayBackBottomMenuPanel.digitalZoomActive)
                if (computeIndex(selectedIndex, false)
                        == pos)
                    options.inSampleSize = calcInSampleSize(options, params.width,
                            params.height);
                else
                    options.inSampleSize = 16 * calcInSampleSize(options, params.width,
                            params.height);
            else
                options.inSampleSize = calcInSampleSize(options, params.width,
                        params.height);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            image.setImageBitmap(bitmap);
        } else {
            // A missing file shows the load-failed image but still moves the counter to this
            // index.
            showLoadFailed(pos, index);
        }
    }

    /**
     * Picks the smaller of the rounded height and width ratios, so neither side ends up smaller
     * than the request. A 1280x720 image for 640x120 gives 6 and 2, so 2; nothing larger than the
     * request gives 1. Platform versions up to 16 double the result.
     */
    public static int calcInSampleSize(BitmapFactory.Options options, int reqWidth,
                                       int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
            final int widthSample = Math.round((float) width / (float) reqWidth);
            if (inSampleSize >= widthSample)
                inSampleSize = widthSample;

        }
        if (Build.VERSION.SDK_INT <= 16) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Fills the per-window name and time maps that the worker in onFileListLoaded polls; a failure
     * stores "FAIL" so the worker stops waiting.
     */
    private void requestThumbnail(final DeviceInfo device,
                                  final int windowPos, final List<TVideoFile> fileNames, final int index,
                                  boolean multiPreview) {

        DeviceManager.getInstance().loadThumbnail(device.getPlaynode().connecParams,
                fileNames.get(index), index, multiPreview, this,
                new OperationCallback() {
                    @Override
                    public void onResult(Object object) {
                        if (windowPos == 0) {

                            imageTimes0.put(index, VideoTimeUtils
                                    .getStartCalendar(fileNames.get(index)));
                            imageNames0.put(index, (String) object);
                        } else if (1 == windowPos) {
                            imageTimes1.put(index, VideoTimeUtils
                                    .getStartCalendar(fileNames.get(index)));
                            imageNames1.put(index, (String) object);
                        } else if (2 == windowPos) {
                            imageTimes2.put(index, VideoTimeUtils
                                    .getStartCalendar(fileNames.get(index)));
                            imageNames2.put(index, (String) object);
                        } else if (3 == windowPos) {
                            imageTimes3.put(index, VideoTimeUtils
                                    .getStartCalendar(fileNames.get(index)));
                            imageNames3.put(index, (String) object);
                        }
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        if (windowPos == 0) {
                            imageNames0.put(index, "FAIL");
                        } else if (1 == windowPos) {
                            imageNames1.put(index, "FAIL");
                        } else if (2 == windowPos) {
                            imageNames2.put(index, "FAIL");
                        } else if (3 == windowPos) {
                            imageNames3.put(index, "FAIL");
                        }
                    }
                }, windowPos);
    }

    /**
     * Shows the failure image and keeps the counter and title in step with the chosen index.
     */
    private void showLoadFailed(int pos, int index) {
        previewImages.get(pos).setImageResource(R.drawable.pic_load_fail);
        RelativeLayout layout = windowLayouts.get(pos);
        picIndex.put(pos, index);
        if (isAdded()) {
            if (paused.get(pos)) {
                showConnectingOrPlaying(pos, getString(R.string.pause), layout, 6);
            } else {
                showConnectingOrPlaying(pos, getString(R.string.playing), layout, 2);
            }
        }
    }

    /**
     * Rebinds preview images and layouts for pages 0 to 3, since grid rebuilds replace these
     * views; the grid must hold at least four pages.
     */
    public void refreshPreviewViews() {
        for (int i = 0; i < 4; i++) {
            RelativeLayout layout = (RelativeLayout) ((ViewGroup) playGrid.getPageAt(i)).getChildAt(0);
            ImageView image = (ImageView) layout.getChildAt(0);
            previewImages.put(i, image);
            windowLayouts.put(i, layout);
        }
    }

    /**
     * Maps a state code to a string resource and overlay for one video window, then writes the
     * title. Unknown codes show the retry icon with the connect-failed text. Picture mode or a
     * missing layout returns null and leaves the window as it was.
     */
    public String updateWindowText(Context context, int state, int position) {
        String text;
        if (context == null) {
            text = "con==null";
        } else {
            text = context.getString(R.string.connect_fail);
            RelativeLayout layout = findWindowLayout(position);
            if (layout != null && !picMode) {
                PlayerCore core = playerCores.get(position);
                switch (state) {
                    case -138:
                        text = context.getString(R.string.Device_connect_limit);
                        showFailedAndRetry(layout, position);
                        break;
                    case -102:
                        text = context.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
                        showFailed(layout, position);
                        break;
                    case -101:
                        text = context.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
                        showFailed(layout, position);
                        break;
                    case -9:
                        text = context.getString(R.string.networkerro);
                        showFailedAndRetry(layout, position);
                        break;
                    case 0:
                        // A window flagged as having no data shows a blank title and the add icon
                        // instead of the loading spinner.
                        if (noDataFlags.get(position, false)) {
                            text = " ";
                            showAddState(layout, position);
                            break;
                        }
                        text = context.getString(R.string.connecting);
                        showLoading(layout, position);
                        break;
                    case 1:
                        text = context.getString(R.string.connecting);
                        showConnecting(layout, position);
                        break;
                    case 2:
                        // Reaching state 2 clears the retry count, so a later failure starts
                        // retrying from the first attempt again.
                        retryCounts.delete(position);
                        text = context.getString(R.string.playing);
                        removeAddIcon(layout);
                        removeProgressBar(layout);
                        removeRefreshIcon(layout);
                        break;
                    case 3:
                        text = context.getString(R.string.connect_fail);
                        showFailedAndRetry(layout, position);
                        break;
                    case 4:
                        text = context.getString(R.string.stop);
                        showStoppedWindow(layout, position);
                        break;
                    case 6:
                        text = context.getString(R.string.pause);
                        break;
                    case 10:
                        text = context.getString(R.string.buffering);
                        addProgressBar(position, layout);
                        removeAddIcon(layout);
                        removeRefreshIcon(layout);
                        break;
                    case 11:
                        text = context.getString(R.string.stop);
                        showStoppedWindow(layout, position);
                        break;
                    case 111:
                        text = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                        showFailed(layout, position);
                        break;
                    default:
                        showFailedAndRetry(layout, position);
                        break;
                }
                showConnectingOrPlaying(position, text, layout, state);
            } else {
                text = null;
            }
        }
        return text;
    }

    /**
     * Ends any recording of the window, then shows only the add icon.
     */
    public void showAddState(RelativeLayout layout, int position) {
        if (layout != null) {
            if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
                stopRecordStatus(position, false);
            }
            addAddIcon(position, layout);
            removeProgressBar(layout);
            removeRefreshIcon(layout);
        }
    }

    /**
     * Ends any recording of the window, then shows only the progress bar.
     */
    public void showLoading(RelativeLayout layout, int position) {
        if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
            stopRecordStatus(position, false);
        }
        removeRefreshIcon(layout);
        addProgressBar(position, layout);
        removeAddIcon(layout);
    }

    /**
     * Ends any video recording, resets pause for the selected window, blacks out the image and
     * shows the add icon.
     */
    public void showStoppedWindow(RelativeLayout layout, int position) {
        if (!picMode && recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
            stopRecordStatus(position, false);
        }
        if (previewControls != null && position == computeIndex(selectedIndex, false)) {
            previewControls.setPauseState(false);
        }
        if (layout != null) {
            ImageView image = (ImageView) layout.findViewById(R.id.preview_image_id);
            if (image != null && isAdded()) {
                image.setBackgroundColor(getResources().getColor(R.color.black));
                image.setImageBitmap(null);
            }
            addAddIcon(position, layout);
            removeProgressBar(layout);
            removeRefreshIcon(layout);
        }
    }

    /**
     * Shows the retry icon and, for the selected window, clears the timeline and saves the play
     * time as a seek target. The count is read before it grows, so restarts happen on the 1st,
     * 4th, 7th and 10th call for a window and none after that.
     */
    public void showFailedAndRetry(RelativeLayout layout, int position) {
        removeProgressBar(layout);
        removeAddIcon(layout);
        addRefreshIcon(layout, position);
        if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
            stopRecordStatus(position, false);
        }
        if (position == computeIndex(selectedIndex, false)) {
            scalePanel.setTimeData(null);
            PlaybackTask ps = fileSearchers.get(position);
            if (ps != null) {
                ps.setSeeking(true);
                ps.setSeekTime(ps.getPlayTime());
            }
        }
        int retryCount = retryCounts.get(position, 0);
        PlayerCore core = playerCores.get(position);
        Logger.verbose("position=" + position + ";retryCount=" + retryCount);
        DeviceInfo deviceInfo = selectedDevices.get(position);
        if (deviceInfo != null && !deviceInfo.isStop() && core != null) {
            // 每三次失败重试一次，最多重试到第十次
            if (retryCount % 3 == 0 && retryCount < 10) {
                PlaybackTask ps = fileSearchers.get(position);
                TVideoFile file = ps != null ? ps.getCurrentFile() : null;
                core.SetSnapVideo(false);
                startPlayAsync(position, uiHandler, core, deviceInfo, file);
            }
            retryCounts.put(position, retryCount + 1);
        }
    }

    /**
     * Stops the core synchronously on the executor, then starts the new file through the given
     * handler, so start never overlaps the stop.
     */
    public void startPlayAsync(final int windowPos, final Handler handler, final PlayerCore playerCore,
                               final DeviceInfo deviceInfo, final TVideoFile file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                stopCoreSync(playerCore);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPlayerAsync(windowPos, playerCore, deviceInfo, file);
                    }
                });
            }
        });
    }

    /**
     * Same overlay and seek bookkeeping as showFailedAndRetry, without any automatic restart.
     */
    public void showFailed(RelativeLayout layout, int position) {
        removeProgressBar(layout);
        removeAddIcon(layout);
        addRefreshIcon(layout, position);
        if (recorderCores.indexOfKey(computeIndex(position, false)) >= 0) {
            stopRecordStatus(position, false);
        }
        if (position == computeIndex(selectedIndex, false)) {
            scalePanel.setTimeData(null);
            PlaybackTask ps = fileSearchers.get(position);
            if (ps != null) {
                ps.setSeeking(true);
                ps.setSeekTime(ps.getPlayTime());
            }
        }
    }

    /**
     * Shows only the progress bar.
     */
    public void showConnecting(RelativeLayout layout, int position) {
        removeRefreshIcon(layout);
        removeAddIcon(layout);
        addProgressBar(position, layout);
    }

    /**
     * Returns whether an add icon was found and removed.
     */
    public boolean removeAddIcon(RelativeLayout layout) {
        boolean removed;
        if (layout == null) {
            removed = false;
        } else {
            ImageView icon = (ImageView) layout.findViewById(R.id.adddeviceid);
            if (icon != null) {
                icon.setVisibility(View.GONE);
                layout.removeView(icon);
                removed = true;
            } else {
                removed = false;
            }
        }
        return removed;
    }

    /**
     * Adds one centred add icon, sized to a third of the screen width and halved in the one-window
     * layout: 1080 wide gives 360, or 180 for a single window. The click turns the absolute window
     * index into an index on the current page.
     */
    public void addAddIcon(int position, RelativeLayout layout) {
        if (layout != null && layout.findViewById(R.id.adddeviceid) == null && isAdded()) {
            ImageView icon = new ImageView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            updateScreenSize();
            params.width = AppConfig.screenWidth / 3;
            params.height = AppConfig.screenWidth / 3;
            if (gridLayout.getWindowNum() == 1) {
                params.width /= 2;
                params.height /= 2;
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            icon.setId(R.id.adddeviceid);
            icon.setImageResource(R.drawable.selector_btn_addcam2);
            icon.setLayoutParams(params);
            icon.setTag(Integer.valueOf(position));
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int windowIndex = (Integer) view.getTag();
                    selectedIndex = windowIndex;
                    onWindowAddClicked(windowIndex - gridLayout.getWindowNum() * currentRow);
                }
            });
            layout.addView(icon);
        }
    }

    /**
     * A missing count reads as -1, so only windows with 0 to 9 recorded failures count as
     * retrying.
     */
    private boolean isRetryActive(int position) {
        int retryCount = retryCounts.get(position, -1);
        return retryCount >= 0 && retryCount < 10;
    }

    /**
     * Selects the window and opens single-device selection only when the window has no core or its
     * core is in camera state 4, 0 or 7.
     */
    @Override
    public void onWindowAddClicked(int position) {
        this.selectedIndex = position;
        selectWindow(gridLayout.getWindowNum() * currentRow + this.selectedIndex);
        int playState = 0;
        PlayerCore core = playerCores.get(this.selectedIndex + currentRow * gridLayout.getWindowNum());
        if (core != null) {
            playState = core.PlayCoreGetCameraPlayerState();
            Logger.info("playstate=" + playState);
        }
        if (core == null || playState == 4 || playState == 0 || playState == 7) {
            openDeviceList(ChoiceMode.SINGLE);
        }
    }

    /**
     * Returns whether a retry icon was found and removed.
     */
    public boolean removeRefreshIcon(RelativeLayout layout) {
        boolean removed;
        if (layout == null) {
            removed = false;
        } else {
            ImageView icon = (ImageView) layout.findViewById(R.id.refreshid);
            if (icon != null) {
                icon.setVisibility(View.GONE);
                layout.removeView(icon);
                removed = true;
            } else {
                removed = false;
            }
        }
        return removed;
    }

    /**
     * Adds one centred retry icon sized like the add icon and blacks out the preview; a click
     * resumes or replays that window's core.
     */
    private void addRefreshIcon(RelativeLayout layout, int position) {
        if (layout != null && layout.findViewById(R.id.refreshid) == null) {
            ImageView icon = new ImageView(getActivity());
            icon.setId(R.id.refreshid);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            updateScreenSize();
            params.width = AppConfig.screenWidth / 3;
            params.height = AppConfig.screenWidth / 3;
            if (gridLayout.getWindowNum() == 1) {
                params.width /= 2;
                params.height /= 2;
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            icon.setLayoutParams(params);
            icon.setImageResource(R.drawable.live_btn_reflash);
            icon.setTag(Integer.valueOf(position));
            ((ImageView) layout.findViewById(R.id.preview_image_id))
                    .setImageResource(R.color.black);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int windowIndex = (Integer) view.getTag();
                    PlayerCore core = playerCores.get(windowIndex);
                    resumeOrPlayCore(core, windowIndex);
                }
            });
            layout.addView(icon);
        }
    }

    /**
     * Returns whether a progress bar was found and removed.
     */
    public boolean removeProgressBar(RelativeLayout layout) {
        boolean removed;
        if (layout == null) {
            removed = false;
        } else {
            ProgressBar bar = (ProgressBar) layout.findViewById(R.id.progressbarid);
            if (bar != null) {
                bar.setVisibility(View.GONE);
                layout.removeView(bar);
                removed = true;
            } else {
                removed = false;
            }
        }
        return removed;
    }

    /**
     * Adds one centred progress bar sized like the icons; nothing happens once the fragment has no
     * activity.
     */
    private void addProgressBar(int position, RelativeLayout layout) {
        if (layout != null && layout.findViewById(R.id.progressbarid) == null
                && getActivity() != null) {
            ProgressBar bar = new ProgressBar(getActivity());
            bar.setId(R.id.progressbarid);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            updateScreenSize();
            params.width = AppConfig.screenWidth / 3;
            params.height = AppConfig.screenWidth / 3;
            if (gridLayout.getWindowNum() == 1) {
                params.width /= 2;
                params.height /= 2;
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            bar.setLayoutParams(params);
            layout.addView(bar);
        }
    }

    /**
     * Any failure finding the page, such as a missing page, yields null instead of an exception.
     */
    public RelativeLayout findWindowLayout(int position) {
        RelativeLayout layout;
        try {
            layout = (RelativeLayout) ((RelativeLayout) playGrid.getPageAt(position)).findViewById(R.id.rl);
        } catch (Exception e) {
            e.printStackTrace();
            layout = null;
        }
        return layout;
    }

    /**
     * Writes the title "device  text" for a window and records the text in pageTitles. A null text
     * or device clears the title and marks the window as having no data; states 4 and 7 clear a
     * non-empty title. In picture mode the counter is appended, so picIndex 4 of 10 files shows
     * "5/10".
     */
    public void showConnectingOrPlaying(int key, String text, RelativeLayout layout, int state) {
        if (layout != null) {
            View parent = (View) layout.getParent();
            TextView tv = (TextView) parent.findViewById(R.id.device_name);

            DeviceInfo device = selectedDevices.get(key);
            String title = pageTitles.get(key);
            if (text == null || device == null) {
                tv.setText("");
                noDataFlags.put(key, true);
            } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text)) {
            } else {
                if (state == 4
                        || state == 7) {
                    // A title already cleared stays as it is.
                    if ("".equals(title)) {

                    } else {
                        tv.setText("");
                        pageTitles.put(key, "");
                    }
                } else {
                    if (!picMode) {
                        // A single space means "no text", used by the no-data case of
                        // updateWindowText.
                        if (" ".equals(text)) {
                            tv.setText("");
                        } else {
                            tv.setText(device.getDevicename() + "  "
                                    + text);
                        }
                    } else {
                        if (picReady.get(key)) {
                            if (fileCounts.get(key) != null) {
                                if (!picStopRequested.get(key))
                                    tv.setText(device.getDevicename()
                                            + "  "
                                            + text
                                            + "     "
                                            + (picIndex.get(key) + 1)
                                            + "/"
                                            + String.valueOf(fileCounts
                                            .get(key)));
                            } else {
                                tv.setText(device.getDevicename()
                                        + "  " + text);
                            }
                        } else {
                            tv.setText("");
                        }
                    }
                    pageTitles.put(key, text);
                }
            }
        }
    }

    /**
     * Switches the presenter to a window count while keeping the current absolute window.
     * Returning to four windows in picture mode redraws each window's playing, paused or stopped
     * state.
     */
    public void selectWindow2(int windowNum) {
        if (gridLayout != null) {
            int currentWindows = gridLayout.getWindowNum();
            Logger.info("selectWindow page = "
                    + currentRow + ";position="
                    + (currentRow * currentWindows + selectedIndex));
            gridLayout.changeLayout(windowNum,
                    selectedIndex + currentRow * currentWindows, false,
                    true, -1);
            if (windowNum == 4 && picMode) {
                refreshPreviewViews();
                for (int i = 0; i < 4; i++) {
                    RelativeLayout layout = windowLayouts.get(i);
                    if (picReady.get(i)) {
                        if (!paused.get(i)) {
                            showConnectingOrPlaying(i, getString(R.string.playing),
                                    layout, 2);
                            previewControls.setPauseState(false);
                        } else {
                            showConnectingOrPlaying(i, getString(R.string.pause), layout,
                                    6);
                            previewControls.setPauseState(true);
                        }
                    } else {
                        showStoppedWindow(layout, i);
                    }
                }
            }
        }

    }

    /**
     * Video mode asks a core in player state 1 or 6 to save a snapshot; picture mode copies the
     * shown thumbnail when the selected window is ready.
     */
    public void takePicture() {
        if (!picMode) {
            if (currentCore != null
                    && (currentCore.GetPlayerState() == 1 || currentCore
                    .GetPlayerState() == 6)) {
                currentCore.SetSnapPicture(true);
                showToast(getStatusText(
                        getString(R.string.pic_saved), albumPath));// 图片已保存到图库
            }
        } else {
            if (picReady.get(computeIndex(selectedIndex, false))) {
                try {
                    copyPictureToAlbum();
                    showToast(getStatusText(
                            getString(R.string.pic_saved), albumPath));// 图片已保存到图库
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("picture is not found");
                }
            }

        }
    }

    /**
     * Copies the selected window's current thumbnail into the image folder under a millisecond
     * timestamp name such as 20240101120000123.jpeg, in 4 KB chunks.
     */
    public void copyPictureToAlbum() throws IOException {
        int moveIndex = computeIndex(selectedIndex, false);
        String infile = "/storage/emulated/0/"
                + getString(R.string.app_name)
                + "/load_pic/" + getImageName(moveIndex,
                picIndex.get(moveIndex)) + ".jpeg";
        FileInputStream fosfrom = new FileInputStream(infile);
        BufferedInputStream bis = new BufferedInputStream(fosfrom);
        Date date = new Date();
        String sDateTime = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                .format(date);
        FileOutputStream fos = new FileOutputStream("/storage/emulated/0/"
                + getString(R.string.app_name) + "/image/"
                + sDateTime + ".jpeg");
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        int len;
        byte[] bytes = new byte[4096];
        while ((len = bis.read(bytes)) != -1) {
            bos.write(bytes, 0, len);
        }
        bos.close();
        fos.close();
        bis.close();
        fosfrom.close();
    }

    /**
     * Turns recording off on every recording core, removes its icon, reports the end once and
     * clears the recording set.
     */
    public void stopRecording() {
        if (recorderCores.size() > 0) {
            for (int j = 0; j < recorderCores.size(); j++) {
                int key = recorderCores.keyAt(j);
                PlayerCore pc = recorderCores.get(key);
                if (pc != null && pc.GetIsSnapVideo()) {
                    pc.SetSnapVideo(false);
                    removeRecordIcon(computeIndex(key, true));
                }
            }
            showToast(getString(R.string.end_record));// 录像已保存到文件夹
            previewControls.setRecordState(false);

            recorderCores.clear();
        }
    }

    /**
     * Video mode pauses or resumes a core in player state 1 or 6. Picture mode pausing removes the
     * queued requests, which also ends the worker; resuming clears stepping and reloads from
     * picIndex with the cached list.
     */
    public void togglePause(boolean isRefresh) {
        int movePosition = computeIndex(selectedIndex, false);
        if (!picMode) {
            if (currentCore != null
                    && (currentCore.GetPlayerState() == 1 || currentCore
                    .GetPlayerState() == 6)) {
                if (!currentCore.IsPausing) {
                    currentCore.Pause();
                    previewControls.setPauseState(true);
                } else {
                    currentCore.Resume();
                    previewControls.setPauseState(false);
                }
            }
        } else if (picReady.get(movePosition)) {
            if (!paused.get(movePosition)) {
                paused.put(movePosition, true);
                clearPendingTasks(movePosition);
                previewControls.setPauseState(true);
                showConnectingOrPlaying(movePosition,
                        getString(R.string.pause), windowLayouts.get(movePosition),
                        6);
            } else {
                paused.put(movePosition, false);
                picStopped.put(movePosition, false);
                clearPendingTasks(movePosition);
                previewControls.setPauseState(false);
                addProgressBar(movePosition, windowLayouts.get(movePosition));
                loadFileList(selectedDevices.get(movePosition),
                        movePosition, picIndex.get(movePosition), false);
            }
        }
    }

    /**
     * Marks the window as stepped by hand, pauses it if running, then shows the previous picture
     * from stored names or by reloading that index.
     */
    public void showPreviousPicture() {
        int movePosition = computeIndex(selectedIndex, false);
        int index = picIndex.get(movePosition);
        DeviceInfo deviceInfo = selectedDevices.get(movePosition);
        picStopped.put(movePosition, true);
        if (picReady.get(movePosition)) {
            if (!paused.get(movePosition)) {
                togglePause(true);
                if (index > 0) {
                    picIndex.put(movePosition, index - 1);
                    showOrReload(deviceInfo, movePosition,
                            index - 1, true);
                } else {
                    showToast("It's already the first picture");
                }
            } else {
                if (index > 0) {
                    picIndex.put(movePosition, index - 1);
                    showOrReload(deviceInfo, movePosition,
                            index - 1, true);
                } else {
                    showToast("It's already the first picture");
                }
            }
        }
    }

    /**
     * Same as stepping back, bounded by the file count: with 10 files the last index allowed is 9.
     */
    public void showNextPicture() {
        int movePosition = computeIndex(selectedIndex, false);
        int index = picIndex.get(movePosition);
        DeviceInfo deviceInfo = selectedDevices.get(movePosition);
        picStopped.put(movePosition, true);
        if (picReady.get(movePosition)) {
            if (!paused.get(movePosition)) {
                togglePause(true);
                if (index < fileCounts.get(movePosition) - 1) {
                    picIndex.put(movePosition, index + 1);
                    showOrReload(deviceInfo, movePosition,
                            index + 1, true);
                } else {
                    showToast("It's already the last picture");
                }
            } else {
                if (index < fileCounts.get(movePosition) - 1) {
                    picIndex.put(movePosition, index + 1);
                    showOrReload(deviceInfo, movePosition,
                            index + 1, true);
                } else {
                    showToast("It's already the last picture");
                }
            }
        }
    }

    /**
     * Receives the shared control panel; most playback methods here call it.
     */
    public void setControlPanel(MenuCallback controlPanel) {
        previewControls = controlPanel;
    }

    /**
     * Resets all picture state of one window and drops its device and search range.
     */
    private void clearWindow(int index) {

        selectedDevices.remove(index);
        lastLoadedIndex.put(index, 0);
        fileCounts.put(index, 0);
        picStopped.put(index, false);
        picIndex.put(index, 0);
        paused.put(index, false);
        picReady.put(index, false);
        startTimes.put(index, null);
        endTimes.put(index, null);
        picStopRequested.put(index, false);
    }

    /**
     * Every result marks needSearch for the next onResume. Code 203 only starts the refresh wait.
     * Video 200 replaces all windows and searches each; video 201 puts one device into the current
     * window, moving it there if already shown. Picture results only store devices and search
     * ranges for onResume to load.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int position = 0;
        super.onActivityResult(requestCode, resultCode, data);
        pendingWindow = -1;
        needSearch = true;
        for (int i = 0; i < 4; i++)
            picStopRequested.put(i, false);
        previewControls.setPauseState(false);
        if (requestCode == 100) {

            if (resultCode == 203) {
                uiHandler.sendEmptyMessage(564);
            } else {
                if (data != null) {
                    startTime = data
                            .getStringExtra("startTime");
                    endTime = data.getStringExtra("endTime");
                    fileType = data
                            .getIntExtra("fileType", PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);

                    if (!picMode) {// 录像模式
                        if (resultCode == 200) {
                            searchHasResult.clear();

                            stopping = false;
                            iconCache.clearAll();
                            selectedDevices.clear();
                            playerCores.clear();
                            noDataFlags.clear();

                            if (gridLayout.getWindowNum() == 1) {
                                gridLayout.changeLayout(4,
                                        0, false, true,
                                        -1);
                            }

                            List<DeviceInfo> devices = (List<DeviceInfo>) data
                                    .getSerializableExtra("selectedDevices");
                            for (int i = 0; i < devices.size(); i++) {
                                DeviceInfo deviceInfo = devices.get(i);
                                if (deviceInfo != null) {
                                    deviceInfo.setStop(false);
                                    selectedDevices.put(i, deviceInfo);
                                }
                            }

                            Logger.info("device list size="
                                    + devices.size());

                            Set<Integer> positions = selectedDevices
                                    .keySet();
                            // A window is searched only if no search for it is outstanding; a
                            // missing flag counts as finished.
                            for (Integer pos : positions) {
                                boolean searched = searchCompleted
                                        .get(pos, true);
                                if (searched) {
                                    DeviceInfo deviceInfo = selectedDevices
                                            .get(pos);
                                    DeviceManager.getInstance()
                                            .resolveDevice(deviceInfo);
                                    searchRecordFiles(deviceInfo, pos);
                                }
                            }

                        } else if (resultCode == 201) {
                            stopping = false;
                            List<DeviceInfo> devices = (List<DeviceInfo>) data
                                    .getSerializableExtra("selectedDevices");
                            if (devices.size() <= 0) {
                                return;
                            }
                            DeviceInfo deviceInfo = devices.get(0);
                            int currentPos;
                            if (gridLayout.getWindowNum() == 1) {
                                currentPos = selectedWindow;
                            } else {
                                currentPos = computeIndex(selectedIndex, false);
                            }
                            // ConcurrentHashMap.contains checks values, so this asks whether the
                            // device is already in some window.
                            if (selectedDevices
                                    .contains(deviceInfo)) {
                                Set<Integer> positions = selectedDevices.keySet();
                                for (Integer pos : positions) { // 换通道 已有设备
                                    DeviceInfo tem = selectedDevices.get(pos);
                                    if (tem.equals(deviceInfo)) {
                                        tem.setStop(false);
                                        position = pos;
                                        resetWindow(position);
                                        showConnecting(findWindowLayout(currentPos), currentPos);
                                        break;
                                    }
                                }
                                // The window already showing this device is swapped into the
                                // current position before the new search.
                                swapWindows2(position,
                                        currentPos);
                            } else {
                                selectedDevices.put(currentPos, deviceInfo);
                            }
                            deviceInfo = DeviceManager.getInstance()
                                    .resolveDevice(deviceInfo);
                            searchRecordFiles(deviceInfo, currentPos);
                        }
                    } else {

                        // Picture selection: code 200 clears all four windows and fills them from
                        // index 0; code 201 replaces only the current window.
                        iconCache.clearAll();
                        if (resultCode == 200) {
                            for (int i = 0; i < 4; i++)
                                clearWindow(i);
                            selectedDevices.clear();
                            if (gridLayout.getWindowNum() == 1)
                                gridLayout.changeLayout(4, 0,
                                        false, true, -1);
                            List<DeviceInfo> deviceInfos = (List<DeviceInfo>) data
                                    .getSerializableExtra("selectedDevices");
                            for (int i = 0; i < deviceInfos.size(); i++) {
                                DeviceInfo device = deviceInfos.get(i);
                                selectedDevices.put(i, device);
                                startTimes.put(i, startTime);
                                endTimes.put(i, endTime);
                            }
                            previewControls.setPauseState(false);
                        } else if (resultCode == 201) {
                            clearWindow(computeIndex(selectedIndex, false));
                            List<DeviceInfo> deviceInfos = (List<DeviceInfo>) data
                                    .getSerializableExtra("selectedDevices");
                            if (deviceInfos.size() <= 0)
                                return;
                            DeviceInfo device = deviceInfos.get(0);
                            int index;
                            if (gridLayout.getWindowNum() == 1)
                                index = selectedWindow;

                            else
                                index = computeIndex(selectedIndex, false);
                            startTimes.put(index, startTime);
                            endTimes.put(index, endTime);
                            selectedDevices.put(index, device);
                        }
                    }
                    // Keeps the screen on once a selection with data has been applied.
                    getActivity().getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                }
            }
        }
    }

    @Override
    public void onOffsetChanged(float offset) {

    }

    /**
     * Shows loading on the selected window and removes its add icon.
     */
    private void showPicturesRefresh() {
        addProgressBar(
                computeIndex(selectedIndex, false),
                windowLayouts
                        .get(computeIndex(selectedIndex, false)));
        removeAddIcon(windowLayouts
                .get(computeIndex(selectedIndex, false)));
    }

    /**
     * Timeline drag. Video mode finds the file for the time and seeks: before the first file goes
     * to its start, a gap goes to the next file's start, a time inside a file goes to that offset,
     * and past the last goes to its end. With files 10:00–10:10 and 10:20–10:30, 10:15 plays file
     * 1 from 0 and 10:25 plays file 1 from 300000 ms.
     */
    @Override
    public void onTimeChanged(Calendar time) {
        final int index = computeIndex(selectedIndex, false);
        if (!picMode) {// 录像位置定位播放
            PlaybackTask ps = fileSearchers.get(index);
            if (ps != null) {
                List<TVideoFile> videoFiles = ps.getFiles();
                if (videoFiles == null)
                    return;
                Calendar lastEndPoint = null;
                for (int i = 0; i < videoFiles.size(); i++) {
                    TVideoFile file = videoFiles.get(i);
                    Calendar startPoint = VideoTimeUtils.getStartCalendar(file);
                    Calendar endPoint = VideoTimeUtils.getEndCalendar(file);
                    if (i == 0) {
                        if (time.before(startPoint)) {
                            scalePanel.setCalendar(startPoint);
                            seekToFile(index, 0, file, ps, i);
                            break;
                        }
                    } else {
                        if (time.after(lastEndPoint) && time.before(startPoint)) {
                            scalePanel.setCalendar(startPoint);
                            seekToFile(index, 0, file, ps, i);
                            break;
                        }
                    }
                    if (time.after(startPoint) && time.before(endPoint)) {
                        long ms = startPoint.getTimeInMillis();
                        seekToFile(index, time.getTimeInMillis() - ms, file, ps, i);
                        break;
                    }

                    if (i == videoFiles.size() - 1) { // 最后一个文件
                        Logger.info("last seek到最后一点");
                        scalePanel.setCalendar(endPoint);
                        seekToFile(index, VideoTimeUtils.getDuration(file), file, ps, i);
                        break;
                    }
                    lastEndPoint = endPoint;
                }
            }
        } else {// 图片 找寻最近时间的图片并从该处加载

            // Picture mode stops the running load and picks the index one second later so the old
            // worker sees the stop request. At or before the first picture starts at 0, between
            // pictures uses the first picture starting after the time, after the last uses the
            // last.
            if (selectedDevices.get(index) != null) {
                if (picReady.get(index)) {
                    clearPendingTasks(index);
                    picStopRequested.put(index, true);
                    paused.put(index, false);
                    picStopped.put(index, false);
                    previewControls.setPauseState(false);
                    showPicturesRefresh();
                    List<TVideoFile> fileNames;
                    PlaybackFileList fileList = fileLists.get(index);
                    if (fileList == null)
                        return;
                    fileNames = fileList.getFiles();
                    if (fileNames == null || fileNames.size() <= 0)
                        return;
                    int startIndex = 0;
                    Calendar firstTime = VideoTimeUtils
                            .getStartCalendar(fileNames.get(startIndex));
                    Calendar lastTime = VideoTimeUtils
                            .getStartCalendar(fileNames.get(fileNames.size() - 1));
                    if (time.before(firstTime) || time.equals(firstTime)) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFileList(selectedDevices.get(index),
                                        index, 0, false);
                            }
                        }, 1000);

                    } else if (time.after(firstTime)
                            && time.before(lastTime)) {
                        fileStartTimes.clear();
                        for (int i = 0; i < fileNames.size(); i++) {
                            Calendar ttime = VideoTimeUtils
                                    .getStartCalendar(fileNames.get(i));
                            fileStartTimes.put(i, ttime);
                        }
                        // With starts 10:00, 10:05 and 10:10, a time of 10:07 matches i = 1 and
                        // gives seekIndex 2.
                        for (int i = 0; i < fileStartTimes.size() - 1; i++) {
                            if (time.after(fileStartTimes.get(i))
                                    && (time.before(fileStartTimes.get(i + 1)) || time
                                    .equals(fileStartTimes.get(i + 1)))) {
                                seekIndex = i + 1;
                            }
                        }
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFileList(selectedDevices.get(index),
                                        index, seekIndex, false);
                            }
                        }, 1000);
                    } else if (time.after(lastTime)) {
                        seekIndex = fileNames.size() - 1;
                        if (picIndex.get(index) + 1 == fileCounts
                                .get(index))
                            showToast("It's already the last picture");
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadFileList(selectedDevices.get(index),
                                        index, seekIndex, false);
                            }
                        }, 1000);
                    }
                }
            }

        }
    }

    /**
     * Resumes a paused core, then for camera state 2 or 4 restarts with the chosen file and, 50 ms
     * later, stores the target time and file index with seeking on, so message 0 seeks once the
     * player reports state 1.
     */
    public void seekToFile(int position, final long ms, TVideoFile curName,
                              final PlaybackTask ps, final int index) {
        if (playerCores != null) {
            PlayerCore core = playerCores.get(position);
            if (core != null && !TextUtils.isEmpty(core.DeviceNo)) {
                if (core.IsPausing) {
                    core.Resume();
                    previewControls.setPauseState(false);
                }

                if (2 == core.PlayCoreGetCameraPlayerState()
                        || 4 == core.PlayCoreGetCameraPlayerState()) {
                    startPlayAsync(position, uiHandler, core,
                            selectedDevices.get(position), curName);
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ps.setPlayTime(ms);
                            ps.setSeekTime(ms);
                            ps.setFileIndex(index);
                            ps.setSeeking(true);
                        }
                    }, 50);

                }

            }
        }

    }

    /**
     * Called with true to give the grid the screen: the title hides, and outside the Other mode
     * the timeline and menu hide too, otherwise they turn translucent. False restores them; the
     * grid is then rebuilt for the orientation.
     */
    @Override
    protected void setControlsVisible(boolean visible) {
        configChanged = true;
        refreshPreviewViews();
        if (visible) {
            titleContainer.setVisibility(View.GONE);
            if (viewMode != ViewMode.Other) {
                scalePanel.setVisibility(View.GONE);
                playContainer.setVisibility(View.GONE);
                scaleButton.setVisibility(View.GONE);
            } else {
                setWindowBackground(scalePanel, true, false);
            }
            setWindowBackground(
                    ((ViewGroup) bottomMenuPanel.getView()).getChildAt(0), true,
                    true);
            setAboveMenu(scalePanel, false);
        } else {
            setWindowBackground(scalePanel, false, false);
            setWindowBackground(
                    ((ViewGroup) bottomMenuPanel.getView()).getChildAt(0),
                    false, true);
            setAboveMenu(scalePanel, true);
            titleContainer.setVisibility(View.VISIBLE);

            playContainer.setVisibility(View.VISIBLE);
            scaleButton.setVisibility(View.VISIBLE);
            scalePanel.setVisibility(View.VISIBLE);
        }
        Logger.info("currentPage=" + currentRow);
        playGrid.restorePage(currentRow);
        if (isLandscape()) {
            playGrid.rebuildGrid(true);
        } else {
            playGrid.rebuildGrid(false);
        }

    }

    /**
     * Rebinds the preview views after a rotation and rewrites the titles of picture windows that
     * are ready.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (picMode) {
            refreshPreviewViews();
            for (int i = 0; i < 4; i++) {
                RelativeLayout layout = windowLayouts.get(i);
                if (picReady.get(i)) {
                    if (!paused.get(i))
                        showConnectingOrPlaying(i, getString(R.string.playing),
                                layout, 2);
                    else
                        showConnectingOrPlaying(i, getString(R.string.pause), layout,
                                6);
                }
            }
        }
    }

    /**
     * Places the panel above the menu container, or clears that rule when given false.
     */
    @Override
    public void setAboveMenu(View menuPanel, boolean landcape) {
        if (landcape)
            ((RelativeLayout.LayoutParams) menuPanel.getLayoutParams()).addRule(
                    RelativeLayout.ABOVE, R.id.menu_layout_container);
        else
            ((RelativeLayout.LayoutParams) menuPanel.getLayoutParams()).addRule(
                    RelativeLayout.ABOVE, 0);
    }

    /**
     * Translucent backgrounds use alpha 150 for the phone menu with its dark colour and 100
     * otherwise without changing colour; opaque ones reset the colour and use 255.
     */
    @Override
    public void setWindowBackground(View view, boolean transparent,
                                    boolean portraitPhoneOnly) {
        int alpha;
        if (transparent) {
            if (portraitPhoneOnly) {
                view.setBackgroundColor(Color.parseColor("#322D28"));
                alpha = 150;
            } else {
                alpha = 100;
            }
        } else {
            if (portraitPhoneOnly)
                view.setBackgroundColor(getResources().getColor(
                        R.color.bottom_menu_bg));
            else
                view.setBackgroundColor(Color.WHITE);
            alpha = 255;
        }
        view.getBackground().setAlpha(alpha);
    }

    /**
     * Hides the timeline with INVISIBLE, so it still keeps its space in the layout.
     */
    public void setScalePanelVisible(boolean visable) {
        int visibility = visable ? View.VISIBLE : View.INVISIBLE;
        scalePanel.setVisibility(visibility);
    }

    /**
     * Flings page the grid only with several windows; a double tap enlarges the selected window or
     * returns to the previous window count, except in PTZ mode.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean flinged = true;
            Logger.info("velocityX=" + velocityX);
            if (gridLayout.getWindowNum() != 1) {
                flinged = playGrid.handleFling(velocityX);
            } else {
                Logger.info("Gesture velocityX=" + velocityX + ";velocityY");
            }
            return flinged;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.info("onSingleTapConfirmed");

            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (picMode) {
                if (viewMode != ViewMode.PTZ) {
                    if (gridLayout.getWindowNum() != 1) {
                        selectWindow2(1);
                        refreshPreviewViews();
                        if (picReady.get(computeIndex(selectedIndex, false))) {
                            if (!paused.get(computeIndex(selectedIndex, false))) {
                                showConnectingOrPlaying(computeIndex(selectedIndex, false),
                                        getString(R.string.playing),
                                        windowLayouts.get(computeIndex(selectedIndex, false)),
                                        2);
                                previewControls.setPauseState(false);
                            } else {
                                showConnectingOrPlaying(computeIndex(selectedIndex, false),
                                        getString(R.string.pause),
                                        windowLayouts.get(computeIndex(selectedIndex, false)),
                                        2);
                                previewControls.setPauseState(true);
                            }
                        } else {
                            showStoppedWindow(
                                    windowLayouts.get(computeIndex(selectedIndex,
                                            false)),
                                    computeIndex(selectedIndex, false));
                        }
                    } else {
                        selectWindow2(previousWindowNum);
                    }
                }
            } else {
                currentCore = playerCores.get(computeIndex(selectedIndex, false));
                if (viewMode != ViewMode.PTZ) {
                    if (gridLayout.getWindowNum() != 1) {
                        selectWindow2(1);
                    } else {
                        selectWindow2(previousWindowNum);
                    }
                }
            }

            return true;
        }
    }

    /**
     * Polls every 500 ms while stateLoopRunning, skipping ticks while the layout is busy or no
     * cores exist. Digital zoom reports only the current core; otherwise every core is reported by
     * window index from a copy of the map.
     */
    class StateThread implements Runnable {

        @Override
        public void run() {
            while (stateLoopRunning) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (layoutBusy)
                    continue;
                if (playerCores.size() == 0)
                    continue;

                if (viewMode == ViewMode.DigitalZoom) {
                    if (currentCore == null
                            || (currentCore.PlayCoreGetCameraPlayerState() != 2 && currentCore
                            .GetPlayerState() != 6)) {
                        // Digital zoom without a playing core asks the UI thread to reset the view
                        // mode; with no core at all the tick ends here.
                        uiHandler.sendEmptyMessage(1638);
                        if (currentCore == null)
                            continue;
                    }

                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.arg1 = currentCore.PlayCoreGetCameraPlayerState();
                    // Digital zoom reports the current core under the selected absolute window
                    // index.
                    msg.arg2 = (currentRow * gridLayout.getWindowNum())
                            + selectedIndex;
                    uiHandler.sendMessage(msg);
                } else {
                    // Iterates a copy so the UI thread can change the live map during the loop.
                    LinkedHashMap<Integer, PlayerCore> cores = new LinkedHashMap<>();
                    cores.putAll(playerCores);
                    for (Integer key : cores.keySet()) {
                        Message msg = Message.obtain();
                        msg.what = 0;

                        PlayerCore playerCore = cores.get(key);
                        if (playerCore != null) {
                            msg.arg1 = playerCore.PlayCoreGetCameraPlayerState();
                            msg.arg2 = key;
                            uiHandler.sendMessage(msg);
                            Log.i("44444444", "position:" + key + "--PlayCoreGetCameraPlayerState:" + playerCore.PlayCoreGetCameraPlayerState() + "isHaveData=" + playerCore.isHaveVideodata);
                        }
                    }
                    cores.clear();
                }

            }
            Logger.debug("stateThread stop");
        }

    }

}
