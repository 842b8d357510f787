/*
 * Builds the bottom control bar of a live-preview screen, nested inside a PreviewFragment. The bar
 * holds window-count radio buttons (1, 4, 9, 16), capture, record, sound, mic, PTZ and
 * digital-zoom buttons, play-all and stop-all, and three check boxes that open adjustment popups.
 * onCreateView looks up the views, sizes the scrolling content, wires the listeners and gives the
 * parent a SimpleOperationListener, so the parent can push state back into the icons and the
 * checked window count. User actions go to parent methods, and the parent's PlayMode decides
 * whether a click enters or leaves PTZ or zoom mode. The window-count group and the direction
 * group are shown one at a time.
 */
package com.dorbenix.eye.fragment;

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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.BaseWindowFragment.PlayMode;
import com.dorbenix.eye.listener.OnMenuScrollListener;
import com.dorbenix.eye.listener.impl.SimpleOperationListener;
import com.dorbenix.eye.utils.DensityUtil;
import com.dorbenix.eye.widget.MenuScrollPanel;

/**
 * The fragment is its own listener for the first layout pass, button clicks, press-and-hold
 * touches on popup buttons and menu-panel scroll events.
 */
public class BottomMenuPanel extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener, View.OnTouchListener, OnMenuScrollListener {

    private MenuScrollPanel hsView;
    private LinearLayout windowGroup;
    RadioGroup rgWindow;//按钮4宫格或者9宫格或16宫格或1宫格
    LinearLayout rgCloud;//云台控制按钮
    private View mView;
    private RadioButton rbOne;
    private RadioButton rbFour;
    private RadioButton rbNine;
    private RadioButton rbSixteen;
    private ImageView rightPull;
    private ImageView leftPull;
    /**
     * Visible width of the scroll panel and total width of its content, both captured once in
     * onGlobalLayout.
     */
    private int hsWidth;
    private int contentWidth;
    /**
     * Set to 10dp converted to pixels in onCreateView.
     */
    private int leftTemp;
    private int rightTemp;
    private ViewTreeObserver vto;
    private PreviewFragment parent;//当前父Fragment
    private ImageView ivCapture;
    private ImageView ivSound;
    private ImageView ivMic;
    private ImageView ivRecord;
    private RelativeLayout functionLayout;//功能layout
    private ImageView ivCloud;//云台控制
    private ImageView ivZoom;//电子变倍
    private ImageView tvAllPlay;
    /**
     * Set to true by an accepted play-all click and to false by an accepted stop-all click.
     */
    private boolean isAllPlay = false;
    private ImageView tvAllStop;

    /**
     * Root view of the most recently inflated popup layout; replaced on every initPopupWindow
     * call.
     */
    View popView;
    /**
     * Only one popup is kept; initPopupWindow dismisses the previous one before building its
     * replacement.
     */
    private PopupWindow mPopWindow;
    private CheckBox ivFocalLength;//焦距
    private CheckBox ivNearfocus;//近焦远焦
    private CheckBox ivAperture;//光圈
    /**
     * Rebound to the add and reduce buttons of whichever popup layout was inflated last.
     */
    private ImageView ivAdd;//添加
    private ImageView ivReduce;//减少

