/*
 * Changes the stored protection password: save checks the old password against the one kept in
 * SpUtil, then needs a non-empty new password typed twice the same. On success it turns protection
 * on, stores the new password and closes. A static flag in Constants is true from onCreate until
 * onDestroy.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.utils.SpUtil;

public class ModifyPasswordActivity extends Activity implements OnClickListener{

	private EditText etOld, etNew, etConfirm;
	private String oldPass, newPass, newPassConifrm;
	private ImageView ivSave, ivBack;
	private TextView tvTitle;
	private ConfigFragment parent;
	private Button btCreateNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_modify_password);
		initView();
		setListener();
		Constants.modifypassprotectFrg = true;
		
	}

	private void setListener() {
		ivBack.setOnClickListener(this);
		ivSave.setOnClickListener(this);
		
		
	}

	private void initView() {
		etOld = (EditText) findViewById(R.id.et_input_old_pass);
		etNew = (EditText) findViewById(R.id.et_input_new_pass);
		etConfirm = (EditText) findViewById(R.id.et_confirm_new_pass_protect);
		
		
		ivSave = (ImageView) findViewById(R.id.iv_save);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivSave.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		
		tvTitle=(TextView) findViewById(R.id.tv_app_title_text);
		tvTitle.setText(getString(R.string.PASSWORD_PROTECT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back only closes the screen; nothing typed is saved.
			ivBack.setVisibility(View.VISIBLE);
			ivSave.setVisibility(View.GONE);
				finish();
		
			break;
		case R.id.iv_save:
			
				oldPass = etOld.getText().toString();
				newPass = etNew.getText().toString();
				newPassConifrm=etConfirm.getText().toString();
				
				// Checks run in order and stop at the first failure, each showing a toast and
				// keeping the screen open: old password empty or not equal to the stored one, new
				// password empty, confirmation empty, confirmation different. E.g. a correct old
				// password with new entries abc and abd gives the different_password toast.
				if (TextUtils.isEmpty(oldPass)||!(SpUtil.getInstance(ModifyPasswordActivity.this).getPasswordProtectNumber().equals(oldPass))){
					Toast.makeText(this, getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), Toast.LENGTH_SHORT).show();
					
				}else if (TextUtils.isEmpty(newPass)) {
					Toast.makeText(this, getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(newPassConifrm)) {
					Toast.makeText(this, getString(R.string.input_pwd), Toast.LENGTH_SHORT).show();
				} else if(!newPassConifrm.equals(newPass)){
					Toast.makeText(this, getString(R.string.different_password), Toast.LENGTH_SHORT).show();
					
				}
				else {
					// Protection is switched on together with storing the new password, so it ends
					// up on whatever its earlier state.
					SpUtil.getInstance(ModifyPasswordActivity.this).setPasswordProtect(true);
					SpUtil.getInstance(ModifyPasswordActivity.this).setPasswordProtectNumber(newPass);
					
					ivBack.setVisibility(View.VISIBLE);
					ivSave.setVisibility(View.GONE);
					
					finish();
					
				}
		           
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Constants.modifypassprotectFrg = false;
	}
}
