/*
 * Shows the About screen: the installed version name next to a fixed date, a one-row list that
 * reports update status, a privacy-policy button, and a hidden log export on the picture. onCreate
 * fills the row arrays before it builds the views, and fills them again when the update check
 * succeeds. A quick second tap on the picture offers to send logs. A worker thread then dumps
 * logcat to a text file, zips it and posts to the main-thread handler, which dismisses the
 * progress dialog and starts the send. logDir and zipFileName are set by that tap and read by the
 * thread, the send step and the cleanup in onActivityResult.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.FeatureAdapter;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.FileUtil;
import com.taltalia.eye.publico.util.VersionUpdate;
import com.taltalia.eye.publico.util.ZipUtils;
import com.velvelix.mvpart.util.PathUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AboutActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView ivBack;
	private ImageView ivMenu;
	private TextView versionText;
	private TextView titleText;
	private ListView featureList;
	private FeatureAdapter featureAdapter;
	/**
	 * Parallel one-element arrays for the list row; slot 0 is the version-update row, and
	 * updateVersionStatus rewrites that slot in place.
	 */
	private int[] iconIds;
	private String[] titles;
	private String[] statusTexts;
	private Button webButton;
	private ImageView pictureView;
	private AlertDialog progressDialog;
	/**
	 * Time of the last picture tap that only armed the gesture; starting at 0 means the first tap
	 * always just records the time.
	 */
	private long lastClickTime = 0;
	/**
	 * These three are set on each confirmed picture gesture and read later by the worker thread,
	 * sendLogEmail and onActivityResult.
	 */
	private String logDir;
	private String logFileName;
	private String zipFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The icon slot starts at 0 and gets a drawable only when a newer version is recorded.
		iconIds = new int[] { 0 };
		titles = new String[] { getString(R.string.version_update) };
		statusTexts = new String[] { getString(R.string.latest_version_now) };
		// Must run before initViews, because the adapter is built there from these arrays.
		updateVersionStatus();
		setContentView(R.layout.fragment_about);
		initViews();
		showVersionInfo();
		bindClickListeners();
		RuntimeConfig.aboutOpened = true;
		// Asks the update server; a newer version it reports shows in the row as above.
		VersionUpdate.getInstance().checkUpdate(new LoadListenerImpl() {
			@Override
			public void onSuccess(Object result) {
				// Rewrites slot 0 from stored settings and redraws; if settings still report no
				// new version, the row keeps its default texts.
				updateVersionStatus();
				featureAdapter.notifyDataSetChanged();
			}
		}, getApplicationContext());
	}

	/**
	 * 版本更新状态改变：如果有新版本，更新图标和状态文本
	 */
	private void updateVersionStatus() {
		// With no newer version recorded, the arrays stay as built and show the latest-version
		// text.
		if (AppSettings.getInstance(this).hasNewVersion()) {
			iconIds[0] = R.drawable.icon_arrowlistright_new;
			statusTexts[0] = AppSettings.getInstance(this).getNewVersionName();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps do nothing unless a newer version is recorded; then row 0 opens the version
		// feature screen.
		if (AppSettings.getInstance(this).hasNewVersion()) {
			switch (position) {
			case 0:
				startActivity(new Intent(this, VersionFeatureActivity.class));
				break;
			}
		}
	}

	/**
	 * 显示版本信息
	 */
	private void showVersionInfo() {
		PackageManager manager = getPackageManager();
		try {
			String version = manager.getPackageInfo(getPackageName(), 0).versionName;
			// The date comes from a fixed millisecond constant, not the clock, so every run shows
			// the same day in the form "version (yyyy-MM-dd)".
			Date date = new Date(1511779325259L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String strDate = sdf.format(date);
			versionText.setText(version + " (" + strDate + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivBack.setVisibility(View.VISIBLE);
		ivMenu.setVisibility(View.GONE);
		versionText = (TextView) findViewById(R.id.tv_version_about);
		titleText = (TextView) findViewById(R.id.tv_app_title_text);
		titleText.setText(getString(R.string.ABOUT));
		webButton = (Button) findViewById(R.id.btnWeb);
		featureList = (ListView) findViewById(R.id.lv_aboutFeature);
		featureAdapter = new FeatureAdapter(this, titles, iconIds, statusTexts);
		featureList.setAdapter(featureAdapter);
		featureList.setOnItemClickListener(this);
		pictureView = (ImageView)findViewById(R.id.iv_picture);

		// Built once and shown from the log prompt; it cannot be cancelled, so it stays up until
		// the handler dismisses it.
		progressDialog = new AlertDialog.Builder(this).setMessage("Is running,please wait...").setCancelable(false).create();

	}

	/**
	 * 为控件绑定事件监听方法
	 */
	private void bindClickListeners() {
		ivBack.setOnClickListener(this);
		webButton.setOnClickListener(this);
		pictureView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_picture:
				// Double-tap gesture: a tap more than 1.5 s after the recorded time only records
				// it, and a tap within 1.5 s goes on to the prompt. For taps at 10.0 s and 11.0 s,
				// the first records and the second, 1.0 s later, prompts.
				if(System.currentTimeMillis() - lastClickTime > 1500)
				{
					lastClickTime = System.currentTimeMillis();
					break;
				}
				logDir = PathUtils.getStorageDir(this) + getString(R.string.app_name) + "/log/";
				FileUtil.createDirectory(logDir);
				// One second-resolution stamp is shared by the text and zip names, so the zip step
				// and the mail subject refer to the same run.
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String time = format.format(new Date());
				logFileName = "logcat_" + time + ".txt";
				zipFileName = "logcat_" + time + ".zip";
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do you want to send log to mailbox?");
				builder.setNegativeButton("no", null);
				builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The dialog is shown before the thread starts; message 0 or 1 from the
						// worker dismisses it.
						progressDialog.show();
						collectLogcat();
					}
				});
				builder.show();
				break;
			case R.id.btnWeb:
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(getString(R.string.prevacy_policy_url));
				intent.setData(content_url);
				// Wrapped so that a device with no app able to open the URL simply ignores the
				// tap.
				try {
					startActivity(intent);
				} catch (Exception excp) {
				}
				break;
		}
	}

	private void collectLogcat() {
		// Runs off the main thread because logcat output is read to its end; results come back
		// only through handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<String> commandLine = new ArrayList<String>();
					commandLine.add("logcat");
					// -d dumps the current log and exits, so readLine reaches end of stream; -v
					// time prefixes each line with its timestamp.
					commandLine.add("-d");
					commandLine.add("-v");
					commandLine.add("time");
					String[] args = new String[commandLine.size()];
					commandLine.toArray(args);
					Process process = Runtime.getRuntime().exec(commandLine.toArray(args));
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					StringBuffer buffer = new StringBuffer();
					String line = "";
					while ((line = reader.readLine()) != null) {
						buffer.append(line + '\n');
					}
					String logText = buffer.toString();
					File logFile = new File(logDir + logFileName);
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
					// Opened in append mode; because the name carries a per-tap stamp, the file is
					// normally new.
					FileOutputStream stream = new FileOutputStream(logFile, true);
					stream.write(logText.getBytes());
					stream.close();
					reader.close();
					// Writes the zip beside the text file under the same stamp; only the zip is
					// attached when sending.
					ZipUtils.zip(logDir + logFileName, logDir + zipFileName);
					// Only reached on success; on any exception message 1 dismisses the progress
					// dialog without sending.
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.getStackTrace();
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void sendLogEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		//采用file协议，按照路径分享文件
		intent.setType("application/octet-stream");
		// Attaches the zip by its file path.
		Uri uri = Uri.parse("file://" + logDir + "/" + zipFileName);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Subject and body are the app name plus the zip name without its four-character ".zip"
		// suffix, so logcat_<stamp>.zip becomes "<app>-logcat_<stamp>".
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + "-" +zipFileName.substring(0, zipFileName.length() - 4));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "-" +zipFileName.substring(0, zipFileName.length() - 4));
		// Request code 4 is the value onActivityResult checks before cleaning up.
		startActivityForResult(intent, 4);
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread; the worker posts 0 for success and 1 for failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					progressDialog.dismiss();
					sendLogEmail();
					break;
				case 1:
					progressDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clears logDir through FileUtil once the send activity returns, whatever its result code.
		if (requestCode == 4)
		{
			//删除日志
			FileUtil.deleteDirectoryContents(logDir);
		}
	}
}
