/*
 * Lets the user save a step value and a position from the static MySeekbar.seekBarEntity into
 * preferences through SpUtil. onCreate inflates the layout, sets up the title bar and back/save
 * listeners, then sets Constants.PTZFrg to true. Save reads both values from the entity, or falls
 * back to fixed defaults, stores them and shows a toast. Back finishes the screen without saving.
 */
package com.dorbenix.eye.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenix.eye.R;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.widget.MySeekbar;

public class FragmentCloudActivity extends Activity implements View.OnClickListener {

    private ConfigFragment parent;
    private TextView tvTitle;
    private ImageView ivBack, ivMenu, ivSave;
    private LinearLayout llSeekbar;
    /**
     * Both values are set only in the save branch of onClick, just before they are written to
     * preferences.
     */
    private int position;
    private int cloudStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_cloud_step);
        initView();
        setListener();
        // The flag is set to true on every creation, and nothing in this class resets it.
        Constants.PTZFrg = true;
    }
    private void setListener() {
        ivBack.setOnClickListener(this);
        ivSave.setOnClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSave = (ImageView) findViewById(R.id.iv_save);
        ivMenu = (ImageView) findViewById(R.id.iv_menu);
        tvTitle = (TextView) findViewById(R.id.tv_app_title_text);
        tvTitle.setText(getString(R.string.real_preview_cloud));
        ivBack.setVisibility(View.VISIBLE);
        ivSave.setVisibility(View.VISIBLE);
        // The menu icon is hidden and gets no listener; only back and save are wired in
        // setListener.
        ivMenu.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_save:
                // When the static entity is null, the defaults of step 5 and position 375 are
                // written instead, so a save always stores a pair.
                if (MySeekbar.seekBarEntity != null){
                    cloudStep = MySeekbar.seekBarEntity.getStep();
                    position = MySeekbar.seekBarEntity.getPosition();
                }else {
                    cloudStep = 5 ;
                    position  = 375;
                }
                // Both values go through the same SpUtil singleton, step first, and the toast
                // appears only after both calls return.
                SpUtil.getInstance(this).setCloudStep(cloudStep);
                SpUtil.getInstance(this).setPosition(position);
                Toast.makeText(getApplicationContext(), getString(R.string.ptz_save), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
