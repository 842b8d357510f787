/*
 * Shows the list of settings rows inside ConfigFragment and opens a separate activity for each
 * row. onCreateView binds the five rows and adjusts the title-bar icons, then setListener sends
 * every row click to onClick. onClick picks the activity by view id.
 */
package com.dorbenix.eye.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbenix.eye.R;
import com.dorbenix.eye.activity.AboutActivity;
import com.dorbenix.eye.activity.AlarmSettingActivity;
import com.dorbenix.eye.activity.FragmentCloudActivity;
import com.dorbenix.eye.activity.HelloActivity;
import com.dorbenix.eye.activity.PassProtectActivity;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.constants.Constants;

public class ConfigContentFragment extends BaseFrg implements View.OnClickListener {
    private LinearLayout llPassProtect;
    private LinearLayout llCloudStep;
    private LinearLayout llAlarmSetting;
    private LinearLayout llHelp;
    private LinearLayout llAbout;
    private View mView;


    private ImageView ivMenu;
    private ImageView ivSave;
    private ImageView ivBack;

    private ConfigFragment parent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, and the view is returned for the fragment manager to attach.
        mView = inflater.inflate(R.layout.fragment_config_content, null);
        parent = (ConfigFragment) getParentFragment();
        initView();
        setListener();
        return mView;
    }

    private void setListener() {
        llPassProtect.setOnClickListener(this);
        llCloudStep.setOnClickListener(this);
        llAlarmSetting.setOnClickListener(this);
        llHelp.setOnClickListener(this);
        llAbout.setOnClickListener(this);
    }

    private void initView() {
        llPassProtect = (LinearLayout) mView.findViewById(R.id.linearLayout1);
        llCloudStep = (LinearLayout) mView.findViewById(R.id.linearLayout2);
        llAlarmSetting = (LinearLayout) mView.findViewById(R.id.linearLayout3);
        llHelp = (LinearLayout) mView.findViewById(R.id.linearLayout4);
        llAbout = (LinearLayout) mView.findViewById(R.id.linearLayout5);

        // Looked up through the activity rather than mView, because these title-bar icons are
        // outside this fragment's layout.
        ivBack = (ImageView) getActivity().findViewById(R.id.iv_back);
        ivSave = (ImageView) getActivity().findViewById(R.id.iv_save);

        // While this list is shown, back and save are hidden and the menu icon is shown.
        ivBack.setVisibility(View.GONE);
        ivSave.setVisibility(View.GONE);
        ivMenu = (ImageView) getActivity().findViewById(R.id.iv_menu);
        ivMenu.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Each case matches one row bound in initView; the five ids map one-to-one to the
        // activities started.
        switch (v.getId()) {
            case R.id.linearLayout1:
                Intent passProtectIntent = new Intent(getActivity(),PassProtectActivity.class);
                startActivity(passProtectIntent);
                break;
            case R.id.linearLayout2:
                Intent fragmentCloudIntent = new Intent(getActivity(),FragmentCloudActivity.class);
                startActivity(fragmentCloudIntent);
                break;
            case R.id.linearLayout3:
                Intent AlarmSettingIntent = new Intent(getActivity(),AlarmSettingActivity.class);
                startActivity(AlarmSettingIntent);
                break;
            case R.id.linearLayout4:
                // Sets a static shared flag before HelloActivity starts. It stays set after this
                // fragment is gone unless other code resets it.
                Constants.isFromHelpFrag = true;
                Intent intent = new Intent(getActivity(),HelloActivity.class);
                startActivity(intent);
                break;
            case R.id.linearLayout5:
                Intent aboutIntent = new Intent(getActivity(),AboutActivity.class);
                startActivity(aboutIntent);
                break;
            default:
                break;
        }
    }
}
