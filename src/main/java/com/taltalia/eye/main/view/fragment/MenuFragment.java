/*
 * Builds the main screen's side menu and turns taps into fragment switches. initData sets the
 * logos and fills menuItems. initView creates the MenuAdapter and handles each tap by marking the
 * item's tag as current and asking MainActivity to switch to that tag. Alarm push events from the
 * event bus toggle the menu's badge and redraw the list.
 */
package com.taltalia.eye.main.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velvelix.mvpart.base.ActivityConfig;

import butterknife.BindView;

import com.dorbenix.eye.BuildConfig;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.ClickUtil;
import com.taltalia.eye.alarm.view.fragment.AlarmFragment;
import com.taltalia.eye.config.view.fragment.ConfigFragment;
import com.taltalia.eye.device.view.fragment.DeviceManageFragment;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.menu.adapter.MenuAdapter;
import com.taltalia.eye.menu.model.MenuItem;
import com.taltalia.eye.model2.BooleanFlag;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.BaseFragment;
import com.taltalia.eye.publico.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuFragment extends BaseFragment {

	/**
	 * Created in initView. onAlarmPushEvent and getMenuAdapter both use it, so they rely on
	 * initView having run first.
	 */
	private MenuAdapter adapter;
	/**
	 * The click handler indexes this list by the tapped position, so its order must match the rows
	 * the adapter shows.
	 */
	private List<MenuItem> menuItems = new ArrayList<>();

	@BindView(R.id.iv_menu_top_logo)
	ImageView ivTopLogo;
	@BindView(R.id.lv_menu_list)
	ListView lvList;
	@BindView(R.id.main_menu_ll_bottom_logo)
	LinearLayout llBottomLogo;

	/**
	 * Clears the list first so that repeated calls do not duplicate entries. Each item pairs a
	 * label, an icon and the simple class name of the fragment it opens, which serves as its tag.
	 * With alarms disabled there are five items instead of six, so the file and settings items sit
	 * one position higher.
	 */
	private void addMenuItems() {
		menuItems.clear();
		menuItems.add(new MenuItem(getString(R.string.real_preview_menu), R.drawable.main_btn_liveview, PreviewFragment.class.getSimpleName()));
		menuItems.add(new MenuItem(getString(R.string.playback_menu), R.drawable.main_btn_playback, PlaybackFragment.class.getSimpleName()));
		menuItems.add(new MenuItem(getString(R.string.devmmanager_menu), R.drawable.main_btn_device, DeviceManageFragment.class.getSimpleName()));
		if (!AppSettings.getInstance().isAlarmDisabled()) {
			menuItems.add(new MenuItem(getString(R.string.alarmmanager_menu), R.drawable.main_btn_alarm, AlarmFragment.class.getSimpleName()));
		}
		menuItems.add(new MenuItem(getString(R.string.filemanager_menu), R.drawable.main_btn_file, FileManageFragment.class.getSimpleName()));
		menuItems.add(new MenuItem(getString(R.string.localesetting_menu), R.drawable.main_btn_setting, ConfigFragment.class.getSimpleName()));
	}

	@Override
	public void initView() {
		adapter = new MenuAdapter(getActivity(), menuItems);
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rapid repeated taps are dropped before any highlight or navigation happens.
				if (ClickUtil.isFastClick())
					return;
				MenuItem item = menuItems.get(position);
				// Items with no tag open nothing, and the highlight stays as it was.
				if (item == null || TextUtils.isEmpty(item.getFragmentTag()))
					return;
				adapter.setCurrentTag(item.getFragmentTag());

				// The host is cast to MainActivity. A null result means the fragment is detached,
				// so the highlight changes but no switch happens.
				MainActivity activity = (MainActivity) getActivity();
				if (activity == null)
					return;
				activity.switchFragmentAfterClose(item.getFragmentTag());
			}
		});
		lvList.setAdapter(adapter);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAlarmPushEvent(BooleanFlag flag) {
		// A null event is ignored. The badge state is set through a static call on MenuAdapter
		// rather than on this adapter, and notifyDataSetChanged then redraws this list.
		if (flag != null) {
			MenuAdapter.setPushBadgeShown(flag.getFlag());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void initListener() {

	}

	public MenuAdapter getMenuAdapter() {
		return adapter;
	}

	@Override
	public boolean useEventBus() {
		return true;
	}

	@Override
	public ActivityConfig createPresenter() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.main_fragment_menu;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// There is only a default branch, so every application id gets the same top logo and a
		// visible bottom logo.
		switch (BuildConfig.APPLICATION_ID) {
			default:
				ivTopLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
				llBottomLogo.setVisibility(View.VISIBLE);
				break;
		}
		addMenuItems();
	}

}
