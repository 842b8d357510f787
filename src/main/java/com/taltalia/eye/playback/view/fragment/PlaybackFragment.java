/*
 * Drives a playback screen of up to four windows in two modes picked by the static flag
 * PlaybackPresenter.playbackMode. Video mode plays recordings through one PlayerCore per window
 * and seeks them from the time shaft. Picture mode queries a device's picture list, downloads the
 * files and shows them one by one. Devices and search times arrive through onActivityResult from
 * SelectPlaybackSearchParamActivity or from the fragment arguments, and onResume then starts each
 * window's search, playback or picture loading. Per-window state sits in maps keyed by window
 * index 0 to 3, several static and read from pool threads, and background work reports to the
 * main-thread handler through message codes.
 */
package com.taltalia.eye.playback.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.ColorUtils;
import com.velvelix.mvpart.util.DateUtils;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.PathUtils;
import com.taltalia.eye.play.adapter.PlayCellAdapter;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PictureSearchResult;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.device.SearchCondition;
import com.taltalia.eye.callback.LayoutListener;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.playback.view.SelectPlaybackSearchParamActivity;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.util.FileUtil;
import com.taltalia.eye.publico.util.VideoFileUtil;
import com.taltalia.eye.publico.widget.photoview.PhotoZoomHelper;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.OnItemClickListener;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRange;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;
import com.taltalia.eye.playback.adapter.PlaybackSpeedAdapter;
import com.taltalia.eye.devicelist.contract.PlaybackView;
import com.taltalia.eye.playback.impl.PlaybackRepositoryImpl;
import com.taltalia.eye.playback.model2.PlaybackSpeed;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.playback.device.PlayerControl;
import com.taltalia.eye.time.DateTimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 回放界面
 */
