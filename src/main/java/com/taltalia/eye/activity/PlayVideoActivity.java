/*
 * Plays one recorded video file, named in the launching intent, through PlayerCore, which draws
 * its frames into an ImageView, and offers pause, resume, snapshot, mute and seek controls. A
 * PlayerStatePoller on the app executor posts a message every 500 ms to uiHandler. On the main
 * thread, uiHandler reads the play position, moves both seek bars and finishes the activity at the
 * end of the file. The stateThreadRunning flag and the statePoller reference are the shared state
 * that start and stop polling across onStart, onPause and onStop. Orientation switches between a
 * centered portrait layout and a fullscreen landscape layout whose controls auto-hide and toggle
 * on touch.
 */
package com.taltalia.eye.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.executor.AppExecutors;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DensityUtils;
import com.taltalia.eye.utils.FileUtils;
import com.taltalia.eye.utils.Logger;
import com.taltalia.eye.utils.StorageManager;

/**
 * The activity is its own listener for the buttons, the content-area touches and both seek bars,
 * so the handlers below tell sources apart by comparing views or treat both seek bars alike.
 */
public class PlayVideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Read by the poller thread on each pass of its loop and written only on the main thread.
     */
    private boolean stateThreadRunning;
    /**
     * Holds the newest poller; an older poller sees it no longer matches and leaves its loop, so
     * repeated onStart calls leave one poller running.
     */
    private PlayerStatePoller statePoller;

    private ImageView backButton;
    private ImageView playImage;
    private RelativeLayout titleLayout;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;

    private String title;
    private String filePath;
    private Intent intent;
    /**
     * Pixel height from the intent. Zero makes onCreate finish, and portrait layout uses it as the
     * video view height.
     */
    private int videoHeight;
    private String sdcardPath;
    private boolean startedFlag = false;
    /**
     * Records whether playback is wanted; a non-finishing onPause pauses the player but sets this
     * back to true so onStart resumes.
     */
    private boolean isPlaying = false;

    private TextView titleView2;

    private ImageView captureButton;
    private ImageView pauseButton;
    private ImageView videoBgView;
    private ImageView voiceButton;
    private LinearLayout seekBarLayout;
    private LinearLayout titleSeekBarLayout;
    private SeekBar seekBar;
    private TextView currentTimeView, totalTimeView, titleCurrentTimeView, totalTimeInTitleView;
    private PlayerCore player;
    /**
     * Length of the file in whole seconds, from its file info; it stays 0 when no info is
     * returned, and then both seek bars get a max of 0.
     */
    int totalSeconds;
    /**
     * Last polled position in milliseconds; the seek handling compares against it in whole
     * seconds.
     */
    int currentPlayTime;
    private SeekBar titleSeekBar;
    private String videoPath, imagePath;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so messages sent from the poller thread are handled here, where views may be touched.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled; the state in arg1 and the fps and kbps bundle the poller
            // attaches are not read here.
            switch (msg.what) {
                case 0:
                    if (player != null) {
                        currentPlayTime = player.GetCurrentPlayTime_Int();
                        currentTimeView.setText(formatTime(currentPlayTime / 1000));
                        titleCurrentTimeView.setText(formatTime(currentPlayTime / 1000));
                        // Skipping updates while isSeeking keeps the thumb where the user dragged
                        // it until the seek is sent; a position of 0 also leaves the bars as they
                        // are.
                        if (currentPlayTime > 0 && !isSeeking) {
                            seekBar.setProgress(currentPlayTime / 1000);
                            titleSeekBar.setProgress(currentPlayTime / 1000);
                        }
                        // The end is reached at or past totalSeconds in whole seconds. For
                        // example, 125400 ms / 1000 = 125 reaches a totalSeconds of 125. If the
                        // file info was missing, totalSeconds stays 0.
                        if (currentPlayTime / 1000 >= totalSeconds) {
                            isPlaying = false;
                            // 播放结束，退出播放界面
                            finish();
                            // Clearing the flag stops the poller from posting further messages
                            // after the end has been reached.
                            stateThreadRunning = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_play_video);
        intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("path");
            title = intent.getStringExtra("titleString");
            videoHeight = intent.getIntExtra("height", 0);
            // Both a path and a nonzero height are required; without them the activity closes
            // before any view or player is set up.
            if (filePath == null || videoHeight == 0) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        contentLayout = (RelativeLayout) findViewById(R.id.rl_in_rl);
        contentLayout.setOnTouchListener(this);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        seekBarLayout = (LinearLayout) findViewById(R.id.line_playlocalrecord_seekbar);
        titleSeekBarLayout = (LinearLayout) findViewById(R.id.line_playlocalrecord_seekbar_in_title);
        playImage = (ImageView) findViewById(R.id.iv_play);
        titleView2 = (TextView) findViewById(R.id.indicator);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });
        titleView2.setText(title);

        captureButton = (ImageView) findViewById(R.id.menu_capture);
        pauseButton = (ImageView) findViewById(R.id.menu_pause);
        voiceButton = (ImageView) findViewById(R.id.menu_voice);

        captureButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        videoBgView = (ImageView) findViewById(R.id.iv_video_bg);
        videoBgView.setOnClickListener(this);

        seekBar = (SeekBar) findViewById(R.id.play_controller);
        seekBar.setOnSeekBarChangeListener(this);
        currentTimeView = (TextView) findViewById(R.id.tv_status);
        totalTimeView = (TextView) findViewById(R.id.tv_total);

        titleSeekBar = (SeekBar) findViewById(R.id.play_controller_in_title);
        titleSeekBar.setOnSeekBarChangeListener(this);
        titleCurrentTimeView = (TextView) findViewById(R.id.tv_status_in_title);
        totalTimeInTitleView = (TextView) findViewById(R.id.tv_total_in_title);


        player = new PlayerCore(this, 100);
        // When no SD card is mounted, imagePath and videoPath stay null and are handed to the
        // player as null; the toast is the only notice.
        if (StorageManager.getInstance().isSdcardMounted()) {
            sdcardPath = StorageManager.getInstance().getSdcardPath();
            Logger.d("sdcardPath=" + sdcardPath);
            videoPath = sdcardPath + "/" + getString(R.string.app_name) + "/video/";
            imagePath = sdcardPath + "/" + getString(R.string.app_name) + "/image/";
            FileUtils.createDir(imagePath);
            FileUtils.createDir(videoPath);
            AppSettings.getInstance(this).setVideoPath(videoPath);
            AppSettings.getInstance(this).setImagePath(imagePath);
        } else {
            showToast(getString(R.string.no_sdcard));
        }
        player.SetAlbumPath(imagePath);
        player.SetVideoPath(videoPath);
        player.InitParam(filePath, 0, playImage);
        player.Play();
        isPlaying = true;

        // totaltime is in milliseconds, so 65000 becomes 65 seconds, shown as 00:01:05, and both
        // seek bars count progress in whole seconds up to that max.
        TMp4FileInfo fileinfo = player.GetMp4FileInfo(filePath);
        if (fileinfo != null) {
            totalSeconds = fileinfo.totaltime / 1000;
        }
        totalTimeView.setText(formatTime(totalSeconds));
        seekBar.setMax(totalSeconds);
        totalTimeInTitleView.setText(formatTime(totalSeconds));
        titleSeekBar.setMax(totalSeconds);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout depends on orientation, so it is applied on each resume as well as on
        // configuration changes.
        setOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Builds fresh layout params on every call: lp for the video view and lp_layout, 20 dp high,
     * for whichever seek bar row is visible.
     */
    public void setOrientation(int orientation) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams lp_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getApplicationContext(), 20.0F));
        Logger.d("setOrientation" + orientation);
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                Logger.d("ORIENTATION_LANDSCAPE");
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isLandscape = true;
                // In landscape the video view fills the parent and FIT_XY stretches frames to the
                // screen.
                playImage.setLayoutParams(lp);
                playImage.setScaleType(ImageView.ScaleType.FIT_XY);
                seekBarLayout.setVisibility(View.GONE);
                titleSeekBarLayout.setVisibility(View.VISIBLE);
                lp_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.ABOVE, R.id.line_playlocalrecord_seekbar);
                // hide the controls after a short delay while still in landscape
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed runnable checks both controlsShown and the current
                        // orientation, because the user may have tapped or rotated during the 2000
                        // ms.
                        if (controlsShown) {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                toggleControls();
                            }
                        }
                    }
                }, 2000);

                // The title seek bar row is pinned to the bottom of the parent.
                titleSeekBarLayout.setLayoutParams(lp_layout);
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                Logger.d("ORIENTATION_PORTRAIT");
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                isLandscape = false;
                seekBarLayout.setVisibility(View.VISIBLE);
                titleSeekBarLayout.setVisibility(View.GONE);
                // Makes the bars that landscape hid visible again, so portrait shows its controls.
                if (!controlsShown) {
                    titleLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                }
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Portrait uses the intent height and AppConfig.videoWidth, centered, and
                // FIT_CENTER keeps the frame's aspect ratio.
                lp.height = videoHeight;
                lp.width = AppConfig.videoWidth;
                lp_layout.bottomMargin = DensityUtils.dpToPx(getApplicationContext(), 0.0F);
                // The portrait seek bar sits directly above the bottom button bar.
                lp_layout.addRule(RelativeLayout.ABOVE, R.id.bottom_layout);
                playImage.setLayoutParams(lp);
                playImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                seekBarLayout.setLayoutParams(lp_layout);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig.orientation);
    }

    boolean isLandscape = false;
    private boolean controlsShown = true;

    /**
     * Reached only in landscape (from onTouch and the delayed runnable). The portrait seek bar is
     * therefore forced GONE in both directions, and only the title seek bar follows the toggle.
     */
    public void toggleControls() {
        controlsShown = !controlsShown;
        int visibility = controlsShown ? View.VISIBLE : View.GONE;
        titleLayout.setVisibility(visibility);

        bottomLayout.setVisibility(visibility);
        seekBarLayout.setVisibility(View.GONE);
        titleSeekBarLayout.setVisibility(visibility);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each tap toggles once, on ACTION_DOWN or on CANCEL. Returning false leaves the event
        // unconsumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                if (isLandscape) {
                    toggleControls();
                }
                break;
        }
        return false;
    }


    /**
     * Takes whole seconds and returns HH:MM:SS; for example 3725 gives 1 hour, 2 minutes and 5
     * seconds, shown as 01:02:05.
     */
    public String formatTime(long time) {
        int minute = (int) (time / 60 % 60);
        int second = (int) (time % 60);
        return padTwoDigits((int) (time / 3600)) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * A one-character string gets a leading zero and a two-character string passes through
     * unchanged. Anything longer becomes empty: 7 gives 07, 42 stays 42, and an hour count of 100
     * gives an empty field.
     */
    public String padTwoDigits(int num) {
        String str = String.valueOf(num);

        if (str.length() == 1) {
            str = "0" + str;
        } else if (str.length() == 2) {

        } else {
            str = "";
        }

        return str;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new poller is started on every onStart. It stops when the flag is cleared in onStop,
        // in onPause while finishing or at the end of playback, or when a newer poller takes over.
        stateThreadRunning = true;
        statePoller = new PlayerStatePoller();
        AppExecutors.getInstance().getExecutor().execute(statePoller);
        // isPlaying is still true after a non-finishing onPause, so coming back to the screen
        // resumes playback.
        if (isPlaying) {
            resumePlayback();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == captureButton) {
            //抓拍图片
            if (isPlaying||player.GetPlayerState()==6) {
                player.SetSnapPicture(true);
                showToast(formatString(getString(R.string.pic_saved), new Object[]{imagePath}));
            }
        } else if (v == pauseButton) {
            //暂停播放
            if (isPlaying) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        } else if (v == videoBgView) {
            // Tapping the background overlay, which is shown while paused, resumes playback.
            resumePlayback();
        } else if (v == voiceButton) {
            //打开/关闭 声音
            toggleAudio();
        }
    }

    /**
     * Starts true, so the first tap on the voice button closes audio.
     */
    private boolean audioEnabled = true;

    /**
     * 开关音频
     */
    public void toggleAudio() {
        if (audioEnabled) {
            audioEnabled = false;
            player.CloseAudio();
            voiceButton.setImageResource(R.drawable.selector_playback_btn_sound_close);
        } else {
            audioEnabled = true;
            player.OpenAudio();
            voiceButton.setImageResource(R.drawable.selector_playback_btn_sound);
        }
    }

    /**
     * Sets the flag, swaps the button icon, resumes the player and hides the paused overlay;
     * pausePlayback reverses each step.
     */
    public void resumePlayback() {
        isPlaying = true;
        pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
        player.Resume();
        videoBgView.setVisibility(View.GONE);
    }

    public void pausePlayback() {
        isPlaying = false;
        player.Pause();
        pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
        videoBgView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        Logger.i("play local video activity onPause isFinishing=" + isFinishing());
        super.onPause();
        // Only a finishing pause stops and releases the player and clears the handler's queue, so
        // queued poll messages and the delayed hide runnable do not run after release.
        if (isFinishing()) {
            stateThreadRunning = false;
            if (player != null) {
                player.Stop();
                player.Realse();
            }
            uiHandler.removeCallbacksAndMessages(null);
        } else {
            if (isPlaying) {
                pausePlayback();
                // pausePlayback cleared isPlaying; setting it back to true records that onStart
                // should resume playback.
                isPlaying = true;
            }
        }
    }


    @Override
    protected void onStop() {
        // Stops polling whenever the activity leaves view; onStart starts a new poller.
        stateThreadRunning = false;
        super.onStop();
    }

    /**
     * Each pass sleeps 500 ms and then posts a what 0 message with the player state, frame rate
     * and bit rate divided by 8. The loop condition is checked only before the sleep, so one more
     * message can be posted after the flag drops.
     */
    class PlayerStatePoller implements Runnable {

        @Override
        public void run() {
            while (stateThreadRunning && statePoller == this) {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = Message.obtain();
                msg.what = 0;
                // With no player, nothing is sent, but the loop keeps sleeping and checking.
                if (player != null) {
                    msg.arg1 = player.PlayCoreGetCameraPlayerState();
                    Bundle bundle = new Bundle();
                    bundle.putInt("fps", player.GetPlayFrameRate());//获取帧率
                    bundle.putInt("kbps", player.GetFrameBitRate() / 8);//获取帧的码率
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }
            Logger.i("stateThread stop");
        }
    }


    /**
     * Target second from the last user drag; both seek bars share this field and isSeeking.
     */
    private int seekProgress = 0;
    private boolean isSeeking = false;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            seekProgress = progress;
            isSeeking = true;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The seek direction is decided against the last polled position in seconds. If the release
     * lands on that same second, nothing is sent and the seek ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isSeeking) {
            if (seekProgress < currentPlayTime / 1000) {
                // 快退
                seekBackward(seekProgress);
            } else if (seekProgress > currentPlayTime / 1000) {
                // 快进
                seekForward(seekProgress);
            } else {
                isSeeking = false;
            }
        }

    }

    /**
     * Clamps the target to at least 0, seeks with 0 as the second argument, then ends the seek so
     * the handler moves the bars again.
     */
    public void seekBackward(int seek) {
        int pos = seek;
        if (pos < 0) {
            pos = 0;
        }
        player.SeekFilePos(pos, 0);
        Logger.d("seek=" + seek);
        isSeeking = false;
        seekProgress = 0;
    }

    /**
     * Clamps the target to at most totalSeconds and seeks with 1 as the second argument; for
     * example a target of 130 on a 125-second file becomes 125.
     */
    public void seekForward(int seek) {
        int pos = seek;
        if (pos > totalSeconds) {
            pos = totalSeconds;
        }
        Logger.d("seek=" + seek);
        player.SeekFilePos(pos, 1);
        isSeeking = false;
        seekProgress = 0;
    }

}
