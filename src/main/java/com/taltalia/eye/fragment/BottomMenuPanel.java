/*
 * Builds the bottom toolbar of a live-preview screen that lives inside a PreviewFragment parent,
 * and forwards every tap, press and window-count choice to that parent. State comes back the other
 * way: the parent calls a MenuCallback to swap icons, radio selections and button visibility when
 * record, sound, talk, stream, playback or view mode change. The toolbar area shows either the
 * home menu, the direction menu, or neither. Four mutually exclusive check boxes open one popup at
 * a time for focal length, focus, aperture or presets. onCreateView must run first, calling
 * findViews before bindListeners, and the scroll arrows depend on widths measured once in
 * onGlobalLayout.
 */
package com.taltalia.eye.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.config.SmartLightMode;
import com.taltalia.eye.executor.AppExecutors;
import com.taltalia.eye.listener.ScrollListener;
import com.taltalia.eye.listener.callback.MenuCallback;
import com.taltalia.eye.utils.AlarmOutput;
import com.taltalia.eye.utils.ClickUtils;
import com.taltalia.eye.utils.DensityUtils;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.widget.MenuScrollPanel;
import com.taltalia.eye.widget.picker.PresetNumberPicker;
import com.taltalia.eye.widget.picker.PresetPicker;

/**
 * Description: 底部工具栏.
 */