@SuppressLint("UseSparseArrays")
public class PlaybackFragment extends PlayWindowBaseFragment<PlaybackPresenter> implements
        PlaybackView, View.OnClickListener, PlayWindow.OnWindowNumChangeListener, LayoutListener, PhotoZoomHelper.OnZoomListener,
        TimeScaleShaft.OnValueChangeListener {

    //图片是否手动切换
    public static HashMap<Integer, Boolean> pictureManualSwitch = new HashMap<>();
    //tag 图片每个窗口播放到哪一张了
    public static volatile HashMap<Integer, Integer> pictureIndex = new HashMap<>();
    /**
     * paused and playing, like the two maps above, are static, keyed by window 0 to 3 and seeded
     * with false by initData. Callers unbox get(i) directly, so a key must be present before it is
     * read; this is why resetWindowState and stopAll write defaults instead of removing keys.
     */
    public static HashMap<Integer, Boolean> paused = new HashMap<>();
    public static HashMap<Integer, Boolean> playing = new HashMap<>();
    /**
     * Volatile because the picture thread started in loadPictureList polls it while the main
     * thread sets it in onTimeChanged to abort an older run; each new picture thread resets it to
     * false when it starts.
     */
    public static volatile HashMap<Integer, Boolean> cancelled = new HashMap<>();
    /**
     * Milliseconds between the handler tasks that loadPictureList schedules for successive
     * pictures: the n-th file after the start is posted n × 1000 ms later, so a start of 5 in a
     * list of 8 schedules files 5, 6 and 7 at 0, 1000 and 2000 ms.
     */
    private int pictureDelay = 1000;
    //tag 防止切换页面后之前的回调影响到切换后页面图片的显示
    private HashMap<Integer, Integer> startIndexes = new HashMap<>();
    //每个窗口的图片总数
    private HashMap<Integer, Integer> pictureTotals = new HashMap<>();
    /**
     * Filled by collectWindowViews with the first ImageView of each cell; showPicture and
     * showLoadFailed draw into these, so they must be collected again whenever the grid builds new
     * cell views.
     */
    public HashMap<Integer, ImageView> windowImages = new HashMap<>();//视频窗口对应的ImageView
    /**
     * Picture search range per window, kept as the strings from the search screen; loadPictures
     * parses them with CommonUtil.parseTime into the PictureSearchResult it sends to the device.
     */
    public HashMap<Integer, String> startTimes = new HashMap<>();
    public HashMap<Integer, String> endTimes = new HashMap<>();
    /**
     * Rebuilt by onTimeChanged on each drag in picture mode: picture index to that picture's start
     * time, used to find which picture a dragged time falls after.
     */
    public HashMap<Integer, Calendar> pictureTimes = new HashMap<>();
    /**
     * Handler runnables scheduled for each window's pictures, one list per window 0 to 3, kept so
     * clearPendingTasks can remove them from the handler when the window is paused, seeked or
     * stopped.
     */
    private ArrayList<Runnable> pendingTasks0 = new ArrayList<>();
    private ArrayList<Runnable> pendingTasks1 = new ArrayList<>();
    private ArrayList<Runnable> pendingTasks2 = new ArrayList<>();
    private ArrayList<Runnable> pendingTasks3 = new ArrayList<>();
    /**
     * Last picture search per window; loadPictures stores it before the query so loadPictureList
     * can attach the returned list to it, and onWindowChanged, onResume and onTimeChanged read its
     * list and time ranges.
     */
    private SparseArray<PictureSearchResult> searchResults = new SparseArray<>();
    /**
     * Set to true by setCellDeviceState for a window whose label it clears because there is no
     * device or a negative resource id; emptied when a video-mode selection replaces all windows.
     */
    protected SparseBooleanArray invalidWindows = new SparseBooleanArray();

    /**
     * Found in initGridView; its drag results arrive through onTimeChanged, and its continuous
     * flag is set true when picture mode resumes or is chosen and false on stop, on pause, and
     * when video mode is chosen.
     */
    private TimeScaleShaft timeScaleShaft; // 视频播放时的时间轴
    @BindView(R.id.playback_fl_timer_shaft)
    FrameLayout flTimerShaft;
    /**
     * Per-window cache from picture index to saved file name, written by loadPictureAt when a
     * download ends ("FAIL" on error) and set to null by loadPictureList before it waits;
     * getSnapshotName reads it.
     */
    private HashMap<Integer, String> fileNames0 = new HashMap<>();
    private HashMap<Integer, String> fileNames1 = new HashMap<>();
    private HashMap<Integer, String> fileNames2 = new HashMap<>();
    private HashMap<Integer, String> fileNames3 = new HashMap<>();
    /**
     * Per-window cache from picture index to that picture's start time, written on download
     * success and used by loadPicture to move the time shaft when a cached picture is shown again.
     */
    private HashMap<Integer, Calendar> fileTimes0 = new HashMap<>();
    private HashMap<Integer, Calendar> fileTimes1 = new HashMap<>();
    private HashMap<Integer, Calendar> fileTimes2 = new HashMap<>();
    private HashMap<Integer, Calendar> fileTimes3 = new HashMap<>();
    /**
     * Cycles the time shaft scale between three steps; see onClick.
     */
    private Button scaleAdjustButton;// 缩放比例按钮
    /**
     * Set when openSearchParam launches the search screen; the next onPause then cancels any
     * running search instead of turning off the time shaft's continuous flag, and clears this
     * flag.
     */
    private boolean waitingForResult = false;// 已打开搜索参数页面
    /**
     * Only ever cleared, when message 837 is handled.
     */
    private boolean stopPending;
    /**
     * Picture index chosen by a drag in picture mode; the delayed runnable in onTimeChanged reads
     * it a second later, so a newer drag within that second changes where that runnable starts.
     */
    private int seekIndex;//tag 拖动进度条后在第几张图开始
    @BindView(R.id.playback_rb_photo)
    RadioButton rbPhoto;
    @BindView(R.id.playback_rb_record)
    RadioButton rbRecord;
    @BindView(R.id.playback_rg_navigation)
    RadioGroup rgNavigation;
    /**
     * 0xff, which showSearchParam labels as all types; forced back to 0xff for alarm searches and
     * single-window picture selections, otherwise taken from the search screen's result.
     */
    private int fileType = 255;//文件类型
    /**
     * Each popup is kept so it can be dismissed when a speed is reported for the other direction:
     * onForwardSpeedSelected closes this one, onRewindSpeedSelected closes the forward one.
     */
    private PopWindow rewindPopup;//快退倍速表
    private PopWindow forwardPopup;//快进倍速表

    /**
     * Container that receives the PlayBackBottomMenuPanel in initData and that initGridView also
     * stores as playContainer, which full-screen mode hides.
     */
    private int menuContainerId = R.id.menu_layout_container;// 底部的播放菜单fragment的容器

    /**
     * Row showing the current search type and date; a click opens the search screen for the
     * current window, and full screen hides it.
     */
    @BindView(R.id.playback_ll_playback_params)
    LinearLayout llPlaybackParams;
    @BindView(R.id.playback_layout_navigation_bar)
    View layoutTopNavigationBar;

    @BindView(R.id.playback_tv_search_date)
    TextView tvSearchDate;
    @BindView(R.id.playback_tv_type)
    TextView tvType;
    @BindView(R.id.playback_tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.playback_tv_end_time)
    TextView tvEndTime;


    /**
     * Built in initData before initGridView, which hands it to the grid so the grid's touches
     * reach PlaybackGestureListener.
     */
    private GestureDetector gestureDetector;

    /**
     * Added to menuContainerId in initData; onResume and the mode switch choose between its photo
     * and playback button sets.
     */
    public PlayBackBottomMenuPanel bottomMenu;// 底部菜单栏

    /**
     * Turns gestures on the grid into layout changes: a double tap switches between one and four
     * windows (or, in picture mode, toggles the menu or returns to the previous layout), and a
     * fling pages the grid when several windows are shown.
     */
    private class PlaybackGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Logger.info("onSingleTapConfirmed");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // In picture mode with several windows a double tap toggles the bottom menu; with one
            // window it returns to the count stored in getPreviousWinNum and releases the zoom
            // helper attached to the enlarged picture.
            if (PlaybackPresenter.playbackMode) {
                if (getWindowParams().getWindowNum() != 1) {
                    bottomMenu.toggleMenu();
                } else {
                    selectWindow2(getWindowParams().getPreviousWinNum());
                    if (photoView != null) {
                        photoView.release();
                        photoView = null;
                    }
                }
                return true;
            }
            // Video mode: the current window's player becomes the current player before the layout
            // flips, so from four windows the current one is shown alone and from one window the
            // grid goes back to four.
            setCurrentPlayer(getPlayWindowState().getPlayers().get(getWindowParams().getCurrentIndex()));

            boolean isSetMultiple = getWindowParams().getWindowNum() != 1;
            if (isSetMultiple) {
                selectWindow2(1);
            } else {
                selectWindow2(4);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            Logger.info("velocityX=" + velocityX);
            // With several windows the grid decides whether the fling turns a page; with one
            // window the fling is only logged and consumed.
            if (getWindowParams().getWindowNum() != 1) {
                return mPagedDragDropGrid.handleFling(velocityX);
            } else {
                Logger.info("Gesture velocityX=" + velocityX + ";velocityY");

                return true;
            }
        }
    }

    /**
     * Replaces the window's PlayerCore with a fresh one, but only when a device is assigned to
     * that window; the dragging flag is raised around the change and lowered afterwards.
     */
    private void createPlayerCore(int cellIndex) {
        getWindowParams().setDragging(true);
        int realWinNum = getWindowParams().getWindowNum();
        if (getPlayWindowState().getDevices().get(cellIndex) != null) {
            getPlayWindowState().getPlayers().put(cellIndex, new PlayerCore(getActivity()));
        }
        getWindowParams().setDragging(false);
    }

    /**
     * Removes every runnable still queued on the handler for one window's pictures and empties
     * that window's list, so pausing, seeking or stopping keeps older schedules from loading
     * pictures; indexes outside 0 to 3 are ignored.
     */
    private void clearPendingTasks(int position) {
        if (position == 0) {
            for (int i = 0; i < pendingTasks0.size(); i++) {
                handler.removeCallbacks(pendingTasks0.get(i));
            }
            pendingTasks0.clear();
        } else if (position == 1) {
            for (int i = 0; i < pendingTasks1.size(); i++) {
                handler.removeCallbacks(pendingTasks1.get(i));
            }
            pendingTasks1.clear();
        } else if (position == 2) {
            for (int i = 0; i < pendingTasks2.size(); i++) {
                handler.removeCallbacks(pendingTasks2.get(i));
            }
            pendingTasks2.clear();
        } else if (position == 3) {
            for (int i = 0; i < pendingTasks3.size(); i++) {
                handler.removeCallbacks(pendingTasks3.get(i));
            }
            pendingTasks3.clear();
        }
    }

    /**
     * Runs playPosition for the window, which plays or releases its player depending on the
     * device's stop flag, then puts the presenter in MULTIPLE mode.
     */
    private void stopAndSetMultiple(int cellIndex) {
        playPosition(false, false, cellIndex);
        getPresenter().setPlayMode(PlayWindowMode.MULTIPLE);
    }

    /**
     * 清空所有的PendingTasks
     */
    private void clearAllPendingTasks() {
        // Removes the queued runnables of all four windows from the handler without emptying the
        // four lists; clearPendingTasks is what empties a list.
        for (int i = 0; i < pendingTasks0.size(); i++) {
            handler.removeCallbacks(pendingTasks0.get(i));
        }
        for (int i = 0; i < pendingTasks1.size(); i++) {
            handler.removeCallbacks(pendingTasks1.get(i));
        }
        for (int i = 0; i < pendingTasks2.size(); i++) {
            handler.removeCallbacks(pendingTasks2.get(i));
        }
        for (int i = 0; i < pendingTasks3.size(); i++) {
            handler.removeCallbacks(pendingTasks3.get(i));
        }
    }

    /**
     * 设置时间轴缩小比例
     */
    private void initScaleButton() {
        // The shaft scale lives in the shared SessionState.speed and restarts at 1, labelled 60
        // minutes, every time the grid is built; onClick steps it through 2 and 12.
        scaleAdjustButton = (Button) rootView.findViewById(R.id.scaleAdjustBtn);
        scaleAdjustButton.setOnClickListener(this);
        SessionState.speed = 1;// 默认60分钟
        scaleAdjustButton.setText("60" + getString(R.string.minute));
    }
    /**
     * 初始化底部的multi grid
     */
    private void initGridView() {
        // Builds the grid with a PlayCellAdapter over the shared window params and state, and
        // routes the grid's callbacks here: item clicks select a window, the delete gesture stops
        // it, and drag start and end toggle the dragging flag.
        initScaleButton();
        playContainer = (ViewGroup) rootView.findViewById(menuContainerId);
        timeScaleShaft = (TimeScaleShaft) rootView.findViewById(R.id.scalePanel);
        timeScaleShaft.setValueChangeListener(this);
        adapter = new PlayCellAdapter(getActivity(), getWindowParams(), getPlayWindowState(), this, true, 1);
        mPagedDragDropGrid.setAdapter(adapter);
        // The cells exist now, so the windows are refreshed; this also ends the 564 poll.
        adapter.notifyDataChanged();
        mPagedDragDropGrid.setGestrureScanner(gestureDetector);
        mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, int page, int position, int index) {
                // The grid reports page, position on the page and overall index, which
                // onWindowChanged compares with the last stored selection.
                onWindowChanged(page, position, index);
            }
        });

        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.DragDropGridListener() {
            @Override
            public void onDeleteWindow(int position) {
                stopWindow(position);
            }

            @Override
            public void onDragEnd() {
                getWindowParams().setDragging(false);
            }

            @Override
            public void onDragStart() {
                getWindowParams().setDragging(true);
            }

            @Override
            public void onDragTo(int dragged, int target) {
                // Dropping one window on another swaps them only in video mode; in picture mode
                // the windows stay in place.
                if (!PlaybackPresenter.playbackMode) {
                    swapWindows(dragged, target);
                }
            }

            @Override
            public void onGestureCancel() {
            }
        });

        mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
    }

    /**
     * Marks the current window as selected (true to setCellSelected) and not online (false to
     * setCellOnline) before a picture reload, as loadPicture and onTimeChanged use it.
     */
    private void refreshCurrentWindow() {
        setCellSelected(getWindowParams().getCurrentIndex(), true);
        setCellOnline(getWindowParams().getCurrentIndex(), false);
    }

    /**
     * 按当前状态播放所有窗口
     */
    private void stopAllPlayers() {
        // Runs playPosition for each window that has a player, which plays or releases it
        // according to its device's stop flag and the current page, then returns to MULTIPLE mode;
        // message 837 calls this in video mode.
        for (Integer pos : getPlayWindowState().getPlayers().keySet()) {
            playPosition(false, false, pos);
        }
        getPresenter().setPlayMode(PlayWindowMode.MULTIPLE);
    }

    /**
     * 停止哪一个窗口播放
     *
     * @param cellIndex 窗口序列
     */
    private void stopWindow(final int cellIndex) {
        // Video mode: toggleRecordVideo is called first when the window is snapshotting video,
        // then the core is released and every per-window record (player, device, file list, remote
        // flag, ability, window state) is dropped so the cell reads as empty.
        if (!PlaybackPresenter.playbackMode) {
            final PlayerCore playercore = getPlayWindowState().getPlayers().get(cellIndex);
            if (playercore != null && playercore.GetIsSnapVideo()) {
                getPresenter().toggleRecordVideo();
            }
            if (playercore != null) {
                playercore.SetbCleanLastView(true);
            }

            getPresenter().releaseCore(playercore);
            getPlayWindowState().getPlayers().remove(cellIndex);
            getPlayWindowState().getDevices().remove(cellIndex);
            getPlayWindowState().getFileLists().remove(cellIndex);
            getPlayWindowState().getRemoteFlags().delete(cellIndex);
            getPlayWindowState().removeAbility(cellIndex);
            getPlayWindowState().resetWindow(cellIndex);

            // The speed buttons show the emptied window's speed and no player stays current.
            showDevice(getPlayWindowState().getWindowSpeed(cellIndex));
            setCurrentPlayer(null);

            getPresenter().handlePlayError(cellIndex, 0);
            setCellDeviceState(cellIndex, -1, 4);

            setTimeShaftData(null, null);
            // The screen may sleep again once no window has a player.
            if (getPlayWindowState().getPlayers().size() == 0) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // The error state, label and time shaft are cleared a second time 800 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPresenter().handlePlayError(cellIndex, 0);
                    setCellDeviceState(cellIndex, -1, 4);
                    setTimeShaftData(null, null);
                }
            }, 800);
        } else {
            // Picture mode does nothing unless the window is playing; otherwise its queued tasks
            // go, and it is marked not playing and paused, which ends its picture thread at the
            // next check and makes onPictureLoaded ignore it.
            if (!playing.get(cellIndex)) {
                return;
            }

            clearPendingTasks(cellIndex);

            playing.put(cellIndex, false);
            paused.put(cellIndex, true);

            RelativeLayout cellLayout = getWindowParams().getCellLayouts().get(cellIndex);
            getPresenter().handlePlayError(cellIndex, 0);
            setCellDeviceState(cellIndex, -1, 4);
            clearPendingTasks(cellIndex);

            // The device is removed but the window's search result stays; the index returns to the
            // first picture.
            getPlayWindowState().getDevices().remove(cellIndex);
            pictureIndex.put(cellIndex, 0);
            setTimeShaftData(null, null);
        }


    }
    /**
     * 重置窗口的图片播放状态
     *
     * @param cellIndex 目标
     */
    private void resetWindowState(int cellIndex) {
        // Puts one window's picture state back to defaults, writing false, 0 or null rather than
        // removing keys so the unboxing reads elsewhere still find values; only the device
        // assignment is removed.
        getPlayWindowState().getDevices().remove(cellIndex);
        startIndexes.put(cellIndex, 0);
        pictureTotals.put(cellIndex, 0);
        pictureManualSwitch.put(cellIndex, false);
        pictureIndex.put(cellIndex, 0);
        paused.put(cellIndex, false);
        playing.put(cellIndex, false);
        startTimes.put(cellIndex, null);
        endTimes.put(cellIndex, null);
        cancelled.put(cellIndex, false);
    }
    /**
     * 保存截取图片
     * @throws Exception IOexception
     */
    public void saveCapturedPicture() throws Exception {
        // Copies the picture shown in the current window from the download folder to a new file
        // named RuntimeConfig.getToken() plus a timestamp, 4 KB at a time. The source name comes
        // from the per-window name cache at pictureIndex; if that file does not exist the
        // FileInputStream throws and capture turns it into a toast.
        int cellIndex = getWindowIndex(getWindowParams().getCurrentPos(), false);
        String name = getSnapshotName(cellIndex, pictureIndex.get(cellIndex)) + ".jpeg";

        String path = PathUtils.getStorageDir(getActivity()) + ".load_pic/" + name;
        FileInputStream inStream = new FileInputStream(path); //读入原文件
        BufferedInputStream reader = new BufferedInputStream(inStream);
        Date date = new Date();
        // The pattern yields a 17-character stamp down to the millisecond.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String format = simpleDateFormat.format(date);
        FileOutputStream fs = new FileOutputStream(RuntimeConfig.getToken() + format + ".jpeg");
        BufferedOutputStream writer = new BufferedOutputStream(fs);
        byte[] buffer = new byte[1024 * 4];
        int len = -1;
        while ((len = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, len);
        }
        writer.close();
        fs.close();
        reader.close();
        inStream.close();
    }

    /**
     * show next picture
     */
    public void showNextPicture() {
        // Steps the current window forward one picture and marks the step as manual, which ends
        // the automatic picture thread and lets onPictureLoaded show the picture even while
        // paused. A running window is paused first through togglePause. Example: at index 3 of 10
        // it loads index 4; at index 9 of 10 only the toast appears. Nothing happens unless the
        // window is playing.
        int cellIndex = getWindowIndex(getWindowParams().getCurrentPos(), false);
        int index;
        index = pictureIndex.get(cellIndex);
        final Device device = getPlayWindowState().getDevices().get(cellIndex);

        pictureManualSwitch.put(cellIndex, true);
        if (playing.get(cellIndex)) {
            if (!paused.get(cellIndex)) {
                togglePause(true);
                if (index < pictureTotals.get(cellIndex) - 1) {
                    pictureIndex.put(cellIndex, index + 1);
                    loadPicture(device, cellIndex, index + 1, true);
                } else {
                    showToast("It's already the last picture");
                }
            } else {
                if (index < pictureTotals.get(cellIndex) - 1) {
                    pictureIndex.put(cellIndex, index + 1);
                    loadPicture(device, cellIndex, index + 1, true);
                } else {
                    showToast("It's already the last picture");
                }
            }
        }
    }

    /**
     * 显示上一个图片
     */
    public void showPreviousPicture() {
        // Mirror of showNextPicture going back one picture; at index 0 only a toast appears.
        int cellIndex = getWindowIndex(getWindowParams().getCurrentPos(), false);
        int index;
        index = pictureIndex.get(cellIndex);

        final Device device = getPlayWindowState().getDevices().get(cellIndex);

        pictureManualSwitch.put(cellIndex, true);
        if (playing.get(cellIndex)) {

            if (!paused.get(cellIndex)) {
                togglePause(true);
                if (index > 0) {
                    pictureIndex.put(cellIndex, index - 1);
                    loadPicture(device, cellIndex, index - 1, true);
                } else {
                    showToast("It's already the first picture");
                }
            } else {
                if (index > 0) {
                    pictureIndex.put(cellIndex, index - 1);
                    loadPicture(device, cellIndex, index - 1, true);
                } else {
                    showToast("It's already the first picture");
                }
            }
        }
    }

    /**
     * 从Bundle当中获取deviceList，与下面重复，但在onResume时间
     */
    public void loadDevicesFromArguments() {
        // Consumes the "devicelist" and "messageInfo" arguments once: device i goes into window i
        // (the map is cleared on the first one) and gets a remote file search around the alarm
        // time. The bundle is cleared afterwards so a later onResume does not start the same
        // searches again; nothing is searched without an AlarmRecord.
        Bundle bundle = getArguments();
        if (bundle != null) {
            List<Device> devices = (List<Device>) bundle.getSerializable("devicelist");
            if (devices != null) {
                AlarmRecord info = (AlarmRecord) bundle.getSerializable("messageInfo");
                if (info != null) {
                    for (int i = 0; i < devices.size(); i++) {
                        if (i == 0) {
                            getPlayWindowState().getDevices().clear();
                        }
                        Device device = devices.get(i);
                        if (device != null) {
                            device.setStop(false);
                            getPlayWindowState().getDevices().put(i, device);
                        }

                        getPresenter().handlePlayError(i, 1);

                        // The range starts one minute before the alarm and ends three calendar
                        // days after that start: an alarm at 10:00:00 searches from 09:59:00 to
                        // 09:59:00 three days later. Calendar carries a day past the month's end
                        // into the next month.
                        long alarmTime = DateUtils.toMillis(info.getAlarm_time());
                        long searchStartTimestap = alarmTime - 1 * 60 * 1000;
                        Date searchStartDate = new Date(searchStartTimestap);
                        searchStartTime = DateUtils.format(searchStartDate);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(searchStartDate);
                        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 3);
                        Date searchEndDate = calendar.getTime();
                        searchEndTime = DateUtils.format(searchEndDate);
                        fileType = 0xff;
                        DeviceManager.getInstance().resolveDeviceParams(device);
                        // The first window is selected on every pass, and the condition is stored
                        // for window i before the presenter searches with it.
                        onWindowChanged(0, 0, 0);
                        SearchCondition searchParam = new SearchCondition(fileType, searchStartTime, searchEndTime);
                        getPlayWindowState().getSearchParams().put(i, searchParam);
                        showSearchParam(getPlayWindowState().getSearchParams().get(i));
                        getPresenter().searchRemoteFile(i, device, searchParam);
                    }
                }
            }
        }
        if (bundle != null) {
            bundle.clear();
        }
    }

    /**
     * 收集窗口的view
     */
    public void collectWindowViews() {
        // Refreshes the cached cell views for windows 0 to 3 that have a layout, expecting each
        // page view to hold a RelativeLayout whose first child is the picture ImageView. It must
        // run again after any grid rebuild (resume, layout or configuration change, swaps) because
        // the cached views belong to the old grid.
        for (int i = 0; i < 4; i++) {
            if (PlayWindowHelper.getCellLayout(i, getWindowParams()) != null) {
                ViewGroup dragCell = (ViewGroup) mPagedDragDropGrid.getPageView(i);
                RelativeLayout child = (RelativeLayout) dragCell.getChildAt(0);
                ImageView localImageView = (ImageView) child.getChildAt(0);
                windowImages.put(i, localImageView);
                getWindowParams().getCellLayouts().put(i, child);
            }
        }
    }

    /**
     * Video mode snapshots through the player, only when GetPlayerState is 1 or 6; picture mode
     * copies the displayed file. Both wait for storage permission and skip the work if the
     * fragment is no longer visible when it is granted.
     */
    public void capture() {
        if (!PlaybackPresenter.playbackMode) {
            if (null == getCurrentPlayer() ||
                    !(getCurrentPlayer().GetPlayerState() == 1
                            || getCurrentPlayer().GetPlayerState() == 6)) {
                return;
            }
            AndPermissionUtils.requestStorage(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
                @Override
                public void onGranted() {
                    if (!isFragmentVisible()) return;
                    getCurrentPlayer().SetSnapPicture(true);
                    showToast(getString(R.string.pic_saved));
                }
            });

        } else {
            // Picture mode needs the current window to be playing; the copy happens in
            // saveCapturedPicture once permission is granted.
            int cellIndex = getWindowIndex(getWindowParams().getCurrentPos(), false);
            if (!playing.get(cellIndex)) {
                return;
            }
            AndPermissionUtils.requestStorage(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
                @Override
                public void onGranted() {
                    if (!isFragmentVisible()) return;
                    try {
                        saveCapturedPicture();
                        showToast(getString(R.string.pic_saved));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("picture is not found");
                    }
                }
            });

        }
    }

    /**
     * Set by onActivityResult and consumed by the next onResume, which then restarts every
     * assigned window from the new selection.
     */
    private boolean activityResultReceived = false;

    /**
     * Handles only request 100 from openSearchParam. Result 203 just starts the 564 poll. Other
     * results need an intent; searchDate plus ":00" becomes the start, and the first
     * space-separated part of searchDate plus " 23:59:59" the end. Result 200 replaces all windows
     * with the returned devices, 201 only the current window with the first one; video mode
     * searches here, picture mode only stores devices and ranges and leaves loading to onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        activityResultReceived = true;

        // Clearing the cancel flags first lets the picture threads started after this result run.
        for (int i = 0; i < 4; i++) {
            cancelled.put(i, false);
        }

        windowListener.onPauseStateChanged(false);

        if (requestCode == 100) {
            if (resultCode == 203) {
                handler.sendEmptyMessage(564);
            } else {
                if (intent != null) {
                    searchDate = intent.getStringExtra("searchDate");
                    searchStartTime = searchDate + ":00";
                    searchEndTime = searchDate.split(" ")[0] + " 23:59:59";
                    fileType = intent.getIntExtra("fileType", 0xff);

                    if (!PlaybackPresenter.playbackMode) {
                        // Replacing all windows resets every stored window state and player map
                        // before filling windows 0 to n−1 from the list; a one-window layout is
                        // switched to four windows first.
                        if (resultCode == 200) {
                            getPlayWindowState().readyCells.clear();
                            getWindowParams().setStopped(false);
                            getPlayWindowState().reset();
                            getPlayWindowState().getDevices().clear();
                            getPlayWindowState().getPlayers().clear();
                            invalidWindows.clear();
                            getWindowParams().reset();

                            if (getWindowParams().getWindowNum() == 1) {
                                getWindowParams().playAt(4, 0, false, true, -1);
                            }
                            List<Device> devs = (List<Device>) intent.getSerializableExtra("selectedDevices");
                            for (int i = 0; i < devs.size(); i++) {
                                Device devA = devs.get(i);
                                if (devA != null) {
                                    devA.setStop(false);
                                    getPlayWindowState().getDevices().put(i, devA);
                                    getPlayWindowState().getSearchParams().put(i, new SearchCondition(fileType, searchDate));
                                }
                            }
                            Logger.info("channel list size=" + devs.size());
                            // A search starts for each assigned window whose searching flag is not
                            // set; a window already searching keeps its running search.
                            for (Integer key : getPlayWindowState().getDevices().keySet()) {
                                if (!getPlayWindowState().getSearchingFlags().get(key, false)) {
                                    Device dev = getPlayWindowState().getDevices().get(key);
                                    DeviceManager.getInstance().resolveDeviceParams(dev);
                                    SearchCondition param = new SearchCondition(fileType, searchDate);
                                    getPresenter().searchRemoteFile(key, dev, param);
                                }
                            }
                        } else if (resultCode == 201) {
                            // Video mode with 201 targets the current window: an empty selection
                            // returns early, and a device already shown in another window is first
                            // swapped into the current one so it appears once.
                            getWindowParams().setStopped(false);
                            List<Device> devs = (List<Device>) intent.getSerializableExtra("selectedDevices");

                            if (devs == null || devs.size() <= 0) {
                                return;
                            }
                            final Device device = devs.get(0);
                            final int windowIndex = getWindowParams().getCurrentIndex();
                            showLoading();

                            getPlayWindowState().getSearchParams().put(windowIndex, new SearchCondition(fileType, searchDate));

                            if (getPlayWindowState().getDevices().containsValue(device)) {
                                int pos = 0;
                                for (Map.Entry<Integer, Device> entry : getPlayWindowState().getDevices().entrySet()) {
                                    Device val = entry.getValue();
                                    if (val != null && val.equals(device)) {
                                        pos = entry.getKey();
                                        break;
                                    }
                                }

                                if (pos != windowIndex) {
                                    swapWindows(pos, windowIndex);
                                }
                            }

                            DeviceManager.getInstance().resolveDeviceParams(device);
                            device.setStop(false);
                            getPlayWindowState().getDevices().put(windowIndex, device);

                            getPlayWindowState().readyCells.delete(windowIndex);

                            // The window's old player is stopped on an IO thread through RxJava
                            // and the new search starts on the main thread afterwards, so the old
                            // stream stops before the new one starts; the loading indicator covers
                            // both steps.
                            Observable.create(new ObservableOnSubscribe<Object>() {
                                @Override
                                public void subscribe(ObservableEmitter<Object> e) throws Exception {
                                    PlayerCore player = getPlayWindowState().getPlayers().get(windowIndex);

                                    if (player != null) {
                                        getPlayWindowState().getPlayers().remove(windowIndex);
                                        PlayerControl.cancelSnap(player);
                                        PlayerControl.stopPlayer(player);
                                    }
                                    e.onNext(new Object());
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Object>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            hideLoading();
                                            SearchCondition param = new SearchCondition(fileType, searchDate);
                                            getPlayWindowState().getSearchParams().put(windowIndex, param);
                                            getPresenter().searchRemoteFile(windowIndex, device, param);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideLoading();
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }
                    } else {
                        // Picture mode: with 200 the picture state of all four windows is reset
                        // and windows are filled from the list with the new range; with 201 the
                        // current window is stopped and reset first. Either way onResume does the
                        // loading.
                        getPlayWindowState().reset();
                        getWindowParams().reset();

                        if (resultCode == 200) {
                            for (int i = 0; i < 4; i++) {
                                resetWindowState(i);
                            }
                            getPlayWindowState().getDevices().clear();
                            if (getWindowParams().getWindowNum() == 1) {
                                getWindowParams().playAt(4, 0, false, true, -1);
                            }

                            List<Device> devs = (List<Device>) intent.getSerializableExtra("selectedDevices");
                            for (int i = 0; i < devs.size(); i++) {
                                Device devA = devs.get(i);
                                getPlayWindowState().getDevices().put(i, devA);
                                startTimes.put(i, searchStartTime);
                                endTimes.put(i, searchEndTime);
                                SearchCondition param = new SearchCondition(fileType, searchStartTime, searchEndTime, searchDate);
                                getPlayWindowState().getSearchParams().put(i, param);
                            }
                            windowListener.onPauseStateChanged(false);

                        } else if (resultCode == 201) {

                            final int cellIndex = getWindowParams().getCurrentIndex();

                            clearPendingTasks(cellIndex);
                            resetWindowState(cellIndex);
                            getPresenter().handlePlayError(cellIndex, 0);

                            if (intent == null) {
                                return;
                            }
                            List<Device> devs = (List<Device>) intent.getSerializableExtra("selectedDevices");

                            if (devs == null || devs.size() <= 0) {
                                return;
                            }
                            Device dev = devs.get(0);
                            final int index;
                            // In a one-window layout the device goes to getSinglePos, otherwise to
                            // the current index, so the selection lands in the visible window.
                            if (getWindowParams().getWindowNum() == 1) {
                                index = getWindowParams().getSinglePos();
                            } else {
                                index = getWindowParams().getCurrentIndex();
                            }
                            startTimes.put(index, searchStartTime);
                            endTimes.put(index, searchEndTime);
                            getPlayWindowState().getDevices().put(index, dev);
                            fileType = 0xff;
                            SearchCondition param = new SearchCondition(fileType, searchStartTime, searchEndTime, searchDate);
                            getPlayWindowState().getSearchParams().put(index, param);
                        }
                    }

                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Steps the shaft scale 1 → 2 → 12 → 1, labelled 60, 30 and 5 minutes, then recomputes the
        // shaft offset from its current time and redraws; any other SessionState.speed value is
        // left as it is but still redrawn.
        if (v == scaleAdjustButton) {
            int speed = SessionState.speed;
            if (1 == speed) {
                SessionState.speed = 2;
                scaleAdjustButton.setText("30" + getString(R.string.minute));
            } else if (2 == speed) {
                SessionState.speed = 12;
                scaleAdjustButton.setText("5" + getString(R.string.minute));
            } else if (12 == speed) {
                SessionState.speed = 1;
                scaleAdjustButton.setText("60" + getString(R.string.minute));
            }
            timeScaleShaft.syncOffsetFromTime();
            timeScaleShaft.invalidate();

        }
    }

    /**
     * After a configuration change the picture-mode cells are new views, so they are collected
     * again and each playing window's label is restored as playing (action 2) or paused (action
     * 6).
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean now = PlaybackPresenter.playbackMode;
        if (now) {

            collectWindowViews();

            for (int i = 0; i < 4; i++) {
                RelativeLayout cellLayout = getWindowParams().getCellLayouts().get(i);
                if (playing.get(i)) {
                    if (!paused.get(i)) {
                        setCellDeviceState(i, R.string.playing, 2);
                    } else {
                        setCellDeviceState(i, R.string.pause, 6);

                    }
                }
            }
        }
    }

    /**
     * Closes the device database and clears the shared window state before the view goes;
     * onStopPlayback is told whether the screen mode is 1.
     */
    @Override
    public void onDestroyView() {
        DeviceDao.getInstance(getActivity()).close();
        getPlayWindowState().reset();
        boolean isSetMultiple = getWindowParams().getScreenMode() == 1;
        windowListener.onStopPlayback(isSetMultiple);
        getWindowParams().reset();
        super.onDestroyView();
    }

    /**
     * Hiding stops every window without replay, empties devices, players and the time shaft, and
     * passes 4 to handlePlayError for all four windows; showing again runs onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPause();
            stopAll(false, true);
            getPlayWindowState().reset();
            getPlayWindowState().getDevices().clear();
            getPlayWindowState().getPlayers().clear();
            timeScaleShaft.setTimeShaftData(null);
            getWindowParams().reset();
            for (int i = 0; i < 4; i++) {
                getPresenter().handlePlayError(i, 4);
            }
        } else onResume();
    }

    /**
     * Skipped while hidden. Removes every queued handler message and runnable (pending pictures,
     * the 564 poll, delayed reloads), cancels a search that was running while the search screen
     * opened, and lets the screen sleep.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isHidden()) return;
        Logger.info("PlaybackFragment onPause");
        handler.removeCallbacksAndMessages(null);

        if (waitingForResult) {
            getPresenter().cancelSearch();
            waitingForResult = false;
        } else timeScaleShaft.continuous = false;

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!PlaybackPresenter.playbackMode) {
            timeScaleShaft.setTimeShaftData(null);
        }

        // Each video file list records its current offset as played time and is marked seeking,
        // the same state playPlayerCore and the one-window switch set before a restart.
        for (int j = 0; j < getPlayWindowState().getFileLists().size(); j++) {
            int key = getPlayWindowState().getFileLists().keyAt(j);
            PlaybackFileList val = getPlayWindowState().getFileLists().get(key);

            if (val != null) {
                val.setSeeking(true);
                val.setPlayedTime(val.getCurrentOffset());
            }
        }

        // Picture mode marks all windows paused and not switched manually, which ends the picture
        // threads at their next check; onResume decides which windows continue.
        if (PlaybackPresenter.playbackMode) {
            clearAllPendingTasks();
            for (int cellIndex = 0; cellIndex < 4; cellIndex++) {
                pictureManualSwitch.put(cellIndex, false);
                paused.put(cellIndex, true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden. Restores the mode's buttons, navigation and type icon, may open
        // the login screen, keeps the screen on while a player has a device number, and collects
        // cell views before restarting windows.
        if (isHidden()) return;

        if (PlaybackPresenter.playbackMode) {
            bottomMenu.showPhotoButtons();
        } else {
            bottomMenu.showPlaybackButtons();
        }
        setNavigationChecked(PlaybackPresenter.playbackMode);
        updateTypeIcon(PlaybackPresenter.playbackMode);
        // Login is shown only for playback (not live), after initData has run, when an account
        // with auto login exists but is not logged in.
        if (!SessionState.isLive && RuntimeConfig.playbackInitialized
                && CommonUtil.hasAccount(getActivity()) && CommonUtil.isAutoLogin(getActivity())
                && !CommonUtil.isLoggedIn(getActivity())) {
            MainActivity.startLogin(getActivity());
        }

        getWindowParams().setStopped(false);
        // Players are looked up at keys 0 up to the number of players.
        int playercoreSize = getPlayWindowState().getPlayers().size();
        for (int i = 0; i < playercoreSize; i++) {
            PlayerCore playercore = getPlayWindowState().getPlayers().get(i);
            if (playercore != null && playercore.DeviceNo != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        Set<Integer> keys = getPlayWindowState().getDevices().keySet();
        collectWindowViews();

        getPresenter().refreshCell(getWindowParams().getCurrentIndex(), true);
        if (RuntimeConfig.fromDeviceList) {
            setLeftButton(R.drawable.publico_selector_btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) return;
                    getPresenter().goBack();
                }
            });
        } else {
            setLeftButton(R.drawable.selector_title_menu, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) return;
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).toggleMenu();

                }
            });

        }

        // After returning from the search screen every window is unpaused and restarted. In video
        // mode, a pausing player returns from the whole method and skips the remaining windows;
        // otherwise the windows stopped while the screen was covered are replayed below.
        if (activityResultReceived) {
            for (int i = 0; i < 4; i++) {
                paused.put(i, false);
            }

            activityResultReceived = false;

            for (Integer key : keys) {
                Logger.info("searchRemoteFile position = " + key);
                PlayerCore item = getPlayWindowState().getPlayers().get(key);
                if (item != null && item.IsPausing) return;

                if (!PlaybackPresenter.playbackMode) {

                    // A window with no ready flag counts as ready.
                    if (getPlayWindowState().readyCells.get(key, true)) {
                        getPresenter().handlePlayError(key, 1);
                    } else {
                        getPresenter().handlePlayError(key, 0);
                    }

                } else {

                    // Picture mode after a new selection: a window at picture 0 drops its cached
                    // names and times and searches again from the first picture; otherwise loading
                    // resumes at pictureIndex, unless that index equals the list size, in which
                    // case the window is released as finished.
                    if (pictureIndex.get(key) == 0) {

                        getPresenter().handlePlayError(key, 1);

                        if (0 == key) {
                            fileTimes0.clear();
                            fileNames0.clear();
                        } else if (1 == key) {
                            fileTimes1.clear();
                            fileNames1.clear();
                        } else if (2 == key) {
                            fileTimes2.clear();
                            fileNames2.clear();
                        } else if (3 == key) {
                            fileTimes3.clear();
                            fileNames3.clear();
                        }
                        Device device = getPlayWindowState().getDevices().get(key);

                        loadPictures(device, key, 0, false, true);
                    } else {
                        int index = pictureIndex.get(key);
                        if (searchResults.get(key) != null && searchResults.get(key).getFileList() != null) {
                            PictureSearchResult result = searchResults.get(key);
                            if (index == result.getFileList().size()) {
                                getPlayWindowState().getDevices().remove(key);
                                playing.put(key, false);
                            } else {
                                getPresenter().handlePlayError(key, 1);

                                loadPictures(getPlayWindowState().getDevices().get(key), key, index, false);
                            }
                        }
                    }
                }
            }
            // Picture mode returns here, so the resume branch below does not load the same windows
            // a second time.
            if (PlaybackPresenter.playbackMode) {
                timeScaleShaft.continuous = true;
                return;
            }
        }

        // Ordinary picture-mode resume: windows at picture 0 or never started search again from
        // the start, unpaused windows continue at their stored index, and paused windows only show
        // the pause label.
        if (PlaybackPresenter.playbackMode) {
            timeScaleShaft.continuous = true;
            for (Integer cellIndex : keys) {

                setCellOnline(cellIndex, false);

                if (pictureIndex.get(cellIndex) == null || pictureIndex.get(cellIndex) == 0) {
                    getPresenter().handlePlayError(cellIndex, 1);
                    paused.put(cellIndex, false);
                    Device dev2 = getPlayWindowState().getDevices().get(cellIndex);
                    loadPictures(dev2, cellIndex, 0, false, true);
                } else {

                    int cellItem = pictureIndex.get(cellIndex);
                    boolean isPaused = paused.get(cellIndex);
                    if (!isPaused) {
                        getPresenter().handlePlayError(cellIndex, 1);

                        Device dev3 = getPlayWindowState().getDevices().get(cellIndex);
                        loadPictures(dev3, cellIndex, cellItem, false);
                    } else {
                        windowListener.onPauseStateChanged(true);
                        setCellDeviceState(cellIndex, R.string.pause, 6);
                    }

                }

            }
        } else {
            // Video mode opened from the device list takes devices and a complete SearchCondition
            // from the arguments, assigns device i to window i and searches; the bundle is then
            // cleared so the arguments are used once.
            if (RuntimeConfig.fromDeviceList) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    List<Device> devices = (List<Device>) bundle.getSerializable("devicelist");
                    if (devices != null) {
                        SearchCondition param = (SearchCondition) bundle.getSerializable("searchParam");
                        if (param != null) {
                            for (int i = 0; i < devices.size(); i++) {
                                if (i == 0)
                                    getPlayWindowState().getDevices().clear();
                                Device device = devices.get(i);
                                if (device != null) {
                                    device.setStop(false);
                                    getPlayWindowState().getDevices().put(i, device);
                                }

                                getPresenter().handlePlayError(i, 1);
                                searchStartTime = param.getStartTime();
                                searchEndTime = param.getEndTime();
                                fileType = param.getType();
                                DeviceManager.getInstance().resolveDeviceParams(device);
                                getPresenter().searchRemoteFile(i, device, param);
                            }
                        }
                    }
                }
                if (bundle != null) {
                    bundle.clear();
                }
            } else {
                loadDevicesFromArguments();
            }

            // Windows whose device is flagged stopped, as stopAll leaves them, are unflagged and
            // played again through playPlayerCore.
            for (Integer cellIndex : getPlayWindowState().getPlayers().keySet()) {
                PlayerCore player = getPlayWindowState().getPlayers().get(cellIndex);
                Device dev = getPlayWindowState().getDevices().get(cellIndex);
                if (dev != null && dev.isStop()) {
                    dev.setStop(false);
                    playPlayerCore(player, cellIndex);
                }
            }
        }
    }

    /**
     * Range of the last selection; searchStartTime and searchEndTime are full timestamps, also
     * used by playPlayerCore and picture selections.
     */
    String searchDate = "";
    String searchStartTime = "";
    String searchEndTime = "";

    /**
     * Stops all windows but keeps their state (needReplay true), so message 291 skips the reset
     * and onResume can replay the devices flagged as stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isHidden()) return;
        Logger.info("PlaybackFragment onStop");
        stopAll(true, true);
        timeScaleShaft.continuous = false;
    }

    /**
     * Full screen hides the title bar, navigation bar and search row; screen mode 2 keeps the time
     * shaft visible on a translucent background, other modes hide it with the scale button and
     * menu container. The grid width is only known after layout, so the width update, rebuild and
     * adapter refresh are posted to the grid.
     */
    @Override
    protected void setFullScreenMode2(boolean fullScreen) {
        collectWindowViews();

        if (fullScreen) {

            getTitleBarView().setVisibility(View.GONE);
            if (getWindowParams().getScreenMode() != 2) {

                timeScaleShaft.setVisibility(View.GONE);
                playContainer.setVisibility(View.GONE);
                scaleAdjustButton.setVisibility(View.GONE);
            } else {
                setBackgroundTheme(timeScaleShaft, true, false);
            }
            setBackgroundTheme(((ViewGroup) bottomMenu.getView()).getChildAt(0), true, true);
            setBelowMenuLayout(flTimerShaft, false);

            layoutTopNavigationBar.setVisibility(View.GONE);
        } else {
            setBackgroundTheme(timeScaleShaft, false, false);
            setBackgroundTheme(((ViewGroup) bottomMenu.getView()).getChildAt(0), false, true);
            setBelowMenuLayout(flTimerShaft, true);
            getTitleBarView().setVisibility(View.VISIBLE);
            playContainer.setVisibility(View.VISIBLE);
            scaleAdjustButton.setVisibility(View.VISIBLE);
            timeScaleShaft.setVisibility(View.VISIBLE);
            layoutTopNavigationBar.setVisibility(View.VISIBLE);
        }
        llPlaybackParams.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        Logger.info("currentPage=" + getWindowParams().getCurrentPage());
        mPagedDragDropGrid.scrollToPage(getWindowParams().getCurrentPage(), false);
        mPagedDragDropGrid.post(() -> {
            RuntimeConfig.setScreenWidth(mPagedDragDropGrid.getWidth());
            mPagedDragDropGrid.rebuildGridWithScroll(!getWindowParams().isMultiWindow());
            adapter.notifyDataChanged();
        });
    }

    /**
     * Toggle the playing status
     */
    public void togglePause(boolean conflict) {
        // Video mode toggles the current player only when its GetPlayerState is 1 or 6. Picture
        // mode pauses a playing window by removing its queued picture tasks, and resumes it by
        // clearing the manual flag and loading again from pictureIndex; a window that is not
        // playing is ignored.
        final int cellIndex = getWindowParams().getCurrentPos();
        boolean pauseClicked = false;
        int position = getWindowIndex(cellIndex, pauseClicked);
        if (!PlaybackPresenter.playbackMode) {
            PlayerCore currentPlayer = getCurrentPlayer();
            if (currentPlayer == null) {
                return;
            }
            if (currentPlayer.GetPlayerState() == 1 || currentPlayer.GetPlayerState() == 6) {
                if (!getCurrentPlayer().IsPausing) {
                    getCurrentPlayer().Pause();

                    windowListener.onPauseStateChanged(true);

                } else {
                    getCurrentPlayer().Resume();

                    windowListener.onPauseStateChanged(false);

                }
            } else {
                return;
            }
        } else {
            if (playing.get(position)) {
                if (!paused.get(position)) {
                    paused.put(position, true);
                    clearPendingTasks(position);

                    windowListener.onPauseStateChanged(true);

                    setCellDeviceState(position, R.string.pause, 6);
                } else {
                    // Resuming reuses the cached list and schedules a fresh run from the stored
                    // index: paused at picture 6, pictures 6, 7, 8 follow at one-second steps.
                    paused.put(position, false);
                    pictureManualSwitch.put(position, false);
                    clearPendingTasks(position);

                    windowListener.onPauseStateChanged(false);

                    setCellSelected(position, true);
                    Device device = getPlayWindowState().getDevices().get(position);

                    loadPictures(device, position, pictureIndex.get(position), false);
                }
            } else {
                return;
            }
        }
    }

    /**
     * 设置导航条的选择按钮
     */
    public void setNavigationChecked(boolean isPlaybackMode) {
        // The listener is detached while the radio button is set, so syncing the buttons to the
        // current mode does not run the mode switch in navCheckListener.
        rgNavigation.setOnCheckedChangeListener(null);
        if (isPlaybackMode) {
            rbPhoto.setChecked(true);
        } else {
            rbRecord.setChecked(true);
        }
        rgNavigation.setOnCheckedChangeListener(navCheckListener);
    }

    /**
     * 设置时间轴显示
     *
     * @param isVisible 是否显示可见状态
     */
    public void setTimeShaftVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the shaft's space in the layout.
        int visibleState = isVisible ? View.VISIBLE : View.INVISIBLE;
        timeScaleShaft.setVisibility(visibleState);
    }

    /**
     * 顶部导航的选择监听
     */
    public RadioGroup.OnCheckedChangeListener navCheckListener = new RadioGroup.OnCheckedChangeListener() {
        // Each branch returns early when that mode is already active. Switching to video stops
        // everything without replay, clears players and devices and releases the zoom helper.
        // Switching to pictures stops everything, clears the error state of all four windows 300
        // ms later, and in a one-window layout attaches a zoom helper to the current image. Both
        // then refresh the type icon and the current cell.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.playback_rb_record://选择视频分组
                    if (!PlaybackPresenter.playbackMode) {
                        return;
                    }
                    getWindowParams().setPendingIndex(-1);
                    timeScaleShaft.continuous = false;
                    stopAll(false, true);
                    getPlayWindowState().getPlayers().clear();
                    getPlayWindowState().getDevices().clear();
                    PlaybackPresenter.playbackMode = false;
                    bottomMenu.showPlaybackButtons();

                    if (photoView != null) {
                        photoView.release();
                        photoView = null;
                    }
                    break;
                case R.id.playback_rb_photo://选择图片
                    if (PlaybackPresenter.playbackMode) {
                        return;
                    }
                    getWindowParams().setPendingIndex(-1);
                    timeScaleShaft.continuous = true;
                    stopAll(false, true);
                    PlaybackPresenter.playbackMode = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 4; i++) {
                                getPresenter().handlePlayError(i, 0);
                            }
                        }
                    }, 300);

                    bottomMenu.showPhotoButtons();

                    //如果当前是单窗口，加载单窗口照片
                    if (getWindowParams().getWindowNum() == 1) {
                        ImageView imageView = getCellImageView(getWindowParams().getCurrentIndex());
                        if (imageView != null) {
                            photoView = new PhotoZoomHelper(imageView);
                            photoView.setListener(PlaybackFragment.this);
                        }
                    } else if (photoView != null) {
                        photoView.release();
                        photoView = null;

                    }
                    break;
            }

            updateTypeIcon(PlaybackPresenter.playbackMode);

            getPresenter().refreshCell(getWindowParams().getCurrentIndex(), false);
        }
    };

    /**
     * 设置时间类型图片
     */
    public void updateTypeIcon(boolean isPlaybackMode) {
        // Picture mode shows the type text without an icon; video mode shows the more-type
        // drawable to the left at its own size.
        if (isPlaybackMode) {
            tvType.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.playback_icon_more_type);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvType.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * click the image of cell and then into choice device mode.
     */
    @Override
    public void openAddDevice(int index) {
        // A tap on an empty cell selects that cell (page, position from getWindowAt, index) and
        // opens the search screen for that window alone.
        int page = getWindowParams().getCurrentPage();
        int position = getWindowParams().getWindowAt(index);
        getWindowParams().setCurrentPos(position);
        int viewGroup = page;
        int cellIndex = position;
        int item = index;
        onWindowChanged(viewGroup, cellIndex, item);
        openSearchParam(PlayWindowMode.SINGLE);
    }

    /**
     * Switches the layout to targetMode windows around the current index. Back at four windows in
     * picture mode the cell views are new, so they are collected and each window's label and the
     * pause button follow its playing and paused flags; idle windows get error state 0.
     */
    public void selectWindow2(int targetMode) {
        if (getWindowParams() == null) {
            return;
        }
        int numColumns = getWindowParams().getWindowNum();
        Logger.info("selectWindow page = " + getWindowParams().getCurrentPage() + ";position=" + (numColumns * getWindowParams().getCurrentPage() + getWindowParams().getCurrentPos()));
        getWindowParams().playAt(targetMode, getWindowParams().getCurrentIndex(), false, true, -1);
        if (targetMode == 4 && PlaybackPresenter.playbackMode) {
            collectWindowViews();
            for (int i = 0; i < 4; i++) {
                ViewGroup cellView = (ViewGroup) getWindowParams().getCellLayouts().get(i);
                if (playing.get(i)) {
                    if (!paused.get(i)) {
                        setCellDeviceState(i, R.string.playing, 2);
                        windowListener.onPauseStateChanged(false);

                    } else {
                        setCellDeviceState(i, R.string.pause, 6);
                        windowListener.onPauseStateChanged(true);

                    }
                } else {
                    getPresenter().handlePlayError(i, 0);
                }
            }
        }
    }

    @Override
    public synchronized void playWindow(int cellIndex) {
        // A new player core is created, needRefresh is raised for the 564 poll, and the window is
        // then started through playPosition in MULTIPLE mode.
        createPlayerCore(cellIndex);
        getWindowParams().needRefresh = true;
        stopAndSetMultiple(cellIndex);
    }

    void setWindowStop(int cellIndex, boolean stop) {
        // A window without a device is left as it is.
        Device device = getPlayWindowState().getDevices().get(cellIndex);
        if (device != null) {
            device.setStop(stop);
        }
    }

    /**
     * 确保窗口有对应的播放核心
     *
     * @param cellIndex 索引
     * @param reset      窗口
     */
    private void ensurePlayerCores(int cellIndex, boolean reset) {
        // In MULTIPLE mode each of windows 0 to 3 with a player is paused or resumed through
        // updatePlayerState, and each window with a device but no player gets a new PlayerCore. In
        // SINGLE mode only the selected window gets a player if it lacks one: singlePos with one
        // window, else currentPos + page × window count, so position 2 on page 1 of four windows
        // is window 6.
        getWindowParams().setDragging(true);
        int realWinNum = getWindowParams().getWindowNum();
        if (getPresenter().getPlayMode() == PlayWindowMode.MULTIPLE) {
            Integer[] keys = new Integer[getPlayWindowState().getPlayers().keySet().size()];
            getPlayWindowState().getPlayers().keySet().toArray(keys);
            Arrays.sort(keys);
            for (int i = 0; i < 4; i++) {
                int event = -1;
                if (CommonUtil.contains(keys, i)) {
                    event = i;
                }
                if (event >= 0) {
                    // updatePlayerState gets the current page as its position and the window count
                    // as its action; in a one-window layout the page equals the single window's
                    // index, so every other player is paused.
                    updatePlayerState(event, getPlayWindowState().getPlayers(), getWindowParams().getCurrentPage(), realWinNum);
                } else {
                    if (getPlayWindowState().getDevices().get(i) != null
                            && getPlayWindowState().getDevices().get(i) instanceof Device) {
                        PlayerCore playerCore = new PlayerCore(getActivity());
                        getPlayWindowState().getPlayers().put(i, playerCore);
                    }
                }
            }
        } else if (getPresenter().getPlayMode() == PlayWindowMode.SINGLE) {

            int pos;
            if (realWinNum == 1) {
                pos = getWindowParams().getSinglePos();
            } else {
                pos = getWindowParams().getCurrentPos() + getWindowParams().getCurrentPage() * realWinNum;
            }
            if (getPlayWindowState().getDevices().get(pos) != null
                    && getPlayWindowState().getPlayers().get(pos) == null) {
                PlayerCore core = new PlayerCore(getActivity());
                getPlayWindowState().getPlayers().put(pos, core);
            }
        }
        Logger.info("playcore.size=" + getPlayWindowState().getPlayers().size());
        getWindowParams().setDragging(false);
    }

    /**
     * 返回不同的预览的第一帧图片ImageView
     *
     * @param cellIndex 窗口
     * @return theImageView
     */
    @Override
    public ImageView getPreviewImage(int cellIndex) {
        // Delegates to PlayWindowHelper.fitPreviewImage with the shared window params.
        return PlayWindowHelper.fitPreviewImage(cellIndex, getWindowParams());
    }

    /**
     * 为窗口图片添加缩放
     *
     * @param index 窗口位置
     */
    @Override
    public void hideRecordIcon(int index) {
        // Attaches a fresh PhotoZoomHelper to the window's preview image after releasing the
        // previous one; a cell without an image is left alone.
        ImageView imageView = PlayWindowHelper.getPreviewImage(index, getWindowParams());
        if (imageView == null) return;
        releasePhotoView();
        photoView = new PhotoZoomHelper(imageView);
        photoView.setListener(this);
    }

    /**
     * 交换窗口
     *
     * @param dragged 源位置
     * @param target   目标位置
     */
    public void swapWindows(int dragged, int target) {

        // Exchanges every per-window record between two windows: ready flags (missing counts as
        // true), stored entries, grid positions, file lists, devices, remote flags, abilities and
        // speeds. The current position follows the dragged window to target: target 6 on page 1 of
        // four windows gives position 2.
        boolean isDraggedPaused = getPlayWindowState().readyCells.get(dragged, true);
        boolean isTargetPaused = getPlayWindowState().readyCells.get(target, true);
        getPlayWindowState().readyCells.put(dragged, isTargetPaused);
        getPlayWindowState().readyCells.put(target, isDraggedPaused);

        getPlayWindowState().swapEntries(dragged, target);

        getWindowParams().swapPositions(dragged, target);

        // playback infos
        swapPlayerInfos(dragged, target);

        // update the scene params which used by getCurrentPos()
        int numColumns = getWindowParams().getWindowNum();

        Logger.info("dragged=" + dragged + ";target = " + target + "mCurrentPos=" + getWindowParams().getCurrentPos() + "currentPage" +
                getWindowParams().getCurrentPage() + "windowNum=" + numColumns);

        getWindowParams().setCurrentPos(target - getWindowParams().getCurrentPage() * numColumns);
        SessionState.playbackPosition = new PlayPosition(getWindowParams().getCurrentPage(), getWindowParams().getCurrentPos(), target);

        // swap the device on two windows
        Device draggedDevice = getPlayWindowState().getDevices().get(dragged);
        Device targetDevice = getPlayWindowState().getDevices().get(target);
        // Devices are removed rather than stored as null, so swapping with an empty window leaves
        // that key absent.
        if (targetDevice != null) {
            getPlayWindowState().getDevices().put(dragged, targetDevice);
        } else {
            getPlayWindowState().getDevices().remove(dragged);
        }
        if (draggedDevice != null) {
            getPlayWindowState().getDevices().put(target, draggedDevice);
        } else {
            getPlayWindowState().getDevices().remove(target);
        }

        boolean isOpenFishPlayback = getPlayWindowState().getRemoteFlags().get(dragged, false);
        boolean isOpenCloudPlayback = getPlayWindowState().getRemoteFlags().get(target, false);

        getPlayWindowState().getRemoteFlags().put(dragged, isOpenCloudPlayback);
        getPlayWindowState().getRemoteFlags().put(target, isOpenFishPlayback);

        AbilityData draggedCellAbility = getPlayWindowState().getAbility(dragged);
        AbilityData targetCellAbility = getPlayWindowState().getAbility(target);
        getPlayWindowState().setAbility(dragged, targetCellAbility);
        getPlayWindowState().setAbility(target, draggedCellAbility);

        // 交换playSpeed
        PlaybackSpeed draggedSpeed = getPlayWindowState().getWindowSpeed(dragged);
        PlaybackSpeed targetSpeed = getPlayWindowState().getWindowSpeed(target);
        getPlayWindowState().setWindowSpeed(dragged, targetSpeed);
        getPlayWindowState().setWindowSpeed(target, draggedSpeed);

        // The grid is rebuilt from the swapped data, which is why the cell views are collected
        // again at the end.
        mPagedDragDropGrid.rebuildGrid();
        adapter.notifyDataChanged();

        Set<Integer> keys = getPlayWindowState().getDevices().keySet();
        PlayerCore playercore = getPlayWindowState().getPlayers().get(dragged);
        PlayerCore targetPlayer = getPlayWindowState().getPlayers().get(target);
        // Unless both players report PlayCoreGetCameraPlayerState 2, every assigned window's
        // video-mode error state is refreshed from its ready flag.
        if (playercore == null || playercore.PlayCoreGetCameraPlayerState() != 2
                || targetPlayer == null
                || targetPlayer.PlayCoreGetCameraPlayerState() != 2) {
            for (Integer cellIndex : keys) {
                RelativeLayout cellLayout = getWindowParams().getCellLayouts().get(cellIndex);

                if (!PlaybackPresenter.playbackMode) {
                    if (getPlayWindowState().readyCells.get(cellIndex, true)) {
                        getPresenter().handlePlayError(cellIndex, 1);
                    } else {
                        getPresenter().handlePlayError(cellIndex, 0);
                    }
                }
            }
        }
        collectWindowViews();
    }

    @Override
    public void initView() {
        // Ties the mode radio group to navCheckListener; a tap on the search row goes through
        // openAddDevice for the current window, with fast repeat taps ignored.
        rgNavigation.setOnCheckedChangeListener(navCheckListener);
        llPlaybackParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) return;
                openAddDevice(getWindowParams().getCurrentIndex());
            }
        });
    }

    @Override
    public void setGridEnabled(boolean enabled) {

    }

    /**
     * 移除窗口回调
     *
     * @param cellIndex 窗口
     */
    @Override
    public void onPageSizeChanged(int cellIndex) {
        // In video mode the windows get player cores for the new page size, then the 564 poll
        // starts and runs until needRefresh is set.
        if (!PlaybackPresenter.playbackMode) {
            ensurePlayerCores(cellIndex, true);
        }
        handler.sendEmptyMessage(564);
    }

    /**
     * 刷新所有窗口
     */
    @Override
    public void onPlaybackMode(boolean style) {
        // Raises needRefresh, which lets a running 564 poll post 837, and refits the preview image
        // of every window with a player (video) or with a playing entry (pictures).
        getWindowParams().needRefresh = true;
        if (!PlaybackPresenter.playbackMode) {
            for (Integer cellIndex : getPlayWindowState().getPlayers().keySet()) {
                getPreviewImage(cellIndex);
            }
        } else {
            for (Integer cellIndex : playing.keySet()) {
                getPreviewImage(cellIndex);
            }

        }
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        getWindowListener().onLoadingChanged(visible);
    }

    @Override
    public PlaybackPresenter createPresenter() {
        return new PlaybackPresenter(new PlaybackRepositoryImpl(), this, this);
    }

    /**
     * 窗口改变的回调
     *
     * @param page      页
     * @param cellIndex 窗口
     * @param item       项
     */
    private void onWindowChanged(int page, int cellIndex, int item) {
        // Makes the clicked window current and syncs the controls to it.
        // SessionState.playbackPosition holds the last selection, so selectWindow runs only when
        // page, position or index differ.
        if (PlaybackPresenter.playbackMode) {
            getWindowParams().setCurrentPos(cellIndex);
            if (!SessionState.playbackPosition.equals(new PlayPosition(page, cellIndex, item))) {
                selectWindow(item);
            }
            // Picture mode: a playing window shows its pause state, enables the delete gesture and
            // loads its time ranges, with the shaft set to the start of the picture at
            // pictureIndex; an idle window clears the shaft and sets it to now.
            if (playing.get(item)) {
                if (paused.get(item)) {
                    windowListener.onPauseStateChanged(true);

                } else {
                    windowListener.onPauseStateChanged(false);

                }
                mPagedDragDropGrid.setIsPopDeleteView(true);
                PictureSearchResult result = searchResults.get(item);
                if (result != null) {
                    timeScaleShaft.setTimeShaftData(result.getTimeRanges());
                    if (result.getFileList().size() == 0)
                        return;
                    TVideoFile file = result.getFileList().get(pictureIndex.get(item));
                    Calendar calendar = VideoFileUtil.getStartCalendar(file);
                    timeScaleShaft.setCalendar(calendar);
                }
            } else {
                mPagedDragDropGrid.setIsPopDeleteView(false);
                timeScaleShaft.setTimeShaftData(null);
                timeScaleShaft.setCalendar(Calendar.getInstance());
                windowListener.onPauseStateChanged(false);
            }
        } else {
            // Video mode: the delete gesture is offered only for a player with a device number
            // whose camera state is not 4; without a player in camera state 2 the shaft is cleared
            // and recording shown off. On a new selection the sound, record and pause buttons
            // follow the player unless the window's device is flagged stopped.
            PlayerCore playercore;
            playercore = getPlayWindowState().getPlayers().get(item);
            setCurrentPlayer(playercore);

            if (getCurrentPlayer() != null && getCurrentPlayer().PlayCoreGetCameraPlayerState() != 4
                    && !TextUtils.isEmpty(getCurrentPlayer().DeviceNo)) {
                mPagedDragDropGrid.setIsPopDeleteView(true);
            } else {
                mPagedDragDropGrid.setIsPopDeleteView(false);
            }

            if (getCurrentPlayer() == null || getCurrentPlayer().PlayCoreGetCameraPlayerState() != 2) {
                timeScaleShaft.setTimeShaftData(null);
                timeScaleShaft.setCalendar(Calendar.getInstance());
                windowListener.onRecordStateChanged(false);
            }
            getWindowParams().setCurrentPos(cellIndex);
            if (!SessionState.playbackPosition.equals(new PlayPosition(page, cellIndex, item))) {
                selectWindow(item);

                Device dev = getPlayWindowState().getDevices().get(item);
                if (getCurrentPlayer() != null && (dev == null || !dev.isStop())) {
                    if (getCurrentPlayer() != null) {
                        if (!getCurrentPlayer().GetIsVoicePause()) {
                            windowListener.onSoundStateChanged(true);

                        } else {
                            windowListener.onSoundStateChanged(false);

                        }
                        if (getCurrentPlayer().GetIsSnapVideo()) {
                            windowListener.onRecordStateChanged(true);

                        } else {
                            windowListener.onRecordStateChanged(false);

                        }
                        if (getCurrentPlayer().IsPausing) {
                            windowListener.onPauseStateChanged(true);

                        } else {
                            windowListener.onPauseStateChanged(false);

                        }
                    }
                } else {
                    windowListener.onSoundStateChanged(false);

                    windowListener.onRecordStateChanged(false);

                    windowListener.onPauseStateChanged(false);

                }

                showDevice(getPlayWindowState().getWindowSpeed(item));
            }
        }
        // The cell is refreshed in both modes.
        getPresenter().refreshCell(item, false);
    }

    /***
     * 获取保存的图片名字
     */
    private String getSnapshotName(int index, int num) {
        // Returns a window's cached name for picture num: null when nothing is cached or the
        // window is outside 0 to 3, "FAIL" after a failed download.
        String snapshotName = null;

        if (index == 0) {
            snapshotName = fileNames0.get(num);
        } else if (1 == index) {
            snapshotName = fileNames1.get(num);
        } else if (2 == index) {
            snapshotName = fileNames2.get(num);
        } else if (3 == index) {
            snapshotName = fileNames3.get(num);
        }
        return snapshotName;
    }

    private void swapPlayerInfos(int a, int b) {
        // Swaps the PlaybackFileList entries of two windows, storing null in a slot whose partner
        // had none.
        PlaybackFileList temp = getPlayWindowState().getFileLists().get(a);
        getPlayWindowState().getFileLists().put(a, getPlayWindowState().getFileLists().get(b));
        getPlayWindowState().getFileLists().put(b, temp);
    }

    @Override
    public void showDevice(PlaybackSpeed dev) {
        // The same speed goes to both the forward and the rewind listener.
        getWindowListener().onForwardSpeedChanged(dev);
        getWindowListener().onRewindSpeedChanged(dev);
    }

    /**
     * Same lookup as getSnapshotName, for the cached start time of picture num.
     */
    private Calendar getFileTime(int index, int num) {
        Calendar calendar = null;

        if (index == 0) {
            calendar = fileTimes0.get(num);
        } else if (1 == index) {
            calendar = fileTimes1.get(num);
        } else if (2 == index) {
            calendar = fileTimes2.get(num);
        } else if (3 == index) {
            calendar = fileTimes3.get(num);
        }
        return calendar;
    }

    @Override
    public void dismissRewindPopup() {
        if (rewindPopup != null && rewindPopup.isShowing()) {
            rewindPopup.dismiss();
        }
    }

    @Override
    public void initData(Bundle bundle) {
        // Runs when the view is set up: the static per-window maps get their defaults before
        // anything reads them, storage permission creates the picture folder stored in
        // SessionState.selectedId, and the gesture detector exists before initGridView hands it to
        // the grid. The grid then starts with four windows and the bottom menu is added.
        setLeftButton(R.drawable.selector_title_menu, view -> {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).toggleMenu();
            }
        });

        setRightButton(R.drawable.selector_add_chanel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) return;
                openSearchParam(PlayWindowMode.MULTIPLE);
            }
        });
        setTitleText("");
        rgNavigation.setVisibility(View.VISIBLE);
        // The mode buttons take the dark or the white text selector depending on whether the title
        // bar colour is light.
        if (ColorUtils.isLightColor(getResources().getColor(R.color.public_titlebar_bg))) {
            rbRecord.setTextColor(getResources().getColorStateList(R.color.publico_selector_indicator_color));
            rbPhoto.setTextColor(getResources().getColorStateList(R.color.publico_selector_indicator_color));
        } else {
            rbRecord.setTextColor(getResources().getColorStateList(R.color.publico_selector_indicator_color_white));
            rbPhoto.setTextColor(getResources().getColorStateList(R.color.publico_selector_indicator_color_white));
        }

        RuntimeConfig.playbackInitialized = true;
        for (int i = 0; i < 4; i++) {
            playing.put(i, false);
            paused.put(i, false);
            pictureManualSwitch.put(i, false);
            cancelled.put(i, false);
            pictureIndex.put(i, 0);
        }

        AndPermissionUtils.requestStorage(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
            @Override
            public void onGranted() {
                if (!isFragmentVisible()) return;
                SessionState.selectedId = PathUtils.getStorageDir(PlaybackFragment.this.getActivity().getApplicationContext()) + ".load_pic/";
                FileUtil.createDirectory(SessionState.selectedId);
            }
        });

        gestureDetector = new GestureDetector(getActivity(), new PlaybackGestureListener());
        initGridView();
        getWindowParams().playAt(4, 0, false, true, -1);
        bottomMenu = new PlayBackBottomMenuPanel();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(menuContainerId, bottomMenu);
        transaction.commit();
    }

    /**
     * Shows the failure drawable, still moves pictureIndex to the failed picture so the counter
     * advances, and keeps the pause or playing label.
     */
    private void showLoadFailed(int cellIndex, int index) {
        windowImages.get(cellIndex).setImageResource(R.drawable.pic_load_fail);
        RelativeLayout cellLayout = getWindowParams().getCellLayouts().get(cellIndex);
        pictureIndex.put(cellIndex, index);
        if (isAdded()) {
            if (paused.get(cellIndex)) {
                setCellDeviceState(cellIndex, R.string.pause, 6);
            } else {
                setCellDeviceState(cellIndex, R.string.playing, 2);
            }
        }
    }

    /**
     * 打开选择
     *
     */
    public void openSearchParam(final PlayWindowMode mode) {
        // After storage permission, opens the search screen with request code 100. SINGLE sends
        // the current window's device and its stored SearchCondition; MULTIPLE sends all assigned
        // devices and the default condition; isPicMode tells the screen which mode is active.
        // waitingForResult then makes the coming onPause cancel any running search.
        AndPermissionUtils.requestStorage(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
            @Override
            public void onGranted() {
                if (!isFragmentVisible()) return;

                getPresenter().setPlayMode(mode);
                Intent intent = new Intent(PlaybackFragment.this.getActivity(), SelectPlaybackSearchParamActivity.class);
                intent.putExtra("choiceMode", mode);
                intent.putExtra("isFromPlayback", true);
                HashMap<Integer, Device> prevSelectDevices = new HashMap<>();
                if (mode == PlayWindowMode.SINGLE) {
                    int index = getWindowParams().getCurrentIndex();
                    Device device = getPlayWindowState().getDevices().get(index);
                    if (device != null) {
                        prevSelectDevices.put(index, device);
                    }
                } else {
                    for (Map.Entry<Integer, Device> entry : getPlayWindowState().getDevices().entrySet()) {
                        prevSelectDevices.put(entry.getKey(), entry.getValue());
                    }
                }
                intent.putExtra("selectDevs", prevSelectDevices);
                intent.putExtra("isPicMode", PlaybackPresenter.playbackMode);
                if (mode == PlayWindowMode.SINGLE) {
                    intent.putExtra("searchParam",
                            (Serializable) getPlayWindowState().getSearchParams().get(getWindowParams().getCurrentIndex()));
                } else {
                    intent.putExtra("searchParam", SearchCondition.getDefaultInstance());
                }
                startActivityForResult(intent, 100);
                waitingForResult = true;

            }
        });
    }

    /**
     * play the playercore which paused.
     */
    public void playPlayerCore(PlayerCore playercore, int cellIndex) {

        // Restarts a stopped window. A player with a device number does nothing in player state 6,
        // resumes in camera state 1, and otherwise plays the list's current file again and marks
        // the list seeking. A player without a device number searches again with the fragment's
        // type and range; with no player the window gets its error state.
        if (playercore != null && !isStringEmpty(playercore.DeviceNo)) {
            if (playercore.GetPlayerState() == 6) {
                return;
            }
            if (playercore.PlayCoreGetCameraPlayerState() == 1) {
                playercore.Resume();

                windowListener.onPauseStateChanged(false);

            } else {
                PlaybackFileList info = getPlayWindowState().getFileLists().get(cellIndex);
                if (info != null) {
                    TVideoFile file = info.getCurrentFile();
                    if (file != null) {
                        getPresenter().play(cellIndex, new Handler(), playercore, getPlayWindowState().getDevices().get(cellIndex), file);
                        info.setSeeking(true);
                    }
                }
            }
        } else if (playercore != null) {
            Device device = getPlayWindowState().getDevices().get(cellIndex);
            SearchCondition param = new SearchCondition(fileType, searchStartTime, searchEndTime);
            getPresenter().searchRemoteFile(cellIndex, device, param);
        } else {
            getPresenter().handlePlayError(cellIndex, 0);
            setCellDeviceState(cellIndex, -1, 4);
        }
    }

    @Override
    public void dismissForwardPopup() {
        if (forwardPopup != null && forwardPopup.isShowing()) {
            forwardPopup.dismiss();
        }
    }

    @Override
    public void swapCells(int cellIndex, int state) {
        // Drops the zoom helper and, for state 0, attaches a new one to the current play window's
        // image through hideRecordIcon.
        releasePhotoView();
        if (state == 0) {
            hideRecordIcon(getWindowParams().getPlayWindow());
        }
    }

    /**
     * A forced load with a usable cached name (neither empty nor "FAIL") shows that file at once
     * with its cached time. Anything else reselects the current window and goes through
     * loadPictures with the same flag as refresh: true downloads only this picture, false restarts
     * the timed sequence from it.
     */
    private void loadPicture(Device device, int cellIndex, int item, boolean forceLoad) {
        String fileName = getSnapshotName(cellIndex, item);
        if (TextUtils.isEmpty(fileName) || "FAIL".equals(fileName) || !forceLoad) {
            refreshCurrentWindow();
            loadPictures(device, cellIndex, item, forceLoad);
        } else {
            Calendar calendar = getFileTime(cellIndex, item);
            onPictureLoaded(fileName, cellIndex, calendar, item);// 显示前一个或者后一个
        }
    }

    /**
     * 停止所有播放
     *
     * @param needReplay 是否重新播放
     * @param wantStop   是否想要停止
     */
    public void stopAll(boolean needReplay, boolean wantStop) {

        // Raises the stopped flag first, which ends the picture thread loops. Picture mode removes
        // queued picture tasks and, without replay, drops search results, devices and per-window
        // state. Video mode clears searching, ready and time records, stops snapshotting, and
        // stops the players on a pool thread from copies of the maps so main-thread map changes do
        // not affect that loop; message 291 finishes on the main thread.
        getWindowParams().setStopped(true);
        if (PlaybackPresenter.playbackMode) {
            windowListener.onStopPlayback(false);

            clearAllPendingTasks();
            collectWindowViews();

            if (!needReplay) {
                searchResults.clear();
                getPlayWindowState().getDevices().clear();
                for (int i = 0; i < 4; i++) {
                    pictureTotals.remove(i);
                    pictureIndex.put(i, 0);
                    pictureManualSwitch.put(i, false);
                    paused.put(i, false);
                    playing.put(i, false);
                    cancelled.put(i, false);

                    getPresenter().handlePlayError(i, 4);
                }
            }
        } else {
            getPlayWindowState().getSearchingFlags().clear();

            getPlayWindowState().readyCells.clear();

            getPlayWindowState().getPlayTimes().clear();

            showDevice(PlaybackSpeed.NORMAL);
            if (getWindowParams().isFullScreen()) {
                windowListener.onStopPlayback(false);
            }
            // With no assigned device nothing is stopped and the keep-screen-on flag stays as it
            // was.
            if (getPlayWindowState().getPlayers() == null) return;
            if (getPlayWindowState().getDevices().size() == 0) {
                return;
            }

            getWindowParams().needRefresh = false;

            windowListener.onSoundStateChanged(false);


            for (Integer cellIndex : getPlayWindowState().getDevices().keySet()) {
                PlayerCore playercore = getPlayWindowState().getPlayers().get(cellIndex);
                if (PlayerControl.isSnapping(playercore)) {
                    // 停录像
                    playercore.SetSnapVideo(false);
                    if (getActivity() != null) {
                        setCellRecording(cellIndex, false);
                    }
                }
            }
            final Map<Integer, Device> stopDevices = new HashMap<>(getPlayWindowState().getDevices());
            final Map<Integer, PlayerCore> stopPlayers = new HashMap<>(getPlayWindowState().getPlayers());
            // 开线程去做耗时操作
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<Integer, Device> entry : stopDevices.entrySet()) {
                        if (wantStop && entry.getValue() != null) {
                            entry.getValue().setStop(true);
                        }
                        PlayerCore playercore = stopPlayers.get(entry.getKey());
                        // 未初始化
                        if (playercore == null)
                            continue;
                        playercore.SetbCleanLastView(true);
                        PlayerControl.stopPlayer(playercore);
                        Logger.info("playerCore.PlayCoreGetCameraPlayerState()=" + playercore.PlayCoreGetCameraPlayerState());
                    }
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putBoolean("needReplay", needReplay);
                    data.putBoolean("stopAll", wantStop);
                    message.setData(data);
                    message.what = 291;
                    handler.sendMessage(message);
                }
            });
        }

        // The screen may sleep and the pause button resets; the time shaft is only emptied when
        // the state will not be replayed.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        windowListener.onPauseStateChanged(false);

        if (!needReplay) {
            timeScaleShaft.setTimeShaftData(null);
        }
    }

    @Override
    public void showRewindSpeedPopup(PlaybackSpeed[] options, PlaybackSpeed current) {
        // Lists the offered speeds through PlaybackSpeedAdapter, which also gets the current
        // speed; a pick is passed to setPreviewParams, and the popup carries a cancel action.
        View rootView = createSpeedListView(options, current, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getPresenter().setPreviewParams(options[position]);
            }
        });

        rewindPopup = new PopWindow.Builder(getActivity())
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setTitle(R.string.playback_select_rewind_speed)
                .addContentView(rootView)
                .addItemAction(new PopItemAction(getString(R.string.cancel), PopItemAction.PopItemStyle.Cancel))
                .create();
        rewindPopup.show();
    }

    @Override
    public void onRewindSpeedSelected(PlaybackSpeed option) {
        // A rewind speed closes the forward popup and is shown on both speed buttons.
        dismissForwardPopup();
        showDevice(option);
    }

    /**
     * Starts or releases one window's player from its file list. Windows on later pages are
     * skipped: the index must be below count × (page + 1), i.e. below 4 on page 0 of four windows.
     * A player with a device number, or whose device is flagged stopped, is touched only when
     * camera state is not 2 and player state not 6: a stopped device releases the core, otherwise
     * the current file plays. Any other player plays the current file.
     */
    public void playPosition(boolean swap, boolean rebind, int position) {
        final Device device = getPlayWindowState().getDevices().get(position);
        updateWindowState(position, device);
        PlayerCore playercore = getPlayWindowState().getPlayers().get(position);
        Logger.info("play position=" + position);
        PlaybackFileList info = getPlayWindowState().getFileLists().get(position);
        if (info != null && playercore != null) {

            if (position < (getWindowParams().getWindowNum() * (getWindowParams().getCurrentPage() + 1))) {
                TVideoFile file = info.getCurrentFile();

                if ((device != null && device.isStop())
                        || !TextUtils.isEmpty(playercore.DeviceNo)) {
                    Logger.info("playing play position");


                    if (playercore.PlayCoreGetCameraPlayerState() != 2 && playercore.GetPlayerState() != 6) {

                        if (device != null && device.isStop()) {
                            getPresenter().releaseCore(playercore);
                        } else if (!TextUtils.isEmpty(playercore.DeviceNo) && file != null) {
                            getPresenter().play(position, handler, playercore, device, file);
                        }
                    }
                } else {
                    Logger.info("no play play position");
                    if (file != null)
                        getPresenter().play(position, handler, playercore, device, file);

                }
            }
        }
    }

    /**
     * Updates the control buttons only for the current window (singlePos in a one-window layout,
     * currentPos otherwise); a null device resets pause and sound for any window. Play-all shows
     * false only when the current player exists and the device is flagged stopped.
     */
    public void updateWindowState(int position, Device device) {
        boolean isCurrentPos = (getWindowParams().getWindowNum() == 1) ?
                position == getWindowParams().getSinglePos() : position == getWindowParams().getCurrentPos();
        if (device == null) {
            windowListener.onPauseStateChanged(false);

            windowListener.onSoundStateChanged(false);

            return;
        }
        if (isCurrentPos) {
            setCurrentPlayer(getPlayWindowState().getPlayers().get(position));
            if (getCurrentPlayer() == null || getCurrentPlayer().GetIsVoicePause()) {
                windowListener.onSoundStateChanged(false);

            } else {
                Logger.debug("isStop=" + device.isStop());
                device.isStop();
            }
            if (getCurrentPlayer() == null || (!getCurrentPlayer().IsPausing && !PlaybackPresenter.playbackMode)) {
                windowListener.onPauseStateChanged(false);

            } else if (getCurrentPlayer().IsPausing) {
                windowListener.onPauseStateChanged(true);

            }
            if (getCurrentPlayer() != null && device.isStop()) {
                windowListener.onPlayAllStateChanged(false);

            } else {
                windowListener.onPlayAllStateChanged(true);

            }
        }
    }

    /**
     * Recomputes page and position when the window count changes and builds a new adapter.
     * Entering one window stores pos as the single window, remembers the old count, and marks the
     * other windows' file lists seeking at their current offset. Between two multi-window counts
     * position is pos % count and page pos / count: window 5 with four windows is position 1 on
     * page 1. Leaving one window derives them from singlePos, then clears it.
     */
    @Override
    public void onWindowNumChanged(int previousNum, int nowNum, int pos, boolean firstScreen, boolean fullScreen, int action) {
        if (firstScreen || (adapter != null && previousNum != nowNum)) {
            int sampleWinCount = previousNum;
            int realWinNum = nowNum;
            getWindowParams().getStatusTexts().clear();

            //记录4窗口到1窗口的过程
            if (1 == realWinNum) {
                if (sampleWinCount != realWinNum) {
                    //单窗口处理
                    getWindowParams().setSinglePos(pos);
                    getWindowParams().setPreviousWinNum(sampleWinCount);
                    getWindowParams().setCurrentPos(0);
                    for (int i = 0; i < getPlayWindowState().getFileLists().size(); i++) {
                        int keyId = getPlayWindowState().getFileLists().keyAt(i);
                        PlaybackFileList info = getPlayWindowState().getFileLists().get(keyId);
                        if (keyId != pos && info != null) {
                            info.setSeeking(true);
                            info.setPlayedTime(info.getCurrentOffset());
                        }
                    }
                    action = 4;
                }
                getWindowParams().setCurrentPage(getWindowParams().getSinglePos());
                mPagedDragDropGrid.scrollToPage(getWindowParams().getCurrentPage(), false);
                SessionState.playbackPosition = new PlayPosition(getWindowParams().getCurrentPage(), getWindowParams().getCurrentPos(), pos);
            }
            if ((sampleWinCount != 1 && realWinNum != 1) && sampleWinCount != realWinNum) {

                PlayerCore playercore = getPlayWindowState().getPlayers().get(pos);
                // An empty window whose position does not fit the new count falls back to page 0,
                // position 0.
                if (playercore == null || TextUtils.isEmpty(playercore.DeviceNo)) {
                    if (getWindowParams().getCurrentPos() >= realWinNum) {
                        getWindowParams().setCurrentPos(0);
                        getWindowParams().setCurrentPage(0);
                    } else {
                        getWindowParams().setCurrentPos(pos % realWinNum);
                        getWindowParams().setCurrentPage(pos / realWinNum);
                    }
                } else {
                    getWindowParams().setCurrentPos(pos % realWinNum);
                    getWindowParams().setCurrentPage(pos / realWinNum);
                }
                mPagedDragDropGrid.scrollToPage(getWindowParams().getCurrentPage(), false);
                SessionState.playbackPosition = new PlayPosition(getWindowParams().getCurrentPage(), getWindowParams().getCurrentPos(), pos);
            }
            //处理1窗口到4窗口的过程
            if (sampleWinCount == 1 && realWinNum != 1) {
                getWindowParams().setCurrentPos(getWindowParams().getSinglePos() % realWinNum);
                getWindowParams().setCurrentPage(getWindowParams().getSinglePos() / realWinNum);
                mPagedDragDropGrid.scrollToPage(getWindowParams().getCurrentPage(), false);
                SessionState.playbackPosition = new PlayPosition(getWindowParams().getCurrentPage(), getWindowParams().getCurrentPos(), pos);
                getWindowParams().setSinglePos(-1);
            }
            Logger.info("onnumChanged mCurrentPos=" + getWindowParams().getCurrentPos() + ";currentPage=" +
                    getWindowParams().getCurrentPage() + "position=" + pos);
            // The new adapter gets the action value, which is forced to 4 when entering one
            // window.
            adapter = new PlayCellAdapter(getActivity(), getWindowParams(), getPlayWindowState(), this, fullScreen, action);
            mPagedDragDropGrid.setAdapter(adapter);
            adapter.notifyDataChanged();
        }
        if (mPagedDragDropGrid == null) return;
        // Screen mode 2 rebuilds the grid for the new count, releasing the zoom helper when going
        // to one window.
        if (getWindowParams().getScreenMode() == 2) {
            if (nowNum == 4) {
                mPagedDragDropGrid.rebuildGrid();
                adapter.notifyDataChanged();
            } else if (nowNum == 1) {
                if (photoView != null) {
                    photoView.release();
                    photoView = null;
                }
                mPagedDragDropGrid.rebuildGridWithScroll(true);
                adapter.notifyDataChanged();
            }
        } else if (getWindowParams().getScreenMode() == 0) {
            // Screen mode 0 attaches zoom to the image in cell pos. This expects that cell view to
            // exist after rebuildGridWithScroll.
            mPagedDragDropGrid.rebuildGridWithScroll(true);
            adapter.notifyDataChanged();
            RelativeLayout relativeLayout = (RelativeLayout) mPagedDragDropGrid.getPageView(pos);
            ViewGroup child = (ViewGroup) relativeLayout.getChildAt(0);
            photoView = new PhotoZoomHelper((ImageView) child.getChildAt(0));
            photoView.setListener(this);
        }
    }

    /**
     * 更新窗口播放状态
     *
     * @param cellIndex     窗口
     * @param playerCoreMap 播放核心
     * @param position       当前页
     * @param action         窗口数
     */
    private void updatePlayerState(int cellIndex, Map<Integer, PlayerCore> playerCoreMap, int position, int action) {
        // With action 1, a one-window layout since ensurePlayerCores passes the window count,
        // every player except the one at position is paused; any other action resumes the player.
        PlayerCore playercore = playerCoreMap.get(cellIndex);
        if (action == 1) { // 单窗口
            if (cellIndex != position && playercore != null) {
                playercore.Pause();
            }
        } else { // 多窗口
            if (playercore != null) {
                playercore.Resume();
            }
        }
    }

    /**
     * Records a runnable under window 0 to 3 so clearPendingTasks can cancel it; other indexes are
     * not recorded.
     */
    private void addPendingTask(Runnable action, int position) {
        if (position == 0) {
            pendingTasks0.add(action);
        } else if (position == 1) {
            pendingTasks1.add(action);
        } else if (position == 2) {
            pendingTasks2.add(action);
        } else if (position == 3) {
            pendingTasks3.add(action);
        }
    }

    /**
     * 加载图片到窗口
     *
     * @param device   device
     * @param cellIndex cellIndex
     * @param position  position
     * @param refresh 是否只加载当前一张
     * @param clear   是否重新搜索图片列表
     */
    public void loadPictures(final Device device, final int cellIndex, final int position, final boolean refresh, final boolean clear) {
        // Starts one window's picture sequence at position. Without clear and with a cached search
        // result the cached list is reused; otherwise a new PictureSearchResult with the device id
        // and parsed range is stored first, so loadPictureList finds it when the device answers.
        // Answers arriving after the fragment stops being visible are dropped.
        if (device == null) return;

        // Records the start of this run; a picture thread from an earlier run sees a different
        // value and skips its remaining pictures.
        startIndexes.put(cellIndex, position);

        if (!clear && searchResults.get(cellIndex) != null) {
            PictureSearchResult result = searchResults.get(cellIndex);
            if (result != null) {
                loadPictureList(device, cellIndex, position, refresh, result.getFileList());
            }
        } else {
            final PictureSearchResult result = new PictureSearchResult();
            result.setDeviceId(device.getDeviceId());
            result.setStartTime(CommonUtil.parseTime(startTimes.get(cellIndex)));
            result.setEndTime(CommonUtil.parseTime(endTimes.get(cellIndex)));
            searchResults.put(cellIndex, result);
            DeviceManager.getInstance().queryFileList(device.getPlaynode().connecParams, result, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    Logger.info("searchPicFileList onSuccess isViewVisible = " + isFragmentVisible());
                    if (!isFragmentVisible()) return;
                    List<TVideoFile> list = (List<TVideoFile>) obj;
                    loadPictureList(device, cellIndex, position, refresh, list);
                }

                @Override
                public void onFailed(Object info) {
                    super.onFailed(info);
                    Logger.info("searchPicFileList onFail isViewVisible = " + isFragmentVisible());
                    if (!isFragmentVisible()) return;
                    // A failed search releases the window with a toast unless the user is stepping
                    // through pictures manually.
                    if (!pictureManualSwitch.get(cellIndex)) {
                        if (PlaybackFragment.this.getActivity() != null) {
                            String msg = String.format(PlaybackFragment.this.getActivity().getString(R.string.no_result),
                                    device.getDevicename());
                            Toast.makeText(PlaybackFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                        getPresenter().handlePlayError(cellIndex, 0);
                        getPlayWindowState().getDevices().remove(cellIndex);
                        playing.put(cellIndex, false);
                    }
                }
            });
        }
    }

    /**
     * Same as loadPictures with clear false, reusing a cached search result when there is one.
     */
    public void loadPictures(Device device, final int cellIndex, final int position, final boolean refresh) {
        loadPictures(device, cellIndex, position, refresh, false);

    }

    private void loadPictureList(final Device device, final int cellIndex, final int position,
                                 final boolean refresh, final List<TVideoFile> list) {

        // Runs a window's picture sequence over list from position, in picture mode and for a
        // non-empty list only. Unless refresh is set, one handler task per remaining file asks
        // loadPictureAt to download it, pictureDelay apart; refresh downloads only the file at
        // position. A pool thread meanwhile waits for each download's name and posts it for
        // display.
        if (!PlaybackPresenter.playbackMode) return;
        if (list == null || list.size() <= 0) {
            return;
        }
        // Device parameters are checked once per parent device id, tracked in the presenter's
        // pending id set.
        if (!((PlaybackPresenter) getPresenter()).getPendingDevIds().contains(device.getParentDevId())) {
            ((PlaybackPresenter) getPresenter()).getPendingDevIds().add(device.getParentDevId());
            getPresenter().checkDevParam(device);
        }

        playing.put(cellIndex, true);
        pictureTotals.put(cellIndex, list.size());

        getWindowParams().setStopped(false);
        int index = 0;
        PictureSearchResult result = searchResults.get(cellIndex);
        if (result == null) return;
        result.setFileList(list);
        // The shaft shows this list's ranges only when the window is the current one.
        if (cellIndex == getWindowIndex(getWindowParams().getCurrentPos(), false)) {
            timeScaleShaft.setTimeShaftData(result.getTimeRanges());
        }

        if (!refresh) {
            for (int i = position; i < list.size(); i++) {
                final int fileIndex = i;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        // A queued task gives up if the window has been paused or cancelled since
                        // it was scheduled.
                        if (paused.get(cellIndex) || cancelled.get(cellIndex))
                            return;
                        loadPictureAt(device, cellIndex, list, fileIndex, false);
                    }
                };
                handler.postDelayed(task, pictureDelay * index);
                addPendingTask(task, cellIndex);
                index++;
            }
        } else {
            loadPictureAt(device, cellIndex, list, position, true);
        }

        getPreviewImage(cellIndex);

        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                // The new run clears the cancel flag that onTimeChanged set to end the previous
                // run.
                cancelled.put(cellIndex, false);
                // Automatic sequence: files are handled in order while the window is not stopped,
                // cancelled, paused or switched manually.
                if (!pictureManualSwitch.get(cellIndex)) {
                    for (int i = position; i < list.size() && !getWindowParams().isStopped()
                            && !cancelled.get(cellIndex) && !paused.get(cellIndex); i++) {

                        // 起始位置未变化才继续加载
                        if (startIndexes.get(cellIndex) == position && !pictureManualSwitch.get(cellIndex)) {
                            final TVideoFile file = list.get(i);
                            if (file != null) {
                                String path = SessionState.selectedId + file.FileName + ".jpeg";
                                File temp = new File(path);
                                // For a file not yet on disk the cached name is cleared, then the
                                // name written by loadPictureAt is polled every 100 ms for up to
                                // 5000 ms; a timeout sends "FAIL", for which showPicture finds no
                                // jpeg and shows the failure image.
                                if (!temp.exists()) {
                                    setPictureName(cellIndex, i, null);
                                    long t1 = System.currentTimeMillis();
                                    boolean timeOut = false;
                                    String name;
                                    do {
                                        name = getSnapshotName(cellIndex, i);
                                        if (name != null) {
                                            break;
                                        }
                                        timeOut = System.currentTimeMillis() - t1 > 5000;
                                        SystemClock.sleep(100);
                                    } while (!timeOut && !getWindowParams().isStopped()
                                            && !cancelled.get(cellIndex)
                                            && !paused.get(cellIndex)
                                            && !pictureManualSwitch.get(cellIndex));

                                    String tempName = timeOut ? "FAIL" : name;

                                    // A state change during the wait drops this picture and ends
                                    // the thread.
                                    if (pictureManualSwitch.get(cellIndex)
                                            || paused.get(cellIndex)
                                            || getWindowParams().isStopped() || cancelled.get(cellIndex))
                                        return;

                                    sendPictureMessage(temp, cellIndex, file, tempName, i);
                                } else {
                                    sendPictureMessage(temp, cellIndex, file, file.FileName, i);
                                }
                                // The thread waits 1000 ms between pictures, the same spacing as
                                // the handler tasks.
                                SystemClock.sleep(1000);
                            }
                        }
                    }
                } else {
                    // Manual switch: only the picture at position is waited for and sent, and this
                    // wait checks nothing but the 5000 ms limit.
                    final TVideoFile file = list.get(position);
                    if (file == null) {
                        return;
                    }
                    String path = SessionState.selectedId + file.FileName + ".jpeg";
                    File temp = new File(path);
                    if (!temp.exists()) {
                        setPictureName(cellIndex, position, null);
                        long t1 = System.currentTimeMillis();
                        boolean timeOut = false;
                        String name;
                        do {
                            name = getSnapshotName(cellIndex, position);
                            if (name != null) {
                                break;
                            }
                            timeOut = System.currentTimeMillis() - t1 > 5000;
                            SystemClock.sleep(100);
                        } while (!timeOut);
                        String tempName = timeOut ? "FAIL" : name;
                        sendPictureMessage(temp, cellIndex, file, tempName, position);
                        return;
                    }
                    sendPictureMessage(temp, cellIndex, file, file.FileName, position);
                }
            }
        });
    }

    /**
     * @param temp      文件
     * @param cellIndex 当前窗口的index
     * @param file      TVideoFile
     * @param tempName  图片名
     * @param position  图片序号
     */
    private void sendPictureMessage(File temp, int cellIndex, TVideoFile file, String tempName, int position) {
        // Waits until the file stops growing, its length read 50 ms apart unchanged, then posts
        // message 1110 with window, name and picture index. The start time is included only for
        // the current window, so only that window moves the time shaft.
        long downloadedSize;
        do {
            downloadedSize = temp.length();
            SystemClock.sleep(50);
        } while (downloadedSize < temp.length());

        Message msg = Message.obtain();
        Bundle data = new Bundle();

        if (cellIndex == getWindowIndex(getWindowParams().getCurrentPos(), false)) {
            data.putSerializable("calendar", VideoFileUtil.getStartCalendar(file));
        }
        data.putInt("position", cellIndex);
        data.putString("fileName", tempName);
        data.putInt("index", position);
        msg.setData(data);
        msg.what = 1110;
        handler.sendMessage(msg);
    }

    /**
     * 设置照片的名字
     */
    private void setPictureName(int cellIndex, int num, String picName) {
        // Writes a window's cached name for picture num; loadPictureList stores null here to
        // restart the wait for a download.
        switch (cellIndex) {
            case 0:

                fileNames0.put(num, picName);
                break;
            case 1:

                fileNames1.put(num, picName);

                break;
            case 2:
                fileNames2.put(num, picName);
                break;
            case 3:
                fileNames3.put(num, picName);
                break;
        }
    }

    /**
     * 数据加载完成时的回调
     *
     * @param fileName  文件名
     * @param cellIndex 窗口
     * @param calendar  Calendar
     * @param position  int
     */
    private void onPictureLoaded(String fileName, int cellIndex, Calendar calendar, int position) {
        // Main-thread display step for message 1110 and for cached pictures. It is ignored after
        // stopAll, and while the window is paused unless a manual step asked for it; otherwise the
        // shaft moves to the picture's time, pictureIndex is updated and the label shows pause or
        // playing before the image is drawn.
        if (getWindowParams().isStopped()) {
            return;
        }

        if (paused.get(cellIndex) && !pictureManualSwitch.get(cellIndex))
            return;
        if (calendar != null)
            timeScaleShaft.setCalendar(calendar);

        pictureIndex.put(cellIndex, position);
        if (isAdded()) {
            RelativeLayout cellLayout = getWindowParams().getCellLayouts().get(cellIndex);
            if (paused.get(cellIndex)) {
                setCellDeviceState(cellIndex, R.string.pause, 6);
            } else {
                setCellDeviceState(cellIndex, R.string.playing, 2);
            }
        }
        showPicture(cellIndex, fileName, position);

    }

    private void showPicture(int cellIndex, String name, int position) {
        // Draws the named jpeg from the download folder into the window's ImageView, collecting
        // the cell views again first when the presenter asks for a refresh.
        if (getPresenter().needRefreshViews()) {
            getPresenter().setRefreshViews(false);
            collectWindowViews();
        }

        setCellSelected(cellIndex, false);
        setCellOnline(cellIndex, false);
        setCellSelected(cellIndex, false);
        String path = SessionState.selectedId + name + ".jpeg";
        File temp = new File(path);
        if (temp.exists()) {
            ImageView imageView = windowImages.get(cellIndex);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Two decodes: the first reads only the image size, the second decodes with a sample
            // size fitted to the ImageView's layout size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The plain sample size applies to the current window, or to any window when neither
            // full screen nor digital zoom is on; other windows decode at 16 times it, so 2
            // becomes 32.
            if (!getWindowParams().isFullScreen() && !PlayBackBottomMenuPanel.isDigitalZoomActive
                    || getWindowIndex(getWindowParams().getCurrentPos(), false) == cellIndex) {
                options.inSampleSize = calculateInSampleSize(options, params.width, params.height);
            } else {
                // 非当前窗口使用更大的采样比例
                options.inSampleSize = calculateInSampleSize(options, params.width, params.height) * 16;
            }
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
        } else {
            showLoadFailed(cellIndex, position);

        }
    }

    /**
     * Returns the smaller of the rounded height and width ratios when the image exceeds the
     * target, else 1. Example: 1280×720 into 400×300 gives round(2.4) = 2 and round(3.2) = 3, so
     * 2; on API 16 and below the result is doubled to 4. A target size of 0 gives an infinite
     * ratio that Math.round turns into Integer.MAX_VALUE, so the other ratio is chosen.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return Build.VERSION.SDK_INT > 16 ? inSampleSize : inSampleSize * 2;
    }

    /**
     * 加载图片
     *
     * @param device    device
     * @param cellIndex cellIndex
     * @param list      list
     * @param position  position
     * @param forceLoad forceLoad
     */
    private void loadPictureAt(final Device device, final int cellIndex, final List<TVideoFile> list,
                               final int position, final boolean forceLoad) {

        // Asks DeviceManager to download one picture. Success caches its start time and the
        // returned name for that window; an error caches "FAIL", which ends the wait in
        // loadPictureList and makes loadPicture fetch it again on the next manual step.
        DeviceManager.getInstance().downloadFile(device.getPlaynode().connecParams, list.get(position), position, forceLoad, PlaybackFragment.this, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object obj) {
                if (cellIndex == 0) {
                    fileTimes0.put(position, VideoFileUtil.getStartCalendar(list.get(position)));
                    // 下载一次后缓存到map中，避免图片重复加载
                    fileNames0.put(position, (String) obj);
                } else if (1 == cellIndex) {
                    fileTimes1.put(position, VideoFileUtil.getStartCalendar(list.get(position)));
                    fileNames1.put(position, (String) obj);

                } else if (2 == cellIndex) {
                    fileTimes2.put(position, VideoFileUtil.getStartCalendar(list.get(position)));
                    fileNames2.put(position, (String) obj);

                } else if (3 == cellIndex) {
                    fileTimes3.put(position, VideoFileUtil.getStartCalendar(list.get(position)));
                    fileNames3.put(position, (String) obj);
                }
            }

            @Override
            public void onError() {
                super.onError();
                if (cellIndex == 0) {
                    fileNames0.put(position, "FAIL");
                } else if (1 == cellIndex) {
                    fileNames1.put(position, "FAIL");
                } else if (2 == cellIndex) {
                    fileNames2.put(position, "FAIL");
                } else if (3 == cellIndex) {
                    fileNames3.put(position, "FAIL");
                }
            }

        }, cellIndex);
    }

    public void setAlarmOutputListener(AlarmOutputListener listener) {
        // Replaces windowListener, which receives the pause, sound, record, speed and stop states
        // for the controls.
        windowListener = listener;
    }

    @Override
    public void onOffsetChanged(float offsetValue) {

    }

    @Override
    public void onTimeChanged(Calendar value) {
        // Handles a time picked on the shaft for the current window: video mode seeks within the
        // window's file list, picture mode restarts the picture sequence at the picture matching
        // the time.
        int cellIndex = getWindowParams().getCurrentIndex();
        if (!PlaybackPresenter.playbackMode) {
            PlaybackFileList fileList = getPlayWindowState().getFileLists().get(cellIndex);
            if (fileList == null) return;

            // When hasFlag(cellIndex, 64) is false the time is matched file by file: before the
            // first file or in a gap it snaps to the next file's start at offset 0, inside a file
            // it seeks to the offset from that file's start (10:05:30 in a file starting 10:00:00
            // is 330000 ms), and otherwise at the last file it seeks to that file's end.
            boolean hasRemoteFile = getPlayWindowState().hasFlag(cellIndex, 64);
            List<TVideoFile> files = fileList.getFiles();
            if (!hasRemoteFile) {
                Calendar endCal = null;
                for (int i = 0; i < files.size(); i++) {
                    TVideoFile file = files.get(i);
                    Calendar fileStartTime = VideoFileUtil.getStartCalendar(file);
                    Calendar fileEndTime = VideoFileUtil.getEndCalendar(file);
                    if (i == 0 && value.before(fileStartTime)) {
                        timeScaleShaft.setCalendar(fileStartTime);
                        seekWithFile(cellIndex, 0, file, fileList, i);
                        return;
                    }
                    if (endCal != null && value.after(endCal) && value.before(fileStartTime)) {
                        timeScaleShaft.setCalendar(fileStartTime);
                        seekWithFile(cellIndex, 0, file, fileList, i);
                        return;
                    } else if (value.after(fileStartTime) && value.before(fileEndTime)) {
                        long fileStartTimeMillisecond = fileStartTime.getTimeInMillis();
                        long currentTimeMillisecond = value.getTimeInMillis();//time
                        long offset = currentTimeMillisecond - fileStartTimeMillisecond;
                        seekWithFile(cellIndex, offset, file, fileList, i);

                        return;
                    } else if (i == files.size() - 1) {
                        Logger.info("last seek到最后一点");
                        timeScaleShaft.setCalendar(fileEndTime);
                        long duration = VideoFileUtil.getDuration(file);
                        seekWithFile(cellIndex, duration, file, fileList, i);
                        break;
                    }
                    endCal = fileEndTime;
                }
            } else {

                // Otherwise the list's overall start and end bound the seek: earlier times go to
                // 0, later ones to the range minus 2000 ms (a one-hour range gives 3598000 ms),
                // and times inside seek to their offset from the start.
                if (files != null && files.size() > 0) {
                    Calendar startCal = DateTimeUtil.toCalendar(fileList.getStartTime());
                    Calendar endCal = DateTimeUtil.toCalendar(fileList.getEndTime());
                    long fileStartTimeMillisecond = startCal.getTimeInMillis();
                    long fileEndTimeMillisecond = endCal.getTimeInMillis();
                    long currentTimeMillisecond = value.getTimeInMillis();//time
                    long offset = currentTimeMillisecond - fileStartTimeMillisecond;
                    if (currentTimeMillisecond < fileStartTimeMillisecond) {
                        timeScaleShaft.setCalendar(startCal);
                        seekToTime(cellIndex, 0, fileList);
                    } else if (currentTimeMillisecond > fileEndTimeMillisecond) {
                        timeScaleShaft.setCalendar(endCal);
                        seekToTime(cellIndex, fileEndTimeMillisecond - fileStartTimeMillisecond - 2000, fileList);
                    } else {
                        timeScaleShaft.setCalendar(value);
                        seekToTime(cellIndex, offset, fileList);
                    }
                }
            }
        } else {


            // Picture mode needs an assigned, playing window. The current run is cancelled and its
            // tasks removed; after 1000 ms a new run starts at the first picture when the time is
            // not after the first start, at the picture after the last start before the time, or
            // at the last picture when the time is past the last start.
            if (getPlayWindowState().getDevices().get(cellIndex) == null) {
                return;
            }
            boolean isCurrentPlaying = playing.get(cellIndex);
            if (isCurrentPlaying) {
                clearPendingTasks(cellIndex);
                cancelled.put(cellIndex, true);
                paused.put(cellIndex, false);
                pictureManualSwitch.put(cellIndex, false);


                windowListener.onPauseStateChanged(false);

                refreshCurrentWindow();

                PictureSearchResult result = searchResults.get(cellIndex);
                if (result == null) return;
                List<TVideoFile> list = result.getFileList();
                if (list == null || list.size() <= 0) return;
                TVideoFile firstFile = list.get(0);
                TVideoFile lastFile = list.get(list.size() - 1);
                Calendar firstTime = VideoFileUtil.getStartCalendar(firstFile);
                Calendar lastTime = VideoFileUtil.getStartCalendar(lastFile);

                if (value.before(firstTime) || value.equals(firstTime)) {//当播放进度小于首个文件时
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPictures(getPlayWindowState().getDevices().get(cellIndex), cellIndex, 0, false);
                        }
                    }, 1000);
                } else if (value.after(firstTime) && value.before(lastTime)) {
                    pictureTimes.clear();
                    for (int i = 0; i < list.size(); i++) {
                        TVideoFile file = list.get(i);
                        Calendar fileStartTime = VideoFileUtil.getStartCalendar(file);
                        pictureTimes.put(i, fileStartTime);
                    }

                    // Example: starts at 10:00, 10:01 and 10:02 and a drag to 10:00:30 give
                    // seekIndex 1, so loading resumes at the picture starting 10:01.
                    for (int i = 0; i < pictureTimes.size() - 1; i++) {
                        if (value.after(pictureTimes.get(i)) && (value.before(pictureTimes.get(i + 1)) || value.equals(pictureTimes.get(i + 1)))) {
                            seekIndex = i + 1;
                        }
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPictures(getPlayWindowState().getDevices().get(cellIndex), cellIndex, seekIndex, false);
                        }
                    }, 1000);
                } else if (value.after(lastTime)) {
                    seekIndex = list.size() - 1;
                    // The toast appears only when the last picture is already showing; loading
                    // still restarts there.
                    if (pictureIndex.get(cellIndex) + 1 == pictureTotals.get(cellIndex)) {
                        showToast("It's already the last picture");
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPictures(getPlayWindowState().getDevices().get(cellIndex), cellIndex, seekIndex, false);
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * seek
     *
     * @param cellIndex  cellIndex
     * @param offset    offset
     * @param file      file
     * @param fileList  fileList
     * @param position  position
     */
    public void seekWithFile(final int cellIndex, final long offset, final TVideoFile file,
                             final PlaybackFileList fileList, final int position) {
        // 改变时间轴时对应的playcore跳转时间节点
        PlayerCore playercore = getPlayWindowState().getPlayers().get(cellIndex);
        // Resumes a paused player, then replays file only in camera state 2 or 4 and otherwise
        // does nothing more; 50 ms later the list gets the seek offset, played time, file index
        // and seeking flag.
        if (playercore != null && !TextUtils.isEmpty(playercore.DeviceNo)) {
            if (playercore.IsPausing) {
                playercore.Resume();

                windowListener.onPauseStateChanged(false);

            }
            if (2 == playercore.PlayCoreGetCameraPlayerState()
                    || 4 == playercore.PlayCoreGetCameraPlayerState()) {
                getPresenter().play(cellIndex, handler, playercore,
                        getPlayWindowState().getDevices().get(cellIndex), file);
            } else {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fileList.setSeekRequest(offset);
                    fileList.setPlayedTime(offset);
                    fileList.setIndex(position);
                    fileList.setSeeking(true);
                }
            }, 50);
        }
    }

    public void seekToTime(final int cellIndex, long offset, final PlaybackFileList fileList) {
        // A playing player gets the seek fields at once; an idle one is started with no file and
        // gets them 50 ms later; in any other state the seek is not requested.
        PlayerCore playercore = getPlayWindowState().getPlayers().get(cellIndex);
        if (playercore != null && !TextUtils.isEmpty(playercore.DeviceNo)) {
            if (playercore.IsPausing) {
                playercore.Resume();

                windowListener.onPauseStateChanged(false);

            }
            if (PlayerControl.isPlaying(playercore)) {
                fileList.setSeekRequest(offset);
                fileList.setPlayedTime(offset);
                fileList.setSeeking(true);
            } else if (PlayerControl.isIdle(playercore)) {
                getPresenter().play(cellIndex, handler, playercore, getPlayWindowState().getDevices().get(cellIndex), null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fileList.setSeekRequest(offset);
                        fileList.setPlayedTime(offset);
                        fileList.setSeeking(true);
                    }
                }, 50);
            }

        }
    }

    /**
     * 全屏和半屏的背景顔色調整
     *
     * @param viewId     viewId
     * @param fullScreen fullScreen
     * @param ifAlpha    ifAlpha
     */
    @Override
    public void setBackgroundTheme(final View viewId, final boolean fullScreen, final boolean ifAlpha) {

        // Full screen gives the menu its landscape colour at alpha 150 and dims the view's
        // existing background to alpha 100; half screen sets the menu colour or white at alpha
        // 255. The view must have a background drawable, since getBackground() is changed in every
        // case.
        View temp = viewId;
        int alpha = 255;
        if (fullScreen) {//全屏
            if (ifAlpha) {
                temp.setBackgroundColor(getResources().getColor(R.color.play_bottom_menu_bg_landscape));
                alpha = 150;

            } else {
                alpha = 100;
            }
        } else {//半屏
            if (ifAlpha) {
                temp.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            } else {
                temp.setBackgroundColor(Color.WHITE);
            }
        }
        temp.getBackground().setAlpha(alpha);

    }

    /**
     * Writes a cell's label as device name plus status. A negative resource id or no device clears
     * it and marks the window in invalidWindows; actions 4 and 7 clear a non-empty previous label;
     * action 2 appends the speed, " (-label)" for type −2 and " (label)" for type 1. Picture mode
     * adds a counter: pictureIndex 2 of 10 shows "3/10".
     */
    @Override
    public void setCellDeviceState(int position, int millisRes, int action) {
        RelativeLayout cellLayout = getWindowParams().getCellLayouts().get(position);
        if (cellLayout == null) {
            cellLayout = getCellLayout(position);
        }
        if (cellLayout == null) return;

        ViewGroup content = (ViewGroup) cellLayout.getParent();
        TextView textView = (TextView) content.findViewById(R.id.device_name);

        Device device = getPlayWindowState().getDevices().get(position);
        // The previous status lets repeated empty updates return without touching the view.
        String previousStatusStr = getWindowParams().getStatusTexts().get(position);
        String nowStatusStr = "";
        if (millisRes > 0) {

            nowStatusStr = getString(millisRes);
        }
        PlaybackSpeed renderSpeed = getPlayWindowState().getWindowSpeed(position);
        if (action == 2) { // 播放加速状态

            int speedType = renderSpeed.getType();
            if (speedType == -2) {
                nowStatusStr += " (" + "-" + renderSpeed.getLabel() + ")";
            } else if (speedType == 1) {
                nowStatusStr += " (" + renderSpeed.getLabel() + ")";
            }
        }

        if (device == null || (millisRes < 0)) {
            setTextIfChanged(textView, "");
            invalidWindows.put(position, true);
            return;
        }
        if (TextUtils.isEmpty(previousStatusStr) && TextUtils.isEmpty(nowStatusStr)) {
            return;
        }


        if (action == 4 || action == 7) {
            if (!"".equals(previousStatusStr)) {
                setTextIfChanged(textView, "");
                getPresenter().getPlayWindow().
                        getStatusTexts().put(position, "");
            }
        } else {
            if (!PlaybackPresenter.playbackMode) {
                if (millisRes < 0) {
                    setTextIfChanged(textView, "");
                } else {
                    setTextIfChanged(textView, device.getDevicename() + "  " + nowStatusStr);
                }
            } else {
                if (playing.get(position)) {
                    if (pictureTotals.get(position) != null) {

                        if (!cancelled.get(position)) {
                            setTextIfChanged(textView, device.getDevicename() + "  " + nowStatusStr
                                    + "     " + (pictureIndex.get(position) + 1) + "/" +
                                    String.valueOf(pictureTotals.get(position)));
                        }
                    } else {
                        setTextIfChanged(textView, device.getDevicename() + "  " + nowStatusStr);
                    }
                } else {
                    setTextIfChanged(textView, "");
                }
            }
            // The plain status text is stored per window for the next comparison.
            getWindowParams().getStatusTexts().put(position, nowStatusStr);
        }
    }

    /**
     * Compares with the trimmed current text and calls setText only on a change.
     */
    private void setTextIfChanged(TextView view, String text) {
        if (!text.equals(view.getText().toString().trim())) {
            view.setText(text);
        }
    }

    @Override
    public void showSearchParam(SearchCondition param) {
        // A null condition falls back to the default; type 0xff and unknown types show the
        // all-types label, while 1, 2 and 4 map to their own strings.
        if (param == null) {
            param = SearchCondition.getDefaultInstance();
        }
        int type = param.getType();
        String strType;
        switch (type) {
            case 0xff:
                strType = getString(R.string.str_all);
                break;
            case 1:
                strType = getString(R.string.channel_type1);
                break;
            case 2:
                strType = getString(R.string.alarmmanager_menu);
                break;
            case 4:
                strType = getString(R.string.channel_type2);
                break;
            default:
                strType = getString(R.string.str_all);
                break;
        }
        tvType.setText(strType);
        tvSearchDate.setText(param.getSearchDate());
    }

    @Override
    public void setTimeShaftData(List<TimeRange> ranges, Calendar calendar) {
        updateTimeShaft(ranges, calendar, false);
    }

    @Override
    public void updateTimeShaft(List<TimeRange> ranges, Calendar calendar, boolean keepExisting) {
        // With keepExisting, data already on the shaft is kept; setTimeShaftData passes false and
        // so replaces it.
        if (keepExisting && timeScaleShaft.getTimeShaftData() != null) {
            return;
        }
        timeScaleShaft.setData(ranges, calendar);
    }

    @Override
    public void showForwardSpeedPopup(PlaybackSpeed[] options, PlaybackSpeed current) {
        // Same as the rewind popup, except a pick goes to setPlaybackParams.
        View rootView = createSpeedListView(options, current, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getPresenter().setPlaybackParams(options[position]);
            }
        });
        forwardPopup = new PopWindow.Builder(getActivity())
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setTitle(R.string.playback_select_forward_speed)
                .addContentView(rootView)
                .addItemAction(new PopItemAction(getString(R.string.cancel), PopItemAction.PopItemStyle.Cancel))
                .create();
        forwardPopup.show();
    }

    @Override
    public void onForwardSpeedSelected(PlaybackSpeed option) {
        // A forward speed closes the rewind popup and is shown on both speed buttons.
        dismissRewindPopup();
        showDevice(option);
    }

    private View createSpeedListView(PlaybackSpeed[] options, PlaybackSpeed current, AdapterView.OnItemClickListener listener) {
        // Inflates the shared list layout with a PlaybackSpeedAdapter; the caller's listener
        // receives the picked row.
        View rootView = View.inflate(getActivity(), R.layout.publico_include_list, null);
        ListView listView = (ListView) rootView.findViewById(R.id.publico_lv_list);
        PlaybackSpeedAdapter adapter = new PlaybackSpeedAdapter(getActivity(), options, current);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        return rootView;
    }

    @Override
    public void setFullScreen(boolean full) {
        setFullScreenMode2(full);
    }

    @Override
    public void setCellRecording(int cellIndex, boolean recording) {
        // The record icon changes on any window, the record button only for the current one.
        if (recording) {
            PlayWindowHelper.addRecordIcon(getActivity(), cellIndex, getWindowParams());
        } else {
            PlayWindowHelper.removeRecordIcon(cellIndex, getWindowParams());
        }
        if (cellIndex == getWindowParams().getCurrentIndex()) {
            windowListener.onRecordStateChanged(recording);
        }
    }

    @Override
    public void setCellVisible(boolean visible, int cellIndex) {
        // INVISIBLE keeps the cell's space in the layout.
        RelativeLayout cell = PlayWindowHelper.getCellLayout(cellIndex, getWindowParams());
        if (cell != null) cell.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showToast(int resId) {
        showToastRes(resId);
    }

    @Override
    public void clearCellView(int cellIndex) {
        // Clears the image of a cell that has an ImageView.
        ImageView image = getCellImageView(cellIndex);
        if (image != null) image.setImageDrawable(null);
    }

    /**
     * While the picture is zoomed, a drag moves the picture instead of the grid's pages.
     */
    @Override
    public void onZoomChanged(boolean zoomed) {
        mPagedDragDropGrid.setScrollAble(!zoomed);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playback;
    }

    @Override
    public void initListener() {

    }

    /**
     * Main-thread handler for stop completion (291), the deferred refresh (564, 837) and finished
     * pictures (1110); picture tasks and delayed reloads are posted here too, and onPause removes
     * all of them.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Stop finished: without replay all window state is reset, and a wanted stop
                // returns the grid to four windows at singlePos while the fragment is still
                // attached.
                case 291:
                    boolean needReplay = msg.getData().getBoolean("needReplay");
                    final boolean wantStop = msg.getData().getBoolean("stopAll");
                    if (!needReplay) {
                        getPlayWindowState().reset();
                        getPlayWindowState().getDevices().clear();
                        getPlayWindowState().getPlayers().clear();
                        getWindowParams().reset();
                    }
                    Logger.info("handler StopAllCompleted");
                    if (wantStop && isAdded()) {
                        getWindowParams().playAt(4, getWindowParams().getSinglePos(), true, false, -1);
                    }
                    PlaybackFragment.this.handler.removeMessages(564);
                    break;

                // Re-posts itself with no delay until needRefresh is set, so it keeps the main
                // queue busy until playWindow or onPlaybackMode sets the flag. Message 291
                // removes any pending 564.
                case 564:
                    if (getWindowParams().needRefresh) {
                        PlaybackFragment.this.handler.sendEmptyMessage(837);
                        getWindowParams().needRefresh = false;
                    } else {
                        PlaybackFragment.this.handler.sendEmptyMessage(564);
                    }
                    break;
                // In video mode every window is run through stopAllPlayers; stopPending is cleared
                // in both modes.
                case 837:
                    if (!PlaybackPresenter.playbackMode) {
                        stopAllPlayers();
                    }
                    stopPending = false;
                    break;
                // Picture ready: ignored if the mode changed to video meanwhile; the calendar is
                // null for windows that were not current when the picture was sent.
                case 1110:
                    if (PlaybackPresenter.playbackMode) {

                        Calendar calendar = (Calendar) msg.getData().getSerializable("calendar");

                        int cellIndex = msg.getData().getInt("position");

                        String fileName = msg.getData().getString("fileName");

                        Integer num = msg.getData().getInt("index");

                        onPictureLoaded(fileName, cellIndex, calendar, num);
                    }
                    break;
            }
        }
    };
}
