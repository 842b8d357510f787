/*
 * Shows the settings list inside ConfigFragment: five rows, each opening its own activity, and an
 * about row with a badge that marks an available update. onCreateView inflates the layout and
 * looks up the views. It then sets the badge from the stored update flag and starts an update
 * check whose success callback sets the badge again from the same flag. Last, it wires the row
 * clicks to onClick. The back, save and menu buttons belong to the host activity's title bar, so
 * this fragment only changes their visibility.
 */
package com.taltalia.eye.config.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorbenix.eye.R;
import com.taltalia.eye.activity.AboutActivity;
import com.taltalia.eye.activity.AlarmSettingActivity;
import com.taltalia.eye.activity.FragmentCloudActivity;
import com.taltalia.eye.activity.PassProtectActivity;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.main.view.HelloActivity;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.VersionUpdate;

public class ConfigContentFragment extends Fragment implements View.OnClickListener
{
	private View rootView;
	private ImageView backButton, menuButton, saveButton;
	private LinearLayout passProtectLayout, cloudLayout, alarmLayout, helloLayout, aboutLayout;

	private ConfigFragment parentConfigFragment;
	private ImageView aboutNewBadge;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
		rootView = paramLayoutInflater.inflate(R.layout.fragment_config_content, null);
		// The cast works only when the parent is a ConfigFragment, as set up by
		// ConfigFragment.setupTitleAndContent; a parent of another type throws ClassCastException
		// here.
		parentConfigFragment = (ConfigFragment) this.getParentFragment();
		initViews();
		// Show the "new" badge on the about entry when a newer version is available
		if (AppSettings.getInstance(getActivity()).hasNewVersion())
        {
            aboutNewBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            aboutNewBadge.setVisibility(View.GONE);
        }
        // The update server's answer shows or hides the badge again.
        VersionUpdate.getInstance().checkUpdate(new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                // Runs only when the check reports success; visibility follows the flag, so this
                // can hide the badge as well as show it.
                aboutNewBadge.setVisibility(AppSettings.getInstance().hasNewVersion() ? View.VISIBLE : View.GONE);
            }
        }, getActivity().getApplicationContext());
        setupListener();
        return rootView;
	}

	private void setupListener() {
		passProtectLayout.setOnClickListener(this);
		cloudLayout.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		helloLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
	}

	private void initViews() {
		passProtectLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
		cloudLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout2);
		alarmLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout3);
		helloLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout4);
		aboutLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout5);
		// These three buttons are looked up in the activity, not in rootView, because they sit in
		// the shared title bar. Hiding back and save and showing menu puts the bar in its
		// menu-only layout while this list is on screen.
		backButton = (ImageView) this.getActivity().findViewById(R.id.iv_back);
		saveButton = (ImageView) this.getActivity().findViewById(R.id.iv_save);
		backButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		menuButton = (ImageView) this.getActivity().findViewById(R.id.iv_menu);
		menuButton.setVisibility(View.VISIBLE);
		aboutNewBadge = (ImageView) rootView.findViewById(R.id.iv_about_new);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linearLayout1:
				startActivity(new Intent(getActivity(), PassProtectActivity.class));
				break;
			case R.id.linearLayout2:
				startActivity(new Intent(getActivity(), FragmentCloudActivity.class));
				break;
			case R.id.linearLayout3:
				startActivity(new Intent(getActivity(), AlarmSettingActivity.class));
				break;
			case R.id.linearLayout4:
				// The shared runtime flag is set before the activity is started, so it is already
				// true by the time HelloActivity is created.
				RuntimeConfig.isP2p = true;
				startActivity(new Intent(getActivity(), HelloActivity.class));
				break;
			case R.id.linearLayout5:
				startActivity(new Intent(getActivity(), AboutActivity.class));
				break;
			default:
				break;
		}
	}
}
