/*
 * Plays a local video file named by the intent into an ImageView through PlaybackPresenter, with
 * seek bar, play/pause, sound and snapshot controls. The presenter reports back through the
 * PlayLocalVideoView callbacks: setDuration, updateProgress, setPlaying, setAudioOn and
 * onPlaybackFinished. On pause the player is released if the activity is finishing, or paused
 * otherwise; onRestart resumes it and onDestroy releases it. Portrait sizes the picture to screen
 * width by imageHeight with controls shown. Landscape goes full screen and hides the controls
 * after two seconds; taps then toggle them.
 */
package com.taltalia.eye.file.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ByteUtils;
import com.velvelix.mvpart.util.ClickUtil;
import com.velvelix.mvpart.util.Logger;
import com.velvelix.mvpart.util.ScreenUtil;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.playback.model.PlayerStateChecker;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.contract.PlayLocalVideoView;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;

public class PlayLocalVideoActivity extends TitlebarBaseActivity<PlaybackPresenter> implements PlayLocalVideoView {

    @BindView(R.id.iv_file_play_video_window)
    ImageView ivPlayWindow;
    @BindView(R.id.rl_file_play_view)
    RelativeLayout rlPlayGlobalView;

    @BindView(R.id.ll_file_play_video_seekbar)
    LinearLayout llPlaySeekbar;
    @BindView(R.id.tv_file_play_video_current_time)
    TextView tvCurrentTime;
    @BindView(R.id.sb_file_play_video_seekbar)
    SeekBar sbPlayController;
    @BindView(R.id.tv_file_play_video_total_time)
    TextView tvTotalTime;

    @BindView(R.id.iv_file_play_video_capture)
    ImageView ivCapture;
    @BindView(R.id.iv_file_play_video_pause)
    ImageView ivPause;
    @BindView(R.id.iv_file_play_video_sound)
    ImageView ivSound;
    @BindView(R.id.ll_file_play_video_bottom_menu)
    LinearLayout llBottomMenu;
    @BindView(R.id.iv_file_play_video_video_sign)
    ImageView ivVideoSign;

    /**
     * Both come from the intent and both are required. imageHeight is used directly as the
     * portrait height of the video view, in pixels.
     */
    private String filePath;
    private int imageHeight;
    /**
     * Whether the title bar, bottom menu and seek bar are shown. setControlsVisible is its only
     * writer.
     */
    private boolean controlsVisible = true;

