/*
 * Base presenter for a grid of player windows. It keeps the selected PlayerCore, routes audio and
 * recording toggles to it, and runs two background loops. refreshPlayView starts pollPlayStates on
 * an io thread, whose PlayCellRegion events reach handlePlayState on the main thread. It also
 * starts the stop loop, which stops queued cores off the main thread. The state codes passed to
 * handlePlayError drive the per-cell view calls. The static pendingDevIds list, shared with the
 * DevParam classes, keeps a second parameter check from starting for a device while one is
 * pending. onDestroy ends both loops.
 */
package com.taltalia.eye.preview.presenter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.l;
import com.taltalia.eye.App;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.playback.device.PlayerControl;
import com.velvelix.mvpart.base.BasePresenter;
import com.taltalia.eye.packet.Packet;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.device.PlayerManager;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.play.contract.PlayControlView;
import com.taltalia.eye.play.contract.PlayGridView;
import com.taltalia.eye.play.contract.PlayModel;
import com.taltalia.eye.play.state.PlayCellRegion;
import com.taltalia.eye.player.task.PlayerCoreTask;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.presenter2.MultiPreviewPresenter;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class PreviewPresenter<M extends PlayModel, V extends PlayGridView>
        extends BasePresenter<M, V> implements PlayControlView, PlayWindow.OnWindowNumChangeListener,
        PlayerManager.OnNeedStopPcListener {

    /**
     * Static, so it is shared by every presenter instance. checkDevicesParams adds an id before
     * calling checkDevParam, and the DevParam callbacks remove it on failure.
     */
    protected volatile static List<String> pendingDevIds = new ArrayList<>();

    private PlayWindow windowNumManager;
    private PlayerManager stopPcManager;
    protected Timer timer;
    /**
     * Cores waiting to be stopped, filled by enqueuePcStop and drained by processPcStopQueue.
     */
    private volatile LinkedBlockingQueue<PlayerCore> pcStopQueue = new LinkedBlockingQueue<>();
    /**
     * Set by startStopPcThread so that at most one drain task is started. onDestroy clears it, and
     * so does the loop itself when it exits.
     */
    private volatile boolean stopQueueRunning = false;
    public PlayerCoreTask[] channelSlots = new PlayerCoreTask[64];

    private boolean playStateRunning = false;//轮询播放状态的线程是否在运行

    private PlayWindowMode playMode = PlayWindowMode.MULTIPLE;

    protected LinkedHashMap<Integer, TimerTask> timerTasks = new LinkedHashMap<>();
    protected boolean paused;

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the presenter.
     */
    public Handler handler = new Handler();
    /**
     * Null until setCurrentCore is called. isCurrentStreaming checks for null, but the toggles
     * call getCore() directly after their state checks.
     */
    private PlayerCore currentCore;


    public PreviewPresenter(M model, V gridView) {
        super(model, gridView);
        paused = false;
    }

    @Override
    public void onWindowNumChanged(int width, int height, int playerHandle, boolean isMainStream,
                             boolean isBackStream, int isSupportEightSate) {
    }

    public void onPlayerEvent(int playerHandle, int exceptionNum) {
    }

    /**
     * Both managers are also created lazily by getPlayWindow and getPlayerRegistry. The window
     * manager is only created once a view is attached.
     */
    public void init() {
        initWindowManager();
        initStopPcManager();
    }

    /**
     * 打开/关闭音频
     */
    public void toggleVoice() {
        // Audio is only toggled when the current window is playing or streaming; otherwise
        // getCore() may have nothing to act on.
        if (!isCurrentPlaying() && !isCurrentStreaming()) {
            return;
        }
        // When voice is paused and the core is in PPT mode, only a toast is shown. Otherwise PPT
        // mode and audio are switched on. The choice is stored in audioStates under the current
        // position, which switchVoiceTo later reads.
        boolean voicePaused = getCore().GetIsVoicePause();
        if (voicePaused) {
            if (getCore().GetIsPPT()) {
                if (isViewAttached()) {
                    ((PlayGridView) getView()).showToast(R.string.preview_audio_stop);
                }
            } else {
                getCore().SetPPtMode(true);
                PlayerControl.openAudioAsync(getCore());
                getPlayerRegistry().getAudioStates().put(getPlayWindow().getCurrentPosition(), true);
                if (isViewAttached()) {
                    ((PlayGridView) getView()).setAllSelected(true);
                }
            }
        } else {
            PlayerControl.closeAudioAsync(getCore());
            getPlayerRegistry().getAudioStates().put(getPlayWindow().getCurrentPosition(), false);
            if (isViewAttached()) {
                ((PlayGridView) getView()).setAllSelected(false);
            }
        }
    }

    /**
     * 获取播放模式
     */
    public PlayWindowMode getPlayMode() {
        return playMode;
    }

    /**
     * 设置播放模式
     */
    public void setPlayMode(PlayWindowMode mode) {
        playMode = mode;
    }

    /**
     * 正在检查设备参数的设备id列表
     */
    public List<String> getPendingDevIds() {
        return pendingDevIds;
    }

    /**
     * 获取播放是否暂停状态
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 设置是否暂停
     */
    @Override
    public void setPlayEnabled(boolean pause) {
        this.paused = pause;
    }

    /**
     * 获取当前的计时任务列表
     */
    public LinkedHashMap<Integer, TimerTask> getTimerTasks() {
        return timerTasks;
    }

    /**
     * 录像按钮是否可用
     */
    public boolean isRecordEnabled() {
        return PlayWindowHelper.isGridReady(getPlayWindow());
    }

    /**
     * 获取轮询播放状态线程的播放状态
     */
    public boolean isPlayStateRunning() {
        return playStateRunning;
    }

    /**
     * 音频按钮是否可用
     */
    public boolean isAudioEnabled() {
        return PlayWindowHelper.isSingleMode(getPlayWindow());
    }

    /**
     * 音频/视频录像操作
     */
    public void toggleRecordVideo() {
        if (!isCurrentPlaying() && !isCurrentStreaming()) {
            return;
        }
        // The toggle runs in the permission helper's callback a(). It flips recording on the
        // selected core and keeps the cell's record marker in step.
        AndPermissionUtils.a(((PlayGridView) getView()).getActivity(),
                new AndPermissionUtils.SimpleRequestPermission(((PlayGridView) getView()).getActivity()) {
                    @Override
                    public void a() {
                        if (!getCore().GetIsSnapVideo()) {
                            // Starting a recording sets the record time and snap flag. If voice is
                            // paused, the stream is resumed while recording.
                            getCore().SetVideorecordtime(1200, true);
                            getCore().SetSnapVideo(true);
                            if (getCore().GetIsVoicePause()) {
                                PlayerControl.resumeStream(getCore());
                            }
                            if (isViewAttached()) {
                                ((PlayGridView) getView()).setCellRecording(getPlayWindow().getCurrentPosition(), true);
                            }
                        } else {
                            // Stopping a recording re-pauses the stream when voice is paused,
                            // matching the resume done when recording started.
                            getCore().SetSnapVideo(false);
                            if (getCore().GetIsVoicePause()) {
                                PlayerControl.pauseStreamAsync(getCore());
                            }
                            if (isViewAttached()) {
                                ((PlayGridView) getView()).setCellRecording(getPlayWindow().getCurrentPosition(), false);
                                ((PlayGridView) getView()).showToast(R.string.end_record);
                            }
                        }
                    }
                });
    }

    /**
     * 处理正在录像的窗口
     */
    public void refreshPlayingWindows() {
        if (getPlayerRegistry().getPlayerMap().size() > 0) {
            // On an io thread, each core that PlayerControl.isSnapping reports has recording
            // turned off, and its position is emitted. WindowSubscriber then clears that cell's
            // record marker on the main thread.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    for (Map.Entry<Integer, PlayerCore> entry : getPlayerRegistry().getPlayerMap().entrySet()) {
                        if (PlayerControl.isSnapping(entry.getValue())) {
                            entry.getValue().SetSnapVideo(false);
                            emitter.onNext(entry.getKey());
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new WindowSubscriber(this));
        }
    }

    /**
     * 初始化窗口管理模块
     */
    private void initWindowManager() {
        // Without an attached view nothing is created, and getPlayWindow will try again on its
        // next call.
        if (isViewAttached()) {
            windowNumManager = new PlayWindow(((PlayGridView) getView()).getPlayGrid());
            if (this instanceof MultiPreviewPresenter) {
                windowNumManager.setOnWindowNumChangeListener(this);
            } else {
                // Any subclass other than MultiPreviewPresenter must have a PlaybackFragment as
                // its view, or this cast throws ClassCastException.
                windowNumManager.setOnWindowNumChangeListener((PlaybackFragment) getView());
            }
        }
    }

    /**
     * 初始化异步关闭模块
     */
    private void initStopPcManager() {
        stopPcManager = new PlayerManager();
        stopPcManager.setOnNeedStopPcListener(this);
    }

    /**
     * 开启关流的线程池中的runnable,不断从队列中取出playcore,开始关流
     */
    public class StopQueueTask implements Runnable {
        @Override
        public void run() {
            processPcStopQueue();
        }
    }

    /**
     * 不断的从队列中取出playcore，进行stop操作
     */
    private void processPcStopQueue() {
        // The loop runs while both the global RuntimeConfig.isUpdating flag and stopQueueRunning
        // are true. Clearing either one ends it within about 200 ms.
        RuntimeConfig.isUpdating = true;
        while (RuntimeConfig.isUpdating && stopQueueRunning) {
            if (pcStopQueue.size() > 0) {
                PlayerCore playerCore = pcStopQueue.poll();
                if (playerCore == null) {
                    continue;
                }
                // Recording is switched off before the player is stopped.
                if (playerCore.GetIsSnapVideo()) {
                    playerCore.SetSnapVideo(false);
                }
                if (playerCore.PlayCoreGetCameraPlayerState() != 1) { // 判断Player状态, 不为"正在连接"状态, 调用关流
                    PlayerControl.stopPlayer(playerCore);
                } else {        // 状态不对, 重新放回队列, 等待重新判断
                    // A core that is still connecting goes back to the tail of the queue and is
                    // checked again after 200 ms, so other cores are not blocked by it.
                    pcStopQueue.offer(playerCore);
                    waitMillis(200);
                }
                l.a(new Object[]{"pcNeedStopList.size=" + pcStopQueue.size()});
            } else {
                // An empty queue is polled every 200 ms.
                waitMillis(200);
            }
        }
        // Reset on exit so a later startStopPcThread can launch a new drain task.
        stopQueueRunning = false;
    }

    @Override
    public void startStopPcThread() {
        if (stopQueueRunning) {
            return;
        }
        stopQueueRunning = true;
        ThreadPoolManager.getInstance().getCachedPool().execute(new StopQueueTask());
    }

    @Override
    public void enqueuePcStop(PlayerCore pc) {
        // Null cores and cores with IsPausing set are not queued.
        if (pc != null && !pc.IsPausing) {
            pcStopQueue.offer(pc);
        }
    }

    @Override
    public PlayWindow getPlayWindow() {
        // Lazy creation. The result can still be null when no view is attached.
        if (windowNumManager == null) {
            initWindowManager();
        }
        return windowNumManager;
    }

    @Override
    public PlayerManager getPlayerRegistry() {
        if (stopPcManager == null) {
            initStopPcManager();
        }
        return stopPcManager;
    }

    protected void onWindowPlaying(int pos) {
        // Drops any reconnect entry for this window, then marks the cell as not online, not
        // selected and without sound.
        getPlayerRegistry().getReconnectStates().delete(pos);
        if (isViewAttached()) {
            ((PlayGridView) getView()).setCellOnline(pos, false);
            ((PlayGridView) getView()).setCellSelected(pos, false);
            ((PlayGridView) getView()).setCellSound(pos, false);
        }
    }

    public boolean trySwapCells(int startPage) {
        // Calls canSwapCells with state -1. The base canSwapCells always returns false, so only
        // subclasses can make a swap happen.
        return canSwapCells(startPage, -1);
    }

    @Override
    public void startPlayStateThread() {
        // pollPlayStates blocks an io thread until stopPlayStateThread clears playStateRunning.
        Observable.create(new ObservableOnSubscribe<PlayCellRegion>() {
            @Override
            public void subscribe(ObservableEmitter<PlayCellRegion> emitter) throws Exception {
                pollPlayStates(emitter);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PlayStateSubscriber(this));
    }

    /**
     * 轮询播放状态,将通道的帧率、比特率发送到主线程更新界面
     */
    private void pollPlayStates(ObservableEmitter<PlayCellRegion> emitter) {
        // Every 500 ms the loop reads the player states. It does nothing while the window is
        // released or no players are registered.
        playStateRunning = true;
        while (playStateRunning) {
            waitMillis(500);
            if (getPlayWindow().isReleased() || getPlayerRegistry().getPlayerMap().size() <= 0) {
                continue;
            }
            // Full-screen, zoomed or single-window layout: only the selected core is reported.
            if (getPlayWindow().isFullScreen() || getPlayWindow().isZoomed()
                    || getPlayWindow().getWindowNum() == 1) {
                // With no core, or a core that is neither playing nor streaming, region 3 is
                // emitted in full screen, and handlePlayState turns that into trySwapCells(2). The
                // rest of the pass needs a core, so a null core ends it.
                if (getCore() == null || (!isCurrentPlaying() && !isCurrentStreaming())) {
                    if (getPlayWindow().isFullScreen()) {
                        emitter.onNext(new PlayCellRegion(3));
                    }
                    if (getCore() == null) {
                        continue;
                    }
                }
                int playState = getCore().PlayCoreGetCameraPlayerState();
                l.a(new Object[]{"pos = " + getPlayWindow().getCurrentPosition() + ",playState =" + playState});
                emitter.onNext(new PlayCellRegion(0, playState, getPlayWindow().getCurrentPosition(),
                        getCore().GetPlayFrameRate(), getCore().GetFrameBitRate()));
                // States 4 and 0, with at least one registered device, emit region(1, true). Every
                // other case emits region(1, false). handlePlayState passes this flag to
                // setGridEnabled.
                if (playState == 4 || playState == 0) {
                    if (!getPlayerRegistry().getDeviceMap().isEmpty()) {
                        emitter.onNext(new PlayCellRegion(1, true));
                        continue;
                    }
                }
                emitter.onNext(new PlayCellRegion(1, false));
            } else if (getPlayWindow().isMultiWindow()) {
                // The loop iterates a snapshot copy of the player map.
                LinkedHashMap<Integer, PlayerCore> copyMap = new LinkedHashMap<>();
                copyMap.putAll(getPlayerRegistry().getPlayerMap());
                boolean isAllLoading = true;
                for (Map.Entry<Integer, PlayerCore> entry : copyMap.entrySet()) {
                    int pos = entry.getKey();
                    PlayerCore playCore = entry.getValue();
                    // Only positions on the current page are reported. For example, with 4 windows
                    // on page 1, positions 4 to 7 pass and 0 to 3 are skipped.
                    if (playCore == null
                            || pos < getPlayWindow().getWindowNum() * getPlayWindow().getCurrentPage()
                            || pos >= getPlayWindow().getWindowNum() * (getPlayWindow().getCurrentPage() + 1)) {
                        continue;
                    }
                    int playState = playCore.PlayCoreGetCameraPlayerState();
                    l.a("=playState=", new Object[]{"pos = " + pos + ",playState =" + playState});
                    emitter.onNext(new PlayCellRegion(0, playState, pos, playCore.GetPlayFrameRate(),
                            playCore.GetFrameBitRate()));
                    // isAllLoading stays true only if every visible core is loading or idle and
                    // the device map is not empty. With no visible cores it is emitted as true.
                    if (!PlayerControl.isLoading(playCore) && !PlayerControl.isIdle(playCore)) {
                        isAllLoading = false;
                    }
                    if (getPlayerRegistry().getDeviceMap().isEmpty()) {
                        isAllLoading = false;
                    }
                    // A 50 ms pause between cells spreads the per-cell events out.
                    waitMillis(50);
                }
                emitter.onNext(new PlayCellRegion(1, isAllLoading));
                copyMap.clear();
            }
        }

        l.b(new Object[]{"playStateThread stop"});
    }

    // Waits in real time (Thread.sleep) and leaves the system clock to the main thread.
    private static void waitMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag. The polling loops check only their own flags, so they
            // keep running after an interrupt.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void stopPlayStateThread() {
        // The loop notices this after its current sleep or pass, so one more round of events may
        // still arrive.
        playStateRunning = false;
    }

    void handlePlayState(PlayCellRegion region) {
        if (region == null) {
            return;
        }
        // Index 0 is a per-cell state, 1 switches the grid on or off, and 3 asks for a swap. Any
        // other index is ignored.
        switch (region.getIndex()) {
            case 0:
                startPlayback(region);
                break;
            case 1:
                if (isViewAttached()) {
                    ((PlayGridView) getView()).setGridEnabled(region.isSelected());
                }
                break;
            case 3:
                trySwapCells(2);
                break;
            default:
                break;
        }
    }

    protected void startPlayback(PlayCellRegion region) {
        // The steps run in order: a subclass hook, the swap decision, audio routing, the voice and
        // record markers, then parameter checks. This happens for every index-0 event, so it
        // repeats on each poll.
        if (getPlayWindow().isReleased()) {
            return;
        }
        onCellStateChanged(region);
        onPlayStateEvent(region);
        switchVoiceTo(getPlayWindow().getCurrentPosition());
        refreshTalkState(getPlayWindow().getCurrentPosition());
        checkDevicesParams();
    }

    //只保留当前窗口中已开启音频的通道声音
    private void switchVoiceTo(int pos) {
        // Only cores that are starting or connected are handled. The core at pos is audible only
        // if audioStates marks it on, and every other core's audio is closed. At most one window
        // is audible at a time.
        for (Integer key : getPlayerRegistry().getPlayerMap().keySet()) {
            PlayerCore playCore = getPlayerRegistry().getPlayerMap().get(key);
            if (!PlayerControl.isStarting(playCore) && !PlayerControl.isConnected(playCore)) {
                continue;
            }
            boolean audioOn = getPlayerRegistry().getAudioStates().get(key, false);
            if (key == pos) {
                if (audioOn) {
                    if (playCore.GetIsVoicePause()) {
                        PlayerControl.openAudioAsync(playCore);
                    }
                    continue;
                }
                if (!playCore.GetIsVoicePause()) {
                    PlayerControl.closeAudioAsync(playCore);
                }
                continue;
            }
            if (!playCore.GetIsVoicePause()) {
                PlayerControl.closeAudioAsync(playCore);
            }
        }
    }

    private void checkDevicesParams() {
        // Entries without a play node, connection params or parent id are skipped, as are devices
        // already pending.
        for (int i : getPlayerRegistry().getDeviceMap().keySet()) {
            Device device = getPlayerRegistry().getDeviceMap().get(i);
            PlayerCore playCore = getPlayerRegistry().getPlayerMap().get(i);
            if (device == null || device.getPlaynode() == null) {
                continue;
            }
            if (TextUtils.isEmpty(device.getPlaynode().connecParams)
                    || TextUtils.isEmpty(device.getParentDevId())) {
                continue;
            }
            if (pendingDevIds.contains(device.getParentDevId())) {
                continue;
            }
            // A check starts only for a core that is starting. The id is added first, so the next
            // poll skips it even before the result arrives.
            if (PlayerControl.isStarting(playCore)) {
                pendingDevIds.add(device.getParentDevId());
                checkDevParam(device);
            }
        }
    }

    public void onPlayStateEvent(PlayCellRegion region) {
        // With one window, a start row of 2 or 6 can lead to canSwapCells(0, startCol) and then
        // always to a video size refresh. Every other case falls back to trySwapCells(2).
        if (getPlayWindow().getWindowNum() == 1) {
            if (region.getStartRow() == 2 || region.getStartRow() == 6) {
                // && binds tighter than ||. The condition holds in multi-window mode, or when the
                // window is zoomed and startCol differs from the last position.
                if (getPlayWindow().isMultiWindow()
                        || getPlayWindow().isZoomed() && region.getStartCol() != getPlayWindow().getLastPosition()) {
                    canSwapCells(0, region.getStartCol());
                }
                refreshVideoSize();
            } else {
                trySwapCells(2);
            }
        } else {
            trySwapCells(2);
        }
    }

    /**
     * The record icon's drawable size is compared with the stored video size. Only when the size
     * changes does it store the new size, request a preview image and hide the icon. Otherwise it
     * does nothing.
     */
    private void refreshVideoSize() {
        if (!isViewAttached()) return;
        int pos = getPlayWindow().getCurrentPosition();
        ImageView icon = ((PlayGridView) getView()).getRecordIcon(pos);
        if (icon == null) {
            return;
        }
        Drawable drawable = icon.getDrawable();
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width != getPlayWindow().videoWidth || height != getPlayWindow().videoHeight) {
            getPlayWindow().videoWidth = width;
            getPlayWindow().videoHeight = height;
            ((PlayGridView) getView()).getPreviewImage(pos);
            ((PlayGridView) getView()).hideRecordIcon(pos);
        }
    }

    /**
     * 初始化窗口状态
     */
    protected void refreshTalkState(int pos) {
        // Mirrors the selected core's voice and recording state into the view. The record marker
        // always uses the current position, whatever pos is passed.
        if (isCurrentPlaying() || isCurrentStreaming()) {
            if (!getCore().GetIsVoicePause()) {
                if (isViewAttached()) {
                    ((PlayGridView) getView()).setAllSelected(true);
                }
                getPlayerRegistry().getAudioStates().get(pos, false);
            } else {
                if (isViewAttached()) {
                    ((PlayGridView) getView()).setAllSelected(false);
                }
            }
            if (!getCore().GetIsSnapVideo()) {
                if (isViewAttached()) {
                    ((PlayGridView) getView()).setCellRecording(getPlayWindow().getCurrentPosition(), false);
                }
            } else {
                if (isViewAttached()) {
                    ((PlayGridView) getView()).setCellRecording(getPlayWindow().getCurrentPosition(), true);
                }
            }
        } else {
            if (isViewAttached()) {
                ((PlayGridView) getView()).setAllSelected(false);
                ((PlayGridView) getView()).setCellRecording(getPlayWindow().getCurrentPosition(), false);
            }
        }
    }

    /**
     * 隐藏Loading
     */
    private void hideWindowLoading(int pos) {
        // The loading indicator is hidden only when PlayerControl.isSnapping reports the core at
        // pos.
        if (PlayerControl.isSnapping(getPlayerRegistry().getPlayerMap().get(pos)) && isViewAttached()) {
            ((PlayGridView) getView()).setCellLoading(pos, false);
        }
    }

    /**
     * Maps a state or error code to a label resource and a cell handler. Negative codes and 3 go
     * to showError. -111, -101 and -102 also set isResumable to false.
     */
    public void handlePlayError(int pos, int error) {
        int strId = R.string.stop;
        boolean isResumable = true;
        switch (error) {
            case -151:
                strId = R.string.notSupportStream;
                showError(pos, isResumable);
                break;

            case -111:
                isResumable = false;
                strId = R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS;
                showError(pos, isResumable);
                break;

            case -102:
            case -101:
                isResumable = false;
                strId = R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR;
                showError(pos, isResumable);
                break;

            case -10:
                strId = R.string.networkerro;
                showError(pos, isResumable);
                break;

            case -9:
                strId = R.string.networkerro;
                showError(pos, isResumable);
                break;

            case -138:

                strId = R.string.Device_connect_limit;
                showError(pos, isResumable);

                break;
            case -6150:
                strId = R.string.connect_fail;
                showError(pos, isResumable);
                break;

            case -6151:
                strId = R.string.sdk_err_zero_chn_no_config;
                showError(pos, isResumable);
                break;

            case 0:
                // Outside MultiPreviewPresenter, codes 0 and 4 pass -1 as the label. For example,
                // code 4 in a PlaybackPresenter gives strId -1, and then onWindowReleased calls
                // stopWindow.
                strId = this instanceof MultiPreviewPresenter ? R.string.ready : -1;
                onWindowStopped(pos);
                break;

            case 1:
                strId = R.string.connecting;
                onWindowConnecting(pos);
                break;

            case 2:
                strId = R.string.playing;
                onWindowPlaying(pos);
                break;

            case 3:
                strId = R.string.connect_fail;
                showError(pos, isResumable);
                break;

            case 4:
                if (!(this instanceof MultiPreviewPresenter)) {
                    strId = -1;
                }
                onWindowReleased(pos);
                break;

            case 6:
                strId = R.string.pause;
                break;

            case 7:
                strId = -1;
                break;

            case 10:
                strId = R.string.buffering;
                onWindowWaiting(pos);
                break;

            case 11:
                // Code 11 keeps the default R.string.stop label.
                stopWindow(pos);
                break;

            default:
                // 未知错误
                strId = R.string.connect_fail;
                showError(pos, isResumable);
        }

        // The raw code is passed along with the label, so the view can tell apart codes that share
        // a label, such as -9 and -10.
        if (isViewAttached()) {
            ((PlayGridView) getView()).setCellDeviceState(pos, strId, error);
        }
    }

    /**
     * 窗口重置
     */
    protected void onWindowStopped(int pos) {
        // Unlike stopWindow, the cell is always cleared and marked online.
        hideWindowLoading(pos);
        if (isViewAttached()) {
            ((PlayGridView) getView()).clearCellView(pos);
            ((PlayGridView) getView()).setCellOnline(pos, true);
            ((PlayGridView) getView()).setCellSelected(pos, false);
            ((PlayGridView) getView()).setCellSound(pos, false);
        }
    }

    /**
     * 正在连接
     */
    public void onWindowConnecting(int pos) {
        if (isViewAttached()) {
            ((PlayGridView) getView()).setCellOnline(pos, false);
            ((PlayGridView) getView()).setCellSelected(pos, true);
            ((PlayGridView) getView()).setCellSound(pos, false);
        }
    }

    //停止窗口,需要时清除最后的画面
    public void stopWindow(int pos) {
        hideWindowLoading(pos);
        // For a PlaybackPresenter whose skip-stop state is set at pos, nothing else changes once
        // the loading indicator has been handled.
        if (this instanceof PlaybackPresenter && getPlayerRegistry().getSkipStopStates().get(pos)) {
            return;
        }
        if (isViewAttached()) {
            PlayerCore pc = getPlayerRegistry().getPlayerMap().get(pos);
            // The last picture is cleared only when there is no core, when the core's
            // bCleanLastView is set, or while the window refreshes. Otherwise the last frame stays
            // on screen.
            if (pc == null || pc.bCleanLastView || getPlayWindow().isRefreshing()) {
                ((PlayGridView) getView()).clearCellView(pos);
                ((PlayGridView) getView()).setCellOnline(pos, true);
            }
            ((PlayGridView) getView()).setCellSelected(pos, false);
            ((PlayGridView) getView()).setCellSound(pos, false);
        }
    }

    /**
     * 显示加载指示
     *
     * @param pos 窗口索引
     */
    public void onWindowWaiting(int pos) {
        if (isViewAttached()) {
            ((PlayGridView) getView()).setCellOnline(pos, false);
            ((PlayGridView) getView()).setCellSelected(pos, true);
            ((PlayGridView) getView()).setCellSound(pos, false);
        }
    }

    /**
     * 显示错误状态
     */
    protected void showError(int pos, boolean canResume) {
        hideWindowLoading(pos);
        if (isViewAttached()) {
            ((PlayGridView) getView()).clearCellView(pos);
            PlayerCore pc = getPlayerRegistry().getPlayerMap().get(pos);
            if (pc != null) {
                // Marks the core with SetbCleanLastView(true). stopWindow reads bCleanLastView
                // when deciding whether to clear the picture.
                pc.SetbCleanLastView(true);
            }
            ((PlayGridView) getView()).setCellOnline(pos, false);
            ((PlayGridView) getView()).setCellSelected(pos, false);
            ((PlayGridView) getView()).setCellSound(pos, true);
        }
    }

    /**
     * Window stopped (state 4).
     */
    public void onWindowReleased(int pos) {
        // Handles code 4. The base behaviour is the same as stopWindow, and subclasses can
        // override it.
        stopWindow(pos);
    }

    /**
     * One cell's polled state; subclasses show it.
     */
    protected void onCellStateChanged(PlayCellRegion region) {
    }

    /**
     * The core of the selected window.
     */
    @Override
    public PlayerCore getCore() {
        return currentCore;
    }

    public void setCurrentCore(PlayerCore core) {
        // getCore, the toggles and pollPlayStates all act on the core set here.
        currentCore = core;
    }

    public boolean isCurrentPlaying() {
        return PlayerControl.isStarting(getCore());
    }

    // Buffering: data comes in but no picture yet.
    public boolean isCurrentStreaming() {
        // State 10 is the code that handlePlayError labels buffering.
        return getCore() != null && getCore().PlayCoreGetCameraPlayerState() == 10;
    }

    /**
     * Stops a core; it is idle when this returns, so it can be started again at once.
     */
    @Override
    public void releaseCore(PlayerCore core) {
        // Stops the core on the caller's thread, unlike enqueuePcStop, which hands it to the stop
        // loop.
        PlayerControl.stopPlayer(core);
    }

    @Override
    public Observable<Boolean> playWithTimeout(PlayerCore core, boolean isScreenShot) {
        return PlayerControl.playWithTimeout(core, isScreenShot);
    }

    @Override
    public boolean canSwapCells(int cellIndex, int state) {
        // The base presenter never swaps cells, so trySwapCells and the swap calls in
        // onPlayStateEvent have no effect here.
        return false;
    }

    /**
     * Starts polling the play states and the stop queue.
     */
    @Override
    public void refreshPlayView() {
        // Both loops guard against being stopped, but only the stop loop guards against being
        // started twice.
        startPlayStateThread();
        startStopPcThread();
    }

    @Override
    public void onDestroy() {
        // Ends the polling loop and the stop loop before the base teardown.
        stopPlayStateThread();
        stopQueueRunning = false;
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    public void checkDevParam(Device device) {
        if (device == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Packet>() {
            @Override
            public void subscribe(ObservableEmitter<Packet> emitter) throws Exception {
                // The session is created on an io thread and the result is handled on the main
                // thread. In RxJava 2 a null passed to onNext becomes an onError, which
                // DevParamObserver handles by freeing the pending id.
                emitter.onNext(DeviceManager.getInstance().createPlaybackSession(
                        App.getInstance().getPlayerClient(), device));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DevParamObserver(this, device));
    }
}