    private SimpleOperationListener operationListener;
    /**
     * Shared by the three adjustment check boxes. Checking one opens its popup and unchecks the
     * other two, so at most one stays checked. The resulting uncheck events fall through the
     * isChecked tests and do nothing.
     */
    public CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Identity comparison against the fields tells which of the three boxes fired.
            if (buttonView == ivFocalLength) {

                if (ivFocalLength.isChecked()) {
                    showPopupWindow(R.layout.pop_focus_length);
                    ivNearfocus.setChecked(false);
                    ivAperture.setChecked(false);

                }
            } else if (buttonView == ivNearfocus) {
                if (ivNearfocus.isChecked()) {
                    showPopupWindow(R.layout.pop_nearfocus);
                    ivFocalLength.setChecked(false);
                    ivAperture.setChecked(false);
                }
            } else if (buttonView == ivAperture) {
                if (ivAperture.isChecked()) {
                    showPopupWindow(R.layout.pop_aperture);
                    ivFocalLength.setChecked(false);
                    ivNearfocus.setChecked(false);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        mView = inflater.inflate(R.layout.bottom_menu, container, false);
        // This fragment must be a child of a PreviewFragment; otherwise the cast fails, or the
        // next call fails on a null parent.
        parent = (PreviewFragment) getParentFragment();
        parent.setBottomLayout((RelativeLayout) mView);
        leftTemp = dip2px(getActivity(), 10);
        rightTemp = dip2px(getActivity(), 10);
        // Order matters: initview binds the views that measureChild (hsView) and addListener
        // (buttons, tvAllPlay) use.
        initview();
        measureChild();//初始化底部主界面宽度
        addListener();//初始化监听
        //监听底部多功能按钮滚动面板的宽度变化
        vto = hsView.getViewTreeObserver();
        // One-shot: onGlobalLayout removes this listener on its first call.
        vto.addOnGlobalLayoutListener(this);
        // Callbacks the parent uses to mirror its state on this bar. Each open or playing flag
        // chooses between a pressed drawable and the normal one.
        operationListener = new SimpleOperationListener() {

            @Override
            public void operateRecord(boolean isOpen) {
                if (isOpen) {
                    ivRecord.setImageResource(R.drawable.live_btn_record_pre);
                } else {
                    ivRecord.setImageResource(R.drawable.selector_playback_btn_record);
                }
            }

            @Override
            public void operateSound(boolean isOpen) {
                if (isOpen) {
                    ivSound.setImageResource(R.drawable.live_btn_listen_pre);
                } else {
                    ivSound.setImageResource(R.drawable.selector_bottom_sound);
                }
            }

            @Override
            public void operateMic(boolean isOpen) {
                if (isOpen) {
                    ivMic.setImageResource(R.drawable.live_btn_talk_pre);
                } else {
                    ivMic.setImageResource(R.drawable.live_btn_talk_n);
                }
            }

            @Override
            public void operateCloseOrPlay(boolean isPlay) {
                // Exactly one of the two buttons is visible: while playing, only stop-all shows;
                // otherwise, only play-all.
                if (isPlay) {
                    tvAllStop.setVisibility(View.VISIBLE);
                    tvAllPlay.setVisibility(View.GONE);

                } else {
                    tvAllPlay.setVisibility(View.VISIBLE);
                    tvAllStop.setVisibility(View.GONE);
                }
            }

            @Override
            public void operateWhichCheck(int num) {
                switch (num) {
                    case 1:
                        rbOne.setChecked(true);
                        break;
                    case 4:
                        rbFour.setChecked(true);

                        break;
                    case 9:
                        rbNine.setChecked(true);
                        break;
                    case 16:
                        rbSixteen.setChecked(true);

                        break;
                    default:
                        break;
                }

            }

            @Override
            public void operateCloudMode(PlayMode lastMode) {

                exitCloudMode(lastMode);
            }
        };

        // Registers the fully built listener; the earlier registration in addListener ran before
        // the field was assigned.
        parent.setOperationListener(operationListener);
        // Starts with the window-count group visible and the direction group hidden.
        initMenu();//初始化状态
        return mView;
    }

    private void measureChild() {
        // Items are sized from the shorter screen side, so the bar keeps the same widths in either
        // orientation.
        int width = Math.min(Constants.sWidth, Constants.sHeight);
        int perWidth = width / 5;
        // Rounds the content down to a multiple of the item width. For example, 1078 px gives
        // items of 215 px and a content width of 1075 px.
        int totalWidth = perWidth * 5;
        ViewGroup viewGroup = (ViewGroup) hsView.getChildAt(0);
        LayoutParams vgLayoutParams = viewGroup.getLayoutParams();
        vgLayoutParams.width = totalWidth;
        viewGroup.setLayoutParams(vgLayoutParams);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            // The child at index 1 keeps its layout width; every other child gets one fifth of the
            // width.
            if (i != 1) {
                LayoutParams viewLayoutParams = view.getLayoutParams();
                viewLayoutParams.width = perWidth;
                view.setLayoutParams(viewLayoutParams);
            }

        }
    }

