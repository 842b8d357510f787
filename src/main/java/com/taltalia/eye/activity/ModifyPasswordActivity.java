/*
 * Screen for changing the password-protection password: the user enters the current protect
 * password, then the new one twice. Save checks the inputs in order and stops at the first failure
 * with a toast. Only when every check passes is the new password stored and protection marked
 * enabled. RuntimeConfig.modifyPasswordShowing is true between onCreate and onDestroy.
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

public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
    private EditText newConfirmPassword;
    private EditText newPassword;
    private EditText oldPassword;
    /**
     * These hold the three inputs as read when Save is pressed.
     */
    private String old;
    private String pa;
    private String newOne;
    private ImageView saveImage;
    private ImageView backImage;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_modify_password);
        initViews();
        setListeners();
        RuntimeConfig.modifyPasswordShowing = true;
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        saveImage.setOnClickListener(this);
    }

    private void initViews() {

        oldPassword = (EditText) ModifyPasswordActivity.this.findViewById(R.id.et_input_old_pass);
        newPassword = (EditText) ModifyPasswordActivity.this.findViewById(R.id.et_input_new_pass);
        newConfirmPassword = (EditText) ModifyPasswordActivity.this.findViewById(R.id.et_confirm_new_pass_protect);

        saveImage = (ImageView) ModifyPasswordActivity.this.findViewById(R.id.iv_save);
        backImage = (ImageView) ModifyPasswordActivity.this.findViewById(R.id.iv_back);
        saveImage.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        tv_title = (TextView) findViewById(R.id.tv_app_title_text);
        tv_title.setText(getString(R.string.PASSWORD_PROTECT));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Back discards the input, hiding Save before finishing.
                backImage.setVisibility(View.VISIBLE);
                saveImage.setVisibility(View.GONE);
                finish();
                break;
            case R.id.iv_save:

                old = oldPassword.getText().toString();
                pa = newPassword.getText().toString();
                newOne = newConfirmPassword.getText().toString();
                // The current password must be non-empty and exactly equal to the stored one. For
                // example, stored "1234" and typed "1235" shows the error toast and saves nothing.
                if (TextUtils.isEmpty(old) || !AppSettings.getInstance(this).getProtectPassword().equals(old)) {
                    Toast.makeText(ModifyPasswordActivity.this, getString(R.string
                            .NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The new password and its confirmation are checked separately for emptiness, and
                // both use the same prompt.
                if (TextUtils.isEmpty(pa)) {
                    Toast.makeText(
                            ModifyPasswordActivity.this,
                            ModifyPasswordActivity.this.getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newOne)) {
                    Toast.makeText(
                            ModifyPasswordActivity.this,
                            ModifyPasswordActivity.this.getString(R.string.input_pwd),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both values are known to be non-empty here and must match exactly, case
                // included.
                if (!newOne.equals(pa)) {
                    Toast.makeText(
                            ModifyPasswordActivity.this,
                            ModifyPasswordActivity.this
                                    .getString(R.string.different_password),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The new password overwrites the stored one, and protection is set to enabled
                // even if it already was.
                AppSettings.getInstance(this).setPassProtectEnabled(true);
                AppSettings.getInstance(this).setProtectPassword(pa);
                backImage.setVisibility(View.VISIBLE);
                saveImage.setVisibility(View.GONE);
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RuntimeConfig.modifyPasswordShowing = false;
    }


}
