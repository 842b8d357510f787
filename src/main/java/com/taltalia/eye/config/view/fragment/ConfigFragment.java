/*
 * Hosts the settings screen. It inflates a layout with its own title bar, sets the title, shows
 * the menu button and hides the save button. It then places a new ConfigContentFragment in the
 * config_content container through the child fragment manager. The menu button toggles the side
 * menu of MainActivity, which must be the host activity for the cast in onCreateView to succeed.
 */
package com.taltalia.eye.config.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.main.view.MainActivity;

public class ConfigFragment extends Fragment implements View.OnClickListener
{

	private MainActivity mainActivity;
	private View rootView;
	private ImageView menuButton, saveButton;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
		mainActivity = ((MainActivity) this.getActivity());
		rootView = paramLayoutInflater.inflate(R.layout.fragment_config, null);
		initViews();
		setupTitleAndContent();
		setListeners();
		return rootView;
	}

	private void initViews() {
		menuButton = (ImageView) rootView.findViewById(R.id.iv_menu);
		saveButton = (ImageView) rootView.findViewById(R.id.iv_save);
	}

	private void setListeners() {
		menuButton.setOnClickListener(this);
	}

	public void setupTitleAndContent() {
		((TextView) rootView.findViewById(R.id.tv_app_title_text)).setText(getString(R.string.localesetting_menu));
		menuButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.GONE);
		ConfigContentFragment subContentfragment = new ConfigContentFragment();
		// Because of replace, calling this method again swaps in a new content fragment instead of
		// stacking a second one on top.
		getChildFragmentManager().beginTransaction().replace(R.id.config_content, subContentfragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_menu:
				mainActivity.toggleMenu();
				break;
			default:
				break;
		}
	}

}
