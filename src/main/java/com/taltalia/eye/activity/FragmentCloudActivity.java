/*
 * Shows a settings screen with back and save buttons in its title bar and, on save, stores the
 * seek bar's progress and range values through AppSettings. It reads the values from the static
 * MySeekbar.seekResult, falling back to fixed defaults when no result exists, and sets
 * RuntimeConfig.cloudOpened once the screen is created.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.widget.MySeekbar;

public class FragmentCloudActivity extends Activity implements View.OnClickListener {
    private ImageView backButton;
    private int progressValue;
    private int rangeValue;
    private ImageView saveButton;
    private TextView titleView;
    private ImageView menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cloud_step);
        initViews();
        bindListeners();
        // The static flag stays true after this screen closes, since nothing here clears it.
        RuntimeConfig.cloudOpened = true;
    }

    private void bindListeners() {
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
    }

    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.saveButton = (ImageView) findViewById(R.id.iv_save);
        this.menuButton = (ImageView) findViewById(R.id.iv_menu);
        this.titleView = (TextView) findViewById(R.id.tv_app_title_text);
        this.titleView.setText(getString(R.string.real_preview_cloud));
        // Visibility 0 shows the back and save icons, and 8 removes the menu icon from the layout.
        this.backButton.setVisibility(0);
        this.saveButton.setVisibility(0);
        this.menuButton.setVisibility(8);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                return;
            case R.id.iv_save:
                // When seekResult is null the defaults 5 and 375 are saved instead, so a save
                // always writes both values.
                if (MySeekbar.seekResult != null) {
                    this.progressValue = MySeekbar.seekResult.getProgressValue();
                    this.rangeValue = MySeekbar.seekResult.getRangeValue();
                } else {
                    this.progressValue = 5;
                    this.rangeValue = 375;
                }
                AppSettings.getInstance(this).setProgressValue(this.progressValue);
                AppSettings.getInstance(this).setRangeValue(this.rangeValue);
                // Duration 0 is the short toast length; the screen stays open after saving.
                Toast.makeText(getApplicationContext(), getString(R.string.ptz_save), 0).show();
                return;
            default:
                return;
        }
    }
}
