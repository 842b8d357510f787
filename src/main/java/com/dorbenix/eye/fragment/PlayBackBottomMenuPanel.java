/*
 * Runs a horizontally scrolling row of playback control buttons inside a parent PlaybackFragment.
 * Taps call methods on the parent. The parent reports state changes back through a
 * SimpleOperationListener that swaps button icons. A one-shot global layout listener records the
 * content and viewport widths. Each scroll event resizes the buttons from Constants.sWidth and
 * shows or hides the left and right arrow hints by comparing the scroll offset with those widths.
 * Digital zoom is entered and left here by changing the parent's play mode and window count.
 */
package com.dorbenix.eye.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.listener.OnMenuScrollListener;
import com.dorbenix.eye.listener.impl.SimpleOperationListener;
import com.dorbenix.eye.utils.DensityUtil;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.MenuScrollPanel;

/**
 * 回放的底部操作栏
 */
public class PlayBackBottomMenuPanel extends Fragment implements
        ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener, View.OnTouchListener, OnMenuScrollListener {

    /**
     * view tree
     */
    private ViewTreeObserver vto;
    /**
     * Both are 0 until the first global layout. They are recorded only once, so later resizing by
     * measureChild does not update them.
     */
    private int contentWidth, hsWidth;

    /**
     * root view
     */
    private View mView;
    private MenuScrollPanel hsView;
    private ImageView leftPull, rightPull;
    // 左侧图标出现时偏移距离
    private int leftTemp;
    // 右侧图标出现时偏移距离
    private int rightTemp;

    /**
     * Assumes the parent fragment is a PlaybackFragment; the cast throws otherwise.
     */
    private PlaybackFragment parent;

    private ImageView ivCapture;
    private ImageView ivRecord;
    private ImageView ivSound;
    private ImageView ivPause;
    private ImageView ivClose;
    private ImageView ivZoom;

    private SimpleOperationListener operationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.playback_bottom_menu, container, false);
        // Scroll thresholds for the arrow hints, converted from 10 dp to pixels.
        leftTemp = dip2px(getActivity(), 10);
        rightTemp = dip2px(getActivity(), 10);
        initview();
        addListener();
        // This runs after initview, because hsView must already be assigned.
        vto = hsView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
        parent = (PlaybackFragment) getParentFragment();
        // Active states get the fixed "_pre" drawable and inactive states the selector drawable. A
        // cloud-mode change leaves zoom mode. The close-or-play callback does nothing.
        operationListener = new SimpleOperationListener() {
            @Override
            public void operateRecord(boolean isRecord) {
                if (isRecord) {
                    ivRecord.setImageResource(R.drawable.live_btn_record_pre);
                } else {
                    ivRecord.setImageResource(R.drawable.selector_playback_btn_record);
                }
            }

            @Override
            public void operateSound(boolean isOpen) {
                if (isOpen) {
                    ivSound.setImageResource(R.drawable.playback_btn_sound_pre);
                } else {
                    ivSound.setImageResource(R.drawable.selector_playback_btn_sound);
                }
            }

            @Override
            public void operateCloseOrPlay(boolean isPlay) {
            }

            @Override
            public void operateCloudMode(BaseWindowFragment.PlayMode lastMode) {
                exitZoomMode(lastMode);
            }


            @Override
            public void operatePauseOrResume(boolean isResume) {
                if (isResume) {
                    ivPause.setImageResource(R.drawable.selector_playback_btn_play);
                } else {
                    ivPause.setImageResource(R.drawable.selector_playback_btn_stop);
                }
            }
        };
        // Hands the callbacks to the parent so it can update this panel's icons. The listener must
        // exist before this call.
        parent.setOperationListener(operationListener);
        return mView;
    }


    /**
     * Requires initview to have assigned every button and hsView first.
     */
    private void addListener() {
        ivCapture.setOnClickListener(this);
        ivRecord.setOnClickListener(this);
        ivSound.setOnClickListener(this);
        ivPause.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivZoom.setOnClickListener(this);
        hsView.setScrollListener(this);
    }

    private void initview() {
        hsView = (MenuScrollPanel) mView.findViewById(R.id.hscroll_layout);
        leftPull = (ImageView) mView.findViewById(R.id.leftpull);
        rightPull = (ImageView) mView.findViewById(R.id.rightpull);
        ivCapture = (ImageView) mView.findViewById(R.id.menu_capture);
        ivRecord = (ImageView) mView.findViewById(R.id.menu_record);
        ivSound = (ImageView) mView.findViewById(R.id.menu_sound);
        ivPause = (ImageView) mView.findViewById(R.id.menu_pause);
        ivClose = (ImageView) mView.findViewById(R.id.menu_close);
        ivZoom = (ImageView) mView.findViewById(R.id.menu_digitalZoom);
    }

    /**
     * In portrait each child gets a fifth of the screen width, but the row is six of those, so it
     * overflows and scrolls. In landscape a sixth is used, so the row fits the screen. Example:
     * width 1080 in portrait gives 216 per child and 1296 in total. Integer division can leave a
     * few pixels unused, for example 1000 / 6 = 166, totalling 996.
     */
    private void measureChild() {
        int width = Constants.sWidth;
        LogUtils.i("width=" + width);
        int perWidth = 0;
        int totalWidth = 0;
        if (Utils.isPortait(getActivity())) {
            perWidth = width / 5;
            totalWidth = perWidth * 6;
        } else {
            perWidth = width / 6;
            totalWidth = perWidth * 6;
        }
        // Assumes hsView's first child is the ViewGroup holding the buttons.
        ViewGroup viewGroup = (ViewGroup) hsView.getChildAt(0);
        ViewGroup.LayoutParams vgLayoutParams = viewGroup.getLayoutParams();
        vgLayoutParams.width = totalWidth;
        viewGroup.setLayoutParams(vgLayoutParams);

        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
            viewLayoutParams.width = perWidth;
            view.setLayoutParams(viewLayoutParams);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // Removes itself so the widths are captured once. Below API 16 only the older, misspelled
        // method name exists.
        if (Build.VERSION.SDK_INT < 16) {
            hsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            hsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        contentWidth = hsView.getChildAt(0).getWidth();
        hsWidth = hsView.getWidth();
    }

    public int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /**
     * The parent is fetched again if it was not set yet.
     */
    @Override
    public void onClick(View v) {
        if (parent == null) {
            parent = (PlaybackFragment) getParentFragment();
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
            case R.id.menu_pause:
                parent.pauseOrResumePlay(false);
                break;
            case R.id.menu_digitalZoom:
                // Acts as a toggle. Zoom is entered only while playing: the parent switches to a
                // single window, the icon shows its pressed state, and the scale panel is hidden.
                if (parent.isZoomMode()) {
                    exitZoomMode(null);
                } else {
                    if (parent.isPlaying()) {
                        parent.setPlayMode(BaseWindowFragment.PlayMode.DigitalZoom);
                        parent.selectWindow(1);
                        ivZoom.setImageResource(R.drawable.live_btn_dzoom_pre);
                        parent.showScalePanel(false);
                    }
                }
                break;
            case R.id.menu_close:
                // Everything is stopped first, and zoom mode is left if it was on. The listener
                // call that follows reaches the empty operateCloseOrPlay.
                parent.stopAll(false, true);
                if (parent.isZoomMode()) {
                    exitZoomMode(null);
                }
                operationListener.operateCloseOrPlay(false);
                break;

            default:
                break;
        }
    }

    /**
     * Changes the UI only when the parent accepts the switch to PlayMode.Other. It then restores
     * the zoom icon and four windows, and shows the scale panel only in portrait.
     */
    public void exitZoomMode(BaseWindowFragment.PlayMode lastMode) {
        if (parent.setPlayMode(BaseWindowFragment.PlayMode.Other)) {
            ivZoom.setImageResource(R.drawable.selector_bottom_dzoom);
            parent.selectWindow(4);
            if (Utils.isPortait(getActivity())) {
                parent.showScalePanel(true);
            }
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Resizes the buttons on every scroll, then updates the arrow hints. In landscape both arrows
     * are hidden. In portrait, with contentWidth 1296, hsWidth 1080 and both margins 20, scrollX 0
     * to 19 shows only the right arrow. Scrolling from 20 to 196 shows both arrows, and from 197
     * up only the left one.
     */
    @Override
    public void onScroll(int scrollX) {
        measureChild();
        if (!Utils.isPortait(getActivity())) {
            leftPull.setVisibility(View.GONE);
            rightPull.setVisibility(View.GONE);
        } else {
            if (scrollX == 0) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX < leftTemp) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX >= leftTemp && scrollX <= contentWidth - hsWidth - rightTemp) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (scrollX > contentWidth - hsWidth - rightTemp) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollCompeleted() {
    }

}
