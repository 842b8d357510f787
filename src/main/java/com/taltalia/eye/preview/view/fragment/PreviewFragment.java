/*
 * Runs the live preview screen: it builds the paged window grid, turns grid gestures and menu
 * buttons into calls on MultiPreviewPresenter or PTZ commands on the selected window's PlayerCore,
 * and implements CameraView so the presenter can push state back. State shared with the presenter
 * lives in getPlayWindowState (devices and stop states keyed by window index) and getWindowParams
 * (page, window count, selected window). Channel choices come back from SelectChannelActivity
 * through onActivityResult, rewrite the device map and end in refreshWindows. State changes reach
 * the menus through three listeners: windowListener (bottom panel), callbackListener (vertical
 * menu) and dragListener (window menu).
 */
package com.taltalia.eye.preview.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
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
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.alarm.adapter.AlarmOutputAdapter;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.device.AlarmOutput;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.choice.PlayWindowMode;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.playback.device.DeviceManager;
import com.taltalia.eye.player.contract.CameraView;
import com.taltalia.eye.player.impl.PlayerModelImpl;
import com.taltalia.eye.preview.presenter2.MultiPreviewPresenter;
import com.taltalia.eye.preview.widget.PTZView;
import com.taltalia.eye.preview.widget.PreviewLayout;
import com.taltalia.eye.preview.widget.VerticalMenuLayout;
import com.taltalia.eye.preview.widget.WindowMenuLayout;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.widget.CircleFlowIndicator;
import com.taltalia.eye.publico.widget.HorizontalListView;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.OnItemClickListener;
import com.taltalia.eye.publico.widget.playwindow.OnPageChangedListener;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The live preview page: the paged grid of play windows, the bottom menu (portrait), the vertical
 * menu (landscape, full screen) and the window menu (PTZ). The presenter keeps the windows and
 * players; this page shows their states and turns the menus' touches into player commands.
 */
public class PreviewFragment extends PlayWindowBaseFragment<MultiPreviewPresenter> implements CameraView {

