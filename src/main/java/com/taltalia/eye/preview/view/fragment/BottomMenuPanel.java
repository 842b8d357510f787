/*
 * Builds the bottom control bar of a multi-window live preview screen and connects it to a
 * MultiPreviewPresenter, which it gets lazily through its parent PreviewFragment. Taps on icons
 * and radio groups become presenter calls. State flows back the other way: an AlarmOutputListener
 * registered with the parent, plus the public setters, update icons and checked buttons. Four lens
 * checkboxes open a PopupWindow whose add and reduce buttons pass touch state to the parent, and
 * whose preset picker supplies the number sent with preset commands. The widths measured after
 * layout decide which scroll arrows are visible. onCreateView must run initViews before
 * initWindowButtons and before any listener is registered.
 */
package com.taltalia.eye.preview.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.callback.PresetCallback;
import com.taltalia.eye.device.AlarmOutput;
import com.taltalia.eye.player.contract.PlayerView;
import com.taltalia.eye.preview.presenter2.MultiPreviewPresenter;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;
import com.taltalia.eye.publico.widget.MenuScrollPanel;
import com.taltalia.eye.publico.widget.picker.PresetNumberPicker;
import com.taltalia.eye.publico.widget.picker.PresetPicker;

/**
 * The fragment is its own click, touch, global-layout and picker-scroll listener. Because of that,
 * onClick sorts events by view id and handles views from both the bar and the preset popup, and
 * onTouch receives the add and reduce buttons of whichever lens popup was built last.
 */
public class BottomMenuPanel extends Fragment implements PlayerView, ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, View.OnTouchListener, PresetCallback, PresetNumberPicker.OnScrollListener {
    /**
     * Null until getPresenter first runs, then cached for the fragment's lifetime.
     */
    private MultiPreviewPresenter presenter;
    private MenuScrollPanel menuScrollPanel;
    private ImageView leftPullView, rightPullView;
    /**
     * Taken from the scroll panel in onCreateView so onGlobalLayout can capture real widths once
     * the first layout pass completes.
     */
    private ViewTreeObserver layoutObserver;
    /**
     * Content view of the most recently created popup, replaced on every createPopup call;
     * showPopup changes its background alpha before showing it.
     */
    View popupView;
    /**
     * At most one popup is kept: createPopup dismisses the previous one before replacing this
     * reference.
     */
    private PopupWindow popupWindow;
    public ImageView streamIcon, recordIcon, soundIcon, micIcon, smartLightIcon, alarmOutputIcon, corridorModeIcon;
    private ImageView captureButton;
    private RadioButton oneButton, fourButton, nineButton, sixteenButton;
    private RadioGroup windowGroup;
    private View rootView;
    private LinearLayout homeLayout;
    private ImageView addButton, reduceButton;
    private Button playAllButton, closeAllButton;
    private CheckBox focalLengthBox, nearFocusBox, apertureBox, presetBox;
    private Button presetDeleteButton, presetSetButton, presetGotoButton;
    Unbinder unbinder;
    private PreviewFragment previewFragment;
    /**
     * Width of the scroll panel and of its scrolling content, both 0 until onGlobalLayout (or
     * onCreateView for childWidth) fills them in.
     */
    private int viewWidth;
    private int childWidth;
    /**
     * Distance in pixels (10 dp) from either scroll end within which an arrow is treated as being
     * at the edge.
     */
    private int edgeThreshold;

    LinearLayout directionLayout;

