/*
 * Settings screen for password protection, with a checkbox to turn it on or off and a row to
 * change the password. Ticking or unticking the box changes no setting itself; it opens either
 * PasswordProtectSettingActivity or CancelPassActivity. onResume resets the box from stored
 * settings on return, so if the opened screen changes nothing, the box shows the saved state
 * again.
 */
package com.taltalia.eye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.publico.util.AppSettings;
import com.velvelix.mvpart.util.Logger;

public class PassProtectActivity extends Activity implements View.OnClickListener {

    private ImageView backImageView;
    private CheckBox passProtectCheckBox;
    private LinearLayout modifyPassLayout;
    private TextView tv_modify;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreateView ");
        setContentView(R.layout.fragment_pass_protect_main);
        initViews();
        setListeners();
    }

    private void initViews() {

        backImageView = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_app_title_text);
        titleView.setText(getString(R.string.PASSWORD_PROTECT));
        backImageView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        passProtectCheckBox = (CheckBox) findViewById(R.id.cb_pass_protect);
        tv_modify = (TextView) findViewById(R.id.tv_modify_pass_protect);
        modifyPassLayout = (LinearLayout) findViewById(R.id.linearlayout_modify_pass_protect);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Darkens the modify row's label only when protection is on; nothing here reverts the
        // colour.
        if (AppSettings.getInstance(this).isPassProtectEnabled()) {
            tv_modify.setTextColor(getResources().getColor(R.color.black));
        }
        // Resyncs the box on every resume, which undoes a click whose follow-up screen was left
        // without saving.
        passProtectCheckBox.setChecked(AppSettings.getInstance(this).isPassProtectEnabled());
    }

    private void setListeners() {
        backImageView.setOnClickListener(this);
        passProtectCheckBox.setOnClickListener(this);
        modifyPassLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.cb_pass_protect:

                // isChecked already reflects the state after this click: newly ticked opens setup,
                // newly unticked opens cancellation.
                if (passProtectCheckBox.isChecked()) {
                    Intent intent = new Intent(PassProtectActivity.this, PasswordProtectSettingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PassProtectActivity.this, CancelPassActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.linearlayout_modify_pass_protect:

                // The modify row does nothing while protection is off.
                if (AppSettings.getInstance(this).isPassProtectEnabled()) {
                    Intent intent = new Intent(PassProtectActivity.this, ModifyPasswordActivity.class);
                    startActivity(intent);
                }
                break;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


}
