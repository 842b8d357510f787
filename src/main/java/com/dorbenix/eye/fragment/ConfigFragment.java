/*
 * Frames the settings screen: it sets the title, hides the save icon and places a
 * ConfigContentFragment in its content area. The menu icon calls MainActivity.toggle.
 */
package com.dorbenix.eye.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.MainActivity;
import com.dorbenix.eye.app.BaseFrg;

public class ConfigFragment extends BaseFrg implements View.OnClickListener {
    private View mView;
    private ImageView ivMenu;
    private ImageView ivSave;
    /**
     * The hosting activity must be a MainActivity, or the cast in onCreateView fails.
     */
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        mView = inflater.inflate(R.layout.fragment_config, null);
        initView();
        // Runs after initView because it uses ivSave.
        toContentFragment();
        setListener();
        return mView;
    }

    private void initView() {
        ivMenu = (ImageView) mView.findViewById(R.id.iv_menu);
        ivSave = (ImageView) mView.findViewById(R.id.iv_save);

    }

    private void setListener() {
        ivMenu.setOnClickListener(this);
    }

    public void toContentFragment() {
        initAppTitle(mView, getString(R.string.localesetting_menu), 1);
        ivSave.setVisibility(View.GONE);
        ConfigContentFragment fragment = new ConfigContentFragment();
        // replace swaps out any earlier content fragment instead of stacking a new one on top. The
        // commit is applied asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.config_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                activity.toggle();
                break;
            default:
                break;
        }
    }
}
