/*
 * Drives the multi-window playback screen. It searches a device for recordings per window,
 * prepares and starts player cores, follows progress on each state tick, finishes seeks, moves to
 * the next file or stops at the end of the range, retries failed windows and applies speed
 * changes. Per-window state (devices, file lists, cores, abilities, speeds, retry counts,
 * searching flags) lives in the player registry, which the observer classes share. The observers
 * call back into the package-private on...Result methods. The static playbackMode switches several
 * methods between playback and preview behaviour.
 */
package com.taltalia.eye.devicelist.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.device.SearchCondition;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.devicelist.contract.PlaybackContract;
import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;
import com.taltalia.eye.playback.model2.PlaybackSpeed;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.playback.device.PlayerControl;
import com.taltalia.eye.time.DateTimeUtil;
import com.taltalia.eye.time.VideoFileTimeUtil;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.play.state.PlayCellRegion;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.util.VideoFileUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaybackPresenter extends PreviewPresenter<PlaybackModel, PlaybackView> implements PlaybackContract {
    /**
     * 用于判断当前是回放模式还是预览模式
     */
    public static boolean playbackMode = false;

    private PlaybackFragment baseFragment;
    /**
     * Only stored and read through setRefreshViews and needRefreshViews; nothing here acts on it.
     */
    private boolean refreshViews;

    public PlaybackPresenter(PlaybackModel model, PlaybackView view, PlaybackFragment fragment) {
        super(model, view);
        baseFragment = fragment;
    }

    /**
     * True only outside playback mode, so refreshVideoSize and initStopPcManager do nothing while
     * playbackMode is set.
     */
    private boolean processPcStopQueue() {
        return !playbackMode;
    }

    /**
     * Needs a playing or streaming current window. The model queries its core with the window's
     * ability and the arguments 32 and 64, and the answer reaches onDevInfoResult through
     * DevInfoObserver.
     */
    public void refreshVideoSize() {
        if (!processPcStopQueue()) return;
        if (!isCurrentPlaying() && !isCurrentStreaming()) return;

        int window = getPlayWindow().getCurrentWindow();
        getModel().startPlayByCore(getCore(), getPlayerRegistry().getAbility(window), 32, 64)
                .subscribe(new DevInfoObserver(this, window));
    }

    /**
     * Moves this page over to the preview. A pending recording flag wins: it is cleared and the
     * activity returns to the preview fragment without passing any device.
     */
    public void initWindowManager() {
        if (RuntimeConfig.isRecording) {
            RuntimeConfig.isRecording = false;
            if (isViewAttached()&& getView().getActivity() instanceof MainActivity) {
                ((MainActivity) getView().getActivity()).switchFragment("PreviewFragment");
                ((MainActivity) getView().getActivity()).syncMenuSelection("PreviewFragment");
                ((MainActivity) getView().getActivity()).setDrawerLockEnabled(true);
            }
            return;
        }

        // In playback mode, the method continues only if PlaybackFragment.playing is set for the
        // current window; outside it, only if the current window is playing or streaming. Example:
        // playbackMode true with playing false gives true && true and returns.
        if ((!playbackMode || !PlaybackFragment.playing.get(getPlayWindow().getCurrentWindow())) && (playbackMode || (!isCurrentPlaying() && !isCurrentStreaming())))
            return;

        RuntimeConfig.isFirstStart = true;

        ArrayList<Device> deviceList = new ArrayList<>();
        Device device = getPlayerRegistry().getDevices().get(getPlayWindow().getCurrentWindow());
        if (device == null) return;
        // A clone of the current window's device is the only entry handed to the new preview under
        // the key devicelist.
        deviceList.add(device.clone());

        Fragment fragment = new PreviewFragment();
        Bundle data = new Bundle();
        data.putSerializable("devicelist", deviceList);
        fragment.setArguments(data);
        RuntimeConfig.isPreview = true;
        if (isViewAttached()&& getView().getActivity() instanceof MainActivity) {
            ((MainActivity) getView().getActivity()).switchToPreview(fragment);
            ((MainActivity) getView().getActivity()).setDrawerLockEnabled(false);
        }
    }


    /**
     * Same query as refreshVideoSize, but the answer goes through RecordInfoObserver to
     * onRecordInfoResult, which offers the rewind speeds.
     */
    public void initStopPcManager() {
        if (!processPcStopQueue()) return;
        if (!isCurrentPlaying() && !isCurrentStreaming()) return;

            int window = getPlayWindow().getCurrentWindow();
            getModel().startPlayByCore(getCore(), getPlayerRegistry().getAbility(window), 32, 64)
                    .subscribe(new RecordInfoObserver(this, window));
    }

    /**
     * The stop flag set here later makes showError skip restarting the window; a window with no
     * device is left alone.
     */
    private void setDeviceStop(int window, boolean stop) {
        Device device = getPlayerRegistry().getDevices().get(window);
        if (device == null) return;
        device.setStop(stop);
    }

    /**
     * Code 1 opens the forward speed popup preselected with the window's speed, 2 reports
     * unsupported speed control and 3 a failed query; any other code does nothing.
     */
    final void onDevInfoResult(int window, int code) {
        if (!isViewAttached()) return;

        switch (code) {
            case 1:
                getView().showForwardSpeedPopup(getModel().getSpeedOptions(), getPlayerRegistry().getWindowSpeed(window));
                break;
            case 2:
                getView().showToastRes(R.string.playback_no_support_speed_ctrl);
                break;
            case 3:
                getView().showToastRes(R.string.general_query_dev_info_fail);
                break;
        }
    }

    /**
     * Same codes as onDevInfoResult, except that code 1 opens the rewind popup, whose options
     * include normal speed.
     */
    final void onRecordInfoResult(int window, int code) {
        if (!isViewAttached()) return;

        switch (code) {
            case 1:
                getView().showRewindSpeedPopup(getModel().getSpeedOptionsWithNormal(App.getInstance()),
                        getPlayerRegistry().getWindowSpeed(window));
                break;
            case 2:
                getView().showToastRes(R.string.playback_no_support_speed_ctrl);
                break;
            case 3:
                getView().showToastRes(R.string.general_query_dev_info_fail);
                break;
        }
    }

    /**
     * True for a retry count from 0 to 9; a window never counted reads as -1. Examples: a count of
     * 3 gives true, and 10 gives false. preparePlayer reports state 1 only when this is false.
     */
    private boolean switchVoiceTo(int window) {
        int count = getPlayerRegistry().getRetryCounts().get(window, -1);
        return count >= 0 && count < 10;
    }

    /**
     * The loading indicator is hidden only when the stopped window is the one currently selected.
     */
    @Override
    public void stopWindow(int currentWindow) {
        super.stopWindow(currentWindow);
        if (currentWindow == getPlayWindow().getCurrentWindow() && isViewAttached()) {
            getView().setLoadingVisible(false);
        }
    }

    /**
     * Starts a recording search for one window. A new file list and ability object replace the old
     * ones in the registry, and the searching flag is set before the client call, so later ticks
     * already see the new list. The session result reaches SearchObserver on the main thread. A
     * null device or condition returns without touching anything.
     */
    public void searchRemoteFile(int window, Device device, SearchCondition param) {
        if (device == null || param == null) return;

        PlaybackFileList fileList = new PlaybackFileList(param);
        getPlayerRegistry().getFileLists().put(window, fileList);
        getPlayerRegistry().getSearchingFlags().put(window, true);

        PlayWindowHelper.cacheCellLayouts(getPlayWindow());
        // State 1 is reported for the window while the search runs.
        handlePlayError(window, 1);

        AbilityData ability = new AbilityData();
        getPlayerRegistry().setAbility(window, ability);

        getModel().startPlayByClient(App.getInstance().getPlayerClient(), device.getPlaynode().connecParams, ability)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchObserver(this, device, fileList, ability, window));
    }

    /**
     * Runs on every progress tick for one cell: shows its play state, updates the time shaft for
     * the current window, finishes pending seeks, and moves to the next file or stops at the end.
     */
    @Override
    protected void onCellStateChanged(PlayCellRegion cell) {
        super.onCellStateChanged(cell);
        // While the play window is busy, only the parent's handling runs: no state, time shaft or
        // seek work happens.
        if (getPlayWindow().isBusy()) return;

        handlePlayError(cell.getPosition(), cell.getState());

        // Outside playback mode, the device's stop flag follows the cell: state 4 sets it and any
        // other state clears it.
        if (!playbackMode) setDeviceStop(cell.getPosition(), cell.getState() == 4);

        // A pending pause is consumed once: the controls are hidden with the delayed flag, and the
        // session flag is reset.
        if(SessionState.isPaused){
            if(!getPlayWindow().isBusy()) setControlVisible(false,true);
            SessionState.isPaused = false;
        }

        int window = cell.getPosition();
        PlaybackFileList fileList = getPlayerRegistry().getFileLists().get(window);
        PlayerCore pc = getPlayerRegistry().getPlayers().get(window);
        // Window flag 64 picks the isTfCard branches. There, progress is the core's absolute time
        // in seconds; without the flag, it is the play time within the current file in
        // milliseconds.
        boolean isTfCard = getPlayerRegistry().hasFlag(window, 64);
        PlaybackSpeed speed = getPlayerRegistry().getWindowSpeed(window);

        // Work goes on only with a file list and core present, and with the core in camera state 2
        // or 10, pausing, or in camera state 4 while its player state is not 4. That last
        // combination anchors the time shaft at the file's end.
        if (fileList != null && pc != null &&
                (pc.PlayCoreGetCameraPlayerState() == 2 || pc.PlayCoreGetCameraPlayerState() == 10
                        || pc.IsPausing || (pc.PlayCoreGetCameraPlayerState() == 4 && pc.GetPlayerState() != 4))) {

            long currentOffset = fileList.getCurrentOffset();
            // reachEnd is the seeking flag read once; while a seek is pending, the time shaft is
            // not moved from the core's time.
            boolean reachEnd = fileList.isSeeking();
            // pcTime is the pending seek request: seekTo leaves 0 per file or -1 in TF mode, while
            // showError and PlayObserver store the target offset.
            long pcTime = fileList.getSeekRequest();

            if (window == getPlayWindow().getCurrentWindow() && !reachEnd && !getPlayWindow().isBusy()) {
                if (!isTfCard) {
                    TVideoFile currentFile = fileList.getCurrentFile();
                    if (currentFile != null) {
                        int currentPlayTime = pc.GetCurrentPlayTime_Int();
                        Calendar cal = VideoFileUtil.getStartCalendar(currentFile);

                        if (pc.PlayCoreGetCameraPlayerState() == 4 && pc.GetPlayerState() != 4) {
                            cal = VideoFileUtil.getEndCalendar(currentFile);
                        }
                        // Example: a file starting at 10:00:00 with 90000 ms played puts the shaft
                        // at 10:01:30.
                        cal.setTimeInMillis(cal.getTimeInMillis() + currentPlayTime);

                        if (isViewAttached()) {
                            getView().setTimeShaftData(fileList.getRecordList(), cal);
                        }
                    }
                } else {
                    //TF卡回放，航标功能
                    long timeMillis = pc.GetCurrentTime_Int() * 1000L;
                    // A zero core time is ignored, so the shaft is never set to the epoch.
                    if (timeMillis != 0 && isViewAttached()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(timeMillis);
                        getView().setTimeShaftData(fileList.getRecordList(), calendar);
                    }
                }
            }

            // In the end-of-file camera state, the tick stops after the shaft update and no
            // progress or seek is recorded.
            if (pc.PlayCoreGetCameraPlayerState() == 4 && pc.GetPlayerState() != 4) return;
            if (!isTfCard) {
                int currentPlayTime = pc.GetCurrentPlayTime_Int();
                // Outside a seek the played time is stored. During a seek, a request above 0 is
                // issued once through seekTo, which sets the request to 0 so later ticks do not
                // repeat it.
                if (!fileList.isSeeking()) {
                    fileList.setPlayedTime(currentPlayTime);
                } else if (fileList.isSeeking()) {
                    if (pcTime > 0) {
                        Logger.debug("test seek before pc.GetCurrentPlayTime()=" + currentPlayTime);
                        seekTo(pc, fileList, currentOffset, isTfCard);
                        Logger.debug("test seek after pc.GetCurrentPlayTime()=" + currentPlayTime);
//航标功能
                        long startTime = VideoFileTimeUtil.startCalendar(fileList.getFiles()
                                .get(fileList.getIndex())).getTimeInMillis();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(startTime + currentOffset);
                        if (isViewAttached()) {
                            getView().updateTimeShaft(fileList.getRecordList(), calendar, true);
                        }
                    }
                    // The seek counts as done once the core's play time has reached the target
                    // offset.
                    if (currentPlayTime >= currentOffset) {
                        fileList.setSeeking(false);
                    }
                }

                // A play time equal to the file length ends the file. The next file is started
                // through play; after the last file, the core is released and the device is marked
                // stopped.
                if (currentPlayTime == pc.GetFileAllTime_Int()) {
                    if (fileList.hasNext()) {
                        Logger.debug("PLAY NEXT VIDEO");
                        fileList.setSeeking(false);
                        fileList.setPlayedTime(0);
                        play(window, handler, pc, getPlayerRegistry().getDevices().get(window), fileList.next());
                    } else {
                        releaseCore(pc);
                        setDeviceStop(window, true);
                        fileList.setSeeking(false);
                    }
                }
            } else {
                // Nothing in TF mode is tracked unless PlayerControl.isStarting reports true for
                // the core.
                if (!PlayerControl.isStarting(pc)) return;
                // The range bounds become milliseconds to match the core time, which arrives in
                // seconds and is multiplied by 1000. Example: start 08:00:00 and core time
                // 08:05:00 give currentTime 300000.
                long startTime = DateTimeUtil.toMillis(fileList.getStartTime());
                long endTime = DateTimeUtil.toMillis(fileList.getEndTime());

                //播放的时间
                long timeMillis = (long) (pc.GetCurrentTime_Int()) * 1000;

                //播放的时间 - 开始时间 = 媒体库进度条的进度
                int currentTime = (int) (timeMillis - startTime);

                if (!fileList.isSeeking()) {
                    fileList.setPlayedTime(currentTime);
                } else if (fileList.isSeeking()) {
                    // In TF mode seekTo leaves the request at -1, so any request of 0 or more
                    // triggers a seek.
                    if (pcTime > -1) {
                        Logger.debug("test seek before pc.GetCurrentPlayTime() = " + currentTime + ", currentOffset = " + currentOffset);
                        seekTo(pc, fileList, currentOffset, isTfCard);
                        Logger.debug("test seek after pc.GetCurrentPlayTime() = " + currentTime + "" +
                                ", currentOffset = " + currentOffset);
                    }
                    //快进时：当前播放时间已经大于设置seek的时间，代表已经到达了seek的时间
                    if (speed.getType() != -2) {
                        if (currentTime >= currentOffset) {
                            fileList.setSeeking(false);
                        }
                    }
                    //倒放时：当前播放时间已经小于seek的时间，代表已经到达了seek的时间
                    else {
                        if (currentTime <= currentOffset) {
                            fileList.setSeeking(false);
                        }
                    }
                }

                if (speed.getType() != -2) {
                    //播放时间走到结束时间，停止
                    if (timeMillis >= endTime) {
                        releaseCore(pc);
                        setDeviceStop(window, true);
                        fileList.setSeeking(false);

                        // After either end-of-range stop, the window's registry entry is reset and
                        // the view shows the device with the speed the registry then returns.
                        getPlayerRegistry().resetWindow(window);
                        if (isViewAttached()) {
                            getView().showDevice(getPlayerRegistry().getWindowSpeed(window));
                        }
                    }
                } else {
                    //倒放到达开头，停止
                    if (timeMillis <= startTime) {
                        releaseCore(pc);
                        setDeviceStop(window, true);
                        fileList.setSeeking(false);

                        getPlayerRegistry().resetWindow(window);
                        if (isViewAttached()) {
                            getView().showDevice(getPlayerRegistry().getWindowSpeed(window));
                        }
                    }
                }
            }
        }
    }

    /**
     * Configures a core for one window, then hands it to preparePlayer. The album and video paths
     * come from the runtime token and account, and the window is marked not started. The core is
     * initialised with the device's connection parameters rewritten for its playback stream and
     * drawn into the window's preview image. With no view, device or image, nothing is played.
     */
    public void initPlayer(int window, PlayerCore pc, Device device, TVideoFile collection) {
        if (!isViewAttached() || device == null) return;

        pc.SetAlbumPath(RuntimeConfig.getToken());
        pc.SetVideoPath(RuntimeConfig.getAccount());
        pc.SetPlayModel(0);

        getPlayerRegistry().setWindowStarted(window, false);

        ImageView videoContainer = getView().getPreviewImage(window);
        if (videoContainer == null) return;

        pc.InitParam(DeviceManager.getInstance().
                replaceStreamNo(device.getPlaynode().connecParams, device.getPlaybackStream()),
                device.getPlaybackStream(), videoContainer);
        preparePlayer(pc, window, collection);
    }

    /**
     * A window without flag 64 needs a file, while a by-time window accepts null. The core is
     * started only when the play window is not busy. The registry entry is reset first, so the
     * view shows the fresh speed. The screen is kept on whenever a view is attached, even if
     * starting was skipped.
     */
    public void preparePlayer(PlayerCore pc, int window, TVideoFile collection) {
        boolean isTfCard = getPlayerRegistry().hasFlag(window, 64);
        if (!isTfCard && collection == null) return;

        if (!switchVoiceTo(window)) {
            handlePlayError(window, 1);
        }

        if (!getPlayWindow().isBusy() && pc != null) {
            getPlayerRegistry().resetWindow(window);

            if (getPlayWindow().getCurrentWindow() == window && isViewAttached()) {
                getView().showDevice(getPlayerRegistry().getWindowSpeed(window));
            }

            playWithTimeout(pc, pc.bCleanLastView)
                    .subscribe(new PlayObserver(this, pc, isTfCard, collection, window));
        }

        if (isViewAttached())
            getView().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Does nothing unless the core is starting. The millisecond time is cut to whole seconds, e.g.
     * 125400 becomes 125. The request left behind tells onCellStateChanged that the seek has been
     * issued.
     */
    public void seekTo(PlayerCore core, PlaybackFileList fileList, long time, boolean isTfCard) {
        if (!PlayerControl.isStarting(core)) return;

        int seek = (int) (time / 1000L);
        int fileTime = core.GetFileAllTime_Int();

        Logger.info("seek to " + time + " fileAllTime=" + fileTime);
        //如果不是TF卡模式，需要判断是否seek超过了文件时长
        if (!isTfCard) seek = seek > fileTime ? fileTime / 1000 : seek;
        core.SeekFilePos(seek, 0);

        if (!isTfCard) fileList.setSeekRequest(0);
        else fileList.setSeekRequest(-1);
    }

    /**
     * PrepareRunnable stops the core on a pool thread; initPlayer is then posted back through the
     * handler.
     */
    public void play(int window, Handler handler, PlayerCore core, Device device, TVideoFile file) {
        // A new runnable is made per call; the handler passed in decides where initPlayer finally
        // runs.
        PrepareRunnable runnable = new PrepareRunnable(this, core, handler, window, device, file);
        ThreadPoolManager.getInstance().getCachedPool().execute(runnable);
    }

    /**
     * For the current window, a seek back to the last offset is queued and the time shaft is
     * cleared, so later ticks seek there once playback runs again. The window's registry entry is
     * reset in every case. With isRestart, a window whose device exists, is not stopped and has a
     * core may be replayed.
     */
    @Override
    protected void showError(int window, boolean isRestart) {
        super.showError(window, isRestart);

        if (window == getPlayWindow().getCurrentWindow()) {
            PlaybackFileList list = getPlayerRegistry().getFileLists().get(window);
            if (list != null) {
                list.setSeeking(true);
                list.setSeekRequest(list.getCurrentOffset());
            }
            if (isViewAttached()) {
                getView().setTimeShaftData(null, null);
            }
        }

        getPlayerRegistry().resetWindow(window);
        if (window == getPlayWindow().getCurrentWindow() && isViewAttached()) {
            getView().showDevice(getPlayerRegistry().getWindowSpeed(window));
        }

        if (isRestart) {
            int retryCount = getPlayerRegistry().getRetryCounts().get(window, 0);
            PlayerCore core = getPlayerRegistry().getPlayers().get(window);
            Logger.debug("globalPos=" + window + ";retryCount=" + retryCount);
            Device device = getPlayerRegistry().getDevices().get(window);
            if (device == null || device.isStop() || core == null) return;

            // Replays happen on counts 0, 3, 6 and 9; the count then grows by one per call, so 1,
            // 2, 4 and 10 or more only advance it.
            if (retryCount % 3 == 0 && retryCount < 10) {
                PlaybackFileList fileList = getPlayerRegistry().getFileLists().get(window);
                TVideoFile file = fileList != null ? fileList.getCurrentFile() : null;
                core.SetSnapVideo(false);
                play(window, handler, core, device, file);
            }
            getPlayerRegistry().getRetryCounts().put(window, ++retryCount);
        }
    }

    /**
     * In playback mode the parent's state handling is skipped entirely.
     */
    @Override
    public void onPlayStateEvent(PlayCellRegion cell) {
        if(!playbackMode)
            super.onPlayStateEvent(cell);
    }

    /**
     * The screen mode value is used as the selected window. If it differs from fromIndex,
     * fromIndex becomes the screen mode, toIndex becomes the current position, and the view swaps
     * the old selection with fromIndex. Only then is true returned.
     */
    @Override
    public boolean canSwapCells(int fromIndex, int toIndex) {
        int selectedWindow = getPlayWindow().getScreenMode();
        if (selectedWindow != fromIndex) {
            getPlayWindow().setScreenMode(fromIndex);
            getPlayWindow().setCurrentPosition(toIndex);
            if (isViewAttached())
                getView().swapWindows(selectedWindow, fromIndex);
            return true;
        }
        return false;
    }

    /**
     * A missing core or speed fails at once and closes the forward popup. A speed matching the
     * window's current one does nothing, with no loading shown. Otherwise, the model's code
     * returns through SetupObserver to onSetupResult.
     */
    public void setPlaybackParams(PlaybackSpeed speed) {
        PlayerCore core = getCore();
        if (core == null || speed == null) {
            if (isViewAttached()) {
                getView().showToastRes(R.string.general_setup_fail);
                getView().dismissForwardPopup();
            }
            return;
        }

        boolean equals = speed.matches(getPlayerRegistry().getWindowSpeed(getPlayWindow().getCurrentWindow()));
        if (!equals) {
            if (isViewAttached())
                getView().showLoading();

            getModel().setPlaybackSpeed(core, speed.getType(), speed.getSpeed())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SetupObserver(this, speed));
        }
    }

    /**
     * Shows the window's stored search parameters, first resetting them to the default condition
     * when the window is idle and no toolbar is requested. In playback mode, idle means
     * PlaybackFragment.playing is false; otherwise, the core is missing or neither starting nor
     * paused.
     */
    public void refreshCell(int currentWindow, boolean isShowToolbar) {
        if (!isViewAttached()) return;

        if (playbackMode) {
            if (PlaybackFragment.playing.get(currentWindow) || isShowToolbar) {
                if (isViewAttached())
                    getView().showSearchParam(getPlayerRegistry().getSearchParams().get(currentWindow));
            } else {
                getPlayerRegistry().getSearchParams().put(currentWindow, SearchCondition.getDefaultInstance());
                if (isViewAttached()) {
                    getView().showSearchParam(getPlayerRegistry().getSearchParams().get(currentWindow));
                }
            }
        } else {
            PlayerCore core = getPlayerRegistry().getPlayers().get(currentWindow);
            if ((core == null || (!PlayerControl.isStarting(core) && !PlayerControl.isPaused(core))) && !isShowToolbar) {
                getPlayerRegistry().getSearchParams().put(currentWindow, SearchCondition.getDefaultInstance());
                if (isViewAttached()) {
                    getView().showSearchParam(getPlayerRegistry().getSearchParams().get(currentWindow));
                }
            } else {
                if (isViewAttached())
                    getView().showSearchParam(getPlayerRegistry().getSearchParams().get(currentWindow));
            }
        }
    }

    /**
     * Code 0 stores the speed for whichever window is current when the answer arrives and reports
     * it through onRewindSpeedSelected. Any other code shows the failure with its code and closes
     * the forward popup.
     */
    void onSetupResult(Integer code, PlaybackSpeed speed) {
        if (code == 0) {
            int window = getPlayWindow().getCurrentWindow();
            getPlayerRegistry().setWindowSpeed(window, speed);
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastRes(R.string.general_setup_succeed);
                getView().onRewindSpeedSelected(speed);
            }
        } else {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToast(getContext().getString(R.string.general_setup_fail) + ",code = " + code);
                getView().dismissForwardPopup();
            }
        }
    }

    /**
     * The page left the front: the play states are no longer polled (the page stops its windows
     * itself, in PlaybackFragment onPause/onStop).
     */
    @Override
    public void showLoading() {
        stopPlayStateThread();
    }

    /**
     * The page came to the front: the play states of its windows are polled again.
     */
    @Override
    public void hideLoading() {
        if (!isPlayStateRunning()) startPlayStateThread();
    }

    /**
     * Ends the recordings of all windows; the search screen is being opened.
     */
    public void cancelSearch() {
        for (PlayerCore core : getPlayerRegistry().getPlayers().values()) {
            PlayerControl.cancelSnap(core);
        }
    }

    /**
     * Leaves a playback opened from the preview and shows the preview again.
     */
    public void goBack() {
        // The fromDeviceList flag is cleared even without a view; only the fragment changes need
        // an attached MainActivity.
        RuntimeConfig.fromDeviceList = false;
        if (isViewAttached() && getView().getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getView().getActivity();
            activity.hideFragment("PlaybackFragment");
            activity.removeFragment("PlaybackFragment");
            activity.setBottomBarVisible(true);
        }
    }

    public boolean needRefreshViews() {
        return refreshViews;
    }

    public void setRefreshViews(boolean refreshViews) {
        this.refreshViews = refreshViews;
    }

    /**
     * Whether some window's core is in this camera state (2 = playing).
     */
    public boolean hasWindowInStatus(int status) {
        for (PlayerCore core : getPlayerRegistry().getPlayers().values()) {
            if (core != null && core.PlayCoreGetCameraPlayerState() == status) return true;
        }
        return false;
    }

    /**
     * Searches the window again with its last search parameters.
     */
    public void startPlay(int window) {
        // searchRemoteFile ignores a window with no stored device or parameters.
        searchRemoteFile(window, getPlayerRegistry().getDevices().get(window), getPlayerRegistry().getSearchParams().get(window));
    }

    /**
     * Both flags go to the fragment's stopAll, only while a view is attached.
     */
    public void setControlVisible(boolean isVisible, boolean isDelayed) {
        if(isViewAttached())
        baseFragment.stopAll(isVisible, isDelayed);
    }

    /**
     * Same flow as setPlaybackParams, but a failure closes the rewind popup and the answer goes
     * through PreviewSetupObserver to onPreviewSetupResult.
     */
    public void setPreviewParams(PlaybackSpeed speed) {
        PlayerCore core = getCore();
        if (core == null || speed == null) {
            if (isViewAttached()) {
                getView().showToastRes(R.string.general_setup_fail);
                getView().dismissRewindPopup();
            }
            return;
        }

        boolean equals = speed.matches(getPlayerRegistry().getWindowSpeed(getPlayWindow().getCurrentWindow()));
        if (!equals) {
            if (isViewAttached()) {
                getView().showLoading();
            }
            getModel().setPlaybackSpeed(core, speed.getType(), speed.getSpeed())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new PreviewSetupObserver(this, speed));
        }
    }

    /**
     * Mirrors onSetupResult: success reports onForwardSpeedSelected, and failure closes the rewind
     * popup.
     */
    void onPreviewSetupResult(Integer code, PlaybackSpeed speed) {
        if (code == 0) {
            int window = getPlayWindow().getCurrentWindow();
            getPlayerRegistry().setWindowSpeed(window, speed);
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToastRes(R.string.general_setup_succeed);
                getView().onForwardSpeedSelected(speed);
            }
        } else {
            if (isViewAttached()) {
                getView().hideLoading();
                getView().showToast(getContext().getString(R.string.general_setup_fail) + ",code = " + code);
                getView().dismissRewindPopup();
            }
        }
    }
}
