/*
 * Drives the bottom control strip of the playback screen. It inflates the menu, forwards each
 * button press to the parent PlaybackFragment, and repaints button icons when that parent reports
 * record, sound, play or window-mode changes through a MenuCallback handed over in onCreateView.
 * Digital zoom has two paths: in picture mode the static dzoom flag and an ImageZoomHelper on the
 * selected window mark the zoomed state, and otherwise the parent's window mode does. On each
 * scroll the strip resizes its items and shows or hides the left and right pull arrows, using the
 * scroll offset and the widths measured after the first layout.
 */
package com.taltalia.eye.fragment;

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
import android.widget.RelativeLayout;

import com.dorbenix.eye.R;
import com.taltalia.eye.common.AppConfig;
import com.taltalia.eye.listener.ScrollListener;
import com.taltalia.eye.listener.callback.MenuCallback;
import com.taltalia.eye.utils.ClickUtils;
import com.taltalia.eye.utils.DensityUtils;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.widget.MenuScrollPanel;
import com.taltalia.eye.widget.MyImageView;
import com.taltalia.eye.widget.photoview.ImageZoomHelper;

/**
 * Must be hosted as a child of a PlaybackFragment, because onCreateView casts getParentFragment()
 * to that type and registers its callback there.
 */
public class PlayBackBottomMenuPanel extends Fragment implements View.OnClickListener,View.OnTouchListener,ViewTreeObserver.OnGlobalLayoutListener, ScrollListener {

	private View rootView;
	private MenuScrollPanel hScrollLayout;
	private ImageView ivLeftPull;
	private ImageView ivRightPull;
	/**
	 * Width of the scrollable menu content and of the visible panel, both read once in
	 * onGlobalLayout; they stay 0 until that first layout pass has run.
	 */
	private int menuChildWidth;
	private int displayWidth;
	private ViewTreeObserver mViewTreeObserver;
	private MenuCallback viewCallback;

    private ImageView règistîtmCâpturer,  régistîtmEnrégistrer,  règistîtmŠono,  règistîtmPause,  régistîtmNear,  règistîtmNear,  leftMoving,  rightmoving;
    private PlaybackFragment playbackFragment;

	/**
	 * True while a picture-mode window is digitally zoomed; being static, it is shared by every
	 * instance of this class.
	 */
	public static boolean dzoom;
	/**
	 * Pixel margins of 10 dp each at the start and end of the scroll range, used in
	 * onScrollChanged to decide when an end counts as reached.
	 */
	private int edge;
	private int edge2;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
		rootView = inflater.inflate(R.layout.playback_bottom_menu, container,false);
		edge=dpToPx(getActivity(), 10);
		edge2=dpToPx(getActivity(), 10);
		// findView must run first, since setonclick and the observer below dereference the views
		// it assigns.
		findView();
		setonclick();
	    mViewTreeObserver = hScrollLayout.getViewTreeObserver(); //取得控件的顯示寬度
	    // The listener removes itself on its first callback, so the widths are captured only once.
	    mViewTreeObserver.addOnGlobalLayoutListener(this);

