/*
 * Plays a local video file through PlayerCore into an ImageView and lets the user pause, resume,
 * take snapshots and seek. onCreate reads the path, title and portrait height from the launching
 * Intent, prepares image and video folders on the SD card, and starts playback. It also sizes the
 * seek bar from the file's length in whole seconds. onStart runs a StateThread on a shared pool
 * whose messages let the handler update the time label and seek bar, and finish the activity at
 * the end of the file. Orientation changes switch between a fixed-height portrait layout and a
 * fullscreen landscape one where taps show or hide the menus.
 */
package com.dorbenix.eye.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.task.ThreadPool;
import com.dorbenix.eye.utils.DensityUtil;
import com.dorbenix.eye.utils.FileUtils;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SdCard;
import com.dorbenix.eye.utils.SpUtil;

public class PlayVideoActivity extends BaseActivity implements OnClickListener,
		OnSeekBarChangeListener {
	private ImageView ivBack;
	private TextView indicator;

	private String path, titleString;

	private Intent intent;
	private PlayerCore pc;
	private ImageView btCapture, btPause,ivPlay;
	private ImageView mIcon;
	private TextView tvSatus;
	private TextView tvTotal;
	private SeekBar playController;
	private RelativeLayout titleLaoyout;
	private LinearLayout seekLayout;
	private LinearLayout bottomLayout;
	
	private boolean isCounted = false;
	/**
	 * True while playback should run; onPause sets it back to true after pausing, so onStart knows
	 * to resume.
	 */
	private boolean isPlay = false;
	/**
	 * Portrait height of the image view in pixels, taken from the Intent; zero makes onCreate
	 * finish.
	 */
	private int height;
	
	private String sdCardPath;
	private String videoDir;
	private String imageDir;
	private TMp4FileInfo localTMp4FileInfo;
	/**
	 * File length in whole seconds and also the seek bar's max; stays 0 when GetMp4FileInfo
	 * returns null.
	 */
	int total;
	/**
	 * Last polled play time in milliseconds.
	 */
	int played;
	

	private boolean isRun;
	/**
	 * The current poller; StateThread compares itself to this field, so an older poller exits once
	 * onStart replaces it.
	 */
	private StateThread stateThread;
	/**
	 * Created on the UI thread, so messages from StateThread are handled there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (pc != null) {
					// For example, 75400 ms shows 00:01:15 and moves the bar to 75.
					played = pc.GetCurrentPlayTime_Int();
					tvSatus.setText(long2time(played / 1000));
					
					// While a drag is pending, the bar is not overwritten, so the thumb stays
					// where the user left it.
					if (played > 0&&!isNeedSeek) {
						playController.setProgress(played/1000);
					}
					
					// Both sides are whole seconds, so playback ends once the current second
					// reaches the total, even if the last poll skips past it.
					if (played / 1000 >= total) {
						isPlay=false;
						finish();
						isRun = false;
					}
				}
				
				break;

			default:
				break;
			}
		};
	};

	boolean isLand = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_play_video);

		intent = getIntent();
		if (intent != null) {
			path = intent.getStringExtra("path");
			titleString = intent.getStringExtra("titleString");
			height = intent.getIntExtra("height", 0);
			// A missing path or zero height ends the screen before any view or the player is set
			// up.
			if (path == null || height == 0) {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}

		titleLaoyout = (RelativeLayout) findViewById(R.id.rl_title);

		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		seekLayout = (LinearLayout) findViewById(R.id.line_playlocalrecord_seekbar);
		ivPlay=(ImageView) findViewById(R.id.iv_play);

		indicator = (TextView) findViewById(R.id.indicator);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		indicator.setText(titleString);

		btCapture = (ImageView) findViewById(R.id.menu_capture);
		btPause = (ImageView) findViewById(R.id.menu_pause);

		btCapture.setOnClickListener(this);
		btPause.setOnClickListener(this);

		mIcon = (ImageView) findViewById(R.id.iv_video_bg);
		mIcon.setOnClickListener(this);

		playController = (SeekBar) findViewById(R.id.play_controller);
		playController.setOnSeekBarChangeListener(this);
		tvSatus = (TextView) findViewById(R.id.tv_status);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		pc = new PlayerCore(this, 100);
		// Without an SD card, imageDir and videoDir stay null and are passed to the player as
		// null.
		if (SdCard.getInstance().isAvailable()) {

			sdCardPath = SdCard.getInstance().getSdCardPath();
			LogUtils.i("sdcardPath=" + sdCardPath);
			videoDir = sdCardPath + "/vEye/video/";
			imageDir = sdCardPath + "/vEye/image/";

			FileUtils.mkdir(imageDir);
			FileUtils.mkdir(videoDir);
			
			SpUtil.getInstance(this).setVideoDir(videoDir);
			SpUtil.getInstance(this).setImageDir(imageDir);
		}else {
			toast(getString(R.string.no_sdcard));
			
		}		
		pc.SetAlbumPath(imageDir);
		pc.SetVideoPath(videoDir);
		
		pc.InitParam(path, 0,ivPlay);
		pc.Play();
		isPlay = true;
		localTMp4FileInfo = pc.GetMp4FileInfo(path);
		if (localTMp4FileInfo != null) {
			// totaltime is in milliseconds; for example, 125900 becomes 125 seconds, shown as
			// 00:02:05.
			total = localTMp4FileInfo.totaltime;
			total = total / 1000;
		}

		tvTotal.setText(long2time(total));
		playController.setMax(total);

		
	}



	@Override
	protected void onResume() {
		isPortrait = false;
		super.onResume();
		// The layout is applied again on every resume with the current orientation, since it may
		// have changed while the screen was hidden.
		setOrientation(getResources().getConfiguration().orientation);
	}

	public void setOrientation(int o) {

		// Both parameter objects are built fresh on each call; rlp gives the seek row a height of
		// 30 dp and is applied after either case.
		LayoutParams rlpSurfaceView = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtil.dip2px(getApplicationContext(), 30));
		
		LogUtils.i("setOrientation" + o);
		switch (o) {
		case Configuration.ORIENTATION_PORTRAIT:
			LogUtils.i("ORIENTATION_PORTRAIT");
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isLand = false;
			// Bars that were hidden in landscape are made visible again in portrait.
			if (!isShow) {
				titleLaoyout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			rlpSurfaceView.addRule(RelativeLayout.CENTER_IN_PARENT);
			// In portrait the image is centred at the Intent height and the width held in
			// Constants.sWidth.
			rlpSurfaceView.height = height;
			rlpSurfaceView.width = Constants.sWidth;
			rlp.bottomMargin=DensityUtil.dip2px(getApplicationContext(), 0);
			rlp.addRule(RelativeLayout.ABOVE,R.id.bottom_layout);
			ivPlay.setLayoutParams(rlpSurfaceView);
			ivPlay.setScaleType(ScaleType.FIT_CENTER);
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			LogUtils.i("ORIENTATION_LANDSCAPE");
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			isLand = true;
		
			// In landscape the image fills the parent and FIT_XY stretches it, while the seek row
			// is pinned to the bottom.
			ivPlay.setLayoutParams(rlpSurfaceView);
			ivPlay.setScaleType(ScaleType.FIT_XY);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rlpSurfaceView.addRule(RelativeLayout.ABOVE,R.id.line_playlocalrecord_seekbar);
			// After 2 s, if the menus are still shown and the screen is still landscape, showMenu
			// hides them.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isShow
							&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						showMenu();
					}
				}
			}, 2000);

			break;

		}
		seekLayout.setLayoutParams(rlp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		setOrientation(newConfig.orientation);

	}

	private boolean isShow = true;
	private boolean isNeedSeek=false;
	private int seek=0;

	/**
	 * Toggles isShow and sets the title and bottom bars to match.
	 */
	public void showMenu() {
		isShow = !isShow;
		int visibility = isShow ? View.VISIBLE : View.GONE;
		titleLaoyout.setVisibility(visibility);
		bottomLayout.setVisibility(visibility);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isLand) {
				showMenu();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Converts seconds to HH:MM:SS; for example, 3725 gives 01:02:05. At 100 hours or more the
	 * hour part comes back empty, so 360000 gives ":00:00".
	 */
	public String long2time(long lon) {
		String timeString = "";
		String hour = "";
		String minute = "";
		String second = "";
		int ho = 0, mi = 0, se = 0;
		mi = (int) (lon % 3600 / 60);
		se = (int) (lon % 60);
		ho = (int) (lon / 3600);
		hour = this.int2TwoDigits(ho);
		minute = this.int2TwoDigits(mi);
		second = this.int2TwoDigits(se);
		timeString = hour + ":" + minute + ":" + second;
		return timeString;
	}

	/**
	 * Pads 0–9 with a leading zero, keeps two-character strings and returns an empty string for
	 * anything longer.
	 */
	public String int2TwoDigits(int i) {
		String result = String.valueOf(i);
		if (result.length() == 1) {
			result = "0" + result;
		} else if (result.length() == 2) {
		} else {
			result = "";
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isRun = true;
		// A new poller starts on each start because onStop cleared isRun.
		stateThread = new StateThread();
		ThreadPool.getInstance().getExecutorService().execute(stateThread);
		if (isPlay) {
			resume();
		}
	}

	class StateThread implements Runnable {

		@Override
		public void run() {
			// This loop polls every 500 ms off the UI thread and hands the reading to the handler;
			// it ends when isRun turns false at stop, finish or end of playback, or a newer poller
			// takes over.
			while (isRun && stateThread == this) {
				try {
					Thread.sleep(500);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The state code and fps/kbps bundle are attached, but handler case 0 reads only
				// the play time from the player.
				Message msg = Message.obtain();
				msg.what = 0;
				if (pc != null) {
					msg.arg1 = pc.PlayCoreGetCameraPlayerState();
					Bundle bundle = new Bundle();
					bundle.putInt("fps", pc.GetPlayFrameRate());
					bundle.putInt("kbps", pc.GetFrameBitRate());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
			LogUtils.e("stateThread stop");
		}
	}

	@Override
	public void onClick(View v) {
		// Snapshots are taken only while playing or paused; the pause button toggles, and the
		// overlay icon that pause shows resumes playback.
		if (v == btCapture) {
			// player state 6: paused
			if (isPlay || pc.GetPlayerState() == 6) {
				pc.SetSnapPicture(true);
				toast(format(getString(R.string.pic_saved), imageDir));
			}
		} else if (v == btPause) {
			if (isPlay) {
				pause();
			} else {
				resume();
			}
		} else if (v == mIcon) {
			resume();
		}
	}

	/**
	 * Shows the stop icon and hides the overlay, the reverse of pause.
	 */
	public void resume() {
		isPlay = true;
		btPause.setImageResource(R.drawable.selector_playback_btn_stop);
		pc.Resume();
	
		mIcon.setVisibility(View.GONE);

	}

	public void pause() {
		isPlay = false;
		pc.Pause();
		btPause.setImageResource(R.drawable.selector_playback_btn_play);
		mIcon.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		LogUtils.e("play local video activity onPause isFinishing="
				+ isFinishing());
		super.onPause();

		// When finishing, the poller stops and the player is stopped and released. Queued poll
		// messages and the delayed menu runnable are dropped as well.
		if (isFinishing()) {
			isRun = false;
			if (pc != null) {
				pc.Stop();
				pc.Realse();
			}
			handler.removeCallbacksAndMessages(null);
		} else if (isPlay) {
			pause();
			// pause() cleared the flag; setting it again records that playback was active, so
			// onStart resumes it.
			isPlay = true;
		}
	}

	@Override
	protected void onStop() {
		// Ends the StateThread loop; onStart starts a new poller.
		isRun = false;
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are recorded; the handler's setProgress calls arrive with fromUser
		// false.
		if (fromUser) {
			seek=progress;
			isNeedSeek=true;
		}
	}
	
	/**
	 * Clamps to zero, seeks, then clears the pending seek so the handler drives the bar again.
	 * Forward differs only in clamping to total and in the second argument.
	 */
	public void Backward(int loc) {
		int seekTime = loc;
		if (seekTime < 0) {
			seekTime = 0;
		}
		pc.SeekFilePos(seekTime, 0);
		LogUtils.i("seek="+loc);
		isNeedSeek=false;
		seek=0;
	}

	public void Forward(int loc) {
		int seekTime = loc;
		// For example, with total 125 a request for 130 seeks to 125.
		if (seekTime > total) {
			seekTime = total;
		}
		LogUtils.i("seek="+loc);
		pc.SeekFilePos(seekTime, 1);
		isNeedSeek=false;
		seek=0;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (isNeedSeek) {
			// Seek and played/1000 are both in seconds, matching the bar's max. A drag that ends
			// on the current second sends nothing and ends the seek.
			if (seek<played/1000) {
				Backward(seek);
			}else if(seek>played/1000) {
				Forward(seek);
			}else {
				isNeedSeek=false;
			}
		}
	}
	
	/**
	 * Maps a player state code to a display string. A null context returns a literal, and codes
	 * with no case keep the connect_fail text. For codes 1 and 4 the text also depends on
	 * GetPlayerState.
	 */
	public String getDescription(Context con, int state) {

		if (con == null) {
			return "con==null";
		}

		LogUtils.d("GetDescription:" + state);
		String info = con.getString(R.string.connect_fail);

		switch (state) {
		case 3:
			info = con.getString(R.string.connect_fail);
			break;

		case 2:
			info = con.getString(R.string.playing);
			break;

		case 1:
			if (pc != null && pc.GetPlayerState() == 6) {
				info = con.getString(R.string.pause);
			} else {
				info = con.getString(R.string.connecting);
			}
			break;

		case 4:
			if (pc != null && pc.GetPlayerState() == 4) {
				info = con.getString(R.string.connecting);
			} else {
				info = con.getString(R.string.stop);
			}
			break;

		case 0:
			info = con.getString(R.string.ready);
			break;

		case -9:
			info = con.getString(R.string.networkerro);
			break;

		case 111:
			info = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			break;
		case -101:
			info = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			break;
		case -102:
			info = con.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
			break;

		default:

			break;

		}
		return info;
	}

}
