/*
 * Runs the bottom button row of the playback screen. It sizes the buttons to the screen, forwards
 * taps to the parent PlaybackFragment and its PlaybackPresenter, and redraws icons and badges when
 * playback state changes. onCreateView inflates the layout, binds views, registers an
 * AlarmOutputListener on the parent and fixes the button widths. onGlobalLayout then records the
 * row and panel widths once, and onScrollChanged uses them to show or hide the left and right pull
 * arrows. Zoom state lives in the static isDigitalZoomActive flag, which startDigitalZoom sets and
 * stopPlaybackIfNeeded and the close button clear.
 */
package com.taltalia.eye.playback.view.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.callback.PresetCallback;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.devicelist.presenter.PlaybackPresenter;
import com.taltalia.eye.play.util.PlayWindowHelper;
import com.taltalia.eye.playback.model2.PlaybackSpeed;
import com.taltalia.eye.publico.listener.impl.AlarmOutputListener;
import com.taltalia.eye.publico.widget.BadgeImageView;
import com.taltalia.eye.publico.widget.MenuScrollPanel;
import com.taltalia.eye.publico.widget.photoview.PhotoZoomHelper;

/**
 * setClickListeners passes this panel to mScrollView as its scroll listener, so scroll positions
 * come back through the PresetCallback method onScrollChanged.
 */
