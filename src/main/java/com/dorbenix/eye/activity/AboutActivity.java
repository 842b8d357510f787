/*
 * Shows an About screen with a title bar whose back button closes it. It also shows a label
 * holding the app's version name followed by a date in brackets. The date comes from
 * getApkUpdateTime, which reads the modification time recorded for the classes.dex entry inside
 * the installed APK.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.ConfigFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 关于
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    private TextView tvVersion;
    private ImageView ivBack;
    private ImageView ivMenu;
    private TextView tvTitle;
    private ConfigFragment parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        initView();
        setVersionName();
        setListener();
        // Sets the shared Constants.aboutFrg flag each time this screen is created. Nothing in
        // this class clears it.
        Constants.aboutFrg = true;
    }

    /**
     * Label text is the localized version string, a space, the version name, then the date
     * formatted as yyyy-MM-dd in brackets. Any exception is only logged, and the label keeps its
     * layout text.
     */
    private void setVersionName() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            String version = pi.versionName;
            Date d = new Date(getApkUpdateTime(this));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String updateTime = sdf.format(d);

            tvVersion.setText(getString(R.string.version) + " " + version + " " + "(" + updateTime + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the installed APK at applicationInfo.sourceDir as a zip and returns the time of its
     * classes.dex entry in epoch milliseconds. The finally block closes the zip on every path. On
     * a package lookup or I/O failure it returns 0, which setVersionName formats as the epoch
     * date.
     */
    public static long getApkUpdateTime(Context context) {
        PackageManager pm = context.getPackageManager();
        ZipFile zipfile = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            zipfile = new ZipFile(packageInfo.applicationInfo.sourceDir);
            ZipEntry zipEntry = zipfile.getEntry("classes.dex");
            long time = zipEntry.getTime();
            return time;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        // Only the back icon is used on this screen, so the menu icon of the shared title layout
        // is hidden.
        ivBack.setVisibility(View.VISIBLE);
        ivMenu.setVisibility(View.GONE);
        tvVersion = (TextView) findViewById(R.id.tv_version_about);
        tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
        tvTitle.setText(getString(R.string.ABOUT));
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