    private void initMenu() {
        showWindowMenu();//默认显示窗口数目气泡
    }

    /**
     * Builds a fresh PopupWindow for one of the three adjustment layouts and binds that layout's
     * add and reduce buttons.
     */
    private void initPopupWindow(int id) {
        popView = LayoutInflater.from(getActivity()).inflate(id, null);
        switch (id) {
            case R.layout.pop_aperture:
                ivAdd = (ImageView) popView.findViewById(R.id.add_aperture);
                ivReduce = (ImageView) popView.findViewById(R.id.reduce_aperture);
                break;
            case R.layout.pop_focus_length:
                ivAdd = (ImageView) popView.findViewById(R.id.add_focal_length);
                ivReduce = (ImageView) popView.findViewById(R.id.reduce_focal_length);

                break;
            case R.layout.pop_nearfocus:
                ivAdd = (ImageView) popView.findViewById(R.id.add_focus);
                ivReduce = (ImageView) popView.findViewById(R.id.reduce_focus);

                break;

            default:
                break;
        }
        // Touch listeners rather than click listeners, so onTouch can send a command while the
        // button is held and a stop when it is released.
        ivAdd.setOnTouchListener(this);
        ivReduce.setOnTouchListener(this);

        // Dismisses the old window before the field is overwritten, so it does not stay on screen
        // unreachable.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        // Popup is five eighths of the screen width; for example, 1080 px gives 675 px.
        int width = (int) (Constants.sWidth * 5/8.0f);
        mPopWindow = new PopupWindow(popView, width, LayoutParams.WRAP_CONTENT);
        // Must run after mPopWindow is assigned, because it configures that instance.
        setOutSideDimiss();
        // 弹窗关闭时取消三个按钮的选中状态
        mPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Unchecking triggers changeListener, but it only acts on a check, so no popup
                // reopens here.
                ivNearfocus.setChecked(false);
                ivAperture.setChecked(false);
                ivFocalLength.setChecked(false);

            }
        });
    }

    /**
     * @return void
     * @Description: 点击外部dimiss
     */
    public void setOutSideDimiss() {
        //允许触摸
        mPopWindow.setTouchable(true);
        //设置点击外部以隐藏
        mPopWindow.setOutsideTouchable(true);
        //设置背景，点击外部才能关闭
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Null-safe: false before the first popup has been built.
     */
    private boolean isShowPopWindow() {
        return (mPopWindow != null && mPopWindow.isShowing());
    }

    private void addListener() {
        rbOne = (RadioButton) mView.findViewById(R.id.bt_one);
        rbFour = (RadioButton) mView.findViewById(R.id.bt_four);
        // Checked before the group listener is attached below, so the default four-window state
        // does not trigger parent.selectWindow at startup.
        rbFour.setChecked(true);
        rbNine = (RadioButton) mView.findViewById(R.id.bt_nine);
        rbSixteen = (RadioButton) mView.findViewById(R.id.bt_sixteen);
        rgWindow = (RadioGroup) mView.findViewById(R.id.window_group);
        rgWindow.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.bt_one:
                        // Each case rechecks isChecked before telling the parent the window count.
                        if (rbOne.isChecked()) {
                            parent.selectWindow(1);
                        }
                        break;
                    case R.id.bt_four:
                        if (rbFour.isChecked()) {
                            parent.selectWindow(4);
                        }
                        break;
                    case R.id.bt_nine:
                        if (rbNine.isChecked()) {
                            parent.selectWindow(9);
                        }
                        break;
                    case R.id.bt_sixteen:
                        if (rbSixteen.isChecked()) {
                            parent.selectWindow(16);
                        }
                        break;
                }

            }
        });

        tvAllPlay.setOnClickListener(this);
        tvAllStop.setOnClickListener(this);

        hsView.setScrollListener(this);
        ivCapture.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivMic.setOnClickListener(this);
        ivSound.setOnClickListener(this);
        ivCloud.setOnClickListener(this);
        ivZoom.setOnClickListener(this);
        // Re-reads the parent if the field is still null.
        if (parent == null) {
            parent = (PreviewFragment) getParentFragment();
        }
        parent.setOperationListener(operationListener);
    }

    private void initview() {
        hsView = (MenuScrollPanel) mView.findViewById(R.id.hscroll_layout);
        leftPull = (ImageView) mView.findViewById(R.id.leftpull);
        rightPull = (ImageView) mView.findViewById(R.id.rightpull);
        ivCapture = (ImageView) mView.findViewById(R.id.menu_capture);
        ivRecord = (ImageView) mView.findViewById(R.id.menu_record);
        ivSound = (ImageView) mView.findViewById(R.id.menu_sound);
        ivMic = (ImageView) mView.findViewById(R.id.menu_mic);
        ivCloud = (ImageView) mView.findViewById(R.id.menu_cloud);
        ivZoom = (ImageView) mView.findViewById(R.id.menu_digitalZoom);

        // windowGroup and rgCloud are the two groups that showWindowMenu, showDirectionMenu and
        // hiddenFunctionMenu switch between.
        windowGroup = (LinearLayout) mView.findViewById(R.id.menu_second_home);

        //三个按钮，依次为焦距、聚焦、大光圈
        ivFocalLength = (CheckBox) mView.findViewById(R.id.bt_focal_length);
        ivFocalLength.setOnCheckedChangeListener(changeListener);
        ivNearfocus = (CheckBox) mView.findViewById(R.id.bt_nearfocus);
        ivNearfocus.setOnCheckedChangeListener(changeListener);
        ivAperture = (CheckBox) mView.findViewById(R.id.bt_large_aperture);
        ivAperture.setOnCheckedChangeListener(changeListener);

        rgCloud = (LinearLayout) mView.findViewById(R.id.menu_second_direction);
        tvAllPlay = (ImageView) mView.findViewById(R.id.bt_all_play);
        // Play-all starts hidden and stop-all visible, the same state operateCloseOrPlay(true)
        // produces.
        tvAllPlay.setVisibility(View.GONE);
        tvAllStop = (ImageView) mView.findViewById(R.id.bt_all_close);
        functionLayout = (RelativeLayout) mView.findViewById(R.id.parent_fuction_layout);
        /**
         * 设置关键布局，包含窗口数目布局以及云台方向布局
         */
        parent.setWindowLayout(windowGroup);
        // The parent also receives these layouts, so it can change the bar as well.
        parent.setDirectionLayout(rgCloud);
        parent.setBottomLayout((RelativeLayout) mView);
        parent.setFunctionLayout(functionLayout);//功能布局
    }

    /**
     * 获取多功能滚动条可视部分和内容部分的宽度
     */
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // API level 16 renamed the removal method, so the call is chosen by SDK version. Removing
        // first makes the measurement run only once.
        if (Build.VERSION.SDK_INT < 16) {
            //假如系统是jellybean 之前的版本，则调用这个方法取消监听
            hsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            //假如系统是jellybean以后的版本，则调用这个方法取消监听
            hsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Read inside the layout callback because widths are still zero before the first layout
        // pass.
        contentWidth = hsView.getChildAt(0).getWidth();
        hsWidth = hsView.getWidth();
    }

    /**
     * 根据分辨率从 dp（dpi） 的单位 转成为 px(像素)
     */
    public int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /**
     * The play mode lives in the parent; isCloudMode and isZoomMode compare against it.
     */
    public PlayMode getPlayMode() {
        return parent.getPlayMode();
    }

    /**
     * @return boolean
     * @Description: 是否处于云台转动状态
     */
    public boolean isCloudMode() {
        return getPlayMode() == PlayMode.PTZ;
    }

    /**
     * @return boolean
     * @Description: 是否处于电子变倍状态中
     */
    public boolean isZoomMode() {
        return getPlayMode() == PlayMode.DigitalZoom;
    }

    /**
     * 处理底部菜单各按钮的点击
     */
    @Override
    public void onClick(View v) {
        // Re-reads the parent if the field is null.
        if (parent == null) {
            parent = (PreviewFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.menu_capture:
                parent.capture();
                break;
            case R.id.menu_record:
                parent.record();
                break;
            case R.id.menu_sound:

                parent.OpenOrCloseSound(false);

                break;
            case R.id.menu_mic:
                parent.OpenOrCloseMic();

                break;
            case R.id.menu_cloud:
                // PTZ mode is entered only while the parent is playing. If zoom is active, its
                // icon is reset and one window is selected directly.
                if (!isCloudMode()) {
                    if (parent.isPlaying()) {

                        if (isZoomMode()) {
                            ivZoom.setImageResource(R.drawable.live_btn_dzoom_n);
                            parent.setPlayMode(PlayMode.PTZ);
                            parent.selectWindow(1);
                        } else {
                            parent.setPlayMode(PlayMode.PTZ);
                            // Checking rbOne selects one window through rgWindow's listener. If it
                            // is already checked, no change event fires, so selectWindow(1) is
                            // called directly.
                            if (!rbOne.isChecked()) {
                                rbOne.setChecked(true);
                            } else {
                                parent.selectWindow(1);
                            }
                        }
                        parent.attachPTZView();
                        showDirectionMenu();
                        ivCloud.setImageResource(R.drawable.live_btn_zoom_pre);
                    }
                } else {//退出云台控制模式
                    // A click while in PTZ mode leaves it; passing the current mode makes
                    // exitCloudMode restore the PTZ icon.
                    exitCloudMode(parent.getPlayMode());
                }
                break;
            case R.id.menu_digitalZoom:
                // Mirrors the PTZ branch, but attaches no PTZ view and hides both the window and
                // direction groups.
                if (!isZoomMode()) {
                    if (parent.isPlaying()) {

                        if (isCloudMode()) {
                            ivCloud.setImageResource(R.drawable.live_btn_zoom_n);
                            parent.setPlayMode(PlayMode.DigitalZoom);
                            parent.selectWindow(1);
                        } else {
                            parent.setPlayMode(PlayMode.DigitalZoom);
                            if (!rbOne.isChecked()) {
                                rbOne.setChecked(true);
                            } else {
                                parent.selectWindow(1);
                            }
                        }
                        ivZoom.setImageResource(R.drawable.live_btn_dzoom_pre);
                        hiddenFunctionMenu();//隐藏功能窗口
                    }
                } else {
                    // Zoom is left through the same exit path; the current mode DigitalZoom makes
                    // exitCloudMode restore the zoom icon.
                    exitCloudMode(parent.getPlayMode());
                }
                break;
            case R.id.bt_all_play:
                // Debounce shared with stop-all: a click counts only if it is the first one, or
                // comes more than tempTime (800 ms) after the last accepted play or stop. Stop at
                // t=1000 and play at t=1500 is ignored (500 ms); play at t=1900 runs (900 ms).
                if (stopAllTime == 0) {
                    parent.setIsAllStop(false);
                    parent.playAll();
                    isAllPlay = true;
                    stopAllTime = System.currentTimeMillis();

                } else if (System.currentTimeMillis() - stopAllTime > tempTime) {
                    parent.setIsAllStop(false);
                    parent.playAll();
                    isAllPlay = true;
                    stopAllTime = System.currentTimeMillis();
                }
                break;
            case R.id.bt_all_close:

                if (stopAllTime == 0) {
                    parent.setIsAllStop(true);
                    parent.stopAll(true, false);
                    isAllPlay = false;
                    stopAllTime = System.currentTimeMillis();

                } else if (System.currentTimeMillis() - stopAllTime > tempTime) {
                    parent.setIsAllStop(true);
                    parent.stopAll(true, false);
                    isAllPlay = false;
                    stopAllTime = System.currentTimeMillis();
                }

                break;
        }
    }

    /**
     * Time in milliseconds of the last accepted play-all or stop-all click; 0 means neither has
     * happened yet.
     */
    long stopAllTime = 0;
    long startAllTime = 0;
    /**
     * Minimum gap in milliseconds between accepted play-all and stop-all clicks.
     */
    int tempTime = 800;

    /**
     * Shared by the PTZ and zoom buttons and by the parent's operateCloudMode callback.
     */
    public void exitCloudMode(PlayMode lastMode) {
        // The PTZ view is detached and the window group shown even if the mode change below is
        // refused.
        parent.dettachPTZView();
        showWindowMenu();
        // Icon and window-layout restoration happen only when the parent accepts the switch to
        // Other. Any lastMode other than PTZ restores the zoom icon.
        if (parent.setPlayMode(PlayMode.Other)) {

            if (lastMode == PlayMode.PTZ) {
                ivCloud.setImageResource(R.drawable.selector_bottom_cloud);
            } else {
                ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
            }
            parent.backToLastWindowState();
        }
    }

    //显示焦距、聚焦或光圈调节弹窗
    public void showPopupWindow(int id) {

        // initPopupWindow already dismisses any previous popup and builds a new window.
        initPopupWindow(id);
        if (isShowPopWindow()) {
            mPopWindow.dismiss();
        }
        // Alpha 100 on the 0–255 scale makes the popup background partly transparent. This needs
        // the popup layout's root to have a background.
        popView.getBackground().setAlpha(100);
        // Shown at the top of the decor view, shifted down to 80dp above Constants.gridBottomPos.
        // For example, 900 px with 80dp at density 3 (240 px) gives 660 px.
        mPopWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0,
                Constants.gridBottomPos - DensityUtil.dip2px(getActivity(), 80));

    }

    //隐藏焦距、聚焦或光圈调节弹窗
    public void dimissPopupWindow() {
        // Safe to call when no popup exists or it is already hidden.
        if (isShowPopWindow()) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the popup when the fragment stops, so it does not outlive the visible screen.
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Re-reads the parent if the field is null.
        if (parent == null) {
            parent = (PreviewFragment) getParentFragment();
        }
        // DOWN and MOVE send the press command repeatedly while the finger is held, and UP or
        // CANCEL sends the stop. Returning true keeps this view receiving the rest of the gesture.
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                parent.excuteCommand(v, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                parent.excuteCommand(v, true);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Scroll callbacks from the menu panel, registered in addListener, are not acted on here.
     */
    @Override
    public void onScroll(int scrollX) {

    }


    @Override
    public void onScrollCompeleted() {

    }

    /**
     * 底部菜单包含窗口数目和云台方向两种状态，两种状态需要互斥
     */

    /**
     * 展示云台方向气泡，隐藏窗口数目气泡
     */
    public void showDirectionMenu() {
        windowGroup.setVisibility(View.GONE);
        rgCloud.setVisibility(View.VISIBLE);
    }

    /**
     * 展示窗口数目气泡，隐藏云台方向气泡
     */
    public void showWindowMenu() {
        rgCloud.setVisibility(View.GONE);
        windowGroup.setVisibility(View.VISIBLE);
    }

    /**
     * 同时将底部菜单的两种状态都隐藏
     */
    public void hiddenFunctionMenu() {
        rgCloud.setVisibility(View.GONE);
        windowGroup.setVisibility(View.GONE);
    }

}