public class PlayBackBottomMenuPanel extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener,
		View.OnClickListener, PresetCallback {

	private MenuScrollPanel mScrollView;
	private ImageView mLeftPull;
	private ImageView mRightPull;

	private ViewTreeObserver mViewTreeObserver;
	/**
	 * mChildWidth is the full width of the button row and mPanelWidth the visible width of the
	 * scroll view; onGlobalLayout fills both. mEdge is a 10dp margin that decides when a pull
	 * arrow appears.
	 */
	private int mChildWidth;
	private int mPanelWidth;
	private int mEdge;

	public ImageView mCapture;
	public ImageView mRecord;
	public ImageView mSound;
	public ImageView mPause;
	public ImageView mClose;
	public ImageView mPrePhoto;
	public ImageView mNextPhoto;

	/**
	 * Static, so one value is shared by every instance and outlives a recreated panel.
	 */
	public static boolean isDigitalZoomActive = false;

	private AlarmOutputListener playbackListener;

	private PlaybackFragment playbackFragment;// Activity或Fragment中包含
	private View rootView;
	Unbinder unbinder;

	@BindView(R.id.playback_iv_menu_rewind_speed)
	BadgeImageView ivRewindSpeed;
	@BindView(R.id.playback_iv_menu_forward_speed)
	BadgeImageView ivForwardSpeed;
	@BindView(R.id.playback_iv_menu_jump_preview)
	ImageView ivJumpPreview;

	/**
	 * Casts the parent fragment on first use and caches it. If the parent is another Fragment type
	 * the cast throws ClassCastException, and with no parent the result stays null and is looked
	 * up again on the next call.
	 */
	private PlaybackFragment getPlaybackFragment() {
        if (playbackFragment == null) {// 再次确认是否含有获取的Fragment
            playbackFragment = (PlaybackFragment) getParentFragment();
        }
		return playbackFragment;
	}

	private PlaybackPresenter playbackControl;

	/**
	 * The presenter is cached after the first call, so the parent fragment must exist by then or
	 * the call throws a NullPointerException.
	 */
	private PlaybackPresenter getPlaybackControl() {
		if(playbackControl==null){
			playbackControl=getPlaybackFragment().getPresenter();
		}
		return playbackControl;
	}

	private void findViews() {
		mScrollView = rootView.findViewById(R.id.hscroll_layout);
		mLeftPull = rootView.findViewById(R.id.leftpull);
		mRightPull = rootView.findViewById(R.id.rightpull);

		mCapture = rootView.findViewById(R.id.menu_capture);
		mRecord = rootView.findViewById(R.id.menu_record);
		mSound = rootView.findViewById(R.id.menu_sound);
		mPause = rootView.findViewById(R.id.menu_pause);
		mClose = rootView.findViewById(R.id.menu_close);
		mPrePhoto = rootView.findViewById(R.id.playback_iv_menu_pre_photo);
		mNextPhoto = rootView.findViewById(R.id.playback_iv_menu_next_photo);
	}

	private void setClickListeners() {
		mCapture.setOnClickListener(this);
		mRecord.setOnClickListener(this);
		mSound.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mPrePhoto.setOnClickListener(this);
		mNextPhoto.setOnClickListener(this);
        mScrollView.setScrollListener(this);
	}

	private boolean hasPlaybackFragment() {
		return getPlaybackFragment() != null;
	}

	/**
	 * Gives every button the same width and sizes the row to that width times the visible count.
	 * Portrait always splits the screen into 5, so extra buttons scroll off. For example, a 1080px
	 * portrait screen outside playback mode gives 216px buttons and a 1728px row. Landscape splits
	 * the screen by the count itself: 1920 / 6 = 320px in playback mode. Integer division can
	 * leave a few pixels unused (1000 / 6 = 166, row 996).
	 */
	private void adjustChildWidths() {
		int screenWidth = RuntimeConfig.screenWidth;// 获取手机屏幕宽度
		// bottom_button_visible_counts 控件可见的个数
		int count = PlaybackPresenter.playbackMode ? 6 : 8;
		int width;
		if (ScreenUtil.isPortrait(getActivity())) {
            width = screenWidth / 5;// 平分为5个按钮菜单宽度
        } else {
            width = screenWidth / count;// 平分为count个按钮菜单宽度
        }
		int originChildrenWidth = width * count;
		// Expects the scroll view's first child to be the container that holds the button frames.
		ViewGroup parent = (ViewGroup) mScrollView.getChildAt(0);
		ViewGroup.LayoutParams params = parent.getLayoutParams();
		params.width = originChildrenWidth;
		parent.setLayoutParams(params);

		int childCount = parent.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			params = child.getLayoutParams();
			params.width = width;
			child.setLayoutParams(params);
		}

	}

	/**
	 * Outside playback mode it resets the menu only when some window has status 2. In playback
	 * mode it acts only while digital zoom is on, and clears the flag before releasePhotoView. It
	 * reads the playbackFragment field directly, so that field must already be set (onCreateView
	 * sets it).
	 */
	public void stopPlaybackIfNeeded(boolean isPlayDestroy) {
		if (!PlaybackPresenter.playbackMode) {
			if (getPlaybackControl().hasWindowInStatus(2)) {
				playbackFragment.selectWindow2(4);
                if (ScreenUtil.isPortrait(getActivity())) {
                    playbackFragment.setTimeShaftVisible(true);
                }
            }
		} else {
            if (isDigitalZoomActive) {
                isDigitalZoomActive = false;
				playbackFragment.releasePhotoView();
				playbackFragment.selectWindow2(4);
                if (ScreenUtil.isPortrait(getActivity())) {
                    playbackFragment.setTimeShaftVisible(true);
                }
            }
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the same view that come too close together are dropped before any action runs.
		if (ClickUtil.isFastClick(v.getId())) return;

        if (playbackFragment == null) {// 再次确认是否含有获取的Fragment
            playbackFragment = (PlaybackFragment) getParentFragment();
        }
		switch (v.getId()) {
		case R.id.menu_capture://截屏
			playbackFragment.capture();
			break;
		case R.id.menu_record://录制
			getPlaybackControl().toggleRecordVideo();
			break;
		case R.id.menu_sound://声音
			getPlaybackControl().toggleVoice();
			break;
		case R.id.menu_close://关闭
			// Close stops zoom or the selected window first, then clears the zoom flag and
			// releases the photo view in playback mode, and only after that calls stopAll.
			if (getPlaybackControl().isCurrentPlaying()) {
				// 停止回放
				stopPlaybackIfNeeded(false);
			}
			if (PlaybackPresenter.playbackMode) {
				isDigitalZoomActive = false;
                if (playbackFragment.photoView != null) {
					playbackFragment.photoView.release();
				}
				playbackFragment.selectWindow2(4);
			}
			PlayWindow.setActive(false);
			playbackFragment.stopAll(false, true);
			break;
		case R.id.menu_pause://暂停
			playbackFragment.togglePause(false);
			break;
		case R.id.menu_digitalZoom:
			int activePlayChannel = getPlaybackControl().getPlayWindow().getCurrentIndex();
            if (!isDigitalZoomEnabled() && !isDigitalZoomActive) {
                if (PlaybackPresenter.playbackMode) {
                    if (PlaybackFragment.playing.get(activePlayChannel)) {
                        startDigitalZoom();
                    }
                } else {
                    if (playbackFragment.isCurrentPlaying()) {
                        getPlaybackControl().canSwapCells(0, getCurrentChannel().getCurrentIndex());
						playbackFragment.selectWindow2(1);
						playbackFragment.setTimeShaftVisible(true);
					}

				}
			} else {
				if (PlaybackPresenter.playbackMode) {
					stopPlaybackIfNeeded(false);
					playbackFragment.collectWindowViews();
					for (int i = 0; i < 4; i++) {
						if (PlaybackFragment.playing.get(i)) {
							if (!PlaybackFragment.paused.get(i)) {
								getPlaybackFragment().setCellDeviceState(i, R.string.playing,
										2);
							} else {
								getPlaybackFragment().setCellDeviceState(i, R.string.pause,
										6);
							}
						}
					}
					if (PlaybackFragment.paused != null) {
						if (PlaybackFragment.paused.get(activePlayChannel)) {
							mPause.setImageResource(R.drawable.selector_playback_btn_play);
						} else {
							mPause.setImageResource(R.drawable.selector_playback_btn_stop);
						}
					}
				} else {
					stopPlaybackIfNeeded(false);
				}
			}
			break;
		case R.id.playback_iv_menu_pre_photo:
			playbackFragment.showPreviousPicture();
			break;
		case R.id.playback_iv_menu_next_photo:
			playbackFragment.showNextPicture();
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
		boolean isHide = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
		// The hide or show goes through a transaction so the fragment manager's own hidden state
		// matches the restored flag.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();//开启事务
        if (isHide) {
            fragmentTransaction.hide(this);
        } else {
            fragmentTransaction.show(this);
        }
		fragmentTransaction.commit();//切勿忘记提交事务
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.playback_bottom_menu, container, false);
		unbinder=ButterKnife.bind(this, rootView);
		// 10dp in pixels; at density 3 this is 30px.
		mEdge = ByteUtils.dp2px(getActivity(), 10.0F);
		findViews();
		setClickListeners();
		// The listener is removed after its first call, so it only captures the widths from the
		// first layout.
		mViewTreeObserver = mScrollView.getViewTreeObserver();
		mViewTreeObserver.addOnGlobalLayoutListener(this);

		// Must be set before setAlarmOutputListener below, which is called on this field.
		playbackFragment = (PlaybackFragment) getParentFragment();
		// 注册回放监听
		playbackListener = new AlarmOutputListener() {

			@Override
			public void onRecordStateChanged(boolean isRecord) {
				if (isRecord) {
					mRecord.setImageResource(R.drawable.live_btn_record_pre);
				} else {
					mRecord.setImageResource(R.drawable.selector_playback_btn_record);
				}

			}

			@Override
			public void onSoundStateChanged(boolean isOpen) {
				if (isOpen) {
					mSound.setImageResource(R.drawable.playback_btn_sound_pre);
				} else {
					mSound.setImageResource(R.drawable.selector_playback_btn_sound);
				}

			}

            @Override
            public void onStopPlayback(boolean isPlayDestroy) {
                stopPlaybackIfNeeded(isPlayDestroy);
            }

			@Override
			public void onPauseStateChanged(boolean isPlaying) {

				if (isPlaying) {
					mPause.setImageResource(R.drawable.selector_playback_btn_play);
				} else {
					mPause.setImageResource(R.drawable.selector_playback_btn_stop);
				}

			}

			@Override
			public void onCodeSwapped(boolean isSwapCodePlay) {
			}

			@Override
			public void onRewindSpeedChanged(PlaybackSpeed playbackSpeed) { //倒播倍速状态回调
				String speedTypeStr = playbackSpeed.getType() == -2 ?
						           playbackSpeed.getLabel() : "";
				ivRewindSpeed.setBadgeTextValue(speedTypeStr);
			}

            @Override
            public void onForwardSpeedChanged(PlaybackSpeed playbackSpeed) {//快速倍速状态回调
                String speedTypeStr = playbackSpeed.getType() == 1 ?
                        playbackSpeed.getLabel() : "";
                ivForwardSpeed.setBadgeTextValue(speedTypeStr);

            }
        };
        playbackFragment.setAlarmOutputListener(playbackListener);
        adjustChildWidths();
		// Read right after inflation, so the measured width may still be 0. The RTL scroll below
		// is then skipped.
		mChildWidth = mScrollView.getChildAt(0).getMeasuredWidth();
		// In RTL layouts the row starts scrolled to mChildWidth. Posting the scroll defers it
		// until after the current layout pass.
		if (ScreenUtil.isRtl() && mChildWidth != 0) {
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(mChildWidth, 0);
                }
            });
        }
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
        // Before API 16 only the older removeGlobalOnLayoutListener name exists.
        if (Build.VERSION.SDK_INT < 16) {
            mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

		// These widths set the limits that onScrollChanged compares the scroll offset against.
		mChildWidth=mScrollView.getChildAt(0).getWidth();
		mPanelWidth=mScrollView.getWidth();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreate.
		outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden()); //保存隐藏变量
	}

	@OnClick({R.id.playback_iv_menu_rewind_speed
			 ,R.id.playback_iv_menu_forward_speed
			 ,R.id.playback_iv_menu_jump_preview})
	public void onViewClicked(View view) {
		// These three buttons are bound by ButterKnife rather than setClickListeners, and each
		// calls one presenter method.
		switch (view.getId()) {
			case R.id.playback_iv_menu_rewind_speed: //倒播速度
				getPlaybackControl().initStopPcManager();
				break;
            case R.id.playback_iv_menu_forward_speed: //快速播放速度
				getPlaybackControl().refreshVideoSize();
				break;
			case R.id.playback_iv_menu_jump_preview: //跳转预览
				getPlaybackControl().initWindowManager();
				break;
		}
	}

	/**
	 * Returns null when the panel has no parent PlaybackFragment; callers that chain
	 * getCurrentIndex need a parent.
	 */
	public PlayWindow getCurrentChannel() {
        return !hasPlaybackFragment() ? null : getPlaybackFragment().getPresenter().getPlayWindow();
	}

	public boolean isDigitalZoomEnabled() {
		// The parent check runs first, so isGridReady is reached only when a parent fragment
		// exists.
		return hasPlaybackFragment() && PlayWindowHelper.isGridReady(getCurrentChannel());
	}

	/**
	 * 开启电子放大
	 */
	public void startDigitalZoom() {
		// The flag is set, the time shaft shown and grid scrolling locked before the preview image
		// is looked up. When no preview image exists the method returns with these three already
		// applied.
		isDigitalZoomActive = true;
		playbackFragment.setTimeShaftVisible(true);
		playbackFragment.getPlayGrid().setScrollAble(false);
		int currentChannel = getCurrentChannel().getCurrentIndex();
		ImageView previewImage = PlayWindowHelper.getPreviewImage(getCurrentChannel().getCurrentIndex(), getCurrentChannel());
        if (previewImage == null) {
            return;
        }
		playbackFragment.photoView = new PhotoZoomHelper(previewImage);
		playbackFragment.photoView.setListener(playbackFragment);
		playbackFragment.selectWindow2(1);
		playbackFragment.collectWindowViews();
		// A channel that is already playing only gets its cell state set, 2 with the playing text
		// or 6 with the pause text; a channel that is not playing is started through the
		// presenter.
		if (PlaybackFragment.playing.get(currentChannel)) {
			if (!PlaybackFragment.paused.get(currentChannel)) {
				getPlaybackFragment().setCellDeviceState(currentChannel, R.string.playing, 2);
			} else {
				getPlaybackFragment().setCellDeviceState(currentChannel, R.string.pause, 6);
			}
		} else {
			getPlaybackControl().startPlay(currentChannel);
		}
	}

	/**
	 * Shows or hides the menu row.
	 */
	public void toggleMenu() {
		rootView.setVisibility(rootView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hides or shows the buttons' frames (icon and word): the row gives every frame a fixed width.
	 */
	public void showPhotoButtons() {
		((View) mRecord.getParent()).setVisibility(View.GONE);

		((View) mSound.getParent()).setVisibility(View.GONE);
		((View) ivRewindSpeed.getParent()).setVisibility(View.GONE);
		((View) ivForwardSpeed.getParent()).setVisibility(View.GONE);
		mPrePhoto.setVisibility(View.VISIBLE);
		mNextPhoto.setVisibility(View.VISIBLE);
		// Hiding or showing whole frames changes what the row contains, so a new layout pass is
		// requested.
		mScrollView.requestLayout();
	}

	public void showPlaybackButtons() {
		mPrePhoto.setVisibility(View.GONE);
		mNextPhoto.setVisibility(View.GONE);
		((View) mRecord.getParent()).setVisibility(View.VISIBLE);
		((View) mSound.getParent()).setVisibility(View.VISIBLE);
		((View) ivRewindSpeed.getParent()).setVisibility(View.VISIBLE);
		((View) ivForwardSpeed.getParent()).setVisibility(View.VISIBLE);
		mScrollView.requestLayout();
	}

	//  左滑，中间，右滑
	@Override
	public void onScrollChanged(int currentX) {
		// Widths are set again on every scroll. This keeps them in step with the current
		// orientation and playback mode.
		adjustChildWidths();

        // In landscape both arrows are always hidden.
        if (!ScreenUtil.isPortrait(getActivity())) {
            mLeftPull.setVisibility(View.GONE);
            mRightPull.setVisibility(View.GONE);
            return;
        }
        if (!ScreenUtil.isRtl()) {
			// For example, with mEdge 30, mChildWidth 1728 and mPanelWidth 1080, offsets below 30
			// show only the right arrow and 30 to 618 show both. Anything above 618 shows only the
			// left arrow.
			if (currentX < mEdge) {
				mLeftPull.setVisibility(View.GONE);
				mRightPull.setVisibility(View.VISIBLE);
			} else if (currentX >= mEdge && currentX <= mChildWidth - mPanelWidth-mEdge) {
				mLeftPull.setVisibility(View.VISIBLE);
				mRightPull.setVisibility(View.VISIBLE);
			} else if (currentX > mChildWidth - mPanelWidth-mEdge) {
				mLeftPull.setVisibility(View.VISIBLE);
				mRightPull.setVisibility(View.GONE);
			}
		} else {
            // In RTL the arrows near each end are swapped.
            if (currentX < mEdge) {
                // All three values are 0 only before any layout has been recorded; in that state
                // the LTR start state is kept.
                if (currentX == 0 && mChildWidth == 0 && mPanelWidth == 0) {
                    mLeftPull.setVisibility(View.GONE);
                    mRightPull.setVisibility(View.VISIBLE);
                } else {
                    mLeftPull.setVisibility(View.VISIBLE);
                    mRightPull.setVisibility(View.GONE);
                }
			} else if (currentX >= mEdge && currentX <= mChildWidth - mPanelWidth-mEdge) {
				mLeftPull.setVisibility(View.VISIBLE);
				mRightPull.setVisibility(View.VISIBLE);
			} else if (currentX > mChildWidth - mPanelWidth-mEdge) {
				mLeftPull.setVisibility(View.GONE);
				mRightPull.setVisibility(View.VISIBLE);
			}
		}


	}

    /**
     * Refreshes zoom and the selected window, then sets the cell state of each of channels 0 to 3
     * that is playing.
     */
    public void refreshPlaybackButtons() {
        stopPlaybackIfNeeded(false);
        playbackFragment.collectWindowViews();
        for (int i = 0; i < 4; i++) {
            if (PlaybackFragment.playing.get(i)) {
                if (!PlaybackFragment.paused.get(i)) {
                    getPlaybackFragment().setCellDeviceState(i, R.string.playing,
                        2);
                } else {
                    getPlaybackFragment().setCellDeviceState(i, R.string.pause,
                        6);
                }
                // This runs inside the loop, so the pause icon is updated only when at least one
                // channel is playing, and it follows the current channel.
                if (PlaybackFragment.paused != null) {
                    if (PlaybackFragment.paused.get(getCurrentChannel().getCurrentIndex())) {
                        mPause.setImageResource(R.drawable.selector_playback_btn_play);
                    } else {
                        mPause.setImageResource(R.drawable.selector_playback_btn_stop);
                    }
                }
            }
        }
    }
}
