/*
 * Shows details of an available APK update and drives its download. The screen shares static state
 * with the download code: VersionUpdate.downloadProgress and downloadedBytes, plus the
 * RuntimeConfig flags isDownloadStopped, isDownloadAllowed and isDownloadCancelled. The start
 * button switches the UI to the downloading state and may first ask for consent on mobile data. It
 * then calls startUpdate, whose listener installs the APK at 100% or resets everything and deletes
 * the APK on failure. Between onStart and onPause a pooled thread posts a tick every second, and
 * progressHandler repaints the bar and byte text from the shared counters.
 */
package com.taltalia.eye.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.VersionUpdate;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.velvelix.mvpart.util.NetworkUtils;

import java.text.DecimalFormat;

/**
 * 版本更新界面
 */

public class VersionFeatureActivity extends Activity implements
		View.OnClickListener {
	private TextView versionTimeView, featureTitleView, featureMessageView,
			apkNameView, fileProgressView, versionMessageView;
	private ImageView beginUpdateButton, stopUpdateButton, backButton;
	private ProgressBar updateProgressBar;// 更新进度条
	/**
	 * Reassigned on the poll thread for every tick, so each sent Message is a new object and none
	 * is reused after sending.
	 */
	private Message progressMessage;
	/**
	 * Static, so it outlives any one activity instance; onDestroy clears it so a later instance
	 * can show the warning again.
	 */
	private static AlertDialog.Builder networkWarningBuilder = null;// 移动网络下载提醒

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Persian, Arabic and Hebrew get a separate layout, as they are right-to-left languages.
		if (getResources().getConfiguration().locale.getLanguage().equals("fa")||
				getResources().getConfiguration().locale.getLanguage().equals("ar")||
				getResources().getConfiguration().locale.getLanguage().equals("he")) {
			setContentView(R.layout.activity_version_feature_fa);
		} else {
			setContentView(R.layout.activity_version_feature);
		}
		((TextView) findViewById(R.id.tv_app_title_text)).setText(getString(R.string.version_update));
		findViewById(R.id.iv_back).setVisibility(View.VISIBLE);
		initViews();
	}
	private void initViews() {
        backButton = (ImageView)findViewById(R.id.iv_back);
		versionTimeView = (TextView) findViewById(R.id.version_time);
		featureTitleView = (TextView) findViewById(R.id.version_message_feature_title);
		featureMessageView = (TextView) findViewById(R.id.version_message_feature);
		apkNameView = (TextView) findViewById(R.id.tv_apk_name);
		fileProgressView = (TextView) findViewById(R.id.tv_file_progress);
		versionMessageView = (TextView) findViewById(R.id.tv_version_message);
		beginUpdateButton = (ImageView) findViewById(R.id.iv_begin_update);
		stopUpdateButton = (ImageView) findViewById(R.id.iv_stop_update);
		beginUpdateButton.setOnClickListener(this);
		stopUpdateButton.setOnClickListener(this);
		updateProgressBar = (ProgressBar) findViewById(R.id.pb_version_update);
        backButton.setOnClickListener(this);
		// apk_name
		apkNameView.setText(getResources().getString(R.string.app_name)
				+ " V" + AppSettings.getInstance(getApplicationContext()).getVersionName());//$NON-NLS-1$
		// 发布时间
		versionTimeView.setText("["
				+ getString(R.string.release_time) + "] "
				+ AppSettings.getInstance(getApplicationContext()).getReleaseTime());
		featureTitleView.setText("["
				+ getString(R.string.update_describe) + "] ");//$NON-NLS-1$

		versionMessageView.setText(getString(
				R.string.apk_file_size)
				+ ":" + AppSettings.getInstance(getApplicationContext()).getTotalSize());
		// Starts at "0.00B/", the same text progressHandler shows while downloadProgress is 0.
		fileProgressView.setText("0.00B/"
				+ AppSettings.getInstance(getApplicationContext()).getTotalSize());

	}
	/**
	 * 下载过程标题显示修改 如果为true 是 正在下载的时候 显示进度条，隐藏文件尺寸，隐藏文件进度形式 如果为false 是
	 * 停止下载、未下载、下载完成
	 */
	private void setDownloadingState(boolean isDownload) {
		if (isDownload) {
			versionMessageView.setVisibility(View.GONE);
			updateProgressBar.setVisibility(View.VISIBLE);
			fileProgressView.setVisibility(View.VISIBLE);
		} else {
			versionMessageView.setVisibility(View.VISIBLE);
			updateProgressBar.setVisibility(View.GONE);
			fileProgressView.setVisibility(View.GONE);
		}
	}

	/**
	 * The builder is static and set to null through cancel, either button or onDestroy. While it is
	 * non-null, further calls show nothing, so at most one warning is open.
	 */
	@SuppressLint("NewApi")
	public void showMobileNetworkWarning(Context context) {
		if (networkWarningBuilder == null) {
			networkWarningBuilder = new AlertDialog.Builder(context);
			networkWarningBuilder.setMessage(R.string.network_to_mobile_warning);
			networkWarningBuilder
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							networkWarningBuilder = null;
						}
					});
			// The negative slot holds the confirm action: it records consent in
			// RuntimeConfig.isDownloadAllowed, so later starts on mobile data skip this warning.
			networkWarningBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					RuntimeConfig.isDownloadAllowed = true;
					networkWarningBuilder = null;
					startUpdate();
				}
			});
			// The positive slot holds the cancel action. It restores the same idle UI and zeroed
			// counters as the stop button, but it sets isDownloadCancelled rather than
			// isDownloadStopped.
			networkWarningBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					RuntimeConfig.isDownloadCancelled = true;
					networkWarningBuilder = null;
					setDownloadingState(false);
					stopUpdateButton.setVisibility(View.GONE);
					beginUpdateButton.setVisibility(View.VISIBLE);
					VersionUpdate.downloadProgress = 0;
					VersionUpdate.downloadedBytes = 0;
				}
			});
			// Only the dialog is created and shown; the builder reference stays set, which is what
			// the null check above tests.
			networkWarningBuilder.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_begin_update:
			// While isDownloadStopped is set the start button does nothing; it is cleared in
			// onFailure.
			if (!RuntimeConfig.isDownloadStopped) {
				// The UI switches to downloading before the network check, so the warning's cancel
				// handler has to switch it back.
				setDownloadingState(true);// 进度条显示，apk化为空显示
				stopUpdateButton.setVisibility(View.VISIBLE);// 停止按钮显示
				beginUpdateButton.setVisibility(View.GONE);// 开始按钮隐藏
				// The warning applies only to mobile data without Wi-Fi. Wi-Fi and the no-network
				// case both go straight to startUpdate.
				if (NetworkUtils.isNetworkAvailable((Context) this)
						&& NetworkUtils.isMobile(this)
						&& !NetworkUtils.isWifi(this)) {
					if (!RuntimeConfig.isDownloadAllowed) {
						showMobileNetworkWarning(this);
						// Leaving the switch here defers startUpdate to the warning's confirm
						// button.
						break;
					}
					startUpdate();
				} else {
					startUpdate();
				}
			}
			break;
		case R.id.iv_stop_update:
			setDownloadingState(false);// 进度条隐藏，apk文字显示
			stopUpdateButton.setVisibility(View.GONE);
			beginUpdateButton.setVisibility(View.VISIBLE);
			VersionUpdate.downloadProgress = 0;
			VersionUpdate.downloadedBytes = 0;
			// Zeroing the shared counters makes progressHandler show 0. The stop flag also makes
			// onSuccess skip installation even if the download later reaches 100.
			RuntimeConfig.isDownloadStopped = true;
			break;
		default:
			break;
		}
	}

	/**
	 * 进度条和下载大小 轮询线程
	 */
	private boolean isPolling = false;

	class ProgressPollThread extends Thread {
		public void run() {
			// Each pass posts what=1 and then sleeps one second. An interrupt only prints the
			// stack trace, and the loop goes on.
			while (isPolling) {
				progressMessage = new Message();
				progressMessage.what = 1;
				progressHandler.sendMessage(progressMessage);
				try {
					sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return;
		}
	}

	// 消息处理
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 设置进度条进度和下载字节百分比
				if (VersionUpdate.downloadProgress != 0) {
					updateProgressBar
							.setProgress(VersionUpdate.downloadProgress);
					fileProgressView.setText(formatDownloadSize()
							+ "/"
							+ AppSettings.getInstance(getApplicationContext()).getTotalSize());
				} else {
					updateProgressBar.setProgress(0);
					fileProgressView.setText("0.00B"
							+ "/"
							+ AppSettings.getInstance(getApplicationContext()).getTotalSize());
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// A new poll thread is submitted on every start; the previous one ends through the flag
		// that onPause cleared.
		isPolling = true;
		ThreadPoolManager.getInstance().getCachedPool()
				.execute(new ProgressPollThread());
		// 设置下载界面的状态
		if (VersionUpdate.downloadProgress != 0) {
			stopUpdateButton.setVisibility(View.VISIBLE);
			beginUpdateButton.setVisibility(View.GONE);
			setDownloadingState(true);
		} else {
			stopUpdateButton.setVisibility(View.GONE);
			beginUpdateButton.setVisibility(View.VISIBLE);
			setDownloadingState(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both outcomes show the stored feature text; after a failed check, whatever AppSettings
		// already holds is displayed.
		VersionUpdate.getInstance().checkUpdate(new LoadListenerImpl() {

			@Override
			public void onSuccess(Object arg) {
				// 升级的内容
				featureMessageView
						.setText(AppSettings.getInstance(getApplicationContext()).getVersionFeature());
			}
			@Override
			public void onFailure(Object arg) {
				featureMessageView
				.setText(AppSettings.getInstance(getApplicationContext()).getVersionFeature());
			}

		}, getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPolling = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a builder left over from a destroyed instance would keep the null check
		// false and block the warning for every later instance.
		networkWarningBuilder = null;
	}

	/**
	 * 返回下载显示的字节大小 如230K 22M
	 * */
	private String formatDownloadSize() {
		// Thresholds are 1024, 1048576 and 1073741824 bytes; for example, 1536 gives "1.50K" and
		// 2621440 gives "2.50M". The pattern "#.00" has no required integer digit, so 0 gives
		// ".00B". Sizes of 1073741824 bytes or more return the empty string.
		long downloadByteSize = VersionUpdate.downloadedBytes;
		DecimalFormat df = new DecimalFormat("#.00");
		String downloadByteSizeText = "";
		if (downloadByteSize < 1024) {
			downloadByteSizeText = df.format((double) downloadByteSize) + "B";
		} else if (downloadByteSize < 1048576) {
			downloadByteSizeText = df.format((double) downloadByteSize / 1024)
					+ "K";
		} else if (downloadByteSize < 1073741824) {
			downloadByteSizeText = df
					.format((double) downloadByteSize / 1048576) + "M";
		}
		return downloadByteSizeText;
	}

	/**
	 * 下载apk
	 */
	public void startUpdate() {
		// 下载apk
		VersionUpdate.getInstance().downloadApk(new LoadListenerImpl() {

			@Override
			public void onSuccess(Object arg) {
				super.onSuccess(arg);
				// Installs only when the user has not stopped the download and progress is exactly
				// 100; in any other case onSuccess changes nothing.
				if (!RuntimeConfig.isDownloadStopped
						&& VersionUpdate.downloadProgress == 100) {
					VersionUpdate.downloadProgress = 0;
					VersionUpdate.downloadedBytes = 0;
					setDownloadingState(false);
					stopUpdateButton.setVisibility(View.GONE);
					beginUpdateButton.setVisibility(View.VISIBLE);
					// 安装apk
					VersionUpdate.getInstance().installApk(VersionFeatureActivity.this);
				}
			}

			@Override
			public void onFailure() {
				super.onFailure();
				// Resets the UI, the shared counters and the stop flag, then deletes the APK, so
				// the next start begins from zero.
				setDownloadingState(false);
				RuntimeConfig.isDownloadStopped = false;
				stopUpdateButton.setVisibility(View.GONE);
				beginUpdateButton.setVisibility(View.VISIBLE);
				updateProgressBar.setProgress(0);
				fileProgressView.setText("0.00B"
						+ "/"
						+ AppSettings.getInstance(getApplicationContext()).getTotalSize());
				VersionUpdate.downloadProgress = 0;
				VersionUpdate.downloadedBytes = 0;
				VersionUpdate.deleteOldApk(VersionFeatureActivity.this);// 删除apk
			}

			@Override
			public void onCancel(Object arg) {
				super.onCancel(arg);
			}

		}, getApplicationContext());
	}
	
}