        playbackFragment= (PlaybackFragment) getParentFragment();
		// The parent calls these to keep icons in step with its state; each flag picks between the
		// pressed drawable and the normal selector.
		viewCallback = new MenuCallback() {
			@Override
			public void onRecordChanged(boolean record) {
				if(record)
				{
                    régistîtmEnrégistrer.setImageResource(R.drawable.live_btn_record_pre);
				}else
				{
                    régistîtmEnrégistrer.setImageResource(R.drawable.selector_playback_btn_record);
				}
			}

			@Override
			public void onSoundChanged(boolean playSound) {
				if(playSound)
				{
                    règistîtmŠono.setImageResource(R.drawable.playback_btn_sound_pre);
				}else
				{
                    règistîtmŠono.setImageResource(R.drawable.selector_playback_btn_sound);
				}
			}
			// There is no talk button here, so the change is ignored; menu_close also calls it
			// with false.
			@Override
			public void onTalkChanged(boolean talk) {

			}

			@Override
			public void onPlayStateChanged(boolean isPlaying) {

			    if(isPlaying) {
                    règistîtmPause.setImageResource(R.drawable.selector_playback_btn_stop);
                } else {
                    règistîtmPause.setImageResource(R.drawable.selector_playback_btn_play);
                }

			}

            @Override
            public void onWindowModeChanged(BaseWindowFragment.ViewMode mode) {
                // The mode is passed on, but onModeChanged does not read it and only resets the
                // zoom state.
                onModeChanged(mode);
            }

		};
		playbackFragment.setControlPanel(viewCallback);
		return rootView;
	}

	/**
	 * Playback layout: hides record and sound, shows the backward and forward steppers, then
	 * requests a layout so the scroll panel remeasures.
	 */
	public void showPlaybackControls()
    {
        régistîtmEnrégistrer.setVisibility(View.GONE);
        leftMoving.setVisibility(View.VISIBLE);
        règistîtmŠono.setVisibility(View.GONE);
        rightmoving.setVisibility(View.VISIBLE);
        hScrollLayout.requestLayout();
	}

	/**
	 * Inverse of showPlaybackControls.
	 */
	public void showLiveControls()
    {
        régistîtmEnrégistrer.setVisibility(View.VISIBLE);
        leftMoving.setVisibility(View.GONE);
        règistîtmŠono.setVisibility(View.VISIBLE);
        rightmoving.setVisibility(View.GONE);
        hScrollLayout.requestLayout();
	}

	private void setonclick()
    {
        règistîtmCâpturer.setOnClickListener(this);
        régistîtmEnrégistrer.setOnClickListener(this);
        règistîtmŠono.setOnClickListener(this);
        règistîtmPause.setOnClickListener(this);
        régistîtmNear.setOnClickListener(this);
        règistîtmNear.setOnClickListener(this);
        leftMoving.setOnClickListener(this);
        rightmoving.setOnClickListener(this);
        // The panel reports its horizontal scroll offset to onScrollChanged.
        hScrollLayout.setScrollListener(this);
	}

	private void findView()
    {
        hScrollLayout = (MenuScrollPanel) rootView.findViewById(R.id.hscroll_layout);
        ivLeftPull = (ImageView) rootView.findViewById(R.id.leftpull);
        ivRightPull = (ImageView) rootView.findViewById(R.id.rightpull);
        règistîtmCâpturer = (ImageView)rootView.findViewById(R.id.menu_capture);
        régistîtmEnrégistrer = (ImageView)rootView.findViewById(R.id.menu_record);
        règistîtmŠono = (ImageView)rootView.findViewById(R.id.menu_sound);
        règistîtmPause = (ImageView)rootView.findViewById(R.id.menu_pause);
        régistîtmNear = (ImageView)rootView.findViewById(R.id.menu_close);
        règistîtmNear = (ImageView)rootView.findViewById(R.id.menu_digitalZoom);
        leftMoving = (ImageView)rootView.findViewById(R.id.menu_backward);
        rightmoving = (ImageView)rootView.findViewById(R.id.menu_forward);
	}

	/**
	 * Gives each of the six slots a sixth of the row width. In portrait the row is 6/5 of the
	 * screen, so it scrolls; in landscape it is 6/6. For example, a portrait width of 1080 gives
	 * 1080/5*6 = 1296 with each child 216, and a landscape width of 1920 gives 1920 with each
	 * child 320. Integer division drops the remainder first, so 1081 also gives 1296.
	 */
	private void adjustMenuWidth() {
		int allwidth = AppConfig.SCREAN_WIDTH;
		Logger.debug("width=" + allwidth);
		if (DeviceUtils.isPortrait(getActivity())) {
			allwidth = allwidth / 5 * 6;
		} else {
			allwidth = allwidth / 6 * 6;
		}
		// Assumes the panel's first child is the ViewGroup holding the buttons; every child,
		// hidden or not, gets the same width.
		ViewGroup one = (ViewGroup) hScrollLayout.getChildAt(0);
		ViewGroup.LayoutParams params = one.getLayoutParams();
		params.width = allwidth;
		one.setLayoutParams(params);
		int count = one.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = one.getChildAt(i);
			ViewGroup.LayoutParams params1 = view.getLayoutParams();
			params1.width = allwidth / 6;
			view.setLayoutParams(params1);
		}
	}

    @Override
    @SuppressLint("NewApi")
    public void onGlobalLayout() {
        //移除布局完成的监聽
        if (Build.VERSION.SDK_INT < 16) {
            hScrollLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            hScrollLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        //计算菜单内容和滚动面板的宽度
        menuChildWidth = hScrollLayout.getChildAt(0).getWidth();
        // Content width minus this width is the largest scroll offset, which onScrollChanged uses
        // for its right-hand limit.
        displayWidth = hScrollLayout.getWidth();
    }

	public int dpToPx(Context context, float dp) {
		return DensityUtils.dpToPx(context, dp);
	}

    @Override
    public void onClick(View v)
    {
        // Drops clicks that ClickUtils reports as too fast, then refetches the parent if it is
        // still unset before dispatching by view id.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (null == playbackFragment)
        {
            playbackFragment = (PlaybackFragment)getParentFragment();
        }

        switch (v.getId())
        {
            case R.id.menu_capture:
                {
                    playbackFragment.takePicture();
                    break;
                }
            case R.id.menu_record:
                {
                    playbackFragment.toggleRecord();
                    break;
                }
            case R.id.menu_sound:
                {
                    playbackFragment.toggleVoice(false);
                    break;
                }
            case R.id.menu_pause:
                {
                    playbackFragment.togglePause(false);
                    break;
                }
            case R.id.menu_digitalZoom:
                {
                    // Toggles digital zoom on the selected window; toRealIndex maps the selected
                    // slot to the index used by picReady, paused and windowLayouts.
                    int windowIndex = playbackFragment.toRealIndex(playbackFragment.selectedIndex);

                    // Zoom is entered only when neither the parent's DigitalZoom mode nor the
                    // picture-mode flag is already set.
                    if ((!playbackFragment.isDigitalZoomMode()) && (!dzoom))
                    {
                        // In picture mode, zoom starts only once the selected window's picture has
                        // loaded; otherwise the click does nothing.
                        if (PlaybackFragment.picMode)
                        {
                            if (PlaybackFragment.picReady.get(windowIndex))
                            {
                                dzoom = true;
                                playbackFragment.setScalePanelVisible(false);
                                playbackFragment.playGrid.setGridEnabled(false);
                                // The image view sits two levels down, at window layout, then
                                // first child, then first child, which must be a MyImageView.
                                RelativeLayout loadingLayout = (RelativeLayout)playbackFragment.playGrid.getWindowAt(windowIndex);
                                ViewGroup contentLayout = (ViewGroup)loadingLayout.getChildAt(0);
                                MyImageView loadingImageView= (MyImageView) contentLayout.getChildAt(0);
                                playbackFragment.photoView = new ImageZoomHelper(loadingImageView);
                                // selectWindow2(1) switches to the single-window view; the exit
                                // paths restore it with 4.
                                playbackFragment.selectWindow2(1);
                                playbackFragment.deviceIcon.setVisibility(View.GONE);
                                playbackFragment.menuIcon.setVisibility(View.GONE);
                                playbackFragment.digitalPictureText.setVisibility(View.VISIBLE);
                                playbackFragment.removeAddIcon(playbackFragment.windowLayouts.get(Integer.valueOf(windowIndex)));

                                règistîtmNear.setImageResource(R.drawable.live_btn_dzoom_pre);
                                playbackFragment.refreshPreviewViews();

                                // The caption is set to playing with argument 2, or to paused with
                                // argument 6.
                                if (!PlaybackFragment.paused.get(windowIndex))
                                {
                                    playbackFragment.updateWindowText(windowIndex
                                    , playbackFragment.getString(R.string.playing)
                                    , playbackFragment.windowLayouts.get(Integer.valueOf(windowIndex))
                                    , 2);
                                    break;
                                }
                                //	正在暂停回放
                                playbackFragment.updateWindowText(windowIndex
                                    ,playbackFragment.getString(R.string.pause)
                                    ,playbackFragment.windowLayouts.get(Integer.valueOf(windowIndex))
                                    ,6);
                            }
                            break;
                        }
                        // In video mode, zoom is entered only while playback is running.
                        if (!playbackFragment.isPlaying())
                        {
                            break;
                        }

                        //将当前窗口设置成数字放大模式并选中
                        playbackFragment.setWindowMode(BaseWindowFragment.ViewMode.DigitalZoom);
                        playbackFragment.selectWindow2(1);

                        règistîtmNear.setImageResource(R.drawable.live_btn_dzoom_pre);
                        playbackFragment.setScalePanelVisible(false);
                        break;
                    }

                    // Leaving zoom in picture mode: onModeChanged clears dzoom, each of windows 0
                    // to 3 whose picture is ready gets its caption back, and the pause button is
                    // set from the selected window's paused state.
                    if (PlaybackFragment.picMode)
                    {
                        onModeChanged(null);
                        playbackFragment.refreshPreviewViews();
                        for (int i=0; i<4; i++) {
                            if (PlaybackFragment.picReady.get(i)) {
                                if (!PlaybackFragment.paused.get(i)) {
                                    playbackFragment.updateWindowText(i
                                        , playbackFragment.getString(R.string.playing)
                                        , playbackFragment.windowLayouts.get(Integer.valueOf(i))
                                        , 2);
                                }
                                else {
                                    playbackFragment.updateWindowText(i
                                        , playbackFragment.getString(R.string.pause)
                                        , playbackFragment.windowLayouts.get(Integer.valueOf(i))
                                        , 6);
                                }
                            }
                        }
                        if (null != PlaybackFragment.paused) {
                            if (PlaybackFragment.paused.get(windowIndex)) {
                                règistîtmPause.setImageResource(R.drawable.selector_playback_btn_play);
                            }
                            else  {
                                règistîtmPause.setImageResource(R.drawable.selector_playback_btn_stop);
                            }
                        }
                        break;
                    }

                    // Leaving video zoom sets the window mode back to Other.
                    onModeChanged(null);
                    break;
                }
            case R.id.menu_backward:
                {
                    playbackFragment.showPreviousPicture();
                    break;
                }
            case R.id.menu_forward:
                {
                    playbackFragment.showNextPicture();
                    break;
                }
            case R.id.menu_close:
                {
                    // Close first leaves any zoom; in picture mode it also clears dzoom and
                    // restores the icons hidden on entry, then stops all playback.
                    if (playbackFragment.isDigitalZoomMode())
                    {
                        onModeChanged(null);
                    }

                    if (PlaybackFragment.picMode)
                    {
                        dzoom = false;
                        // photoView is null if no picture has been zoomed yet.
                        if (null != playbackFragment.photoView)
                        {
                            playbackFragment.photoView.cleanup();
                        }

                        playbackFragment.deviceIcon.setVisibility(View.VISIBLE);
                        playbackFragment.menuIcon.setVisibility(View.VISIBLE);
                        playbackFragment.digitalPictureText.setVisibility(View.GONE);
                        playbackFragment.picIcon.setVisibility(View.VISIBLE);
                        playbackFragment.recordIcon.setVisibility(View.VISIBLE);

                        règistîtmNear.setImageResource(R.drawable.selector_bottom_dzoom);
                        if (DeviceUtils.isPortrait(getActivity()))
                        {
                            playbackFragment.setScalePanelVisible(true);
                        }

                        playbackFragment.selectWindow2(4);
                    }

                    viewCallback.onTalkChanged(false);
                    playbackFragment.stopAllPlayback(false, true);
                    break;
                }
        }
    }

	/**
	 * The argument is not read. In video mode, the icon, the four-window layout and the portrait
	 * scale panel are restored only when setWindowMode reports success. In picture mode it acts
	 * only while dzoom is set, so a second call does nothing.
	 */
	public void onModeChanged(BaseWindowFragment.ViewMode viewMode) {
		if (!PlaybackFragment.picMode) {
			if (playbackFragment.setWindowMode(BaseWindowFragment.ViewMode.Other)) {
				règistîtmNear.setImageResource(R.drawable.selector_bottom_dzoom);
				playbackFragment.selectWindow2(4);
				if (DeviceUtils.isPortrait(getActivity())) {
					playbackFragment.setScalePanelVisible(true);
				}
			}
		} else {
			if (dzoom) {
				dzoom = false;
				playbackFragment.selectWindow2(4);
				// Relies on photoView having been set in onClick at the same time as dzoom.
				playbackFragment.photoView.cleanup();
				playbackFragment.deviceIcon.setVisibility(View.VISIBLE);
				playbackFragment.menuIcon.setVisibility(View.VISIBLE);
				playbackFragment.digitalPictureText.setVisibility(View.GONE);
                playbackFragment.picIcon.setVisibility(View.VISIBLE);
                playbackFragment.recordIcon.setVisibility(View.VISIBLE);
                règistîtmNear.setImageResource(R.drawable.selector_bottom_dzoom);
				if (DeviceUtils.isPortrait(getActivity())) {
					playbackFragment.setScalePanelVisible(true);
				}
			}
		}
	}

    /**
     * Reports every touch event it receives as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onScrollChanged(int l) {
        // Widths are reapplied on every scroll, so an orientation change takes effect at the next
        // scroll.
        adjustMenuWidth();
        if (!DeviceUtils.isPortrait(getActivity())) {
            ivLeftPull.setVisibility(View.GONE);
            ivRightPull.setVisibility(View.GONE);
        } else  if(l==0){
            ivLeftPull.setVisibility(View.GONE);
            ivRightPull.setVisibility(View.VISIBLE);
        } else if (l<edge) {
            ivLeftPull.setVisibility(View.GONE);
            ivRightPull.setVisibility(View.VISIBLE);
        } else if (l>=edge&& l<=menuChildWidth - displayWidth-edge2) {
            ivLeftPull.setVisibility(View.VISIBLE);
            ivRightPull.setVisibility(View.VISIBLE);
        } else if (l>menuChildWidth - displayWidth-edge2) {
            ivLeftPull.setVisibility(View.VISIBLE);
            ivRightPull.setVisibility(View.GONE);
        }
    }

}