    @BindView(R.id.preview_rb_auto_light)
    RadioButton rbAutoLight;
    @BindView(R.id.preview_rb_close_light)
    RadioButton rbCloseLight;
    @BindView(R.id.preview_rb_open_light)
    RadioButton rbOpenLight;
    @BindView(R.id.preview_rg_smart_light_group)
    RadioGroup rgLightGroup;
    @BindView(R.id.preview_ll_menu_second_stream)
    LinearLayout llStreamGroup;
    @BindView(R.id.preview_ll_menu_second_smart_light)
    LinearLayout llMenuSecondLight;
    @BindView(R.id.preview_rb_main_stream)
    RadioButton rbMainStream;
    @BindView(R.id.preview_rb_sub_stream)
    RadioButton rbSubStream;
    @BindView(R.id.preview_rb_third_stream)
    RadioButton rbThirdStream;
    @BindView(R.id.preview_rg_stream_group)
    RadioGroup rgStreamGroup;
    @BindView(R.id.preview_iv_menu_collect)
    ImageView ivCollect;

    /**
     * Receives state changes from the parent and mirrors them into icons and buttons; built inside
     * onCreateView.
     */
    private AlarmOutputListener panelListener;
    private RelativeLayout functionLayout;

    /**
     * The isChecked test skips the callback for a button being unchecked, so switchWindowNum runs
     * once per selection.
     */
    public RadioGroup.OnCheckedChangeListener windowCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Button ids map to window counts 1, 4, 9 and 16; for example, tapping bt_nine calls
            // switchWindowNum(9).
            switch (checkedId) {
                case R.id.bt_one:
                    if (oneButton.isChecked()) {
                        getPresenter().switchWindowNum(1);
                    }
                    break;
                case R.id.bt_four:
                    if (fourButton.isChecked()) {
                        getPresenter().switchWindowNum(4);
                    }
                    break;
                case R.id.bt_nine:
                    if (nineButton.isChecked()) {
                        getPresenter().switchWindowNum(9);
                    }
                    break;
                case R.id.bt_sixteen:
                    if (sixteenButton.isChecked()) {
                        getPresenter().switchWindowNum(16);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Main, sub and third stream buttons map to stream indices 0, 1 and 2, the same numbering used
     * by setStreamMode and onStreamChanged.
     */
    public RadioGroup.OnCheckedChangeListener streamCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.preview_rb_main_stream:
                    getPresenter().switchStream(0);
                    break;
                case R.id.preview_rb_sub_stream:
                    getPresenter().switchStream(1);
                    break;
                case R.id.preview_rb_third_stream:
                    getPresenter().switchStream(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Close, open and auto map to 0, 1 and 2, the same numbering setLightMode and
     * onLightModeChanged use.
     */
    public RadioGroup.OnCheckedChangeListener lightCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.preview_rb_close_light:
                    getPresenter().applyDeviceSetting(0);
                    break;
                case R.id.preview_rb_open_light:
                    getPresenter().applyDeviceSetting(1);
                    break;
                case R.id.preview_rb_auto_light:
                    getPresenter().applyDeviceSetting(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The four lens checkboxes behave as a mutually exclusive set. Checking one opens its popup
     * and then unchecks the other three. Each of those uncheck calls re-enters this listener with
     * isChecked false, which does nothing.
     */
    public CompoundButton.OnCheckedChangeListener focusCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == focalLengthBox) {
                if (focalLengthBox.isChecked()) {
                    int viewId = R.layout.pop_focus_length;
                    showPopup(viewId);
                    nearFocusBox.setChecked(false);
                    apertureBox.setChecked(false);
                    presetBox.setChecked(false);
                }
            } else if (buttonView == nearFocusBox) {
                if (nearFocusBox.isChecked()) {
                    int viewId = R.layout.pop_nearfocus;
                    showPopup(viewId);
                    focalLengthBox.setChecked(false);
                    apertureBox.setChecked(false);
                    presetBox.setChecked(false);
                }
            } else if (buttonView == apertureBox) {
                if (apertureBox.isChecked()) {
                    int viewId = R.layout.pop_aperture;
                    showPopup(viewId);
                    focalLengthBox.setChecked(false);
                    nearFocusBox.setChecked(false);
                    presetBox.setChecked(false);
                }
            } else {
                if (buttonView == presetBox) {
                    if (presetBox.isChecked()) {
                        int viewId = R.layout.pop_preset;
                        showPopup(viewId);
                        focalLengthBox.setChecked(false);
                        nearFocusBox.setChecked(false);
                        apertureBox.setChecked(false);
                    }
                }
            }

        }
    };

    /**
     * fourButton is checked before the group listener is attached, so the default 4-window
     * selection does not call switchWindowNum.
     */
    private void initWindowButtons() {
        oneButton = (RadioButton) rootView.findViewById(R.id.bt_one);
        fourButton = (RadioButton) rootView.findViewById(R.id.bt_four);
        fourButton.setChecked(true);
        nineButton = (RadioButton) rootView.findViewById(R.id.bt_nine);
        sixteenButton = (RadioButton) rootView.findViewById(R.id.bt_sixteen);

        windowGroup = (RadioGroup) rootView.findViewById(R.id.window_group);
        windowGroup.setOnCheckedChangeListener(windowCheckListener);

        playAllButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        menuScrollPanel.setScrollListener(this);
        captureButton.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        soundIcon.setOnClickListener(this);
        smartLightIcon.setOnClickListener(this);
        streamIcon.setOnClickListener(this);
        alarmOutputIcon.setOnClickListener(this);
        corridorModeIcon.setOnClickListener(this);
        // Reassigns the cached parent only when the lazy getter still yields null.
        if (getPreviewFragment() == null) {
            previewFragment = (PreviewFragment) getParentFragment();
        }
        getPreviewFragment().setPanelListener(panelListener);
        // Stream radio taps are wired here, while the light group's listener is only attached by
        // setLightMode.
        rgStreamGroup.setOnCheckedChangeListener(streamCheckListener);
    }


    /**
     * Assigned only when the preset popup layout is inflated; onScrollFinished reads it.
     */
    private PresetPicker presetPicker;

    /**
     * Inflates the given popup layout, binds the controls that layout contains, wires listeners
     * and replaces popupWindow with a new window sized to the screen. The dismiss listener clears
     * all four lens checkboxes, so a closed popup leaves no box checked.
     */
    private void createPopup(int viewId) {
        popupView = LayoutInflater.from(getActivity()).inflate(viewId, null);// 创建弹窗视图
        switch (viewId) {
            // addButton and reduceButton are reassigned only for the three lens layouts; the
            // preset layout leaves them as they were.
            case R.layout.pop_focus_length:
                addButton = (ImageView) popupView.findViewById(R.id.add_focal_length);
                reduceButton = (ImageView) popupView.findViewById(R.id.reduce_focal_length);
                break;
            case R.layout.pop_nearfocus:
                addButton = (ImageView) popupView.findViewById(R.id.add_focus);
                reduceButton = (ImageView) popupView.findViewById(R.id.reduce_focus);
                break;
            case R.layout.pop_aperture:
                addButton = (ImageView) popupView.findViewById(R.id.add_aperture);
                reduceButton = (ImageView) popupView.findViewById(R.id.reduce_aperture);
                break;
            case R.layout.pop_preset:
                presetPicker = (PresetPicker) popupView.findViewById(R.id.presetPicker);
                presetDeleteButton = (Button) popupView.findViewById(R.id.btn_presetDete);
                presetSetButton = (Button) popupView.findViewById(R.id.btn_presetSet);
                presetGotoButton = (Button) popupView.findViewById(R.id.btn_presetGoto);
                break;
            default:
                break;
        }
        // A touch listener rather than a click listener, so handleLensTouch sees both the press
        // and the release of each button.
        if (addButton != null && reduceButton != null) {// 增加减小按钮非空监听
            addButton.setOnTouchListener(this);
            reduceButton.setOnTouchListener(this);
        }
        if (presetPicker != null && presetDeleteButton != null && presetGotoButton != null && presetSetButton != null) {// 预置位控件非空监听
            presetPicker.setOnScrollListener(this);
            // Resets the picker display for each new preset popup; presetNumber itself only
            // changes in onScrollFinished.
            presetPicker.setNumber("000");
            presetSetButton.setOnClickListener(this);
            presetDeleteButton.setOnClickListener(this);
            presetGotoButton.setOnClickListener(this);
        }
        // Closes the old window before the reference is overwritten, which also fires its dismiss
        // listener and clears the lens checkboxes.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        int width = 0;
        // For example, a 1080 px screen width gives 540 px for the preset popup and 675 px for the
        // others.
        if (viewId == R.layout.pop_preset) {// 区分预置位选择器和其他弹窗的宽度
            width = (int) ((RuntimeConfig.screenWidth * 4) / 8f);
        } else {
            width = (int) ((RuntimeConfig.screenWidth * 5) / 8f);
        }
        popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must follow construction, because configurePopup works on the popupWindow field just
        // assigned.
        configurePopup();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                nearFocusBox.setChecked(false);
                apertureBox.setChecked(false);
                focalLengthBox.setChecked(false);
                presetBox.setChecked(false);
            }
        });
    }

    /**
     * Lazily fetches the presenter from the parent PreviewFragment, so the fragment must already
     * be attached to that parent; later calls return the cached instance.
     */
    private MultiPreviewPresenter getPresenter() {
        presenter = presenter == null ? getPreviewFragment().getPresenter() : presenter;
        return presenter;
    }

    /**
     * Shows only the second-level menu group that matches the presenter's current mode.
     */
    private void refreshMenuLayout() {
        showMenuGroup(getPresenter().getMode());
    }

    /**
     * Looks up the bar's views and attaches the lens checkbox listener. It hands the home,
     * direction, root and function layouts to the parent so the parent can show and hide them.
     */
    private void initViews() {
        menuScrollPanel = (MenuScrollPanel) rootView.findViewById(R.id.hscroll_layout);
        leftPullView = (ImageView) rootView.findViewById(R.id.leftpull);
        rightPullView = (ImageView) rootView.findViewById(R.id.rightpull);

        captureButton = (ImageView) rootView.findViewById(R.id.menu_capture);
        recordIcon = (ImageView) rootView.findViewById(R.id.menu_record);
        soundIcon = (ImageView) rootView.findViewById(R.id.menu_sound);
        micIcon = (ImageView) rootView.findViewById(R.id.menu_mic);
        streamIcon = (ImageView) rootView.findViewById(R.id.menu_stream);
        smartLightIcon = (ImageView) rootView.findViewById(R.id.menu_smartLight);
        alarmOutputIcon = (ImageView) rootView.findViewById(R.id.menu_alarmOutput);
        corridorModeIcon = (ImageView) rootView.findViewById(R.id.menu_corridorMode);
        homeLayout = (LinearLayout) rootView.findViewById(R.id.menu_second_home);

        focalLengthBox = (CheckBox) rootView.findViewById(R.id.bt_focal_length);
        focalLengthBox.setOnCheckedChangeListener(focusCheckListener);
        nearFocusBox = (CheckBox) rootView.findViewById(R.id.bt_nearfocus);
        nearFocusBox.setOnCheckedChangeListener(focusCheckListener);
        apertureBox = (CheckBox) rootView.findViewById(R.id.bt_large_aperture);
        apertureBox.setOnCheckedChangeListener(focusCheckListener);
        presetBox = (CheckBox) rootView.findViewById(R.id.bt_preset);
        presetBox.setOnCheckedChangeListener(focusCheckListener);
        directionLayout = (LinearLayout) rootView.findViewById(R.id.menu_second_direction);

        playAllButton = (Button) rootView.findViewById(R.id.bt_all_play);
        // The play-all button starts hidden; onPlayAllStateChanged later swaps it with the
        // close-all button.
        playAllButton.setVisibility(View.GONE);
        closeAllButton = (Button) rootView.findViewById(R.id.bt_all_close);

        functionLayout = (RelativeLayout) rootView.findViewById(R.id.parent_fuction_layout);
        getPreviewFragment().setHomeMenuLayout(homeLayout);
        getPreviewFragment().setDirectionLayout(directionLayout);
        getPreviewFragment().setBottomMenuView((RelativeLayout) rootView);
        getPreviewFragment().setFunctionLayout(functionLayout);
        smartLightIcon.setVisibility(View.VISIBLE);
        apertureBox.setVisibility(View.VISIBLE);
    }

    private boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Sizes every bar item to a fraction of the screen width: one fifth in portrait, one tenth in
     * landscape. The content width is set to ten items. For example, a 1080 px portrait screen
     * gives 216 px items and 2160 px of content, so half the bar is off screen. A 1920 px
     * landscape screen gives 192 px items and 1920 px of content, which fits exactly.
     */
    private void resizeMenuItems() {
        int width = ScreenUtil.getScreenWidth(getContext());
        int eachWidth;
        if (ScreenUtil.isPortrait(getActivity())) {
            eachWidth = width / 5;
        } else {
            eachWidth = width / 10;
        }

        int totalWidth = eachWidth * 10;// 总长度为每个按钮的宽度乘上10个按钮的数量
        // The scroll panel's first child is the container that holds all menu items.
        ViewGroup horizontalScrollView = (ViewGroup) menuScrollPanel.getChildAt(0);
        ViewGroup.LayoutParams params = horizontalScrollView.getLayoutParams();
        params.width = totalWidth;
        horizontalScrollView.setLayoutParams(params);
        int count = horizontalScrollView.getChildCount();
        // Each child is resized whatever the count, while the total width above always assumes ten
        // items.
        for (int i = 0; i < count; i++) {
            View childLayout = horizontalScrollView.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = childLayout.getLayoutParams();
            layoutParams.width = eachWidth;
            childLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Can be called from outside; it does nothing when no popup is open.
     */
    public void dismissPopup() {
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id within the ClickUtil interval are dropped.
        if (ClickUtil.isFastClick(v.getId())) return;
        // Handles ids from both the bottom bar and the preset popup, since both register this
        // fragment as their click listener.
        switch (v.getId()) {
            case R.id.bt_all_play:
                getPresenter().restartAllWindows();
                break;
            case R.id.bt_all_close:
                getPresenter().stopAll(true, false);
                break;
            case R.id.menu_capture:
                getPresenter().takeSnapshot();
                break;
            case R.id.menu_record:
                getPresenter().toggleRecordVideo();
                break;
            case R.id.menu_sound:
                getPresenter().toggleVoice();
                break;
            case R.id.menu_corridorMode:
                getPresenter().toggleTileMode();
                break;
            case R.id.menu_mic:
                getPresenter().togglePpt();
                break;
            case R.id.menu_stream:
                getPresenter().toggleStreamMenu();
                break;
            case R.id.menu_smartLight:
                getPresenter().toggleSmartLight();
                break;
            case R.id.btn_presetSet:// 设置预设点
                // presetNumber holds the value the picker showed when scrolling last stopped.
                getPreviewFragment().sendPresetCommand(8, presetNumber);
                break;
            case R.id.btn_presetDete:// 删除预设点
                getPreviewFragment().sendPresetCommand(9, presetNumber);
                break;
            case R.id.btn_presetGoto:// 调用预设点
                getPreviewFragment().sendPresetCommand(39, presetNumber);
                break;
            case R.id.menu_alarmOutput:
                // The alarm output dialog is only requested while the current window is playing.
                if (getPresenter().isCurrentPlaying()) {
                    getPreviewFragment().checkAlarmOutput();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife binds the annotated fields here and is released in onDestroyView.
        rootView = inflater.inflate(R.layout.bottom_menu, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Resolves the parent and its presenter before any view setup that calls into them.
        getPreviewFragment();
        getPresenter();
        getPreviewFragment().setBottomMenuView((RelativeLayout) rootView);
        edgeThreshold = ByteUtils.dpToPx(getActivity(), 10f);

        // initViews must come first because it assigns the buttons, icons and scroll panel that
        // initWindowButtons attaches listeners to.
        initViews();
        initWindowButtons();
        // Widths are captured once after the first layout pass; onGlobalLayout then removes this
        // listener.
        layoutObserver = menuScrollPanel.getViewTreeObserver();
        layoutObserver.addOnGlobalLayoutListener(this);

        // Each callback translates a presenter-side state change into the matching icon, button
        // check or visibility.
        panelListener = new AlarmOutputListener() {

            @Override
            public void onTalkStateChanged(boolean b) {
                if (b) {
                    micIcon.setImageResource(R.drawable.live_btn_talk_pre);
                } else {
                    micIcon.setImageResource(R.drawable.selector_playback_btn_talk);
                }
            }

            @Override
            public void onWindowCountChanged(int windowCount) {
                // Unlike setWindowCount, this keeps windowCheckListener attached, so a check that
                // changes the selection also calls switchWindowNum for that count.
                switch (windowCount) {
                    case 1:
                        oneButton.setChecked(true);
                        break;
                    case 4:
                        fourButton.setChecked(true);
                        break;
                    case 9:
                        nineButton.setChecked(true);
                        break;
                    case 16:
                        sixteenButton.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStreamChanged(int stream) {
                switch (stream) {
                    case 0://主码流
                        streamIcon.setImageResource(R.drawable.selector_playback_btn_stream);
                        break;
                    case 1://子码流
                        streamIcon.setImageResource(R.drawable.selector_playback_btn_sub_stream);
                        break;
                    case 2://第三码流
                        streamIcon.setImageResource(R.drawable.selector_playback_btn_third_stream);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRecordStateChanged(boolean b) {
                if (b) {
                    recordIcon.setImageResource(R.drawable.live_btn_record_pre);
                } else {
                    recordIcon.setImageResource(R.drawable.selector_playback_btn_record);
                }
            }

            @Override
            public void onSoundStateChanged(boolean isMuted) {
                if (isMuted) {
                    soundIcon.setImageResource(R.drawable.live_btn_listen_pre);
                } else {
                    soundIcon.setImageResource(R.drawable.selector_bottom_sound);
                }
            }

            @Override
            public void onLightModeChanged(int channelLightMode) {
                // Modes outside 0 to 2 leave the current light icon unchanged.
                switch (channelLightMode) {
                    case 0:
                        smartLightIcon.setImageResource(R.drawable.selector_bottom_light_close);
                        break;
                    case 1:
                        smartLightIcon.setImageResource(R.drawable.selector_bottom_light_manual);
                        break;
                    case 2:
                        smartLightIcon.setImageResource(R.drawable.selector_bottom_light_auto);
                        break;
                }
            }

            @Override
            public void onCorridorModeChanged(boolean isTileMode) {
                if (isTileMode) {
                    corridorModeIcon.setImageResource(R.drawable.selector_bottom_corridormode);
                } else {
                    corridorModeIcon.setImageResource(R.drawable.selector_bottom_tilemode);
                }
            }

            @Override
            public void onAlarmOutputChanged(AlarmOutput alarmOutputInfo) {
                getPreviewFragment().showAlarmOutput(alarmOutputInfo);
            }

            @Override
            public void onPlayAllStateChanged(boolean allPlaying) {
                if (allPlaying) {
                    closeAllButton.setVisibility(View.VISIBLE);
                    playAllButton.setVisibility(View.GONE);
                } else {
                    playAllButton.setVisibility(View.VISIBLE);
                    closeAllButton.setVisibility(View.GONE);
                }
            }
        };
        // Registers the finished listener with the parent, replacing whatever was set earlier.
        getPreviewFragment().setPanelListener(panelListener);
        refreshMenuLayout();
        resizeMenuItems();
        // The measured width can still be 0 here before the first layout, in which case the
        // right-to-left initial scroll is skipped.
        childWidth = menuScrollPanel.getChildAt(0).getMeasuredWidth();
        if (ScreenUtil.isRtl() && childWidth != 0) {
            // Posted so the scroll runs after the pending layout. In right-to-left mode it moves
            // the bar to its far end.
            menuScrollPanel.post(new Runnable() {

                @Override
                public void run() {
                    menuScrollPanel.scrollTo(childWidth, 0);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings created in onCreateView.
        unbinder.unbind();
    }

    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    @Override
    public void onGlobalLayout() {
        // Removed on the first callback so widths are captured once; the method name differs
        // before API 16.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            menuScrollPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            menuScrollPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // These measured widths feed the scroll-edge calculation in onScrollChanged. Until this
        // runs they stay 0.
        childWidth = menuScrollPanel.getChildAt(0).getWidth();
        viewWidth = menuScrollPanel.getWidth();
    }

    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onCreate can restore the hidden or shown state after recreation.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open popup when the fragment stops; the dismiss listener also unchecks the
        // lens boxes.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Always returning true consumes the gesture, so this view keeps receiving MOVE and UP. UP
     * and CANCEL pass true to handleLensTouch, while DOWN and MOVE pass false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is not masked, so multi-touch pointer actions match no case below, yet they
        // are still consumed.
        int action = event.getAction();

        if (getPreviewFragment() == null) {
            previewFragment = (PreviewFragment) getParentFragment();
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getPreviewFragment().handleLensTouch(v, true);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getPreviewFragment().handleLensTouch(v, false);
                break;
        }
        return true;
    }

    /**
     * Bound by ButterKnife rather than through this fragment's OnClickListener, and it uses the
     * same fast-click filter.
     */
    @OnClick({R.id.preview_btn_menu_jump_playback, R.id.preview_iv_menu_collect})
    public void onViewClicked(View view) {
        if (ClickUtil.isFastClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.preview_iv_menu_collect:
                getPresenter().initStopPcManager();
                break;
            case R.id.preview_btn_menu_jump_playback:
                getPresenter().openPlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Makes the popup touchable and dismissible by touching outside it. The background drawable is
     * set because PopupWindow needs one on older platform versions for outside touches to close
     * it.
     */
    public void configurePopup() { // 配置PopupWindow
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Last preset number chosen on the picker; it starts at 0 and only onScrollFinished updates
     * it.
     */
    private int presetNumber = 0;

    @Override
    public void onScrollFinished() {//滚轮滚动停止后,更新预置位数字
        // Parses the picker's digit string, so for example "012" becomes 12; a non-numeric string
        // would throw NumberFormatException.
        presetNumber = Integer.valueOf(presetPicker.getNumber());
    }

    @Override
    public void onScrollStateChange(PresetNumberPicker view, int scrollState) {
    }

    @Override
    public void onScrollChanged(int scrollX) {
        resizeMenuItems();
        if (!ScreenUtil.isPortrait(getActivity())) {
            leftPullView.setVisibility(View.GONE);
            rightPullView.setVisibility(View.GONE);
            return;
        }

        if (!ScreenUtil.isRtl()) {
            if (scrollX < edgeThreshold) {
                leftPullView.setVisibility(View.GONE);
                rightPullView.setVisibility(View.VISIBLE);
            } else if (scrollX >= edgeThreshold && scrollX <= childWidth - viewWidth - edgeThreshold) {
                leftPullView.setVisibility(View.VISIBLE);
                rightPullView.setVisibility(View.VISIBLE);
            } else if (scrollX > childWidth - viewWidth - edgeThreshold) {
                leftPullView.setVisibility(View.VISIBLE);
                rightPullView.setVisibility(View.GONE);
            }
        } else {
            // In right-to-left mode the arrows swap sides, because scrollX near 0 is treated as
            // the end of the content rather than its start.
            if (scrollX < edgeThreshold) {
                if (scrollX == 0 && childWidth == 0 && viewWidth == 0) {//尚未测量时隐藏左边箭头
                    leftPullView.setVisibility(View.GONE);
                    rightPullView.setVisibility(View.VISIBLE);
                } else {
                    leftPullView.setVisibility(View.VISIBLE);
                    rightPullView.setVisibility(View.GONE);
                }
            } else if (scrollX >= edgeThreshold && scrollX <= childWidth - viewWidth - edgeThreshold) {
                leftPullView.setVisibility(View.VISIBLE);
                rightPullView.setVisibility(View.VISIBLE);
            } else if (scrollX > childWidth - viewWidth - edgeThreshold) {
                leftPullView.setVisibility(View.GONE);
                rightPullView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setLightMode(int mode) {
        // The listener is detached while the radio button is set from device state. Otherwise the
        // programmatic check would fire lightCheckListener and send applyDeviceSetting back to
        // the presenter. It is reattached afterwards so user taps still reach the presenter.
        rgLightGroup.setOnCheckedChangeListener(null);
        switch (mode) {
            case 0:
                rbCloseLight.setChecked(true);
                break;
            case 1:
                rbOpenLight.setChecked(true);
                break;
            case 2:
                rbAutoLight.setChecked(true);
                break;
        }
        rgLightGroup.setOnCheckedChangeListener(lightCheckListener);
    }

    /**
     * Sets the stream radio button from outside without triggering streamCheckListener, then
     * reattaches it so user taps still reach the presenter.
     */
    public void setStreamMode(int mode){
        rgStreamGroup.setOnCheckedChangeListener(null);
        switch (mode) {
            case 0:
                rbMainStream.setChecked(true);
                break;
            case 1:
                rbSubStream.setChecked(true);
                break;
            case 2:
                rbThirdStream.setChecked(true);
                break;
        }
        rgStreamGroup.setOnCheckedChangeListener(streamCheckListener);
    }
    public void setWindowCount(int windowCount) {
        // The listener is detached so that showing the current layout does not call
        // switchWindowNum.
        // Only 1, 4, 9 and 16 map to a button; other counts leave the group as it is.
        windowGroup.setOnCheckedChangeListener(null);
        switch (windowCount) {
            case 1:
                oneButton.setChecked(true);
                break;
            case 4:
                fourButton.setChecked(true);
                break;
            case 9:
                nineButton.setChecked(true);
                break;
            case 16:
                sixteenButton.setChecked(true);
                break;
            default:
                break;
        }
        windowGroup.setOnCheckedChangeListener(windowCheckListener);
    }

    /**
     * Builds a fresh popup for the layout and shows it at the top of the window with a vertical
     * offset. The offset is SessionState.selectedIndex minus 160 dp for the preset popup, or minus
     * 80 dp for the lens popups.
     */
    public void showPopup(int viewId) {
        createPopup(viewId);
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }

        if (viewId == R.layout.pop_preset) {
            // An alpha of 100 out of 255 leaves the popup background roughly 40 percent opaque.
            popupView.getBackground().setAlpha(100);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, SessionState.selectedIndex - ByteUtils.dpToPx(getActivity(), 160f));
        } else {
            popupView.getBackground().setAlpha(100);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, SessionState.selectedIndex - ByteUtils.dpToPx(getActivity(), 80f));
        }
    }

    /**
     * Modes 0 to 3 each show exactly one second-level group: home, stream, direction or smart
     * light. Any other mode hides all four; for example, mode 2 shows only the direction layout.
     */
    public void showMenuGroup(int mode) {
        homeLayout.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        llStreamGroup.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        directionLayout.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        llMenuSecondLight.setVisibility(mode != 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * Lazily caches the parent fragment. The cast requires the parent to be a PreviewFragment, and
     * without a parent every caller receives null.
     */
    private PreviewFragment getPreviewFragment() {
        previewFragment = previewFragment == null ? (PreviewFragment) getParentFragment() : previewFragment;
        return previewFragment;
    }
}