    /**
     * Request code for SelectChannelActivity; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int REQUEST_SELECT_CHANNEL = 100;
    // PTZ commands of the lens buttons and of a swipe
    private static final byte PTZ_STOP = 0;
    private static final byte PTZ_FOCAL_ADD = 6;
    private static final byte PTZ_FOCAL_REDUCE = 5;
    private static final byte PTZ_FOCUS_NEAR = 7;
    private static final byte PTZ_FOCUS_FAR = 8;
    private static final byte PTZ_IRIS_OPEN = 13;
    private static final byte PTZ_IRIS_CLOSE = 14;

    PreviewLayout llPreviewLayout;
    View layoutDevList;
    TextView tvSpeed;
    View bottomMenuLayout;
    VerticalMenuLayout mVerticalMenu;
    WindowMenuLayout llWindowMenu;
    CircleFlowIndicator indicator;
    HorizontalListView hlvDevListView;
    ProgressBar progressDev;
    ImageView ivRefreshDev;

    private BottomMenuPanel bottomMenuPanel;
    private LinearLayout homeMenuLayout;
    private LinearLayout directionLayout;
    private RelativeLayout bottomMenuView;
    private RelativeLayout functionLayout;
    private PTZView ptzView;
    /**
     * Set once a swipe has turned the camera, so finger lift or cancel sends exactly one stop
     * command.
     */
    private boolean ptzScrolling;
    // window the channel picker fills
    private int pendingPosition;
    /**
     * Kept so onDestroyView can dismiss a dialog still on screen.
     */
    private Dialog alarmOutputDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public MultiPreviewPresenter createPresenter() {
        return new MultiPreviewPresenter(new PlayerModelImpl(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // the menus report to these until the bottom panel gives its own
        windowListener = new AlarmOutputListener() {
        };
        // The menus get this fragment as their target; their listeners are then stored for the
        // CameraView callbacks to report play, zoom and mode changes.
        mVerticalMenu.setPreviewFragment(this);
        llWindowMenu.setPreviewFragment(this);
        callbackListener = mVerticalMenu.getOperationListener();
        dragListener = llWindowMenu.getOperationListener();
        layoutDevList.setVisibility(View.GONE);
        setupTitlebarWithIcon(getString(R.string.real_preview_menu), R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleDrawer();
                }
            }
        });
        setRightButton(R.drawable.selector_title_device, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelPicker(PlayWindowMode.MULTIPLE);
            }
        });

        // After a recreation the child manager still holds the panel, so it is looked up rather
        // than added twice; commitNow attaches a new panel before the method goes on.
        if (getChildFragmentManager().findFragmentById(R.id.menu_layout_container) == null) {
            bottomMenuPanel = new BottomMenuPanel();
            getChildFragmentManager().beginTransaction().add(R.id.menu_layout_container, bottomMenuPanel).commitNow();
        } else {
            bottomMenuPanel = (BottomMenuPanel) getChildFragmentManager().findFragmentById(R.id.menu_layout_container);
        }

        // Grid listeners are set before devices are loaded and the presenter restores its state,
        // so the first layout already reacts to touches.
        initGrid();
        loadDevicesFromArguments();
        getPresenter().restoreState();
    }

    private void initGrid() {
        mPagedDragDropGrid.setGestrureScanner(new PreviewGestureDetector());
        mPagedDragDropGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, int page, int pos, int index) {
                getPresenter().onWindowSelected(page, pos, index);
            }
        });
        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.DragDropGridListener() {
            @Override
            public void onDeleteWindow(int position) {
                getPresenter().closeWindow(position);
            }

            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragEnd() {
            }

            @Override
            public void onDragTo(int dragged, int target) {
                getPresenter().onWindowDragged(dragged, target);
            }

            @Override
            public void onGestureCancel() {
            }
        });
        mPagedDragDropGrid.setOnPageChangedListener(new OnPageChangedListener() {
            @Override
            public void onPageSelected(int page) {
            }

            @Override
            public void onPageChanged(PagedDragDropGrid view, int curPage, int oldPage) {
                // A new page always starts with its first window selected.
                getWindowParams().setCurrentPage(curPage);
                getWindowParams().setCurrentPos(0);
                indicator.setCurrentPage(curPage);
                // Cores are prepared for the page's window count before playback starts on it.
                getPresenter().preparePlayerCores(getWindowParams().getWindowNum());
                // the delayed stops of this page's windows (queued when they left it) are dropped
                getPresenter().removeWindowCallbacks(getWindowParams().getWindowNum());
                getPresenter().startPlay();
            }
        });
    }

    /**
     * Channels handed over by another page ("devicelist") play from the first window on.
     */
    @SuppressWarnings("unchecked")
    private void loadDevicesFromArguments() {
        // Nothing to load when no list was passed or the extra is of another type.
        if (getArguments() == null || !(getArguments().getSerializable("devicelist") instanceof List)) {
            return;
        }
        List<Device> devices = (List<Device>) getArguments().getSerializable("devicelist");
        // The map is rebuilt so window i plays device i of the list, with no leftovers from
        // earlier channels.
        getPlayWindowState().getDevices().clear();
        for (int i = 0; i < devices.size(); i++) {
            getPlayWindowState().getDevices().put(i, devices.get(i));
        }
        // Removing the extra means a later initData on the same arguments keeps the current
        // windows instead of loading the list again.
        getArguments().remove("devicelist");
    }

    /**
     * Lays the windows out again (count or channels changed) and plays the current page.
     */
    private void refreshWindows() {
        // Rebuilds the window adapter before the page is clamped against the new page count.
        setupAdapter(false, 0);
        // Keeps the page in range when the count shrank: page 3 with 2 pages becomes page 1.
        int page = Math.min(getWindowParams().getCurrentPage(), getWindowParams().getPageSize() - 1);
        getWindowParams().setCurrentPage(page);
        mPagedDragDropGrid.rebuildGridWithScroll(true);
        mPagedDragDropGrid.setPendingPage(page);
        indicator.setPageCount(getWindowParams().getPageSize());
        indicator.setCurrentPage(page);
        getPresenter().preparePlayerCores(getWindowParams().getWindowNum());
        // a result that comes before the page resumes plays on resume (hideLoading), not twice
        if (isResumed()) {
            getPresenter().startPlay();
        }
        // Highlights the selected window with no previous one to clear.
        setCellState(-1, getWindowParams().getPlayWindow());
    }

    @Override
    public void onResume() {
        super.onResume();
        RuntimeConfig.isPreview = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // hidden like stopped: the windows stop, and play again when shown
        if (hidden) {
            getPresenter().showLoading();
        } else {
            getPresenter().hideLoading();
        }
    }

    // ---- channels ----

    @Override
    public void openAddDevice(int position) {
        // Remembered so a single-channel result (code 201) lands in the window that asked for it.
        pendingPosition = position;
        openChannelPicker(PlayWindowMode.SINGLE);
    }

    private void openChannelPicker(PlayWindowMode mode) {
        // The mode is recorded in the presenter and passed to the picker; the device map goes as a
        // HashMap copy so the picker gets the current assignment.
        getPresenter().setPlayMode(mode);
        Intent intent = new Intent(getActivity(), SelectChannelActivity.class);
        intent.putExtra("choiceMode", mode);
        intent.putExtra("selectDevs", new HashMap<>(getPlayWindowState().getDevices()));
        startActivityForResult(intent, REQUEST_SELECT_CHANNEL);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancels without data, other requests and results without a device list all leave the
        // windows unchanged.
        if (requestCode != REQUEST_SELECT_CHANNEL || data == null
                || !(data.getSerializableExtra("selectedDevices") instanceof List)) {
            return;
        }
        List<Device> selected = (List<Device>) data.getSerializableExtra("selectedDevices");
        // Code 200 replaces every window, capped at 64: selecting 70 channels fills windows 0 to
        // 63 and drops the rest, then returns to page 0, window 0.
        if (resultCode == 200) {
            // the whole selection, in window order
            getPlayWindowState().getDevices().clear();
            for (int i = 0; i < selected.size() && i < 64; i++) {
                getPlayWindowState().getDevices().put(i, DeviceManager.getInstance().resolveDeviceParams(selected.get(i)));
            }
            getWindowParams().setCurrentPage(0);
            getWindowParams().setCurrentPos(0);
        } else if (resultCode == 201 && !selected.isEmpty()) {
            Device device = DeviceManager.getInstance().resolveDeviceParams(selected.get(0));
            getPlayWindowState().getDevices().put(pendingPosition, device);
            getPlayWindowState().getStopStates().put(pendingPosition, false);
        } else {
            return;
        }
        // After either kind of pick the presenter is back in multiple mode before the windows are
        // rebuilt.
        getPresenter().setPlayMode(PlayWindowMode.MULTIPLE);
        refreshWindows();
    }

    // ---- menus (BottomMenuPanel, VerticalMenuLayout) ----

    public void setPanelListener(AlarmOutputListener listener) {
        // A null listener keeps the placeholder set in initData, so the CameraView callbacks
        // always have a windowListener to call.
        if (listener != null) {
            windowListener = listener;
        }
    }

    public void setHomeMenuLayout(LinearLayout layout) {
        homeMenuLayout = layout;
    }

    public void setDirectionLayout(LinearLayout layout) {
        directionLayout = layout;
    }

    public void setBottomMenuView(RelativeLayout view) {
        bottomMenuView = view;
    }

    public void setFunctionLayout(RelativeLayout layout) {
        functionLayout = layout;
    }

    private PlayerCore getCore() {
        return getPresenter().getCore();
    }

    private boolean isPlaying() {
        return getPresenter().isCurrentPlaying();
    }

    /**
     * Presets of the selected window: cmd 8 set, 9 delete, 39 go to.
     */
    public void sendPresetCommand(int cmd, int presetNo) {
        // Presets tell the user to open video first; plain PTZ moves below fail silently instead.
        if (!isPlaying()) {
            showToast(R.string.preview_open_video_first);
            return;
        }
        getCore().SetPtzEx(cmd, presetNo);
    }

    private void sendPtzCommand(byte command) {
        if (!isPlaying()) {
            return;
        }
        // The move speed comes from the app settings on every command.
        getCore().SetPtz(command, AppSettings.getInstance().getPtzSpeed());
        Logger.info("PTZ command " + command);
    }

    /**
     * Zoom, focus and iris buttons: their command while held, stop on release.
     */
    public void handleLensTouch(View v, boolean isUp) {
        byte command;
        switch (v.getId()) {
            case R.id.add_focal_length:
                command = PTZ_FOCAL_ADD;
                break;
            case R.id.reduce_focal_length:
                command = PTZ_FOCAL_REDUCE;
                break;
            case R.id.add_focus:
                command = PTZ_FOCUS_FAR;
                break;
            case R.id.reduce_focus:
                command = PTZ_FOCUS_NEAR;
                break;
            case R.id.add_aperture:
                command = PTZ_IRIS_OPEN;
                break;
            case R.id.reduce_aperture:
                command = PTZ_IRIS_CLOSE;
                break;
            default:
                return;
        }
        // The button's pressed look follows the finger, and release always sends PTZ_STOP: holding
        // add_focal_length sends 6, lifting sends 0.
        v.setPressed(!isUp);
        sendPtzCommand(isUp ? PTZ_STOP : command);
    }

    /**
     * A swipe in PTZ mode turns the camera: the smaller axis over the larger one up to 0.404 is
     * a straight move, above it a diagonal one (distances as GestureDetector gives them).
     */
    private void handleScrollDirection(float xdistance, float ydistance) {
        float ratio;
        // GestureDetector distances are the previous position minus the current one, so a finger
        // moving right gives a negative distanceX and one moving up a positive distanceY.
        if (Math.abs(xdistance) >= Math.abs(ydistance)) {
            // The caller only passes moves with one axis above 10, so the larger axis here is
            // never zero.
            ratio = Math.abs(ydistance) / Math.abs(xdistance);
            if (xdistance <= 0f) {
                // Example: distances (-40, 10) give ratio 0.25, a straight right turn (12); (-40,
                // 30) give 0.75 with upward motion, so the right-up command 36.
                if (ratio <= 0.404f) {
                    sendPtzCommand((byte) 12);
                    ptzView.startRight();
                } else if (ydistance > 0f) {
                    sendPtzCommand((byte) 36);
                    ptzView.startRightUp();
                } else {
                    sendPtzCommand((byte) 38);
                    ptzView.startRightDown();
                }
            } else {
                if (ratio <= 0.404f) {
                    sendPtzCommand((byte) 11);
                    ptzView.startLeft();
                } else if (ydistance > 0f) {
                    sendPtzCommand((byte) 35);
                    ptzView.startLeftUp();
                } else {
                    sendPtzCommand((byte) 37);
                    ptzView.startLeftDown();
                }
            }
        } else {
            // Vertical branch: the x distance over the y distance; (5, 40) gives 0.125, a straight
            // up (positive y) or down turn.
            ratio = Math.abs(xdistance) / Math.abs(ydistance);
            if (ydistance <= 0f) {
                if (ratio <= 0.404f) {
                    sendPtzCommand((byte) 10);
                    ptzView.startDown();
                } else if (xdistance > 0f) {
                    sendPtzCommand((byte) 37);
                    ptzView.startLeftDown();
                } else {
                    sendPtzCommand((byte) 38);
                    ptzView.startRightDown();
                }
            } else {
                if (ratio <= 0.404f) {
                    sendPtzCommand((byte) 9);
                    ptzView.startUp();
                } else if (xdistance > 0f) {
                    // Above the threshold the x sign picks the side: positive x (finger moving
                    // left) gives left-up 35, otherwise right-up 36.
                    sendPtzCommand((byte) 35);
                    ptzView.startLeftUp();
                } else {
                    sendPtzCommand((byte) 36);
                    ptzView.startRightUp();
                }
            }
        }
    }

    /**
     * Pages by fling; in PTZ mode a one-finger drag turns the camera until the finger lifts.
     */
    private class PreviewGestureDetector extends GestureDetector {

        PreviewGestureDetector() {
            super(getActivity(), new SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Only one-finger moves of more than 10 pixels on either axis in PTZ mode
                    // steer the camera; each such event sends a new command.
                    if (ptzView != null && e2.getPointerCount() == 1
                            && (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10)) {
                        handleScrollDirection(distanceX, distanceY);
                        ptzScrolling = true;
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Pages only outside PTZ mode, so a swipe steering the camera never flips the
                    // page.
                    return ptzView == null && mPagedDragDropGrid.handleFling(velocityX);
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            // Stop is sent on lift or cancel only when a swipe actually moved the camera, and
            // before the event reaches the base detector.
            if (ptzScrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                ptzScrolling = false;
                sendPtzCommand(PTZ_STOP);
                if (ptzView != null) {
                    ptzView.stopAll();
                }
            }
            return super.onTouchEvent(ev);
        }
    }

    // ---- alarm output ----

    /**
     * Asks the selected window's device for its alarm outputs (custom function 1952 bit 1, then
     * 1956) and lists them in a dialog.
     */
    public void checkAlarmOutput() {
        final PlayerCore core = getCore();
        if (core == null) {
            return;
        }
        showLoading2();
        // Answer byte 0 bit 1 tells support: 0x02 passes, 0x01 does not; only a supported device
        // gets the second query.
        callCustomFuncAsync(core, 1952, new byte[1], new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                byte[] param = (byte[]) result;
                if (param == null || ((param[0] >> 1) & 1) != 1) {
                    // Loading is hidden on this path; on success it stays until the output list
                    // arrives.
                    hideLoading2();
                    showToast(R.string.alarm_output_not_support);
                    return;
                }
                loadAlarmOutputs(core);
            }
        });
    }

    private void loadAlarmOutputs(PlayerCore core) {
        callCustomFuncAsync(core, 1956, new byte[1], new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                hideLoading2();
                byte[] param = (byte[]) result;
                // A missing answer or a detached fragment ends with a failure toast and no dialog.
                if (param == null || getActivity() == null) {
                    showToast(R.string.alarm_output_query_fail);
                    return;
                }
                // 84-byte records: number, -, value (low, high), name (zero terminated)
                int size = 84;
                List<AlarmOutput> outputs = new ArrayList<>();
                // Trailing bytes short of a full record are ignored: 170 bytes give 2 records.
                for (int i = 0; i < param.length / size; i++) {
                    AlarmOutput output = new AlarmOutput();
                    output.number = param[i * size];
                    // Value is little-endian in bytes 2 and 3: 0x10 and 0x01 give 0x0110, i.e.
                    // 272.
                    output.value = ((0xff & param[i * size + 3]) << 8) | (0xff & param[i * size + 2]);
                    int length = 0;
                    // The name scan stops at the first zero byte or after 64 bytes, so it never
                    // leaves its record.
                    while (length < 64 && param[i * size + 4 + length] != 0) {
                        length++;
                    }
                    String name = new String(param, i * size + 4, length);
                    // Unnamed outputs get the generic label plus their 1-based index.
                    output.setName(name.isEmpty() ? getString(R.string.alarm_output) + (i + 1) : name);
                    outputs.add(output);
                }
                showAlarmOutputDialog(outputs);
            }
        });
    }

    private void showAlarmOutputDialog(List<AlarmOutput> outputs) {
        LinearLayout view = (LinearLayout) getInflater().inflate(R.layout.alarmoutput_dialog, null);
        ((TextView) view.findViewById(R.id.tv_alarmoutput_dialog_title)).setText(getString(R.string.alarm_output));
        ListView listView = (ListView) view.findViewById(R.id.listview_alarmoutput);
        // Choices in the list go to windowListener, the current panel's listener.
        listView.setAdapter(new AlarmOutputAdapter(outputs, getActivity(), windowListener));

        alarmOutputDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alarmOutputDialog.setContentView(view);
        Window window = alarmOutputDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Two thirds of the smaller screen side: 1080 by 1920 gives 720, the same in either
        // orientation.
        attributes.height = Math.min(RuntimeConfig.getScreenWidth(), RuntimeConfig.getScreenHeight()) * 2 / 3;
        window.setAttributes(attributes);
        alarmOutputDialog.show();
    }

    /**
     * Sends the option chosen for one alarm output (custom function 1955).
     */
    public void showAlarmOutput(AlarmOutput alarmOutput) {
        PlayerCore core = getCore();
        if (alarmOutput == null || core == null) {
            return;
        }
        byte[] buff = new byte[84];
        // Mirrors the record layout read in loadAlarmOutputs: number in byte 0, option
        // little-endian in bytes 2 and 3 (272 gives 0x10, 0x01); the number is cut to one byte.
        buff[0] = (byte) alarmOutput.getNumber();
        buff[2] = (byte) (0xff & alarmOutput.getOption());
        buff[3] = (byte) ((0xff00 & alarmOutput.getOption()) >> 8);
        callCustomFuncAsync(core, 1955, buff, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                // A null answer is the only failure case; any other result counts as success.
                showToast(result == null ? R.string.alarm_output_setting_fail : R.string.alarm_output_setting_success);
            }
        });
    }

    // ---- full screen ----

    @Override
    protected void setFullScreenMode2(boolean isFull) {
        // Full-screen changes can arrive while no view exists; nothing is touched then.
        if (getView() == null) {
            return;
        }
        // landscape: the vertical menu over the windows, no title bar or bottom menu
        if (getTitleBarView() != null) {
            getTitleBarView().setVisibility(isFull ? View.GONE : View.VISIBLE);
        }
        bottomMenuLayout.setVisibility(isFull ? View.GONE : View.VISIBLE);
        mVerticalMenu.setVisibility(isFull ? View.VISIBLE : View.GONE);
        // Open popups are closed because the menu that owned them is being hidden or shown.
        if (bottomMenuPanel != null) {
            bottomMenuPanel.dismissPopup();
        }
        mVerticalMenu.dismissPopup();
        // The grid is rebuilt for the new size only when windows exist, keeping the current page.
        if (getWindowParams() != null && getWindowParams().getWindowNum() > 0) {
            mPagedDragDropGrid.rebuildGridWithScroll(true);
            mPagedDragDropGrid.setPendingPage(getWindowParams().getCurrentPage());
            cacheCellChildren();
        }
    }

    @Override
    public void setFullScreen(boolean full) {
        setFullScreenMode2(full);
    }

    @Override
    public void setFullScreenMode(boolean flag) {
        // the window menu (PTZ) is offered for one playing window
        llPreviewLayout.setWindowMenuEnableShow(flag);
    }

    // ---- CameraView / PlayGridView ----

    @Override
    public void setGridEnabled(boolean allStopped) {
        // Both listeners receive "any window playing", the inverse of the flag passed in.
        windowListener.onPlayAllStateChanged(!allStopped);
        callbackListener.onPlayAllStateChanged(!allStopped);
    }

    @Override
    public void setCellRecording(int position, boolean recording) {
        if (recording) {
            PlayWindowHelper.addRecordIcon(getActivity(), position, getWindowParams());
        } else {
            PlayWindowHelper.removeRecordIcon(position, getWindowParams());
        }
        // The menu record button follows only the selected window; other windows change just their
        // icon.
        if (position == getWindowParams().getPlayWindow()) {
            windowListener.onRecordStateChanged(recording);
        }
    }

    @Override
    public void hideRecordIcon(int position) {
        PlayWindowHelper.removeRecordIcon(position, getWindowParams());
    }

    @Override
    public void setCellVisible(boolean visible, int position) {
        View cell = mPagedDragDropGrid.getPageView(position);
        // The grid may hold no view for this position; then nothing changes.
        if (cell != null) {
            cell.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void swapCells(int position, int coverPosition) {
        getPresenter().onWindowDragged(position, coverPosition);
    }

    @Override
    public ImageView getPreviewImage(int position) {
        return PlayWindowHelper.fitPreviewImage(position, getWindowParams());
    }

    @Override
    public void showErrorCode(int errorCode) {
        // Every error code gives the same connect-fail message.
        showToastRes(R.string.connect_fail);
    }

    @Override
    public void showDevice(Device device) {
        showToast(device.getDevicename());
    }

    @Override
    public void showChannelWindow(int num, int position) {
        getWindowParams().playAt(num, position, false, false, -1);
    }

    @Override
    public void setAudioEnabled(boolean flag) {
        hideLoading2();
        windowListener.onTalkStateChanged(flag);
    }

    @Override
    public void setRecordingMode(boolean flag) {
        windowListener.onRecordStateChanged(flag);
    }

    @Override
    public void setWindowState(int position, boolean playing) {
        // The speed line belongs to the selected window, so it is cleared only when that window
        // stops.
        if (position == getWindowParams().getPlayWindow() && !playing) {
            tvSpeed.setText("");
        }
    }

    @Override
    public void setWindowSize(int position, int size) {
        Logger.info("window " + position + " size " + size);
    }

    @Override
    public void hideLoading2() {
        hideLoading();
    }

    @Override
    public void showLoading2() {
        showLoading();
    }

    @Override
    public void showStreamType(int lightMode) {
        hideLoading2();
        // The bottom panel is updated only once its view exists; the vertical menu and listener
        // always are.
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) {
            bottomMenuPanel.setLightMode(lightMode);
        }
        mVerticalMenu.setSmartLightMode(lightMode);
        windowListener.onLightModeChanged(lightMode);
    }

    @Override
    public void hideSmartLightTip() {
        hideLoading2();
    }

    @Override
    public void showSmartLightPlaying() {
        showToast(R.string.preview_channel_not_support);
    }

    @Override
    public void refreshLayoutMode(int oldMode, int newMode) {
        // Layout mode 1 is PTZ: paging and long-press dragging are turned off so swipes steer the
        // camera.
        boolean ptz = newMode == 1;
        setPagingEnabled(!ptz);
        mPagedDragDropGrid.setLongClickEnable(!ptz);
        dragListener.onZoomChanged(ptz);
        // PTZ shows menu group 2; other modes show the presenter's current mode.
        int menu = ptz ? 2 : getPresenter().getMode();
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) {
            bottomMenuPanel.showMenuGroup(menu);
        }
        mVerticalMenu.showMenuSection(menu);
        // Any earlier arrow overlay is removed, so at most one window carries it.
        if (ptzView != null && ptzView.getParent() != null) {
            ((ViewGroup) ptzView.getParent()).removeView(ptzView);
        }
        ptzView = null;
        if (ptz) {
            // the arrows show on the window the camera of which turns
            RelativeLayout cell = getCellRelativeLayout(getWindowParams().getPlayWindow());
            if (cell != null) {
                ptzView = new PTZView(getActivity());
                cell.addView(ptzView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void setCellFocus(int oldPosition, int position) {
        setCellState(oldPosition, position);
    }

    @Override
    public void setPageIndicator(boolean passive, int pageCount) {
        // The arguments are not used; the page count and indicator come from getWindowParams in
        // refreshWindows.
        refreshWindows();
    }

    @Override
    public void setRecordingState(int position, boolean recording) {
        windowListener.onRecordStateChanged(recording);
    }

    @Override
    public void setTileModeEnabled(boolean enabled) {
        windowListener.onCorridorModeChanged(enabled);
        // Refits the preview image of every window that has a player core, since the view mode
        // changed.
        for (int key : getPlayWindowState().getPlayerCores().keySet()) {
            getPreviewImage(key);
        }
    }

    @Override
    public void setVoiceEnabled(boolean enabled) {
        windowListener.onSoundStateChanged(enabled);
    }

    @Override
    public void setWindowMode(int mode, int screenHeight) {
        hideLoading2();
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) {
            bottomMenuPanel.showMenuGroup(mode);
        }
        mVerticalMenu.showMenuSection(mode);
    }

    @Override
    public void showPage(int page) {
        mPagedDragDropGrid.setPendingPage(page);
        indicator.setCurrentPage(page);
    }

    @Override
    public void showPreviewStream(int stream) {
        hideLoading2();
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) {
            bottomMenuPanel.setStreamMode(stream);
        }
        mVerticalMenu.setStreamMode(stream);
        windowListener.onStreamChanged(stream);
    }

    @Override
    public void showVideoSize(int frameRate, int bitRate) {
        // Zero frame and bit rates clear the line rather than showing two zeros.
        tvSpeed.setText(frameRate == 0 && bitRate == 0 ? "" : getString(R.string.preview_speed, frameRate, bitRate));
    }

    @Override
    public void updateWindowType(int mode, int position) {
        // The count comes from getWindowParams, not from the mode or position passed in.
        int windowNum = getWindowParams().getWindowNum();
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) {
            bottomMenuPanel.setWindowCount(windowNum);
        }
        mVerticalMenu.setWindowCount(windowNum);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes so the dialog window does not outlive it.
        if (alarmOutputDialog != null && alarmOutputDialog.isShowing()) {
            alarmOutputDialog.dismiss();
        }
        super.onDestroyView();
    }
}
