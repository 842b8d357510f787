/*
 * Shows the alarm preferences as three check boxes (vibration, sound and no-disturb) and writes
 * each change to AppSettings as soon as it happens. initViews loads the saved values before
 * bindListeners attaches the listener, so the initial setChecked calls store nothing. Turning
 * no-disturb on clears and locks the other two boxes, while turning it off only unlocks them.
 * onCreate also raises RuntimeConfig.alarmSettingShown.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.util.AppSettings;

public class AlarmSettingActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private ImageView menuView;
	private ImageView backView;
	private CheckBox vibrationBox;
	private CheckBox soundBox;
	private TextView titleView;
	private boolean hasPendingChange = false;
	private CheckBox noDisturbBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_alarm_setting);
		// The views must be found and filled before listeners are bound; reversing these calls
		// would make the initial setChecked calls write the loaded values straight back.
		initViews();
		bindListeners();
		RuntimeConfig.alarmSettingShown = true;
	}

	private void initViews() {
		menuView = (ImageView) findViewById(R.id.iv_menu);
		backView = (ImageView) findViewById(R.id.iv_back);
		menuView.setVisibility(View.GONE);
		backView.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.tv_app_title_text);
		titleView.setText(getString(R.string.alarm_settings));
		vibrationBox = (CheckBox) findViewById(R.id.cb_vibration);
		soundBox = (CheckBox) findViewById(R.id.notification_sound);
		noDisturbBox = (CheckBox) findViewById(R.id.cb_no_disturb);
		vibrationBox.setChecked(AppSettings.getInstance(this).isVibrationEnabled());
		soundBox.setChecked(AppSettings.getInstance(this).isSoundEnabled());
		noDisturbBox.setChecked(AppSettings.getInstance(this).isNoDisturbEnabled());
		// A saved no-disturb state starts both other boxes disabled, so the lock still holds when
		// the screen is reopened.
		if (AppSettings.getInstance(this).isNoDisturbEnabled()) {
			soundBox.setEnabled(false);
			vibrationBox.setEnabled(false);
		}
	}
	
	private void bindListeners() {
		backView.setOnClickListener(this);
		vibrationBox.setOnCheckedChangeListener(this);
		soundBox.setOnCheckedChangeListener(this);
		noDisturbBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_vibration:
			// The box already holds this state, and CompoundButton.setChecked does not notify
			// again for an unchanged state, so this call does not recurse.
			vibrationBox.setChecked(isChecked);
			AppSettings.getInstance(this).setVibrationEnabled(isChecked);
			break;
		case R.id.notification_sound:
			soundBox.setChecked(isChecked);
			AppSettings.getInstance(this).setSoundEnabled(isChecked);
			break;
		case R.id.cb_no_disturb:
			// Here !isChecked is false. Unchecking each box fires this listener again for that
			// box, which stores false too, so each value is written twice with the same result.
			if (isChecked) {
				vibrationBox.setChecked(!isChecked);
				AppSettings.getInstance(this).setVibrationEnabled(!isChecked);
				soundBox.setChecked(!isChecked);
				AppSettings.getInstance(this).setSoundEnabled(!isChecked);
				soundBox.setEnabled(false);
				vibrationBox.setEnabled(false);
			} else {
				// Leaving no-disturb only re-enables the boxes; both stay unchecked until the user
				// sets them again.
				soundBox.setEnabled(true);
				vibrationBox.setEnabled(true);
			}
			noDisturbBox.setChecked(isChecked);
			AppSettings.getInstance(this).setNoDisturbEnabled(isChecked);
		default:
			break;
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