public class BottomMenuPanel extends Fragment implements View.OnClickListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener,
        ScrollListener, PresetNumberPicker.OnNumberChangedListener {

    /**
     * Content view of the most recent popup; each inflatePopupLayout call replaces it, and
     * showPopup reads its background to set the alpha.
     */
    View popupView;
    LinearLayout directionMenuLayout;
    RadioGroup windowGroup;
    /**
     * Taken from the scroll panel only to register the one-shot global layout listener that
     * measures widths.
     */
    private ViewTreeObserver layoutObserver;
    private MenuScrollPanel scrollPanel;
    private ImageView captureButton;
    private ImageView recordButton;
    private ImageView micButton;
    private ImageView soundButton;
    private ImageView streamButton;
    private ImageView cloudButton;
    private ImageView digitalZoomButton;
    private ImageView leftPullButton;
    private ImageView rightPullButton;
    private ImageView smartLightButton;
    private ImageView alarmOutputButton;
    /**
     * Parent fragment that receives every action; several handlers fetch it again from
     * getParentFragment when it is null.
     */
    private PreviewFragment previewFragment;
    private RelativeLayout functionLayout;
    private LinearLayout homeMenuLayout;
    private MenuCallback menuCallback;

    private View rootView;
    private int stateCode = 0;
    /**
     * Set true by an accepted play-all click and false by an accepted close-all click.
     */
    private boolean allPlaying = false;

    private RadioButton oneWindowRadio;
    private RadioButton fourWindowRadio;
    private RadioButton nineWindowRadio;
    private RadioButton sixteenWindowRadio;

    private PresetPicker presetPicker;
    private Button presetDeleteButton;
    private Button presetGotoButton;
    private Button presetSetButton;
    //页面切换
    public RadioGroup.OnCheckedChangeListener windowCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.bt_one:

                    if (oneWindowRadio.isChecked()) {
                        previewFragment.switchPage(1);
                    }
                    break;
                case R.id.bt_four:
                    if (fourWindowRadio.isChecked()) {
                        previewFragment.switchPage(4);
                    }
                    break;
                case R.id.bt_nine:
                    if (nineWindowRadio.isChecked()) {
                        previewFragment.switchPage(9);
                    }
                    break;
                case R.id.bt_sixteen:
                    if (sixteenWindowRadio.isChecked()) {
                        previewFragment.switchPage(16);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    //二级菜单选择
    private CheckBox focalLengthCheck;
    private CheckBox nearFocusCheck;
    private CheckBox apertureCheck;
    private CheckBox presetCheck;


    /**
     * Makes the four check boxes act as a single-choice group: checking one opens its popup and
     * unchecks the other three. Those unchecks call this listener again, but the isChecked guards
     * turn them into no-ops, so only one popup is requested per user choice.
     */
    public CompoundButton.OnCheckedChangeListener secondMenuCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Identity comparison tells which box fired, because the same listener instance is
            // attached to all four.
            if (buttonView == focalLengthCheck) {
                if (focalLengthCheck.isChecked()) {
                    showPopup(R.layout.pop_focus_length);
                    nearFocusCheck.setChecked(false);
                    apertureCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            } else if (buttonView == nearFocusCheck) {
                if (nearFocusCheck.isChecked()) {
                    showPopup(R.layout.pop_nearfocus);
                    focalLengthCheck.setChecked(false);
                    apertureCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            } else if (buttonView == apertureCheck) {
                if (apertureCheck.isChecked()) {
                    showPopup(R.layout.pop_aperture);
                    focalLengthCheck.setChecked(false);
                    nearFocusCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            } else if (buttonView == presetCheck) {
                if (presetCheck.isChecked()) {
                    showPopup(R.layout.pop_preset);
                    focalLengthCheck.setChecked(false);
                    nearFocusCheck.setChecked(false);
                    apertureCheck.setChecked(false);
                }
            }

        }
    };

    /**
     * Ten dp converted to pixels in onCreateView; it serves as a tolerance zone at each end of the
     * scroll range when deciding which arrow to show.
     */
    private int leftMargin;
    private int rightMargin;
    /**
     * Full width of the scrollable content and visible width of the panel, both measured in
     * onGlobalLayout; their difference is the largest scroll offset.
     */
    private int contentWidth;
    private int scrollWidth;
    private ImageView playAllButton;
    private ImageView closeAllButton;

    private ImageView addButton;
    private ImageView reduceButton;

    private PopupWindow popupWindow;

    /**
     * One timestamp shared by play-all and close-all, so each throttles the other: a close within
     * the interval after an accepted play is ignored too.
     */
    long lastClickTime = 0;
    long previousClickTime = 0;
    /**
     * For example, a second tap 500 ms after the last accepted one is dropped, while one 900 ms
     * later runs.
     */
    int clickIntervalMs = 800;// 按钮两次点击生效的最小间隔（毫秒）


    /**
     * Inflates the toolbar, hands its root to the parent, finds the views, then binds listeners;
     * bindListeners needs the views findViews looks up. bindListeners registers menuCallback while
     * it is still null, so the setPreviewControls call after the callback is built is the one that
     * installs the real callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.bottom_menu, container, false);
        // Assumes this fragment is nested in a PreviewFragment; any other parent makes this cast
        // throw.
        previewFragment = (PreviewFragment) getParentFragment();
        previewFragment.setRootLayout((RelativeLayout) rootView);
        // Both margins are 10 dp expressed in pixels for the current screen density.
        leftMargin = dpToPx(getActivity(), 10);
        rightMargin = dpToPx(getActivity(), 10);
        findViews();
        bindListeners();
        // Widths are zero before the first layout pass, so measurement is deferred to
        // onGlobalLayout.
        layoutObserver = scrollPanel.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(this);
        // Callback the parent invokes to reflect its state here; most methods swap an icon between
        // a fixed pressed drawable and the normal selector.
        menuCallback = new MenuCallback() {
            @Override
            public void onRecordStateChanged(boolean checked) {
                if (checked)
                    recordButton.setImageResource(R.drawable.live_btn_record_pre);
                else
                    recordButton.setImageResource(R.drawable.selector_playback_btn_record);
            }

            @Override
            public void onSoundStateChanged(boolean checked) {
                if (checked) {
                    soundButton.setImageResource(R.drawable.live_btn_listen_pre);
                } else {
                    soundButton.setImageResource(R.drawable.selector_bottom_sound);
                }
            }

            @Override
            public void onTalkStateChanged(boolean checked) {
                if (checked) {
                    micButton.setImageResource(R.drawable.live_btn_talk_pre);
                } else {
                    micButton.setImageResource(R.drawable.selector_playback_btn_talk);
                }
            }

            // Exactly one of play-all and close-all is visible at a time; while playing, close-all
            // is offered.
            @Override
            public void onPlayStateChanged(boolean checked) {
                if (checked) {
                    closeAllButton.setVisibility(View.VISIBLE);
                    playAllButton.setVisibility(View.GONE);
                } else {
                    playAllButton.setVisibility(View.VISIBLE);
                    closeAllButton.setVisibility(View.GONE);
                }
            }

            // Checking a radio here fires windowCheckListener, which calls switchPage again on the
            // parent; checkWindowCount avoids that round trip by detaching the listener. Counts
            // other than 1, 4, 9 and 16 leave the selection alone.
            @Override
            public void onWindowCountChanged(int mode) {
                switch (mode) {
                    case 1:
                        oneWindowRadio.setChecked(true);
                        break;
                    case 4:
                        fourWindowRadio.setChecked(true);
                        break;
                    case 9:
                        nineWindowRadio.setChecked(true);
                        break;
                    case 16:
                        sixteenWindowRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onViewModeChanged(BaseWindowFragment.ViewMode viewMode) {
                onModeChanged(viewMode);
            }

            // Types 0, 1 and 2 each select their own icon; any other value leaves the current icon
            // in place.
            @Override
            public void onStreamTypeChanged(int type) {
                switch (type) {
                    case 0:
                        streamButton.setImageResource(R.drawable.selector_playback_btn_stream);
                        break;
                    case 1:
                        streamButton.setImageResource(R.drawable.selector_playback_btn_sub_stream);
                        break;
                    case 2:
                        streamButton.setImageResource(R.drawable.selector_playback_btn_third_stream);
                        break;
                }
            }

            @Override
            public void onAlarmOutput(AlarmOutput alarmOutput) {
                previewFragment.setAlarmOutput(alarmOutput);
            }

            // Mode 0 and mode 1 choose between two icons; other values change nothing.
            @Override
            public void onCorridorModeChanged(int mode) {
                switch (mode) {
                    case 0:
                        corridorModeButton.setImageResource(R.drawable.selector_bottom_tilemode);
                        break;
                    case 1:
                        corridorModeButton.setImageResource(R.drawable.selector_bottom_corridormode);
                        break;
                }
            }

            // Always updates the icon. When needSend is true it also writes the mode index 0, 1 or
            // 2 into the first byte of a parent-owned buffer kept for that mode and sends it with
            // a fixed command code. With needSend false it only mirrors state the parent reports.
            @Override
            public void onSmartLightChanged(SmartLightMode state, boolean needSend) {
                switch (state) {
                    case SMARTLIGHT_OFF:
                        smartLightButton.setImageResource(R.drawable.selector_bottom_light_close);
                        if (needSend) {
                            previewFragment.cmdBuffer1[0] = 0;
                            previewFragment.sendSmartLightCommand(1953, previewFragment.cmdBuffer1);
                        }
                        break;
                    case SMARTLIGHT_MANUAL:
                        smartLightButton.setImageResource(R.drawable.selector_bottom_light_manual);
                        if (needSend) {
                            previewFragment.cmdBuffer2[0] = 1;
                            previewFragment.sendSmartLightCommand(1953, previewFragment.cmdBuffer2);
                        }
                        break;
                    case SMARTLIGHT_AUTO:
                        smartLightButton.setImageResource(R.drawable.selector_bottom_light_auto);
                        if (needSend) {
                            previewFragment.cmdBuffer3[0] = 2;
                            previewFragment.sendSmartLightCommand(1953, previewFragment.cmdBuffer3);
                        }
                        break;
                }
            }
        };
        // Second registration, now with the callback built above.
        previewFragment.setPreviewControls(menuCallback);
        // Starts with the home menu showing and the direction menu hidden.
        resetMenuState();
        return rootView;
    }

    /**
     * Sizes the scroll content for nine slots. In portrait each item is a fifth of the screen
     * width, so five show and the rest scroll; in landscape it is a ninth, so everything fits.
     * Example: a width of 1080 in portrait gives 216 per item and 1944 total; 1920 in landscape
     * gives 213 per item and 1917 total. Every child gets the item width whatever the child count,
     * while the total always assumes nine.
     */
    private void adjustChildWidths() {
        int width = AppConfig.screenWidth;
        int firstItemWidth, totalWidth;

        if (DeviceUtils.isPortrait(getActivity())) {
            firstItemWidth = width / 5;
            totalWidth = firstItemWidth * 9;
        } else {
            firstItemWidth = width / 9;
            totalWidth = firstItemWidth * 9;
        }

        // Expects the scroll panel's first child to be the ViewGroup that holds the toolbar
        // buttons.
        ViewGroup group = (ViewGroup) scrollPanel.getChildAt(0);
        ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
        layoutParams.width = totalWidth;
        group.setLayoutParams(layoutParams);

        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            layoutParams = child.getLayoutParams();
            layoutParams.width = firstItemWidth;
            child.setLayoutParams(layoutParams);
        }
    }


    private void resetMenuState() {
        showHomeMenu();
    }


    /**
     * Inflates one of the four popup layouts, binds its controls to the shared fields, closes any
     * earlier window, and builds a new PopupWindow sized from the screen width. The button fields
     * always refer to views of the most recent popup.
     */
    private void inflatePopupLayout(int layoutID) {
        popupView = LayoutInflater.from(getActivity()).inflate(layoutID, null);

        switch (layoutID) {
            case R.layout.pop_aperture:
                addButton = (ImageView) popupView.findViewById(R.id.add_aperture);
                reduceButton = (ImageView) popupView.findViewById(R.id.reduce_aperture);
                break;
            case R.layout.pop_focus_length:
                addButton = (ImageView) popupView.findViewById(R.id.add_focal_length);
                reduceButton = (ImageView) popupView.findViewById(R.id.reduce_focal_length);
                break;
            case R.layout.pop_nearfocus:
                addButton = (ImageView) popupView.findViewById(R.id.add_focus);
                reduceButton = (ImageView) popupView.findViewById(R.id.reduce_focus);
                break;
            case R.layout.pop_preset:
                presetPicker = (PresetPicker) popupView.findViewById(R.id.presetPicker);
                presetDeleteButton = (Button) popupView.findViewById(R.id.btn_presetDete);
                presetSetButton = (Button) popupView.findViewById(R.id.btn_presetSet);
                presetGotoButton = (Button) popupView.findViewById(R.id.btn_presetGoto);
                break;

        }

        // The plus and minus buttons use a touch listener rather than a click listener, so press
        // and release reach onTouch as separate events for continuous adjustment.
        if (addButton != null && reduceButton != null) {
            addButton.setOnTouchListener(this);
            reduceButton.setOnTouchListener(this);
        }
        // The picker starts at "000", which readPresetNumber parses as 0.
        if (presetPicker != null && presetDeleteButton != null && presetGotoButton != null && presetSetButton != null) {
            presetPicker.setOnScrollListener(this);
            presetPicker.setNumber("000");
            presetSetButton.setOnClickListener(this);
            presetDeleteButton.setOnClickListener(this);
            presetGotoButton.setOnClickListener(this);
        }
        // The old window is dismissed before its reference is overwritten, so it cannot stay on
        // screen with nothing left to close it.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // The preset popup is half the screen width and the others five eighths; for a width of
        // 1080 that gives 540 and 675.
        int screenWidth = 0;
        if (layoutID == R.layout.pop_preset) {
            screenWidth = (int) (AppConfig.screenWidth * 4 / 8f);
        } else {
            screenWidth = (int) (AppConfig.screenWidth * 5 / 8f);
        }

        popupWindow = new PopupWindow(popupView, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setupPopupWindow();
        // However the popup closes (outside tap, replacement or onStop), all four boxes are
        // cleared, so the group returns to no selection.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nearFocusCheck.setChecked(false);
                apertureCheck.setChecked(false);
                focalLengthCheck.setChecked(false);
                presetCheck.setChecked(false);
            }
        });

    }

    /**
     * A background drawable is set together with outside touch, because on older platform versions
     * a PopupWindow without a background does not dismiss on outside touches.
     */
    public void setupPopupWindow() {
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Must run after findViews, since it attaches listeners to the buttons findViews looks up.
     */
    private void bindListeners() {
        oneWindowRadio = (RadioButton) rootView.findViewById(R.id.bt_one);
        fourWindowRadio = (RadioButton) rootView.findViewById(R.id.bt_four);
        // Four windows are checked before the group listener is attached, so this default does not
        // trigger a page switch.
        fourWindowRadio.setChecked(true);
        nineWindowRadio = (RadioButton) rootView.findViewById(R.id.bt_nine);
        sixteenWindowRadio = (RadioButton) rootView.findViewById(R.id.bt_sixteen);
        windowGroup = (RadioGroup) rootView.findViewById(R.id.window_group);
        windowGroup.setOnCheckedChangeListener(windowCheckListener);


        playAllButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        scrollPanel.setScrollListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        digitalZoomButton.setOnClickListener(this);
        streamButton.setOnClickListener(this);
        smartLightButton.setOnClickListener(this);
        alarmOutputButton.setOnClickListener(this);
        corridorModeButton.setOnClickListener(this);
        if (previewFragment == null)
            previewFragment = (PreviewFragment) getParentFragment();
        previewFragment.setPreviewControls(menuCallback);
    }

    /**
     * Besides looking up the toolbar views, it hands the parent its panels: the home menu as the
     * right panel, the direction menu as the left, the root, and the function layout as the second
     * menu.
     */
    private void findViews() {
        scrollPanel = (MenuScrollPanel) rootView.findViewById(R.id.hscroll_layout);
        leftPullButton = (ImageView) rootView.findViewById(R.id.leftpull);
        rightPullButton = (ImageView) rootView.findViewById(R.id.rightpull);
        captureButton = (ImageView) rootView.findViewById(R.id.menu_capture);
        recordButton = (ImageView) rootView.findViewById(R.id.menu_record);
        soundButton = (ImageView) rootView.findViewById(R.id.menu_sound);
        micButton = (ImageView) rootView.findViewById(R.id.menu_mic);
        cloudButton = (ImageView) rootView.findViewById(R.id.menu_cloud);
        digitalZoomButton = (ImageView) rootView.findViewById(R.id.menu_digitalZoom);
        streamButton = (ImageView) rootView.findViewById(R.id.menu_stream);
        smartLightButton = (ImageView) rootView.findViewById(R.id.menu_smartLight);
        alarmOutputButton = (ImageView) rootView.findViewById(R.id.menu_alarmOutput);
        corridorModeButton = (ImageView) rootView.findViewById(R.id.menu_corridorMode);

        //二级菜单home
        homeMenuLayout = (LinearLayout) rootView.findViewById(R.id.menu_second_home);
        focalLengthCheck = (CheckBox) rootView.findViewById(R.id.bt_focal_length);
        focalLengthCheck.setOnCheckedChangeListener(secondMenuCheckListener);
        nearFocusCheck = (CheckBox) rootView.findViewById(R.id.bt_nearfocus);
        nearFocusCheck.setOnCheckedChangeListener(secondMenuCheckListener);
        apertureCheck = (CheckBox) rootView.findViewById(R.id.bt_large_aperture);
        apertureCheck.setOnCheckedChangeListener(secondMenuCheckListener);
        presetCheck = (CheckBox) rootView.findViewById(R.id.bt_preset);
        presetCheck.setOnCheckedChangeListener(secondMenuCheckListener);

        //二级菜单方向
        directionMenuLayout = (LinearLayout) rootView.findViewById(R.id.menu_second_direction);
        playAllButton = (ImageView) rootView.findViewById(R.id.bt_all_play);
        // Play-all starts hidden and close-all visible, the same state onPlayStateChanged(true)
        // produces.
        playAllButton.setVisibility(View.GONE);
        closeAllButton = (ImageView) rootView.findViewById(R.id.bt_all_close);
        functionLayout = (RelativeLayout) rootView.findViewById(R.id.parent_fuction_layout);

        previewFragment.setRightPanel(homeMenuLayout);
        previewFragment.setLeftPanel(directionMenuLayout);

        previewFragment.setRootLayout((RelativeLayout) rootView);

        //设置二级菜单
        previewFragment.setSecondMenuLayout(functionLayout);

        // The smart-light button starts hidden.
        smartLightButton.setVisibility(View.GONE);
    }

    /**
     * Removes itself on the first call, so measurement happens once; below Jelly Bean only the
     * older method name exists.
     */
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            scrollPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            scrollPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        contentWidth = scrollPanel.getChildAt(0).getWidth();
        scrollWidth = scrollPanel.getWidth();
    }

    public int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public BaseWindowFragment.ViewMode getCurrentMode() {
        return previewFragment.getCurrentMode();
    }

    public boolean isPtzMode() {
        return getCurrentMode() == BaseWindowFragment.ViewMode.PTZ;
    }

    public boolean isDigitalZoomMode() {
        return getCurrentMode() == BaseWindowFragment.ViewMode.DigitalZoom;
    }

    /**
     * Shared by the toolbar buttons and the preset buttons inside the popup. The ClickUtils
     * fast-click filter runs before the id dispatch.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (previewFragment == null)
            previewFragment = (PreviewFragment) getParentFragment();

        switch (v.getId()) {
            case R.id.menu_capture:
                previewFragment.takeSnapshot();
                break;

            case R.id.menu_record:
                previewFragment.toggleRecord();
                break;

            case R.id.menu_sound:
                previewFragment.toggleVoice(false);
                break;

            case R.id.menu_mic:
                previewFragment.togglePptMode();
                break;

            // Entering PTZ works only while playing. If digital zoom is active, its icon is reset
            // and page 1 is requested directly. Otherwise the one-window radio is checked, and its
            // listener does the switch; if it is already checked, setChecked would fire no change,
            // so switchPage is called directly. Tapping again while in PTZ leaves the mode through
            // onModeChanged.
            case R.id.menu_cloud:

                if (!isPtzMode()) {
                    if (previewFragment.windowController.getWindowCount() == 1) {
                        previewFragment.windowsPerPage = 1;
                    }
                    if (previewFragment.isPlaying()) {
                        if (isDigitalZoomMode()) {
                            digitalZoomButton.setImageResource(R.drawable.live_btn_dzoom_n);
                            previewFragment.setWindowMode(BaseWindowFragment.ViewMode.PTZ);
                            previewFragment.switchPage(1);
                        } else {
                            previewFragment.setWindowMode(BaseWindowFragment.ViewMode.PTZ);
                            if (!oneWindowRadio.isChecked())
                                oneWindowRadio.setChecked(true);
                            else
                                previewFragment.switchPage(1);
                        }
                        previewFragment.enableOverlay();
                        showDirectionMenu();
                        cloudButton.setImageResource(R.drawable.live_btn_zoom_pre);
                    }
                } else
                    onModeChanged(previewFragment.getCurrentMode());
                break;
            // Mirrors the PTZ branch for digital zoom, except that both menu panels are hidden
            // instead of showing the direction menu.
            case R.id.menu_digitalZoom:

                if (!isDigitalZoomMode()) {
                    if (previewFragment.windowController.getWindowCount() == 1) {
                        previewFragment.windowsPerPage = 1;
                    }
                    if (previewFragment.isPlaying()) {
                        if (isPtzMode()) {
                            cloudButton.setImageResource(R.drawable.live_btn_zoom_n);
                            previewFragment.setWindowMode(BaseWindowFragment.ViewMode.DigitalZoom);
                            previewFragment.switchPage(1);
                        } else {
                            previewFragment.setWindowMode(BaseWindowFragment.ViewMode.DigitalZoom);
                            if (!oneWindowRadio.isChecked())
                                oneWindowRadio.setChecked(true);
                            else
                                previewFragment.switchPage(1);

                        }
                        digitalZoomButton.setImageResource(R.drawable.live_btn_dzoom_pre);
                        hideMenus();
                    }
                } else
                    onModeChanged(previewFragment.getCurrentMode());
                break;

            // The stream type changes only in normal view mode, and only while playing or while
            // the stream is in error or broken; the switch runs on an executor thread, off the
            // click thread.
            case R.id.menu_stream:
                if (previewFragment.isPlaying() ||
                        previewFragment.isStreamError() ||
                        previewFragment.isStreamBroken()) {
                    if (!isDigitalZoomMode() && !isPtzMode()) {
                        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                previewFragment.switchStreamType();
                            }
                        });
                    }
                }
                break;

            // Cycles OFF to MANUAL to AUTO and back to OFF, only while playing and while the
            // parent's smartLightPending flag is set. It goes through menuCallback with needSend
            // true, so the icon and the sent command change together.
            case R.id.menu_smartLight:
                if (previewFragment.isPlaying() && previewFragment.smartLightPending) {
                    switch (previewFragment.getSmartLightState()) {
                        case SMARTLIGHT_OFF:
                            menuCallback.onSmartLightChanged(SmartLightMode.SMARTLIGHT_MANUAL, true);
                            break;
                        case SMARTLIGHT_MANUAL:
                            menuCallback.onSmartLightChanged(SmartLightMode.SMARTLIGHT_AUTO, true);
                            break;
                        case SMARTLIGHT_AUTO:
                            menuCallback.onSmartLightChanged(SmartLightMode.SMARTLIGHT_OFF, true);
                            break;
                    }
                }
                break;

            case R.id.menu_alarmOutput:
                if (previewFragment.isPlaying()) {
                    previewFragment.queryAlarmOutputs();
                }
                break;

            // Zoom mode 0 requests stream type 1, and mode 1 requests type 0; any other mode does
            // nothing.
            case R.id.menu_corridorMode:
                switch (previewFragment.getZoomMode()) {
                    case 0:
                        previewFragment.setStreamType(1);
                        break;
                    case 1:
                        previewFragment.setStreamType(0);
                        break;
                }
                break;

            // The first click, while lastClickTime is still 0, always runs; later ones run only if
            // more than clickIntervalMs has passed since the last accepted play-all or close-all.
            // This throttle is on top of the ClickUtils filter.
            case R.id.bt_all_play:
                // 间隔一定时间才操作一次
                if (lastClickTime == 0) {
                    previewFragment.setRestoreInProgress(false);
                    previewFragment.reconnectVisibleWindows();
                    allPlaying = true;
                    lastClickTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastClickTime > clickIntervalMs) {
                        previewFragment.setRestoreInProgress(false);
                        previewFragment.reconnectVisibleWindows();
                        allPlaying = true;
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                break;
            // Same throttle as play-all, but it marks a restore as in progress and stops every
            // player.
            case R.id.bt_all_close:
                // 间隔一定时间才操作一次
                if (lastClickTime == 0) {
                    previewFragment.setRestoreInProgress(true);
                    previewFragment.stopAllPlayers(true, false);
                    allPlaying = false;
                    lastClickTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastClickTime > clickIntervalMs) {
                        previewFragment.setRestoreInProgress(true);
                        previewFragment.stopAllPlayers(true, false);
                        allPlaying = false;
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                break;

            // Each preset action sends a fixed code with presetNumber, which changes only in
            // readPresetNumber, so it holds the last value read (0 before any read).
            case R.id.btn_presetSet:
                previewFragment.setPtzPosition(8, presetNumber);
                break;
            case R.id.btn_presetDete:
                previewFragment.setPtzPosition(9, presetNumber);
                break;
            case R.id.btn_presetGoto:
                previewFragment.setPtzPosition(39, presetNumber);
                break;
            default:
                break;
        }
    }

    /**
     * Leaves PTZ or digital zoom: the overlay is turned off and the home menu restored first. Only
     * if the parent accepts the switch to Other is the icon of the mode being left reset and the
     * menu state refreshed.
     */
    public void onModeChanged(BaseWindowFragment.ViewMode viewMode) {
        previewFragment.disableOverlay();
        resetMenuState();
        if (previewFragment.setWindowMode(BaseWindowFragment.ViewMode.Other)) {

            if (viewMode == BaseWindowFragment.ViewMode.PTZ)
                cloudButton.setImageResource(R.drawable.selector_bottom_cloud);
            else
                digitalZoomButton.setImageResource(R.drawable.selector_bottom_dzoom);
            previewFragment.refreshMenuState();
        }
    }


    /**
     * Places the popup at the top of the decor view, pushed down by the screen height minus 160 dp
     * for presets or 80 dp otherwise, so it sits just above the bottom edge. Example: height 1920
     * at 3x density gives a y offset of 1440 for presets. An alpha of 100 out of 255 makes the
     * background translucent.
     */
    public void showPopup(int layoutID) {
        inflatePopupLayout(layoutID);
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
        if (layoutID == R.layout.pop_preset) {
            popupView.getBackground().setAlpha(100);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, (AppConfig.screenHeight - DensityUtils.dpToPx(getActivity(), 160)));
        } else {
            popupView.getBackground().setAlpha(100);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, (AppConfig.screenHeight - DensityUtils.dpToPx(getActivity(), 80)));
        }
    }


    public void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }


    /**
     * Dismissing here keeps the popup from outliving the visible fragment; the dismiss listener
     * also clears the check boxes.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Down and move report the button as pressed (false), and up or cancel report release (true).
     * Cancel is included so a gesture the system interrupts still ends the action. Returning true
     * consumes the gesture so later events keep arriving, and passing the view lets the parent
     * tell plus from minus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (previewFragment == null)
            previewFragment = (PreviewFragment) getParentFragment();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                previewFragment.onPtzButtonTouch(v, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                previewFragment.onPtzButtonTouch(v, true);
                break;
        }
        return true;
    }

    /**
     * The three methods below are the only places that change which panel is visible; they always
     * set both layouts together.
     */
    public void showDirectionMenu() {
        homeMenuLayout.setVisibility(View.GONE);
        directionMenuLayout.setVisibility(View.VISIBLE);
    }

    public void showHomeMenu() {
        directionMenuLayout.setVisibility(View.GONE);
        homeMenuLayout.setVisibility(View.VISIBLE);
    }

    public void hideMenus() {
        directionMenuLayout.setVisibility(View.GONE);
        homeMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Called by the scroll panel as it scrolls, and re-applies the item widths every time.
     * Landscape shows no arrows because all items fit. In portrait with content 1944, visible 1080
     * and margin 30: below 30 only the right arrow shows, from 30 to 834 both show, and past 834
     * only the left arrow shows.
     */
    @Override
    public void updateArrowVisibility(int scrollX) {
        if (!DeviceUtils.isPortrait(getActivity())) {

            adjustChildWidths();
            leftPullButton.setVisibility(View.GONE);
            rightPullButton.setVisibility(View.GONE);
        } else {
            adjustChildWidths();
            if (scrollX == 0) {
                leftPullButton.setVisibility(View.GONE);
                rightPullButton.setVisibility(View.VISIBLE);

            } else if (scrollX < leftMargin) {
                leftPullButton.setVisibility(View.GONE);
                rightPullButton.setVisibility(View.VISIBLE);
            } else if (scrollX >= leftMargin && scrollX <= contentWidth - scrollWidth - rightMargin) {
                leftPullButton.setVisibility(View.VISIBLE);
                rightPullButton.setVisibility(View.VISIBLE);
            } else if (scrollX > contentWidth - scrollWidth - rightMargin) {
                leftPullButton.setVisibility(View.VISIBLE);
                rightPullButton.setVisibility(View.GONE);
            }
        }
    }

    private ImageView corridorModeButton;
    public static int defaultWindowCount = 4;

    /**
     * Preset number used by the three preset actions in onClick.
     */
    private int presetNumber = 0;


    @Override
    public void onPresetChanged(PresetNumberPicker picker, int value) {

    }

    /**
     * Parses the picker text as a decimal integer; "000" gives 0, and non-numeric text would throw
     * NumberFormatException.
     */
    @Override
    public void readPresetNumber() {
        presetNumber = Integer.valueOf(presetPicker.getNumber());
    }

    /**
     * Detaches the group listener while setting the radio, so reflecting a count the parent
     * already applied does not call switchPage back; this is the difference from
     * onWindowCountChanged.
     */
    public void checkWindowCount(int windowCount) {
        windowGroup.setOnCheckedChangeListener(null);
        switch (windowCount) {
            case 1:
                oneWindowRadio.setChecked(true);
                break;
            case 4:
                fourWindowRadio.setChecked(true);
                break;
            case 9:
                nineWindowRadio.setChecked(true);
                break;
            case 16:
                sixteenWindowRadio.setChecked(true);
                break;
        }
        windowGroup.setOnCheckedChangeListener(windowCheckListener);
    }
}
