/*
 * Builds the main menu list from the alarm-disabled setting, choosing either an eight-entry layout
 * with alarm management or a seven-entry layout without it. Titles, icons and counts are parallel
 * arrays handed to MenuAdapter along with columnCount. Titles and icons each hold a blank entry at
 * the index equal to columnCount. onItemClick ignores that blank slot, records the raw position in
 * AppConfig and asks MainActivity to switch to a fragment index with the blank removed.
 */
package com.taltalia.eye.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorbenix.eye.R;
import com.taltalia.eye.adapter.MenuAdapter;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.utils.AppSettings;

public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private View rootView;
	private ListView menuList;
	private MenuAdapter adapter;

	private String[] menuTitlesNoAlarm;
	private String[] menuTitles;
	/**
	 * Parallel to menuTitles; the 0 at index 4 matches the empty title and gives that slot no
	 * icon.
	 */
	private int[] menuIcons = new int[] {
		R.drawable.main_btn_liveview,
		R.drawable.main_btn_playback,
		R.drawable.main_btn_device, 
		R.drawable.main_btn_alarm,
		0, 
		R.drawable.main_btn_file, 
		R.drawable.main_btn_setting,
		R.drawable.mian_btn_logout };

	private int[] menuIconsNoAlarm = new int[] {
		R.drawable.main_btn_liveview,
		R.drawable.main_btn_playback,
		R.drawable.main_btn_device,
		0,
		R.drawable.main_btn_file,
		R.drawable.main_btn_setting,
		R.drawable.mian_btn_logout };
	
	// 报警数目
	private int[] menuCounts = new int[] {
			0, 0, 0, 0, 0, 0, 0, 0 };
	// 无报警时报警数目
	private int[] menuCountsNoAlarm = new int[] { 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Fetched on the first click from the host activity, which must be a MainActivity.
	 */
	private MainActivity mainActivity;
	
	/**
	 * Static, so it is shared by all instances, and onCreateView recomputes it each time. Both
	 * initMenu and onItemClick rely on it matching the array set chosen there: 4 when alarms are
	 * enabled, 3 when disabled.
	 */
	private static int columnCount ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.menu_fragment, null);
		columnCount = AppSettings.getInstance(getActivity()).isAlarmDisabled() ? 3 : 4;
		// The two branches differ only in the string resource for the last entry, chosen for API
		// level 16 or lower.
		if (Build.VERSION.SDK_INT <= 16) {
			// 有报警菜单
			menuTitles = new String[] { getString(R.string.real_preview_menu),
					getString(R.string.playback_menu),
					getString(R.string.devmmanager_menu),
					getString(R.string.alarmmanager_menu), "",
					getString(R.string.filemanager_menu),
					getString(R.string.localesetting_menu),
					getString(R.string.sideber_exit) };
			menuTitlesNoAlarm = new String[] {
					getString(R.string.real_preview_menu),
					getString(R.string.playback_menu),
					getString(R.string.devmmanager_menu),
					"",
					getString(R.string.filemanager_menu),
					getString(R.string.localesetting_menu),
					getString(R.string.sideber_exit) };
		} else {
			// 有报警菜单
			menuTitles = new String[] { getString(R.string.real_preview_menu),
					getString(R.string.playback_menu),
					getString(R.string.devmmanager_menu),
					getString(R.string.alarmmanager_menu), "",
					getString(R.string.filemanager_menu),
					getString(R.string.localesetting_menu),
					getString(R.string.userlogout_menu) };
			menuTitlesNoAlarm = new String[] {
					getString(R.string.real_preview_menu),
					getString(R.string.playback_menu),
					getString(R.string.devmmanager_menu),
					"",
					getString(R.string.filemanager_menu),
					getString(R.string.localesetting_menu),
					getString(R.string.userlogout_menu) };
		}

		initMenu();
		bindAdapter();
		return rootView;
	}

	private void bindAdapter() {
		menuList.setAdapter(adapter);
	}

	/**
	 * Reads the alarm-disabled setting again instead of using columnCount. Both must agree for the
	 * blank slot and the skip in onItemClick to line up.
	 */
	private void initMenu() {
		if(!AppSettings.getInstance(getActivity()).isAlarmDisabled()){
			menuList = (ListView) rootView.findViewById(R.id.menu_list);
			adapter = new MenuAdapter(getActivity(), menuTitles, menuIcons,
					menuCounts,columnCount);
			menuList.setOnItemClickListener(this);
		}else{
			menuList = (ListView) rootView.findViewById(R.id.menu_list);
			adapter = new MenuAdapter(getActivity(), menuTitlesNoAlarm,
					menuIconsNoAlarm, menuCountsNoAlarm,columnCount);
			menuList.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long rowID) {
		if (mainActivity == null) {
			mainActivity = (MainActivity) getActivity();
		}
		// A position equal to columnCount is the blank separator and does nothing, and later
		// positions shift down by one. With alarms enabled, a tap at 5 stores 5 in
		// selectedMenuIndex but switches to 4; with alarms disabled, a tap at 4 switches to 3.
		if (position < columnCount || position > columnCount) {
			AppConfig.selectedMenuIndex = position;
			if(position>columnCount){
				mainActivity.switchFragment(position-1);
			}else{
				mainActivity.switchFragment(position);
			}
			// Refreshes the list after selectedMenuIndex changes.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Exposes the adapter so other code can refresh it; it is null until onCreateView has run.
	 */
	public MenuAdapter getAdapter() {
		return adapter;
	}
	
}
