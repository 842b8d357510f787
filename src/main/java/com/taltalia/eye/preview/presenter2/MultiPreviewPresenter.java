/*
 * Runs a paged grid of live-video windows, where each window index selects a Device and a
 * PlayerCore from the player registry and the page, selection and window count come from
 * getPlayWindow(). Playback starts in startPlayer, which sets up the core, plays it off the main
 * thread through playbackCore and schedules a periodic album check on a shared Timer. Window state
 * callbacks and onCellStateChanged turn core states into view updates, retries and pending stop or
 * restart requests. Page changes and window-count changes work out which indexes belong to the
 * current page, creating cores there and clearing or parking the rest. The static mode field is
 * shared by every instance and gates the stream menu (1) and the smart light panel (3), which
 * several checks switch back to 0.
 */
package com.taltalia.eye.preview.presenter2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.Header;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.play.state.PlayCellRegion;
import com.taltalia.eye.player.task.PlayerCoreTask;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.choice.TileLayoutMode;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlayPosition;
import com.taltalia.eye.device.SearchCondition;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.playback.device.PlayerControl;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.player.contract.CameraView;
import com.taltalia.eye.player.contract.DevicePlayerView;
import com.taltalia.eye.player.contract.PlayerModel;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.CommonUtil;
import com.taltalia.eye.publico.util.FileUtil;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MultiPreviewPresenter extends PreviewPresenter<PlayerModel, CameraView> implements DevicePlayerView {

    /**
     * The mode is static and shared by every instance. In this class 0 is normal, 1 is set by
     * toggleStreamMenu and 3 by toggleSmartLight.
     */
    static int mode;

    /**
     * Both shorter constructors chain down to the three-argument one, passing null for whatever is
     * left out, so the base presenter always receives the model and view it was given.
     */
    public MultiPreviewPresenter() {
        this(null);
    }

    public MultiPreviewPresenter(CameraView cameraView) {
        this(null, cameraView);
    }

    public MultiPreviewPresenter(PlayerModel model, CameraView cameraView) {
        super(model, cameraView);
    }

    /**
     * Has two paths. When the node list is non-empty and the demo setting is on, existing devices
     * named "Demo" are re-pointed at the fixed address and reloaded. Otherwise a new Device is
     * built from the same fixed values and logged in, and the demo setting is set from whether
     * that login succeeds or fails.
     */
    private void addDemoDevice() {
        if (NodeListManager.nodeList.size() != 0 && AppSettings.getSettings().isDemoEnabled()) {
            for (final Device device : NodeListManager.nodeList) {
                String deviceName = device.getDevicename();
                // Devices already set to the fixed address are skipped, so repeated calls do not
                // reload the same node files again.
                if ("Demo".equals(deviceName) && !"203.0.113.10".equals(device.getIpAddress())) {
                    device.setDevicename("Demo");
                    device.setIpAddress("203.0.113.10");
                    device.setPort(5813);
                    device.setUsername("admin");
                    device.setPwd("");
                    device.setStreamAll(2);
                    // The channel count is checked only after the node files have loaded. The
                    // callback returns early if the view has gone in the meantime.
                    DeviceManager.getInstance().loadNodeFiles(device, new LoadListenerImpl() {
                        @Override
                        public void onSuccess(Object obj) {
                            super.onSuccess(obj);
                            if (!isViewAttached()) {
                                return;
                            }
                            // When the loaded device does not report 10 channels, it is set to 10
                            // locally and the same number is sent to the server for this node and
                            // device id.
                            if (10 != device.getChannels()) {
                                device.setChannels(10);
                                ClientCore.getInstance().modifyDevNum(String.valueOf(device
                                        .getPlaynode().node.dwNodeId), device
                                                .getDeviceId(), 10, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                ResponseCommon response = (ResponseCommon) msg.obj;
                                                if (response != null) {
                                                    Header header = response.h;
                                                    if (header != null) {
                                                        // Only a response whose header code is 200 triggers
                                                        // a node list reload. A null response or header, or
                                                        // any other code, leaves the list as it is.
                                                        if (header.e == 200) {
                                                            NodeListManager.getInstance()
                                                                    .loadNodes(false, true, null);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });
                }
            }
        } else {
            Device d = new Device(false, null, "Demo", "203.0.113.10", 5813, 1009, 10, "admin",
                    "", 2);
            // The outcome of this login decides the demo setting. Failure turns it off, which
            // sends the next call down this branch again. Success turns it on, so the next call
            // takes the update path above once the node list is non-empty.
            DeviceManager.getInstance().loginDevice(d, 1, new LoadListenerImpl() {
                @Override
                public void onFailure(Object retVal) {
                    super.onFailure(retVal);
                    AppSettings.getSettings().setDemoEnabled(false);
                }

                @Override
                public void onSuccess(Object retVal) {
                    super.onSuccess(retVal);
                    AppSettings.getSettings().setDemoEnabled(true);
                }
            });
        }
    }

    /**
     * True only when the selected window holds a device whose channelType is 4. Stream menu, talk,
     * voice, smart light and playback entry points use it to show the smart-light-playing message
     * in place of their own action.
     */
    private boolean isCurrentSmartLightChannel() {
        int current = getPlayWindow().getPlayWindow();
        Device device = getPlayerRegistry().getDevices().get(current);
        if (device != null && device.channelType == 4) {
            return true;
        }
        return false;
    }

    /**
     * Talk can start at once when the device's parent node has at most one channel. With more
     * channels, the node is queried first and talk starts once the query emits. A selected window
     * with no device does nothing.
     */
    private void startPptAfterPermission() {
        Device device = getPlayerRegistry().getDevices().get(getPlayWindow().getPlayWindow());
        if (device == null) {
            return;
        }
        if (DeviceManager.getInstance().getChannelCount(NodeListManager.nodeList, device.getPlaynode().node
                .dwParentNodeId) <= 1) {
            startPpt();
        } else {
            if (isViewAttached()) {
                getCameraView().showLoading2();
            }
            // The loading indicator shown above is not hidden here. startPpt runs for each
            // emission of the node query.
            getModel().queryDeviceNode(getCore())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object node) throws Exception {
                            startPpt();
                        }
                    });
        }
    }

    /**
     * Runs from onCellStateChanged after the selected window reaches the playing state. A playing
     * window with a device re-queries smart light support. Any other window only resets the stream
     * type shown to 0.
     */
    private void stopPlaybackOrPtz() {
        Device currentDevice = getPlayerRegistry().getDevices().get(getPlayWindow().getPlayWindow());
        if (currentDevice != null && isCurrentPlaying()) {
            checkSmartLightSupport();
        } else {
            if (isViewAttached()) {
                getCameraView().showStreamType(0);
            }
        }
    }

    /**
     * Listening must be off before talk starts. If voice is not paused, toggleVoice (this class's
     * override) is called first, and only then is the core put into talk mode and talk audio
     * started.
     */
    final void startPpt() {
        if (!getCore().GetIsVoicePause()) {
            //如果音频开着，先断开
            toggleVoice();
        }
        getCore().SetPPtMode(true);
        getCore().StartPPTAudio();
        if (isViewAttached()) {
            getCameraView().setAudioEnabled(true);
        }
    }

    /**
     * Clears the slots of cores that lie outside the current page after a page change, using
     * originPage as the far page bound. Above 64 cores it returns without clearing anything.
     */
    private void releaseOutOfPage(int windows, int switchPage, int originPage) {
        if (getPlayerRegistry().getPlayerCores().size() > 64) {
            return;
        }
        // First index past the current page. With 4 windows and current page 0, min is 4.
        int min = (getPlayWindow().getCurrentPage() + 1) * windows;
        // The keys are copied into an array first, so the loop walks a snapshot rather than the
        // live key set that clearSlot works on.
        Integer[] indexes = new Integer[getPlayerRegistry().getPlayerCores().keySet().size()];
        getPlayerRegistry().getPlayerCores().keySet().toArray(indexes);
        for (int i = 0; i < indexes.length; i++) {
            int index = indexes[i];
            // Moving forward clears from the start of originPage up to the current page. For
            // example, with 4 windows, originPage 1 and current page 3, indexes 4 to 11 are
            // cleared.
            if (getPlayWindow().getCurrentPage() > originPage) {
                if (index < getPlayWindow().getCurrentPage() * windows && index >= windows * originPage) {
                    getPlayerRegistry().clearSlot(index, channelSlots[index]);
                }
            } else {
                // Otherwise the range runs from the end of the current page up to the end of
                // originPage. With 4 windows, current page 0 and originPage 2, indexes 4 to 11 are
                // cleared.
                if (index >= min && index < (originPage + 1) * windows) {
                    getPlayerRegistry().clearSlot(index, channelSlots[index]);
                    Logger.info("clear playcore at =" + index);
                }
            }
        }
    }

    private void refreshPlayState(int index) {
        // A channel map value of -1 means the window has no entry. The stored state is passed to
        // the view only while the window's core is playing and it has a device, and -1 is sent in
        // every other case.
        int state = getPlayerRegistry().getChannelMap().get(index, -1);
        if (state != -1) {
            if (!PlayerControl.isPlaying(getPlayerRegistry().getPlayerCores().get(index))
                    || getPlayerRegistry().getDevices().get(index) == null) {
                if (isViewAttached()) {
                    getCameraView().setWindowSize(index, -1);
                }
            } else {
                if (isViewAttached()) {
                    getCameraView().setWindowSize(index, state);
                }
            }
        } else {
            if (isViewAttached()) {
                getCameraView().setWindowSize(index, -1);
            }
        }
    }

    private void stopOtherPpt(int position) {
        for (Integer key : getPlayerRegistry().getPlayerCores().keySet()) {
            PlayerCore pc = getPlayerRegistry().getPlayerCores().get(key);
            // Talk is stopped on every playing core except the one at position, so at most the
            // selected window keeps talk audio as cell states change.
            if (PlayerControl.isPlaying(pc) && key != position) {
                if (pc.GetIsPPT()) {
                    pc.StopPPTAudio();
                }
            }
        }
    }

    /**
     * startPlayer clears the started flag on every start, so the album path is set once, on the
     * first playing callback after each start.
     */
    private void startPlayIfNeeded(int position) {
        if (!getPlayerRegistry().isWindowStarted(position)) {
            getPlayerRegistry().setWindowStarted(position, true);
            setAlbumPathForDevice(getPlayerRegistry().getDevices().get(position),
                    getPlayerRegistry().getPlayerCores().get(position));
        }
    }

    /**
     * Window sizes are reset only for windows that have a channel map entry, so windows never
     * mapped cause no view call.
     */
    private void stopPlayIfRunning(int position) {
        if (getPlayerRegistry().getChannelMap().get(position, -1) != -1) {
            if (isViewAttached()) {
                getCameraView().setWindowSize(position, -1);
            }
        }
    }

    public void removeWindowCallbacks(int windows) {
        for (int i = 0; i < windows; i++) {
            // Position is the absolute window index on the current page. With 9 windows on page 7
            // the positions run 63 to 71, and only 63 passes the 64 check below.
            int position = getPlayWindow().getCurrentPage() * windows + i;
            if (position >= 64) {
                continue;
            }
            PlayerCoreTask channel = channelSlots[position];
            if (channel != null && channel.running) {
                Logger.logWithTag("removeCallbacks", "removeCallbacks:" + (getPlayWindow().getCurrentPage() * windows + i));
                // Pending runs of the slot task are removed from the registry handler, and the
                // running flag is cleared so the slot counts as idle again.
                getPlayerRegistry().handler.removeCallbacks(channel);
                channel.running = false;
            }
        }
    }

    /**
     * Does nothing unless auto-load is enabled. After the node list reloads, and only if the view
     * is still attached, the demo device is added or updated.
     */
    public void refreshVideoSize() {
        if (AppSettings.getSettings().isAutoLoadEnabled()) {
            NodeListManager.getInstance().loadNodes(false, true, new LoadListenerImpl() {
                @Override
                public void onSuccess(final Object retVal) {
                    super.onSuccess(retVal);
                    if (!isViewAttached()) {
                        return;
                    }

                    addDemoDevice();
                }
            });
        }
    }

    public void restartAllWindows() {
        // Play is turned off first. The devices' stop flags are then cleared, so startPlayer can
        // bring the current page back up.
        getPlayWindow().setPlayEnabled(false);
        if (getPlayerRegistry().getPlayerCores() == null) {
            return;
        }
        // Every device's stop flag is cleared, including devices on other pages, so they are not
        // treated as stopped the next time they are started.
        for (int position : getPlayerRegistry().getDevices().keySet()) {
            Device device = getPlayerRegistry().getDevices().get(position);
            if (device != null) {
                device.setStop(false);
            }
        }
        int windows = getPlayWindow().getWindowNum();
        // The current page covers indexes min to max-1. With 4 windows on page 1, that is 4 to 7.
        int max = (getPlayWindow().getCurrentPage() + 1) * windows;
        int min = getPlayWindow().getCurrentPage() * windows;
        int playWindow = getPlayWindow().getPlayWindow();
        // The selected window's core becomes the current core before restarting, so controls act
        // on the right player.
        setCurrentCore(getPlayerRegistry().getPlayerCores().get(playWindow));
        for (Integer position : getPlayerRegistry().getPlayerCores().keySet()) {
            if (position < max && position >= min) {
                PlayerCore core = getPlayerRegistry().getPlayerCores().get(position);
                // Missing cores and cores that are already playing are left alone. So are windows
                // without a device, which startPlayer would refuse anyway.
                if (core == null || PlayerControl.isPlaying(core)) {
                    continue;
                }
                Device d = getPlayerRegistry().getDevices().get(position);
                if (d == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(core.DeviceNo)) {
                    startPlayer(position, core, d, false);
                    getPlayerRegistry().getStopStates().put(position, false);
                } else {
                    startPlayer(position, core, d, false);
                }
            }
        }
    }

    public void initStopPcManager() {
        int position = getPlayWindow().getPlayWindow();
        Device device = getPlayerRegistry().getDevices().get(position);
        if (getCore() != null && device != null) {
            if (isViewAttached()) {
                getCameraView().showDevice(device);
            }
        }
    }

    public void checkSmartLightSupport() {
        final int position = getPlayWindow().getPlayWindow();
        final PlayerCore core = getCore();
        // The last stored play state for this window, 0 if none, goes into the query. The position
        // is captured now, so later view updates check that the same window is still selected.
        getModel().queryPlayState(core, position, getPlayerRegistry().getPlayStates().get
                (position, 0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        getPlayerRegistry().getPlayStates().put(position, integer);
                        // State 2 means the window cannot offer smart light. Its stored count is
                        // reset to 0, and if the smart light panel is open for this window, it is
                        // closed through toggleSmartLight, which turns mode 3 back to 0.
                        if (integer == 2) {
                            getPlayerRegistry().getPlayCounts().put(position, 0);
                            if (position == getPlayWindow().getPlayWindow() && isViewAttached() && getMode() == 3) {
                                getCameraView().showToast(R.string.preview_no_support_smart_light);
                                toggleSmartLight();
                            }
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer integer) throws Exception {
                        // Only state 1 leads to querying the device value for the device's channel
                        // number. The query runs on the io scheduler set just above.
                        if (integer == 1) {
                            int id = getPlayerRegistry().getDevices().get(position).getPlaynode()
                                    .dev_ch_no;
                            return getModel().queryDeviceValue(core, id);
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer value) throws Exception {
                        // The queried value is stored per window and shown as the stream type only
                        // if the same window is still selected.
                        getPlayerRegistry().getPlayCounts().put(position, value);
                        if (position == getPlayWindow().getPlayWindow() && isViewAttached()) {
                            getCameraView().showStreamType(value);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public void checkDevicesParams() {
        int position = getPlayWindow().getPlayWindow();
        Device d = getPlayerRegistry().getDevices().get(position);
        PlayerCore pc = getPlayerRegistry().getPlayerCores().get(position);
        // Reads the stored state for the selected window. Value 2 is handled like a missing device
        // or core.
        int playState = getPlayerRegistry().getPlayStates().get(position);
        if (d != null && pc != null && playState != 2) {
            if (isViewAttached()) {
                getCameraView().showStreamType(getPlayerRegistry().getPlayCounts().get(position, 0));
                if (getMode() == 3) {
                    // With the smart light panel open, a zero-channel device closes the panel
                    // again and shows why, and returns before anything else happens.
                    if (d.isZeroChannel()) {
                        toggleSmartLight();
                        getCameraView().showToast(R.string.device_zero_channel_not_support);
                        return;
                    }
                }
            }
        } else { //无视频源或关闭的
            // A window with no device, no core or state 2 shows stream type 0. An open smart light
            // panel is closed with a message.
            if (isViewAttached()) {
                getCameraView().showStreamType(0);
                if (getMode() == 3) {
                    getCameraView().showToast(R.string.preview_no_support_smart_light);
                    toggleSmartLight();
                }

            }
        }
    }

    public void refreshPreviewStream() {
        final int position = getPlayWindow().getPlayWindow();
        final Device d = getPlayerRegistry().getDevices().get(position);
        PlayerCore pc = getPlayerRegistry().getPlayerCores().get(position);
        if (d != null && pc != null) {
            if (isCurrentPlaying()) {
                if (isViewAttached()) {
                    getCameraView().showPreviewStream(d.previewStream);
                    // With the stream menu open, a zero-channel device closes it through
                    // toggleStreamMenu and shows why. The node query below is then skipped.
                    if (getMode() == 1) {
                        if (d.isZeroChannel()) {
                            toggleStreamMenu();
                            getCameraView().showToast(R.string.device_zero_channel_not_support);
                            return;
                        }
                    }
                }
                // The stream is shown a second time after the node query emits, but only while the
                // same window is still selected. The window position was captured when the call
                // began.
                getModel().queryDeviceNode(pc).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object info) throws Exception {
                        if (isViewAttached() && position == getPlayWindow().getPlayWindow()) {
                            getCameraView().showPreviewStream(d.previewStream);
                        }
                    }
                });
            } else {
                if (isViewAttached()) {
                    getCameraView().showPreviewStream(d.previewStream);
                }
            }
        } else {
            if (isViewAttached()) {
                // Without a device, stream 1 is shown. Without a device or core, an open stream
                // menu is closed.
                getCameraView().showPreviewStream(d != null ? d.previewStream : 1);
                if (getMode() == 1) {
                    toggleStreamMenu();
                }
            }
        }
    }

    /**
     * Flips between the two tile modes. The view flag is true for equal-proportion mode and false
     * for tile mode. Any other mode is left unchanged.
     */
    public void toggleTileMode() {
        switch (getPlayWindow().getTileMode()) {
            case TILE_MODE:
                    getPlayWindow().setTileMode(TileLayoutMode.EQUAL_PROPORTION_MODE);
                    if (isViewAttached()) {
                        getCameraView().setTileModeEnabled(true);
                    }
                    break;
            case EQUAL_PROPORTION_MODE:
                    getPlayWindow().setTileMode(TileLayoutMode.TILE_MODE);
                    if (isViewAttached()) {
                        getCameraView().setTileModeEnabled(false);
                    }
                break;
            default:
                break;
        }
    }

    public void restoreState() {
        // The play setting is restored before the cached maps, and the window layout is rebuilt
        // last from the last saved window count.
        getPlayWindow().setPlayEnabled(AppSettings.getSettings().getLastPlayMode());
        Object dest = AppSettings.getSettings().readCachedObject(AppSettings.getSettings().getConcurrentMapKey());
        // instanceof checks only the map class. The key and value types in the cast are not
        // checked at runtime.
        if (dest != null && dest instanceof ConcurrentHashMap) {
            ConcurrentHashMap<Integer, Device> map = (ConcurrentHashMap<Integer, Device>) dest;
            map.size();
            getPlayerRegistry().restoreDeviceMap(map);
        }

        Object dest2 = AppSettings.getSettings().readCachedObject(AppSettings.getSettings().getLinkedMapKey());
        if (dest2 != null && dest2 instanceof LinkedHashMap) {
            LinkedHashMap<Long, Device> map = (LinkedHashMap<Long, Device>) dest2;
            getPlayerRegistry().restoreLinkedDeviceMap(map);
        }

        // Re-lays out the grid with the saved window count at the currently selected window,
        // passing -1 as the last argument.
        getPlayWindow().playAt(AppSettings.getSettings().getLastWindowNum(), getPlayWindow().getPlayWindow(), false, false, -1);
    }

    /**
     * The field is static, so every instance reads and writes the same mode.
     */
    public int getMode() {
        return mode;
    }

    private CameraView getCameraView() {
        return getView();
    }

    // The selected window has a device.
    private boolean hasDevice() {
        return getPlayerRegistry().getDevices().get(getPlayWindow().getPlayWindow()) != null;
    }

    // Windows cannot be moved or closed while PTZ mode holds them.
    private boolean isLocked() {
        return getPlayWindow().isSwapLocked();
    }

    private boolean isPlayerAvailable() {
        return isCurrentStreaming();
    }

    // Tells the view whether a window plays (state 2).
    private void updateWindowState(int position, int state) {
        if (isViewAttached()) {
            getCameraView().setWindowState(position, state == 2);
        }
    }

    /**
     * Starts a core off the main thread; emits 1 once Play() was called.
     */
    public Observable<Integer> playbackCore(final PlayerCore core, final boolean cleanLastView) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The clean-last-view flag is set before Play() so this start uses it. The emitter
                // sends 1 after Play() returns, whatever the core's state is.
                core.SetbCleanLastView(cleanLastView);
                core.Play();
                emitter.onNext(1);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Leaving the page stops its windows; coming back plays them again.
     */
    @Override
    public void showLoading() {
        // stopAudio and unchecked are both true, so releaseAll runs with fromUser true and leaves
        // devices unmarked as stopped. That lets hideLoading's startPlay bring the same windows
        // back.
        stopAll(true, true);
    }

    @Override
    public void hideLoading() {
        startPlay();
    }

    public void openPlayback() {
        // Playback cannot be opened while PTZ is active. A message is shown and nothing else
        // happens.
        if (getPlayWindow().isPtzActive() && isViewAttached()) {
            getCameraView().showToast(R.string.preview_exit_ptz_first);
            return;
        }

        // The flag marks a return from playback. In that case this call clears the flag, hides and
        // removes the playback fragment and shows the bottom bar again, and does not open
        // playback.
        if (RuntimeConfig.backFromPlayback) {
            RuntimeConfig.backFromPlayback = false;
            if (isViewAttached()) {
                if (getCameraView().getActivity() instanceof MainActivity) {
                    ((MainActivity) getCameraView().getActivity()).hideFragment("PlaybackFragment");
                    ((MainActivity) getCameraView().getActivity()).removeFragment("PlaybackFragment");
                    ((MainActivity) getCameraView().getActivity()).setBottomBarVisible(true);
                }
            }
        } else {
            if (isCurrentPlaying()) {
                if (isCurrentSmartLightChannel() && isViewAttached()) {
                    getCameraView().showSmartLightPlaying();
                    return;
                }
                // Set before the playback fragment is built, and only when the selected window is
                // playing a non-smart-light channel.
                RuntimeConfig.fromDeviceList = true;
                ArrayList<Device> list = new ArrayList<>();
                Device d = getPlayerRegistry().getDevices().get(getPlayWindow().getPlayWindow());
                if (d == null) {
                    return;
                }
                // The playback screen receives a clone of the selected device in a one-item list,
                // together with the default search condition.
                list.add(d.clone());
                Fragment f = new PlaybackFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("devicelist", list);
                bundle.putSerializable("searchParam", SearchCondition.getDefaultInstance());
                f.setArguments(bundle);
                if (isViewAttached()) {
                    if (getCameraView().getActivity() instanceof MainActivity) {
                        ((MainActivity) getCameraView().getActivity()).showFragment(f);
                        ((MainActivity) getCameraView().getActivity()).setBottomBarVisible(false);
                    }
                }
            }
        }
    }

    public void switchChoiceMode() {
        // In PTZ both branches return the selected window to mode 0. Outside PTZ only a playing
        // window enters mode 1, which changeCurrentPosition also treats as swapping.
        if (getPlayWindow().isPtzActive()) {
            if (isCurrentPlaying()) {
                changeCurrentPosition(0, getPlayWindow().getPlayWindow());
            } else {
                changeCurrentPosition(0, getPlayWindow().getPlayWindow());
            }
        } else {
            if (isCurrentPlaying()) {
                changeCurrentPosition(1, getPlayWindow().getPlayWindow());
            }
        }
    }

    public void toggleSmartLight() {
        // A second call while the panel is open just closes it. No support check runs on the way
        // out.
        if (mode == 3) {
            mode = 0;
            if (isViewAttached()) {
                getCameraView().setWindowMode(mode, ScreenUtil.getScreenHeight(getContext()));
            }
            return;
        }

        // Opening the panel needs a playing window that is not a smart light channel. The panel
        // opens only after the capability query below returns 1.
        if (isCurrentPlaying()) {
            if (isCurrentSmartLightChannel() && isViewAttached()) {
                getCameraView().showSmartLightPlaying();
                return;
            }
            final int position = getPlayWindow().getPlayWindow();
            final PlayerCore core = getCore();

            if (isViewAttached()) {
                getCameraView().showLoading2();
            }

            // Follows the same query chain as checkSmartLightSupport. State 2 hides the tip and
            // reports no support. State 1 queries the device value, and only a value of 1 on the
            // still-selected window switches mode to 3.
            getModel().queryPlayState(core, position, getPlayerRegistry().getPlayStates().get
                    (position, 0))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            getPlayerRegistry().getPlayStates().put(position, integer);
                            if (integer == 2) {
                                getPlayerRegistry().getPlayCounts().put(position, 0);
                                if (position == getPlayWindow().getPlayWindow()) {
                                    if (isViewAttached()) {
                                        if (isViewAttached()) {
                                            getCameraView().hideSmartLightTip();
                                            getCameraView().showToast(R.string.preview_no_support_smart_light);
                                        }
                                    }
                                }
                            }
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                        @Override
                        public ObservableSource<Integer> apply(Integer integer) throws Exception {
                            if (integer == 1) {
                                int id = getPlayerRegistry().getDevices().get(position).getPlaynode()
                                        .dev_ch_no;
                                return getModel().queryDeviceValue(core, id);
                            }
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            int devCap = integer;
                            // The window must still be the selected one, because the query
                            // finishes asynchronously after the user may have moved on.
                            if (devCap == 1 && (position == getPlayWindow().getPlayWindow())) {
                                mode = 3;
                                if (isViewAttached()) {
                                    getCameraView().setWindowMode(mode, ScreenUtil.getScreenHeight(getContext()));
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    public void takeSnapshot() {
        if (isCurrentPlaying()) {
            // Works only while the selected window plays. The snapshot is requested after storage
            // permission is granted.
            AndPermissionUtils.requestStoragePermission(getCameraView().getActivity(), new AndPermissionUtils
                    .SimpleRequestPermission(getCameraView().getActivity()) {

                @Override
                public void onPermissionGranted() {
                    getCore().SetAlbumPath(RuntimeConfig.getToken());
                    // The snapshot is requested from the core and the saved toast follows straight
                    // away, without waiting for any result from the core.
                    getCore().SetSnapPicture(true);
                    if (isViewAttached()) {
                        getCameraView().showToast(R.string.pic_saved);
                    }
                }
            });

        }
    }

    public void startPlay() {
        Logger.info("startPlay mChoiceMode=" + getPlayMode());
        if (!isViewAttached()) {
            return;
        }
        int position = getPlayWindow().getPlayWindow();
        // In single mode only the selected window plays. A missing device switches straight to
        // multiple mode and returns early.
        if (PlayWindowMode.SINGLE == getPlayMode()) {
            Device d = getPlayerRegistry().getDevices().get(position);
            if (d == null) {
                setPlayMode(PlayWindowMode.MULTIPLE); //单画面直接进入多画面
                return;
            }
            PlayerCore core = getPlayerRegistry().getPlayerCores().get(position);
            // A core is created on demand for the selected window when none exists, and stored in
            // the registry before it becomes the current core.
            if (core == null) {
                core = new PlayerCore(getCameraView().getActivity());
                getPlayerRegistry().getPlayerCores().put(position, core);
            }
            setCurrentCore(getPlayerRegistry().getPlayerCores().get(position));
            startPlayer(position, core, d, false);

            // Preview images are requested for every window that has a core, not only the one just
            // started.
            for (Integer key : getPlayerRegistry().getPlayerCores().keySet()) {
                getCameraView().getPreviewImage(key);
            }
        } else {
            // In multiple mode only keys from page*windows to max-1 are processed. With 4 windows
            // on page 2, that is 8 to 11.
            int windows = getPlayWindow().getWindowNum();
            int currentPage = getPlayWindow().getCurrentPage();
            int max = (currentPage + 1) * windows;
            setCurrentCore(getPlayerRegistry().getPlayerCores().get(position));
            for (Integer key : getPlayerRegistry().getPlayerCores().keySet()) {
                Device d = getPlayerRegistry().getDevices().get(key);
                PlayerCore core = getPlayerRegistry().getPlayerCores().get(key);
                if (core == null) {
                    continue;
                }
                if (key >= max) {
                    continue;
                }
                if (key < currentPage * windows) {
                    continue;
                }
                // Java evaluates && before ||. So paused alone is enough to skip a window, and
                // otherwise the window is skipped only if its core is playing the device's own
                // connection parameters (with its preview stream, as startPlayer gives them).
                if ((d != null && d.isStop()) || !TextUtils.isEmpty(core.DeviceNo)) {
                    // Cores already playing the same connection string are left running. So is
                    // everything while paused is set.
                    if (PlayerControl.isPlaying(core) && d != null && TextUtils.equals(core.DeviceNo, DeviceManager
                            .getInstance().replaceStreamNo(d.getPlaynode().connecParams, d.getPreviewStream()))
                            || paused) {
                        Logger.info("pc is playing,pos = " + key + " ,do nothing");
                        continue;
                    }
                    // A stopped device has its core released and is not restarted.
                    if (d != null && d.isStop()) {
                        releaseCore(core);
                        continue;
                    }
                    //开始播放
                    if (!TextUtils.isEmpty(core.DeviceNo)) {
                        // max is shared with the loop, so after it is widened here to
                        // pageSize*windows, later keys are also checked against the wider bound.
                        // With 4 windows, page 0 and page size 3, max grows from 4 to 12.
                        if (currentPage < getPlayWindow().getPageSize()) {
                            max = getPlayWindow().getPageSize() * windows;
                        }
                        if (key >= currentPage * windows && key < max) {
                            replayAsync(key, core, d);
                        }
                    }
                } else {
                    // Cores with no DeviceNo and a device that is not stopped are started
                    // directly. A null device makes startPlayer return without doing anything.
                    startPlayer(key, core, d, false);
                }
            }
            // The pause flag is cleared only after the whole page has been walked, so each window
            // in this pass still sees it.
            paused = false;
        }
        setPlayMode(PlayWindowMode.MULTIPLE);
    }

    public void toggleStreamMenu() {
        if (mode == 1) {
            mode = 0;
            if (isViewAttached()) {
                getCameraView().setWindowMode(mode, ScreenUtil.getScreenHeight(getContext()));
            }
        } else {
            if (isCurrentPlaying() && isCurrentSmartLightChannel() && isViewAttached()) {
                getCameraView().showSmartLightPlaying();
                return;
            }
            // The menu opens only when the current core can record and PTZ is not active.
            // Otherwise mode stays as it was.
            if (PlayerControl.canRecord(getCore()) && !getPlayWindow().isPtzActive()) {
                mode = 1;
                if (isViewAttached()) {
                    getCameraView().setWindowMode(mode, ScreenUtil.getScreenHeight(getContext()));
                }
            }
        }
    }

    public void togglePpt() {
        if (isCurrentPlaying()) {
            // Talk is off, so it is started. A smart light channel refuses, and otherwise
            // record-audio permission is asked before startPptAfterPermission runs.
            if (!getCore().GetIsPPT()) {
                if (isCurrentSmartLightChannel() && isViewAttached()) {
                    getCameraView().showSmartLightPlaying();
                    return;
                }
                // The permission callback can arrive after the view is gone, so it checks
                // attachment before doing anything.
                AndPermissionUtils.requestRecordAudioPermission(getCameraView().getActivity(), new AndPermissionUtils.SimpleRequestPermission(getCameraView().getActivity()) {
                    @Override
                    public void onPermissionGranted() {
                        if (!isViewAttached()) {
                            return;
                        }
                        startPptAfterPermission();
                    }
                });
            } else {
                // Talk is on, so this call stops it and turns off the view's talk indicator.
                getCore().StopPPTAudio();
                if (isViewAttached()) {
                    getCameraView().setAudioEnabled(false);
                }
            }
        }
    }

    @Override
    public void onWindowConnecting(int position) {
        super.onWindowConnecting(position);
        updateWindowState(position, 1);
    }

    @Override
    protected void onWindowPlaying(int position) {
        super.onWindowPlaying(position);
        // Reaching the playing state resets the retry count, so showError's retry schedule starts
        // again from its first step.
        getPlayerRegistry().getRetryCounts().put(position, 0);
        updateWindowState(position, 2);
        startPlayIfNeeded(position);
    }

    @Override
    protected void onWindowStopped(int position) {
        super.onWindowStopped(position);
        // Window states passed on here are 0 for stopped, 4 for released, 1 for connecting, 2 for
        // playing, 3 for error and 10 for waiting. updateWindowState marks only 2 as playing.
        updateWindowState(position, 0);
        stopPlayIfRunning(position);
    }

    @Override
    public void onWindowReleased(int position) {
        super.onWindowReleased(position);
        updateWindowState(position, 4);
        stopPlayIfRunning(position);
    }

    public void closeWindow(int position) {
        // The window's periodic album check is cancelled first, even when no core exists and the
        // method returns early.
        TimerTask timerTask = timerTasks.remove(position);
        if (timerTask != null) {
            timerTask.cancel();
        }
        final PlayerCore core = getPlayerRegistry().getPlayerCores().get(position);
        if (core == null) {
            return;
        }

        // An active recording is stopped through toggleRecordVideo before the core is released.
        if (core.GetIsSnapVideo()) {
            toggleRecordVideo();
        }
        core.SetbCleanLastView(true);
        releaseCore(core);
        onWindowReleased(position);
        // The device and its per-window stop state, count and play state are removed, so the index
        // looks empty to later lookups.
        getPlayerRegistry().getDevices().remove(Integer.valueOf(position));
        getPlayerRegistry().getStopStates().delete(position);
        getPlayerRegistry().getPlayCounts().delete(position);
        getPlayerRegistry().getPlayStates().delete(position);
        if (isViewAttached()) {
            getCameraView().showStreamType(0);
        }
        if (isViewAttached()) {
            getCameraView().showVideoSize(0, 0);
            // Closing any window also closes an open stream menu or smart light panel, because
            // mode is shared.
            if (mode != 0) {
                mode = 0;
                getCameraView().setWindowMode(mode, ScreenUtil.getScreenHeight(getContext()));
            }
        }
        // Keep-screen-on is cleared once the registry holds no cores.
        if (getPlayerRegistry().getPlayerCores().size() == 0) {
            getCameraView().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setStreamOption(int streamType) {
        if (isViewAttached()) {
            getCameraView().showLoading2();
        }
        getModel().setOptionFlag(getCore(), streamType)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean opt) throws Exception {
                        if (isViewAttached()) {
                            // The view shows the requested stream type when the model reports
                            // true, and 0 otherwise.
                            getCameraView().showStreamType(opt ? streamType : 0);
                        }
                    }
                });
    }

    public void preparePlayerCores(int windows) {
        if (!isViewAttached()) {
            return;
        }
        // The page-loading flag is set only for the time this method runs.
        getPlayWindow().setPageLoading(true);
        int pcsize = getPlayerRegistry().getPlayerCores().size();
        int devicesize = getPlayerRegistry().getDevices().size();
        int windowsNum = getPlayWindow().getWindowNum();
        int origin = (getPlayWindow().getCurrentPage() + 1) * windowsNum;
        Logger.info("playcore deviceSize" + devicesize + "pcSize = " + pcsize +
                "currentPage=" + getPlayWindow().getCurrentPage() +
                ";windows=" + origin);
        if (getPlayMode() == PlayWindowMode.SINGLE) {
            // With a single window, the pending index chosen by onWindowNumChanged is used.
            // Otherwise the selected window is used.
            int position = windowsNum == 1 ? getPlayWindow().getPendingIndex() : getPlayWindow()
                    .getPlayWindow();
            if (getPlayerRegistry().getDevices().get(position) != null && getPlayerRegistry()
                    .getPlayerCores().get
                    (position) == null) {
                getPlayerRegistry().getPlayerCores().put(position, new PlayerCore
                        (getCameraView().getActivity()));
                // A new core is created only for a window that has a device and no core, and a
                // slot task is built along with it.
                channelSlots[position] = new PlayerCoreTask(getPlayerRegistry(), position, getPlayerRegistry().slots);
            }
        } else {
            // The existing keys are copied and sorted before the contains lookups below.
            Integer[] idx = new Integer[getPlayerRegistry().getPlayerCores().keySet().size()];
            getPlayerRegistry().getPlayerCores().keySet().toArray(idx);
            Arrays.sort(idx);
            //不够，则增加playcore
            for (int i = 0; i < origin; i++) {
                // Walks every index from 0 up to the end of the current page. With 4 windows on
                // page 1, origin is 8, so indexes 0 to 7.
                int key = -1;
                if (CommonUtil.contains(idx, i)) {
                    key = i;
                }
                Logger.info("key =" + key + ";index=" + i);

                // An index already present in the snapshot keeps its slot task. A null core stored
                // there is replaced with a new one.
                if (key >= 0) {
                    if (getPlayerRegistry().getPlayerCores().get(i) == null) {
                        getPlayerRegistry().getPlayerCores().put(i, new PlayerCore(getCameraView
                                ().getActivity()));
                    }
                } else {
                    //没有播放数据，不加
                    if (getPlayerRegistry().getDevices().get(i) == null) {
                        // An index with neither a core nor a device gets no core.
                        continue;
                    }
                    if (getPlayerRegistry().getPlayerCores().get(i) == null) {
                        getPlayerRegistry().getPlayerCores().put(i, new PlayerCore(getCameraView
                                ().getActivity()));
                    }
                    // New indexes with a device get a fresh slot task alongside their core.
                    channelSlots[i] = new PlayerCoreTask(getPlayerRegistry(), i, getPlayerRegistry().slots);
                    Logger.info("playcore add position=" + i);
                }
            }
            //释放换页多出来的
            releaseOutOfPage(windowsNum, getPlayWindow().getCurrentPage(), getPlayWindow().getPageSize());
        }
        // The page-loading flag is cleared only after releaseOutOfPage has run.
        Logger.info("playcore.size=" + getPlayerRegistry().getPlayerCores().size());
        getPlayWindow().setPageLoading(false);
    }

    public void setMode(int mode) {
        MultiPreviewPresenter.mode = mode;
    }

    public void applyDeviceSetting(final int value) {
        if (isCurrentPlaying()) {
            if (isViewAttached()) {
                getCameraView().showLoading2();
            }
            final int position = getPlayWindow().getPlayWindow();
            // Only reached while the selected window plays. The device's channel number is taken
            // from its play node.
            int idx = getPlayerRegistry().getDevices().get(position).getPlaynode().dev_ch_no;
            getModel().setDeviceSetting(getCore(), idx, value)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean ret) throws Exception {
                            // A true result counts as success. Only then are the stored value
                            // and the view updated.
                            if (ret) {
                                getPlayerRegistry().getPlayCounts().put(position, value);
                                if (isViewAttached()) {
                                    getCameraView().showStreamType(value);
                                }
                            }
                        }
                    });
        } else {
            // When the selected window is not playing, toggleSmartLight closes an open panel,
            // since mode 3 goes back to 0. If the panel is not open, the call does nothing,
            // because it requires a playing window.
            toggleSmartLight();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void switchWindowNum(final int target) {
        final int position = getPlayWindow().getPlayWindow();
        // Outside PTZ and the playback window, every active core except the selected one is
        // released before the layout changes.
        if (!getPlayWindow().isPtzActive() && !getPlayWindow().isPlaybackWindow()) {
            for (Integer key : getPlayerRegistry().getPlayerCores().keySet()) {
                PlayerCore core = getPlayerRegistry().getPlayerCores().get(key);
                // Idle cores and the selected window's core are skipped, so the selected window
                // keeps playing through the switch.
                if (core == null || PlayerControl.isIdle(core) || key == position) {
                    continue;
                }
                // A recording core stops recording, closes audio when GetIsVoicePause reports
                // true, and has its cell's recording mark cleared before release.
                if (PlayerControl.isSnapping(core)) {
                    //1.先停止录像录音ppt
                    core.SetSnapVideo(false);
                    if (core.GetIsVoicePause()) {
                        PlayerControl.closeAudio(core);
                    }
                    //2.view
                    getCameraView().setCellRecording(key, false);
                }
                releaseCore(core);
            }

            // The new layout is applied 300 ms after the releases were started, and the -1 is
            // passed on to playAt.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayWindow().playAt(target, position, false, true, -1);
                }
            }, 300L);
        } else {
            // From the playback window, any target other than one window first returns to mode 0.
            // The layout then changes at once.
            if (getPlayWindow().isPlaybackWindow() && target != 1 && isViewAttached()) {
                changeCurrentPosition(0, position);
            }

            getPlayWindow().playAt(target, position, false, true, -1);
        }
    }

    public void startPlayer(final int position, final PlayerCore core, final Device device, boolean
            dirty) {

        if (!isViewAttached()) {
            return;
        }
        if (device == null) {
            return;
        }
        // The album path, video path and play model 0 are set on every start, before the stop
        // state is decided.
        core.SetAlbumPath(RuntimeConfig.getToken());
        core.SetVideoPath(RuntimeConfig.getAccount());
        core.SetPlayModel(0);
        //start play,change stop state
        if (!dirty) {
            // A dirty start leaves the stored stop state unchanged. A normal start marks the
            // window as not stopped.
            getPlayerRegistry().getStopStates().put(position, false);
        }
        // A pending entry for this position overrides the stop state just set. 0 means stopped and
        // any other value means not stopped. The entry is removed afterwards, so it applies to one
        // start only.
        if (getPlayerRegistry().getPendingDevices() != null && getPlayerRegistry().getPendingDevices().size() > 0) {
            for (Integer we : getPlayerRegistry().getPendingDevices().keySet()) {
                if (position == we) {
                    if (getPlayerRegistry().getPendingDevices().get(we) == 0) {
                        getPlayerRegistry().getStopStates().put(we, true);
                    } else {
                        getPlayerRegistry().getStopStates().put(we, false);
                    }
                }
            }
            getPlayerRegistry().getPendingDevices().remove(Integer.valueOf(position));
        }

        // Cleared so that startPlayIfNeeded sets the album path again once this start reaches the
        // playing state.
        getPlayerRegistry().setWindowStarted(position, false);


        ImageView v = null;
        // The playback window draws into the record icon view and other windows into the preview
        // image. A missing view aborts the start.
        if (getPlayWindow().isPlaybackWindow()) { //playback
            v = getCameraView().getRecordIcon(position);
        } else {
            v = getCameraView().getPreviewImage(position);
        }
        if (v == null) {
            return;
        }
        // Zero-channel devices always use stream 1, and this is written back to the device before
        // the connection string is built.
        if (device.isZeroChannel()) {
            device.setPreviewStream(1);
        }
        // The connection string gets the preview stream number swapped in, so a stream change
        // alters DeviceNo. startPlay compares against that string.
        core.InitParam(DeviceManager.getInstance().replaceStreamNo(device.getPlaynode()
                .connecParams, device.getPreviewStream()), device.getPreviewStream(), v);
        // Playback starts first, then the periodic album check is scheduled. That check is not
        // added again if the window already has one.
        startCorePlayback(core, position, device);
        scheduleStateCheck(core, position, device);

        // Only starts on the selected window mark the registry dirty.
        if (position == getPlayWindow().getPlayWindow()) {
            getPlayerRegistry().setDirty(true);
        }
    }

    public void switchStream(final int selectedStream) {
        final int position = getPlayWindow().getPlayWindow();
        final Device d = getPlayerRegistry().getDevices().get(position);
        final PlayerCore core = getPlayerRegistry().getPlayerCores().get(position);
        if (d != null && core != null) {
            // Picking the stream already in use does nothing, not even showing the loading
            // indicator.
            if (d.getPreviewStream() == selectedStream) {
                return;
            }
            if (isViewAttached()) {
                getCameraView().showLoading2();
            }
            getModel().switchChannel(core, d.getiChNo(), selectedStream)
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer ret) throws Exception {
                            // A result of 0 means the switch failed and leaves everything
                            // unchanged. Any other value stores the new stream, and a playing core
                            // is released and restarted through startPlayer with the device's
                            // parameters.
                            if (ret != 0) {
                                d.previewStream = selectedStream;

                                if (PlayerControl.isPlaying(core)) {
                                    releaseCore(core);
                                    startPlayer(position, core, d, false);
                                }
                            }
                        }
                    });
        }
    }


    private void changeChannelStreamInternal(PlayCellRegion params) {
        int position = params.getPosition();
        PlayerCore pc = getPlayerRegistry().getPlayerCores().get(position);
        Device d = getPlayerRegistry().getDevices().get(position);
        // Full screen is allowed only when one window is shown, its core plays and its device is
        // not a smart light channel. Every other case turns it off.
        if (getPlayWindow().getWindowNum() == 1 && PlayerControl.isPlaying(pc) && d != null && d.channelType != 4) {
            if (isViewAttached()) {
                getCameraView().setFullScreenMode(true);
            }
        } else {
            if (isViewAttached()) {
                getCameraView().setFullScreenMode(false);
            }
        }
    }

    private void swapPlayCores(int dragged, int target) {
        int draggedSequence = getPlayerRegistry().getChannelMap().get(dragged, -1);
        int targetSequence = getPlayerRegistry().getChannelMap().get(target, -1);
        // Windows without an entry read as -1, and the -1 is written to the other side, so both
        // windows end up with explicit entries.
        getPlayerRegistry().getChannelMap().put(dragged, targetSequence);
        getPlayerRegistry().getChannelMap().put(target, draggedSequence);
    }

    private void swapTimerTasks(int dragged, int target) {
        TimerTask temp1 = timerTasks.get(dragged);
        TimerTask temp2 = timerTasks.get(target);
        timerTasks.put(dragged, temp2);
        timerTasks.put(target, temp1);
    }

    public void onWindowDragged(int dragged, int target) {
        Logger.info("dragged=" + dragged + ",target = " + target + ",currentPos=" + getPlayWindow().getCurrentPos() + ",currentPage" +
                getPlayWindow().getCurrentPage() + "windowNum=" + getPlayWindow().getWindowNum());
        // The registry entries, the paging adapter and the timer tasks are swapped first, so each
        // moved window keeps its core and periodic check.
        getPlayerRegistry().swapEntries(dragged, target);
        // update paging adapter
        getPlayWindow().swapPositions(dragged, target);
        swapTimerTasks(dragged, target);
        // update mPlayPosition
        getPlayWindow().setCurrentPos(getPlayWindow().getWindowAt(target));
        // The stored playback position now points at the target index with the page and position
        // taken after the swap.
        SessionState.playbackPosition = new PlayPosition(getPlayWindow().getCurrentPage(), getPlayWindow()
                .getCurrentPos(), target);
        Device dDevice = getPlayerRegistry().getDevices().get(dragged);
        Device tDevice = getPlayerRegistry().getDevices().get(target);
        // Devices are exchanged by hand. A side with no device has its key removed, not set to
        // null.
        if (tDevice != null) {
            getPlayerRegistry().getDevices().put(dragged, tDevice);
        } else {
            getPlayerRegistry().getDevices().remove(Integer.valueOf(dragged));
        }
        if (dDevice != null) {
            getPlayerRegistry().getDevices().put(target, dDevice);
        } else {
            getPlayerRegistry().getDevices().remove(Integer.valueOf(target));
        }

        // Stop states default to false, play states to 0 and counts to 0, so a window with no
        // entry passes those defaults to the other side.
        boolean dStop = getPlayerRegistry().getStopStates().get(dragged, false);
        boolean tStop = getPlayerRegistry().getStopStates().get(target, false);
        getPlayerRegistry().getStopStates().put(dragged, tStop);
        getPlayerRegistry().getStopStates().put(target, dStop);
        int dState = getPlayerRegistry().getPlayStates().get(dragged, 0);
        int tState = getPlayerRegistry().getPlayStates().get(target, 0);
        getPlayerRegistry().getPlayStates().put(dragged, tState);
        getPlayerRegistry().getPlayStates().put(target, dState);

        int dCount = getPlayerRegistry().getPlayCounts().get(dragged, 0);
        int tCount = getPlayerRegistry().getPlayCounts().get(target, 0);
        getPlayerRegistry().getPlayCounts().put(dragged, tCount);
        getPlayerRegistry().getPlayCounts().put(target, dCount);

        // The paged positions are read before either is written, then crossed over, so neither
        // value is lost.
        int pagedTarget = getPlayWindow().getPositionOf(dragged);
        int pagedDragged = getPlayWindow().getPositionOf(target);
        getPlayWindow().setWindowAt(dragged, pagedDragged);
        getPlayWindow().setWindowAt(target, pagedTarget);
        swapPlayCores(dragged, target);

        // The registry is marked dirty, paging is re-enabled and preview images are refreshed for
        // every window that has a core, so the view redraws after the drag.
        getPlayerRegistry().setDirty(true);
        if (isViewAttached()) {
            getCameraView().setPagingEnabled(true);
        }
        for (Integer index : getPlayerRegistry().getPlayerCores().keySet()) {
            if (isViewAttached()) {
                getCameraView().getPreviewImage(index);
            }
        }
    }

    @Override
    public void toggleVoice() {
        if (isCurrentPlaying() && isCurrentSmartLightChannel() && isViewAttached()) {
            getCameraView().showSmartLightPlaying();
        } else {
            super.toggleVoice();
        }
    }

    private void scheduleStateCheck(final PlayerCore core, final int position, final Device device) {
        // At most one check per window. A second start on the same window keeps the existing task.
        if (getTimerTasks().get(position) != null) {
            return;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Each run waits 50 ms, then skips if the view is gone or the core is not
                    // playing.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!isViewAttached()) {
                    return;
                }
                if (!PlayerControl.isPlaying(core)) {
                    return;
                }
                setAlbumPathForDevice(device, core);
            }
        };
        // The Timer is created lazily. releaseAll cancels it and sets it to null, because a
        // cancelled Timer cannot take new tasks.
        if (timer == null) {
            timer = new Timer();
        }
        // The first check runs after 5000 ms and then every 300000 ms, which is 5 minutes.
        timer.scheduleAtFixedRate(task, 5000, 5 * 60 * 1000);
        getTimerTasks().put(position, task);
    }

    @Override
    public void onWindowWaiting(int position) {
        super.onWindowWaiting(position);
        updateWindowState(position, 10);
    }

    @Override
    protected void onCellStateChanged(PlayCellRegion params) {
        super.onCellStateChanged(params);
        // While window swapping is locked, state changes are passed only to the base class.
        if (getPlayWindow().isSwapLocked()) {
            return;
        }

        // Each state change first goes through error handling, then stops talk on other windows,
        // then updates the window size and full-screen mode.
        handlePlayError(params.getPosition(), params.getState());

        stopOtherPpt(getPlayWindow().getPlayWindow());

        refreshPlayState(params.getPosition());
        changeChannelStreamInternal(params);

        // Video size is shown only for the selected window with a device. States 0 and 4 clear it
        // to 0 by 0.
        if (hasDevice() && getPlayWindow().getPlayWindow() == params.getPosition()) {
            if (params.getState() != 0 && params.getState() != 4) {
                getCameraView().showVideoSize(params.getVideoWidth(), params.getVideoHeight());
            } else {
                if (isViewAttached()) {
                    getCameraView().showVideoSize(0, 0);
                }
            }
        }

        // Once the selected window reaches state 2 during a pending swap, its smart light support
        // is checked again and the dirty flag is cleared.
        if (params.getState() == 2 && params.getPosition() == getPlayWindow().getPlayWindow()
                && getPlayerRegistry().hasPendingSwap()) {
            stopPlaybackOrPtz();
            getPlayerRegistry().setDirty(false);
        }


        // A pending stop-all runs only while the play window is not busy, but the request is
        // cleared either way. fromUser is false, so devices are marked stopped.
        if (SessionState.stopAllPending) {
            if (!getPlayWindow().isBusy()) {
                stopAll(true, false);
            }
            SessionState.stopAllPending = false;
        }

        // Auto restart needs the setting on, a pending restart, a busy play window and a state of
        // 4. The pending flag is cleared only when the restart runs.
        if (SessionState.autoRestartEnabled && SessionState.restartPending && getPlayWindow()
                .isBusy() && params.getState() == 4) {
            restartAllWindows();
            SessionState.restartPending = false;
        }
    }


    public void replayAsync(final int position, final PlayerCore core, final Device device) {
        // The replacement core is created before the checks below, so it also exists on the paths
        // that never use it.
        final PlayerCore nPC = new PlayerCore(getContext());

        // Without a device, the old core is released with its view cleared and nothing new starts.
        if (device == null) {
            if (core != null) {
                core.SetbCleanLastView(true);
            }
            releaseCore(core);
        } else if (isViewAttached() && core != null) {
            // The window count is captured now. The swap is skipped if the layout changed while
            // the old core was being released.
            final int windows = getPlayWindow().getWindowNum();
            ThreadPoolManager.getInstance().getLargePool().execute(new Runnable() {
                @Override
                public void run() {
                    // the old core is stopped off the UI thread, the new one is started on it
                    releaseCore(core);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The new core takes the old one's slot. If the old core was current,
                            // the new one becomes current before it starts.
                            if (isViewAttached() && windows == getPlayWindow().getWindowNum()) {
                                getPlayerRegistry().getPlayerCores().put(position, nPC);
                                // the selected window's controls follow its new core
                                if (getCore() == core) {
                                    setCurrentCore(nPC);
                                }
                                startPlayer(position, nPC, device, false);
                            }
                        }
                    });
                }
            });
        }
    }

    private void startCorePlayback(PlayerCore pc, int position, Device device) {
        // The screen is kept on from the first start. closeWindow clears this flag once the
        // registry holds no cores.
        getCameraView().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Logger.info("play position=" + position);
        // Reports state 1 for the window to handlePlayError before playback begins.
        handlePlayError(position, 1);

        // A core whose camera player state is already 2 is not started again. Otherwise it is
        // played with its own clean-last-view flag.
        if (pc != null && pc.PlayCoreGetCameraPlayerState() != 2) {
            playbackCore(pc, pc.bCleanLastView)
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer i) throws Exception {
                            if (i == 0) {
                                Logger.info("playcore start failed");
                            }
                        }
                    });
        }
    }

    private void setAlbumPathForDevice(Device device, PlayerCore core) {
        if (device == null || core == null) {
            return;
        }
        PlayerControl.setAlbumPath(App.getInstance(),
                device.getDevicename(), core);
        try {
            // When FileUtil reports the device's album directory as outdated, a fresh snapshot is
            // requested. Any exception from that check is printed and ignored.
            if (FileUtil.isOutdated(PlayerControl.getAlbumDir(App.getInstance(),
                    device.getDevicename()))) {
                core.SetSnapPicture(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showError(final int position, boolean shouldStop) {
        super.showError(position, shouldStop);

        updateWindowState(position, 3);
        stopPlayIfRunning(position);

        if (shouldStop) {
            //判断请求次数
            int count = getPlayerRegistry().getRetryCounts().get(position, 0);
            // Retries happen only for a device that exists and is not stopped, and only while its
            // window has a core.
            final PlayerCore core = getPlayerRegistry().getPlayerCores().get(position);
            Device device = getPlayerRegistry().getDevices().get(position);
            if (device != null && !device.isStop()) {
                if (core != null) {
                    // Retries happen when the count is 0, 10, 40 or 120. For example, the first
                    // error retries at once, the 11th error retries again, and after the 121st
                    // none follow until the count is reset.
                    if (count == 0 || count == 10 || count == 40 || count == 120) {
                        playbackCore(core, true)
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer i) throws Exception {
                                        // A restart counts as successful only once the core is
                                        // actually playing, so the schedule starts over from the
                                        // first retry.
                                        if (i != 0 && PlayerControl.isPlaying(core)) {
                                            getPlayerRegistry().getRetryCounts().put(position, 0);
                                        }
                                    }
                                });
                    }
                }
                // The count goes up on every error for a device that is not stopped, even when no
                // core exists or no retry happens this time.
                ++count;
                getPlayerRegistry().getRetryCounts().put(position, count);
            }
        }
    }

    public void releaseAll(final boolean interrupt, final boolean fromUser) {

        //停止任务
        Timer temp = timer;
        // The shared timer is cancelled and dropped along with all task entries, so each window's
        // check is scheduled again on its next start.
        if (temp != null) {
            temp.cancel();
            timer = null;
            timerTasks.clear();
        }

        // The release loop below runs on the io scheduler, and the view updates come back on the
        // main thread.
        if (getPlayerRegistry().getPlayerCores() == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                for (Map.Entry<Integer, Device> entry : getPlayerRegistry()
                        .getDevices().entrySet()) {
                    // Only when fromUser is false are devices marked stopped, which makes
                    // startPlay release their cores instead of restarting them. Only indexes
                    // present in the device map are visited.
                    if (!fromUser && getPlayerRegistry().getDevices().get(entry.getKey()) != null) {
                        getPlayerRegistry().getDevices().get(entry.getKey()).setStop(true);
                    }
                    PlayerCore pc = getPlayerRegistry().getPlayerCores().get(entry.getKey());
                    if (pc == null) {
                        continue;
                    }
                    // Recording is stopped before release, and the index is emitted so the main
                    // thread can clear that cell's recording mark.
                    if (PlayerControl.isSnapping(pc)) {
                        //1.先停止录像录音ppt
                        pc.SetSnapVideo(false);
                        if (pc.GetIsVoicePause()) {
                            PlayerControl.closeAudio(pc);
                        }
                        e.onNext(entry.getKey());
                    }
                    // Each visited core gets the clean-last-view flag and is released, whether or
                    // not it was recording.
                    pc.SetbCleanLastView(true);
                    releaseCore(pc);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // nothing to keep
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (isViewAttached()) {
                            getCameraView().setCellRecording(integer, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        if (isViewAttached()) {
                            getCameraView().showVideoSize(0, 0);
                            // The talk indicator is turned off only when interrupt is true. Video
                            // size is reset on every completion while the view is attached.
                            if (interrupt) {
                                getCameraView().setAudioEnabled(false);
                            }
                        }
                    }
                });
    }

    @Override
    protected void refreshTalkState(int position) {
        super.refreshTalkState(position);
        // With no playing or streaming window, or no talk active on the current core, the talk
        // indicator is turned off.
        if (!isCurrentPlaying() && !isPlayerAvailable()) {
            if (isViewAttached()) {
                getCameraView().setAudioEnabled(false);
            }
        } else if (!getCore().GetIsPPT()) {
            if (isViewAttached()) {
                getCameraView().setAudioEnabled(false);
            }
        } else {
            // Talk and listening do not run together. While talk is on, unpaused voice is paused,
            // the window's stop state is set to false and the voice indicator is turned off.
            if (!getCore().GetIsVoicePause()) {
                PlayerControl.pauseVoice(getCore());
                getPlayerRegistry().getStopStates().put(getPlayWindow().getPlayWindow(), false);
                if (isViewAttached()) {
                    getCameraView().setVoiceEnabled(false);
                }
            }
            if (isViewAttached()) {
                getCameraView().setAudioEnabled(true);
            }
        }
    }

    public void onWindowSelected(int page, int pos, int position) {

        getPlayWindow().setCurrentPos(pos);

        // The current core follows the selection, which can be null for an empty window. In that
        // case the video size is cleared.
        setCurrentCore(getPlayerRegistry().getPlayerCores().get(Integer.valueOf(position)));
        if (getCore() == null && isViewAttached()) {
            getCameraView().showVideoSize(0, 0);
        }

        PagedDragDropGrid mWindowsLayout = getPlayWindow().getGrid();
        // The delete popup is enabled only when the selected core has a DeviceNo and swapping is
        // not locked.
        if (getCore() != null && !isLocked() && !TextUtils.isEmpty(getCore().DeviceNo)) {
            if (mWindowsLayout != null) {
                mWindowsLayout.setIsPopDeleteView(true);
            }
        } else {
            if (mWindowsLayout != null) {
                mWindowsLayout.setIsPopDeleteView(false);
            }

        }

        // The button refresh below runs only when the page, position or index actually changed.
        // Selecting the same window again skips it.
        if (!SessionState.playbackPosition.equals(new PlayPosition(page,
                pos, position)) && isViewAttached()) {
            int old = SessionState.playbackPosition.position;
            SessionState.playbackPosition = new PlayPosition(page, pos, position);

            getCameraView().setCellFocus(old, position);
            refreshPreviewStream();
            checkDevicesParams();
            Device device = getPlayerRegistry().getDevices().get(position);
            // Recording, voice and talk indicators follow the core for a device that is not
            // stopped. Otherwise all three are turned off.
            if (getCore() != null && device != null && !device.isStop()) {
                getCameraView().setRecordingState(position, getCore().GetIsSnapVideo());
                getCameraView().setVoiceEnabled(!getCore().GetIsVoicePause());
                getCameraView().setAudioEnabled(getCore().GetIsPPT());
            } else {
                getCameraView().setRecordingState(position, false);
                getCameraView().setVoiceEnabled(false);
                getCameraView().setAudioEnabled(false);
            }
        }

        // The registry is marked dirty on every selection, including repeat selections of the same
        // window.
        getPlayerRegistry().setDirty(true);
    }

    @Override
    public boolean changeCurrentPosition(int newMode, int position) {
        // A repeat of the same nonzero mode returns false. Mode 0 returns false only when the
        // position is also unchanged. For example, mode 0 to mode 0 at a new position returns
        // true.
        int oldMode = getPlayWindow().getCurrentMode();
        if (oldMode == newMode) {
            if (newMode != 0) {
                return false;
            }
            if (position == getPlayWindow().getPosition()) {
                return false;
            }
        }
        getPlayWindow().setCurrentMode(newMode);
        getPlayWindow().setCurrentPosition(position);

        // Only mode 1 sets the swapping flag. Any other mode clears it.
        getPlayWindow().setSwapping(newMode == 1);

        if (isViewAttached()) {
            getCameraView().refreshLayoutMode(oldMode, newMode);
        }

        return true;
    }

    public void stopAll(final boolean stopAudio, boolean unchecked) {

        //reset to normal state
        getPlayWindow().setPlayEnabled(true);
        // stopAudio becomes releaseAll's interrupt and unchecked becomes fromUser, so a false
        // unchecked value marks devices stopped.
        releaseAll(stopAudio, unchecked);
    }

    @Override
    public void onWindowNumChanged(int numBefore, int numAfter, final int position, boolean fromBottom,
                  boolean passive, int max) {
        // The page work runs only when the change came from the bottom bar or the count differs.
        // updateWindowType below runs every time.
        if (fromBottom || numBefore != numAfter) {
            getPlayWindow().getCachedWindows().clear();
            if (numAfter == 1) {
                // maxKey is the highest index holding a device, or 0 if there is none. temp is
                // that index plus one.
                int maxKey = 0;
                for (Integer key : getPlayerRegistry().getDevices().keySet()) {
                    if (key > maxKey) {
                        maxKey = key;
                    }
                }
                int temp = maxKey + 1;
                if (numBefore != numAfter) {
                    // A previous count of 0 is treated as 4 windows for the page math.
                    if (numBefore == 0) {
                        numBefore = 4;
                    }
                    getPlayWindow().setPendingIndex(position);
                    int max2 = (getPlayWindow().getCurrentPage() + 1) * numBefore;
                    // A negative max means it must be computed here. If devices go past the
                    // current page, temp is rounded up to a whole page of numBefore. For example,
                    // maxKey 9 with 4 windows gives temp 10 and max 12.
                    if (max < 0) {
                        if (temp > max2) {
                            //补满行数
                            int tMod = temp % numBefore;
                            int tDiv = temp / numBefore;
                            int tDiv2 = tMod == 0 ? tDiv : (tDiv + 1);
                            max = tDiv2 * numBefore;
                        } else {
                            max = max2;
                        }
                    }

                    getPlayWindow().setCurrentPos(0);
                } else {
                    //数量没变
                    getPlayWindow().setPendingIndex(position);
                    // With the count unchanged, temp is rounded up to a multiple of the real page
                    // size. For example, temp 10 with size 4 gives 12, while temp 8 stays 8.
                    if (max < 0) {
                        int tempMod = temp % getPlayWindow().getRealPageSize();
                        int tempDiv = temp / getPlayWindow().getRealPageSize();
                        max = tempMod == 0 ? temp : (tempDiv + 1) * getPlayWindow().getRealPageSize();
                    }
                }
                // With one window per page, the page number equals the window index. The computed
                // max is capped at 64.
                getPlayWindow().setCurrentPage(position);
                if (max > 64) {
                    max = 64;
                }
                if (isViewAttached()) {
                    getCameraView().showPage(getPlayWindow().getCurrentPage());
                }
                SessionState.playbackPosition = new PlayPosition(getPlayWindow()
                        .getCurrentPage(), getPlayWindow().getCurrentPos(), position);
            }
            if (numBefore != 1 && numAfter != 1) {
                int maxKey = 0;
                for (Integer key : getPlayerRegistry().getDevices().keySet()) {
                    if (key > maxKey) {
                        maxKey = key;
                    }
                }
                // The page and slot come straight from the index. An index past the last device is
                // clamped to maxKey's page. For example, 4 windows, maxKey 5 and position 13 give
                // page 1 and position 1, not page 3.
                int page = position / numAfter;
                int pos = position % numAfter;
                if (position > maxKey) {
                    int realPage = maxKey / numAfter;
                    if (page > realPage) {
                        pos = maxKey % numAfter;
                        page = realPage;
                    }
                }
                getPlayWindow().setCurrentPos(pos);
                getPlayWindow().setCurrentPage(page);
                if (isViewAttached()) {
                    getCameraView().showPage(getPlayWindow().getCurrentPage());
                }
                SessionState.playbackPosition = new PlayPosition(getPlayWindow()
                        .getCurrentPage(), getPlayWindow().getCurrentPos(), getPlayWindow().getPlayWindow());
                //多画面
                removeWindowCallbacks(numAfter);
            }

            // Moving from one window to several sets page and slot from the index and clears the
            // pending index.
            if (numBefore == 1 && numAfter != 1) {
                getPlayWindow().setCurrentPos(position % numAfter);

                getPlayWindow().setCurrentPage(position / numAfter);

                if (isViewAttached()) {
                    getCameraView().showPage(getPlayWindow().getCurrentPage());
                }
                SessionState.playbackPosition = new PlayPosition(getPlayWindow()
                        .getCurrentPage(), getPlayWindow().getCurrentPos(), position);
                getPlayWindow().setPendingIndex(-1);
                // Here numBefore is 1, so lines starts at current page plus one. temp22 is one
                // past the larger of position and maxKey.
                int lines = numBefore * (getPlayWindow().getCurrentPage() + 1);
                int maxKey = 0;
                for (Integer key : getPlayerRegistry().getDevices().keySet()) {
                    if (key > maxKey) {
                        maxKey = key;
                    }
                }
                // A negative max lets lines grow to temp22. A given max replaces lines outright.
                int temp22 = (position > maxKey ? position : maxKey) + 1;

                if (max < 0) {
                    if (temp22 > lines) {
                        lines = temp22;
                    }
                } else {
                    lines = max;
                }

                int mod22 = lines % numAfter;
                int div22 = lines / numAfter;

                max = mod22 != 0 ? div22 + 1 : div22;

                // Slot callbacks are removed for the new page's windows in both multi-window
                // branches.
                removeWindowCallbacks(numAfter);
            }

            Logger.info("onWindowNumChanged mCurrentPos=" + getPlayWindow().getCurrentPos() + ";currentPage=" +
                    getPlayWindow().getCurrentPage() + "position=" + getPlayWindow()
                    .getPlayWindow());
            // The page indicator gets the max worked out above, or the caller's value if no branch
            // changed it.
            if (isViewAttached()) {
                getCameraView().setPageIndicator(passive, max);
            }
        }

        //change state
        if (isViewAttached()) {
            // The window type is updated from the current mode even when the page work above was
            // skipped.
            getCameraView().updateWindowType(getPlayWindow().getCurrentMode(), position);
        }
    }


}
