/*
 * Turns off password protection once the user types the stored protection number. Tapping save
 * compares the input with the number stored in SpUtil. A match clears both the flag and the number
 * and closes the screen; any other input shows an error toast and keeps it open.
 * Constants.cancelpassprotectFrg is true from onCreate until onDestroy.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.utils.SpUtil;

public class CancelPassActivity extends Activity implements View.OnClickListener {

    private ImageView ivBack, ivSave;
    private EditText etInputPassProtect;
    private String passProtect;
    private TextView tvTitle;
    private ConfigFragment parent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cancel_pass);
        initView();
        Constants.cancelpassprotectFrg = true;
        setListener();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSave = (ImageView) findViewById(R.id.iv_save);
        ivBack.setVisibility(View.VISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        etInputPassProtect = (EditText) findViewById(R.id.et_input_pass_cancel);
        tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
        tvTitle.setText(getString(R.string.PASSWORD_PROTECT));
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        ivSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Going back leaves the protection setting unchanged.
                finish();
                break;
            case R.id.iv_save:
                // Read at tap time, so the text currently in the field is what gets checked.
                passProtect = etInputPassProtect.getText().toString();
                // Empty input is rejected before the comparison, so it always gets the error
                // toast.
                if (!TextUtils.isEmpty(passProtect)
                        && SpUtil.getInstance(this).getPasswordProtectNumber().equals(passProtect)) {
                    SpUtil.getInstance(this).setPasswordProtect(false);
                    // The stored number is removed as well as the flag being cleared.
                    SpUtil.getInstance(this).setPasswordProtectNumber(null);
                    finish();
                } else {
                    Toast.makeText(this, getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset so the flag marks only the time this screen exists.
        Constants.cancelpassprotectFrg = false;
    }

}