    @Override
    public PlaybackPresenter createPresenter() {
        return new PlaybackPresenter(new PlayerStateChecker(), this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Finishes when there is no intent, no "filePath", or an "imageHeight" of 0, which is also
        // the default when the extra is absent. The return keeps a finishing activity from setting
        // its title.
        if (getIntent() != null) {
            filePath = getIntent().getStringExtra("filePath");
            String title = getIntent().getStringExtra("title");
            imageHeight = getIntent().getIntExtra("imageHeight", 0);
            if (filePath == null || imageHeight == 0) {
                finish();
                return;
            }
            setTitleWithBack(title);
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.file_activity_play_local_video;
    }

    @Override
    public void initView() {
        sbPlayController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bNumberProgressBar) {
            }

            @Override
            public void onProgressChanged(SeekBar bNumberProgressBar, int progress, boolean fromUser) {
                // Only user drags call requestSeek, so progress set by updateProgress does not
                // feed back into a seek. Releasing the thumb calls applySeek to commit it.
                if (fromUser) {
                    getPresenter().requestSeek(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bNumberProgressBar) {
                getPresenter().applySeek();
            }
        });
    }

    @Override
    public void updateProgress(int progress, String timeStr) {
        tvCurrentTime.setText(timeStr);
        sbPlayController.setProgress(progress);
    }

    @Override
    public void setPlaying(boolean isOpen) {
        // While playing, the large play sign is hidden and the pause button shows the stop icon;
        // when stopped, the reverse.
        ivVideoSign.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        ivPause.setImageResource(isOpen ? R.drawable.selector_playback_btn_stop
                : R.drawable.selector_playback_btn_play);
    }

    @Override
    public void onPlaybackFinished() {
        finish();
    }

    @Override
    public void initListener() {
        // Runs after initView, so the window and seek bar are bound before the first frame and
        // progress arrive.
        getPresenter().playFile(filePath, ivPlayWindow);
        getPresenter().startProgressTimer();
    }

    public void setControlsVisible(boolean visible) {
        // A no-op while finishing, before binding or after unbinding, or when the state already
        // matches, so repeated calls do no view work.
        if (!isFinishing()) {
            if (mTitlebar != null && llBottomMenu != null && llPlaySeekbar != null) {
                if (controlsVisible != visible) {
                    controlsVisible = visible;
                    int visibility = controlsVisible ? View.VISIBLE : View.GONE;
                    mTitlebar.setVisibility(visibility);
                    llBottomMenu.setVisibility(visibility);
                    llPlaySeekbar.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation(newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        // If GetIsVoicePause reports false, the audio is toggled through toggleAudio before the
        // player is released.
        if (!getPresenter().getPlayer().GetIsVoicePause()) {
            getPresenter().toggleAudio();
        }
        getPresenter().releasePlayer(getPresenter().getPlayer());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.log("play local video activity onPause isFinishing=" + isFinishing());
        super.onPause();
        // When finishing, the player is released here without waiting for onDestroy. Otherwise it
        // is only paused, and onRestart resumes it.
        if (isFinishing()) {
            if (!getPresenter().getPlayer().GetIsVoicePause()) {
                getPresenter().toggleAudio();
            }
            getPresenter().releasePlayer(getPresenter().getPlayer());
        } else {
            getPresenter().onPlayerPaused(getPresenter().getPlayer());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getPresenter().onPlayerResumed(getPresenter().getPlayer());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adjustLayoutForOrientation(getResources().getConfiguration().orientation);
    }

    public void adjustLayoutForOrientation(int orientation) {
        // New LayoutParams are built on every call, so no earlier rules carry over between
        // orientations.
        RelativeLayout.LayoutParams paramControls1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams paramControls2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ByteUtils.dp2px(getApplicationContext(), 20));
        Logger.log("setOrientation" + orientation);
        switch (orientation) {
            // Portrait centers the view at RuntimeConfig.screenWidth by imageHeight, and
            // FIT_CENTER keeps the frame's aspect ratio inside that box.
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setControlsVisible(true);
                paramControls1.addRule(RelativeLayout.CENTER_IN_PARENT);
                paramControls1.height = imageHeight;
                paramControls1.width = RuntimeConfig.screenWidth;
                paramControls2.bottomMargin = ByteUtils.dp2px(getApplicationContext(), 0);
                ivPlayWindow.setLayoutParams(paramControls1);
                ivPlayWindow.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape fills the parent, and FIT_XY stretches the frame to the full screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ivPlayWindow.setLayoutParams(paramControls1);
                ivPlayWindow.setScaleType(ImageView.ScaleType.FIT_XY);
                paramControls2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // After 2000 ms, if the activity still exists, the controls are still visible and
                // the screen is still landscape, controlsVisible is true, so !controlsVisible
                // passes false and the controls hide.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (context != null && controlsVisible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            //Landscape-nél 2s-ig látja a frame-et majd eltűnik
                            setControlsVisible(!controlsVisible);

                        }
                    }
                }, 2000);
                break;
        }
    }

    @OnClick({R.id.iv_file_play_video_capture, R.id.iv_file_play_video_pause, R.id.iv_file_play_video_sound, R.id.rl_file_play_view, R.id.iv_file_play_video_video_sign})
    public void onViewClicked(View view) {
        // Repeat taps on the same id that come too soon are ignored. Both the pause button and the
        // large video sign call togglePlayPause.
        if (ClickUtil.isFastClick(view.getId())) return;
        switch (view.getId()) {
            case R.id.rl_file_play_view:// tapping the video area toggles the controls in landscape
                if (ScreenUtil.isLandscape(this)) {
                    setControlsVisible(!controlsVisible);
                }
                break;
            case R.id.iv_file_play_video_capture:
                getPresenter().takeSnapshot();
                break;
            case R.id.iv_file_play_video_pause:
                getPresenter().togglePlayPause();
                break;
            case R.id.iv_file_play_video_sound:
                getPresenter().toggleAudio();
                break;
            case R.id.iv_file_play_video_video_sign:
                getPresenter().togglePlayPause();
                break;
        }
    }

    @Override
    public void setDuration(int duration, String time) {
        tvTotalTime.setText(time);
        sbPlayController.setMax(duration);
    }

    @Override
    public void setAudioOn(boolean isOpen) {
        ivSound.setImageResource(isOpen ? R.drawable.selector_playback_btn_sound
                : R.drawable.selector_playback_btn_sound_close);
    }
}
