/*
 * Screen for setting a new protect password without asking for an old one: the user types it
 * twice. Save stores it and enables protection only if both entries are non-empty and equal, and
 * shows a toast at the first failed check. RuntimeConfig.passwordSettingShowing is true between
 * onCreate and onDestroy.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.util.AppSettings;
import com.velvelix.mvpart.util.Logger;

public class PasswordProtectSettingActivity extends Activity
        implements View.OnClickListener{
    private EditText et_confirm;
    private EditText et_inputPassword;
    /**
     * The two entries as read when Save is pressed.
     */
    private String one;
    private String two;
    private ImageView backImage;
    private ImageView saveImage;


    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_pass_protect);
        initViews();
        setListeners();
        RuntimeConfig.passwordSettingShowing = true;
        Logger.debug("popBackStack onCreate");
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.iv_back);
        saveImage = (ImageView) findViewById(R.id.iv_save);
        backImage.setVisibility(View.VISIBLE);
        saveImage.setVisibility(View.VISIBLE);
        et_inputPassword = (EditText) findViewById(R.id.et_input_pass);
        et_confirm = (EditText) findViewById(R.id.et_confirm_pass);
        titleView = (TextView) findViewById(R.id.tv_app_title_text);
        titleView.setText(getString(R.string.PASSWORD_PROTECT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                one = et_inputPassword.getText().toString();
                two = et_confirm.getText().toString();

                // Checks run in order: first entry empty, then confirmation empty, then mismatch.
                // Each returns without saving.
                if (TextUtils.isEmpty(one)) {
                    Toast.makeText(
                            PasswordProtectSettingActivity.this,
                            PasswordProtectSettingActivity.this.getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(two)) {
                    Toast.makeText(
                            PasswordProtectSettingActivity.this,
                            PasswordProtectSettingActivity.this.getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, "abc" and "abd" show the different_password toast and keep the
                // screen open.
                if (!one.equals(two)) {
                    Toast.makeText(
                            PasswordProtectSettingActivity.this,
                            PasswordProtectSettingActivity.this
                                    .getString(R.string.different_password),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Once saved, PassProtectActivity's onResume shows the box ticked on return.
                AppSettings.getInstance(this).setPassProtectEnabled(true);
                AppSettings.getInstance(this).setProtectPassword(one);
                // Both title-bar buttons are hidden before the screen closes.
                backImage.setVisibility(View.GONE);
                saveImage.setVisibility(View.GONE);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate.
        RuntimeConfig.passwordSettingShowing = false;

    }


}
