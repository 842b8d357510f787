/*
 * Password-protection hub: a checkbox and a modify row, both driven by the protection flag in
 * SpUtil. Ticking the checkbox opens PasswordProtectSettingActivity and unticking opens
 * CancelPassActivity; the modify row opens ModifyPasswordActivity only when protection is on.
 * onResume reloads the checkbox and text color, so the screen shows what those screens saved.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;

public class PassProtectActivity extends Activity implements OnClickListener {
	private CheckBox cbPassProtect;
	private TextView tvModify;
	private String password, confirmPass;
	private ImageView ivMenu, ivBack, ivSave;
	private LinearLayout llModifyPassProtect;
	private TextView tvTitle;

	private View mView;
	private View parentView;
	private ConfigFragment parent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("onCreateView ");
		setContentView(R.layout.fragment_pass_protect_main);
		
		
		initView();
		setListener();
		
	}

	private void initView() {
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle=(TextView) findViewById(R.id.tv_app_title_text);
		tvTitle.setText(getString(R.string.PASSWORD_PROTECT));
		ivBack.setVisibility(View.VISIBLE);
		
		tvTitle.setVisibility(View.VISIBLE);
		cbPassProtect = (CheckBox) findViewById(R.id.cb_pass_protect);
		tvModify = (TextView) findViewById(R.id.tv_modify_pass_protect);
		llModifyPassProtect = (LinearLayout) findViewById(R.id.linearlayout_modify_pass_protect);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Text turns black only when protection is on; otherwise its color is left as it was.
		if ((SpUtil.getInstance(PassProtectActivity.this).getPasswordProtect())) {
			tvModify.setTextColor(getResources().getColor(R.color.black));
		}

		// The checkbox is set from the stored flag, undoing the click's own toggle when the opened
		// screen saved nothing.
		cbPassProtect.setChecked(SpUtil.getInstance(PassProtectActivity.this)
				.getPasswordProtect());
	}

	private void setListener() {
		ivBack.setOnClickListener(this);
		cbPassProtect.setOnClickListener(this);
		llModifyPassProtect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
				finish();
			
			
			break;
		case R.id.cb_pass_protect:
			// isChecked already holds the state after the click, so ticking leads to setup and
			// unticking to cancelling.
			if (cbPassProtect.isChecked()) {
				 intent = new Intent(PassProtectActivity.this,
						PasswordProtectSettingActivity.class);
				startActivity(intent);
				
			}else{
				intent = new Intent(PassProtectActivity.this,
					CancelPassActivity.class);
			startActivity(intent);
			}
			break;
		
		case R.id.linearlayout_modify_pass_protect:
			// Ignored while protection is off.
			if (SpUtil.getInstance(PassProtectActivity.this).getPasswordProtect())
			{
				 intent = new Intent(PassProtectActivity.this, ModifyPasswordActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
}
