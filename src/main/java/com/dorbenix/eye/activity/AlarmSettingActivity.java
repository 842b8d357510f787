/*
 * Shows three alarm preferences (vibration, notification sound and no-disturb) as checkboxes
 * loaded from SpUtil, and writes each change straight back to SpUtil. onCreate inflates the
 * layout, loads the stored values, attaches the listeners and sets Constants.AlarmSettingFrg. The
 * back icon finishes the activity.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.utils.SpUtil;

public class AlarmSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private CheckBox cbVibration;
    private CheckBox cbNotificationSound;
    private CheckBox cbNoDisturb;
    private ImageView ivBack;
    private TextView tvTitle;
    private boolean flag = false;
    private ImageView ivMenu;
    private ConfigFragment parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_alarm_setting);
        initView();
        setListener();
        Constants.AlarmSettingFrg = true;
    };

    private void initView() {
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // The title bar shows a back icon in place of the menu icon.
        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
        tvTitle.setText(getString(R.string.alarm_settings));
        cbVibration = (CheckBox) findViewById(R.id.cb_vibration);
        cbNotificationSound = (CheckBox) findViewById(R.id.notification_sound);
        cbNoDisturb = (CheckBox) findViewById(R.id.cb_no_disturb);
        
        // States are set before setListener runs, so loading them does not fire onCheckedChanged
        // and rewrite the same values.
        cbVibration.setChecked(SpUtil.getInstance(this).getVibration());
        cbNotificationSound.setChecked(SpUtil.getInstance(this).getNotificationSound());
        cbNoDisturb.setChecked(SpUtil.getInstance(this).getNoDisturb());
        
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        cbVibration.setOnCheckedChangeListener(this);
        cbNotificationSound.setOnCheckedChangeListener(this);
        cbNoDisturb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id; each case saves the new state under its own preference.
        switch (buttonView.getId()) {
            case R.id.cb_vibration:
                // The box already holds isChecked, so this call changes nothing and raises no
                // further callback.
                cbVibration.setChecked(isChecked);
                SpUtil.getInstance(this).setVibration(isChecked);
                break;
            case R.id.notification_sound:
                cbNotificationSound.setChecked(isChecked);
                SpUtil.getInstance(this).setNotificationSound(isChecked);
                break;
            case R.id.cb_no_disturb:
                cbNoDisturb.setChecked(isChecked);
                SpUtil.getInstance(this).setNoDisturb(isChecked);
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Every toggle has already been saved, so closing needs no extra step.
                finish();
                break;

            default:
                break;
        }
    }

}
