/*
 * Hosts the main screen: a sliding menu beside a content frame that shows one page at a time from
 * a slot array. onCreate builds the slot array, installs the menu fragment, then shows the preview
 * page in slot 0. Later menu picks arrive through switchContent, which creates a page lazily via
 * switchFragment and hides the other slots in the same transaction. The slot layout depends on the
 * login mode stored in SpUtil, so one index names different pages for local and remote login. A
 * position past the last slot logs out, and the back key pops settings sub-pages, closes the menu
 * or calls exit.
 */
package com.dorbenix.eye.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.util.List;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.app.BaseFrg;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.fragment.AlarmFragment;
import com.dorbenix.eye.fragment.BaseWindowFragment;
import com.dorbenix.eye.fragment.ConfigFragment;
import com.dorbenix.eye.fragment.DeviceManagementFragment;
import com.dorbenix.eye.fragment.FileManagerFragment;
import com.dorbenix.eye.fragment.MenuFragment;
import com.dorbenix.eye.fragment.PlaybackFragment;
import com.dorbenix.eye.fragment.PreviewFragment;
import com.dorbenix.eye.listener.impl.LoadListenerImpl;
import com.dorbenix.eye.service.GetPushAlarmService;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.widget.simplemenu.XMenu;

public class MainActivity extends BaseActivity {
	/**
	 * Never assigned in this class, so every slot of contentArr starts null and is filled on the
	 * first visit to that page.
	 */
	private BaseFrg previewFrg, playbackFrg, devManagementFrg, fileManagerFrg, alarmFrg, configFrg;
	/**
	 * Page slots indexed by menu position; lastPos holds the slot shown now and mContent the
	 * fragment in it.
	 */
	private BaseFrg[] contentArr;
	private int lastPos;
	private Fragment mContent;
	private XMenu mSlidingMenu;

	private FragmentManager mFragmentManager = null;
	private MenuFragment menuFragment;
	
	private OnContentShowCompletedListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.i("savedInstanceState=" + savedInstanceState);
		mSlidingMenu = new XMenu(this);
		this.setContentView(mSlidingMenu);
		// initContents must run before configContent, which indexes contentArr; configMenu in
		// between adds the menu fragment in its own transaction.
		initContents();
		configMenu();
		configContent();
	}

	private void initContents() {
		// Remote login gets six slots with alarms at 3; local login gets five, moving file manager
		// to 3 and config to 4.
		if (!SpUtil.getInstance(this).isLocalLogin()) {
			contentArr = new BaseFrg[] { previewFrg, playbackFrg,
					devManagementFrg, alarmFrg, fileManagerFrg, configFrg };
		} else {
			contentArr = new BaseFrg[] { previewFrg, playbackFrg,
					devManagementFrg, fileManagerFrg, configFrg };

		}
	}

	private void configContent() {
		// Records slot 0 as the last selected menu position so it matches the preview page shown
		// below.
		Constants.rightMenuLastSelectedPosition = 0;
		mFragmentManager = getSupportFragmentManager();
		// Content fragments restored after a recreation are removed, so they do not overlap the
		// new preview.
		List<Fragment> restored = mFragmentManager.getFragments();
		if (restored != null) {
			FragmentTransaction restoredTransaction = mFragmentManager.beginTransaction();
			for (Fragment f : restored) {
				if (f != null && f.getId() == R.id.content_frame) {
					restoredTransaction.remove(f);
				}
			}
			restoredTransaction.commit();
		}
		// Must run after initContents, since switchFragment indexes contentArr and reads
		// mFragmentManager set above.
		switchFragment(0, new PreviewFragment());
		mContent = contentArr[0];
		mSlidingMenu.setContent(R.layout.activity_main);

	}

	private void configMenu() {

		menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();

		mSlidingMenu.setMenu(R.layout.menu_container);

		// The menu takes three quarters of the shorter screen side, e.g. 1080 by 1920 gives 1080 *
		// 3 / 4 = 810, the same in either orientation.
		int width = Math.min(Constants.sWidth, Constants.sHeight);

		mSlidingMenu.setMenuWidth(width * 3 / 4);
	}

	@Override
	protected void onResume() {
		// Set before the base class resume runs, so that code already sees the new value.
		isPortrait = false;
		super.onResume();
		LogUtils.i("mainresume");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.i("mainonnewintent");

		// Stored so later getIntent calls return this newest intent rather than the one that first
		// started the activity.
		this.setIntent(intent);
		// Slot 3 is the alarm page; local login has no alarm page, so the current page stays.
		if (!SpUtil.getInstance(this).isLocalLogin()) {
			switchFragment(3, new AlarmFragment());
			mContent = contentArr[3];
			Constants.rightMenuLastSelectedPosition = 3;
		}

		// Redraws the menu list so it reflects the possibly changed selection position.
		menuFragment.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtils.i("onSaveInstanceState");
		// Keeps the menu fragment reference in the saved state under the key mMenu.
		getSupportFragmentManager().putFragment(outState, "mMenu", menuFragment);

	}

	// adds the fragment on first use, afterwards only shows the existing one
	private void switchFragment(int position, BaseFrg frg) {
		// Precondition: position is a valid slot; frg is used only when the slot is empty and is
		// otherwise dropped. Hiding every filled slot and then adding or showing one in the same
		// transaction leaves only the chosen slot visible.
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		hideFragments(fragmentTransaction);
		if (contentArr[position] == null) {
			contentArr[position] = frg;
			fragmentTransaction.add(R.id.content_frame, contentArr[position]);
		} else {
			fragmentTransaction.show(contentArr[position]);
		}
		fragmentTransaction.commit();
		lastPos = position;
	}

	public void switchContent(final int position) {
		if (position < contentArr.length) {
			// Picking the page already shown only toggles the menu, so no transaction runs.
			if (lastPos == position) {
				toggle();
			} else {

				// The cases must match initContents: e.g. position 3 builds AlarmFragment for
				// remote login but FileManagerFragment for local login.
				if (!SpUtil.getInstance(this).isLocalLogin()) {
					switch (position) {
					case 0:
						switchFragment(position, new PreviewFragment());
						break;
					case 1:
						switchFragment(position, new PlaybackFragment());
						break;
					case 2:
						switchFragment(position, new DeviceManagementFragment());
						break;
					case 3:
						switchFragment(position, new AlarmFragment());
						break;
					case 4:
						switchFragment(position, new FileManagerFragment());
						break;
					case 5:
						switchFragment(position, new ConfigFragment());
						break;

					}
				} else {
					switch (position) {
					case 0:
						switchFragment(position, new PreviewFragment());
						break;
					case 1:
						switchFragment(position, new PlaybackFragment());
						break;
					case 2:
						switchFragment(position, new DeviceManagementFragment());
						break;
					case 3:
						switchFragment(position, new FileManagerFragment());
						break;
					case 4:
						switchFragment(position, new ConfigFragment());
						break;
					}
				}

				mContent = contentArr[position];
				// Closes the menu once the new page is in place.
				mSlidingMenu.showContent();
			}
		} else {
			// position past the last content entry is the logout item
			if (mContent instanceof BaseWindowFragment)
				mContent.onPause();
			logout(new LoadListenerImpl(this) {
				@Override
				public void onSuccess(Object obj) {
					// On success, clears the saved login flags, stops the push alarm service and
					// cancels notification id 1 before opening LoginActivity.
					sp = SpUtil.getInstance(getApplicationContext());
					sp.setIsLogin(false);
 					 sp.setIsClickedCancel(true);
					 sp.setLocalLogin(false);
					 Constants.isPcNeedStop=false;
					 Intent i = new Intent(MainActivity.this,
								GetPushAlarmService.class);
					 stopService(i);
					 
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(1);
					
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					
					startActivity(intent);
					finish();
					// After starting login and finishing, waits 500 ms and then kills this app's
					// own process; an interrupt only shortens the wait.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Hides every filled slot, including the one about to be shown; the caller's show later in
		// the same transaction makes that one visible again.
		for (int i = 0; i < contentArr.length; i++) {
			if (contentArr[i] != null) {
				transaction.hide(contentArr[i]);
			}
		}
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void switchPreviewFragment(BaseFrg frag) {
		// Anything other than a PreviewFragment is rejected with a RuntimeException.
		if (!(frag instanceof PreviewFragment)) {
			throw new RuntimeException("this fragment is not PreviewFragment!");
		}
		Constants.rightMenuLastSelectedPosition = 0;
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		hideFragments(fragmentTransaction);
		// The given fragment replaces slot 0 and is added anew; the previous slot-0 fragment was
		// hidden above and is no longer held in contentArr.
		contentArr[0] = frag;
		mContent = contentArr[0];
		fragmentTransaction.add(R.id.content_frame, mContent).show(mContent)
				.commit();
		// Menu list is redrawn and lastPos reset so a later pick of slot 0 toggles the menu
		// instead of switching.
		menuFragment.getAdapter().notifyDataSetChanged();
		lastPos = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These static flags outlive the activity, so they are reset here.
		Constants.isPcNeedStop=false;
		Constants.isFromHelpFrag=false;
	}

	public BaseFrg getFrg(int position) {
		// Out-of-range positions, including the logout position, give null instead of throwing.
		if (position >= 0 && position < contentArr.length) {
			return (BaseFrg) contentArr[position];
		} else {
			return null;
		}
	}

	public interface OnContentShowCompletedListener {
		void onShowCompleted();
	}
		
	public void onClosed(){
		// Only the most recently set listener is called; with none set nothing happens.
		if(listener!=null)listener.onShowCompleted();
	}
	
	public boolean isMenuShowing(){
		return mSlidingMenu.isMenuShowing();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Looks up the title-bar views into inherited fields before the key is handled.
		ivMenu = (ImageView) findViewById(R.id.iv_menu);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivSave = (ImageView) findViewById(R.id.iv_save);
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:{
			if(mContent instanceof ConfigFragment){
				// Inside settings, back first pops the settings child back stack; with 2 entries
				// one pop returns to the previous sub-page, and with 1 entry the title is reset to
				// the settings title first.
				int sum = mContent.getChildFragmentManager().getBackStackEntryCount();
				if(sum>0){
					if(sum==1){
						initAppTitle(getString(R.string.localesetting_menu));
						mContent.getChildFragmentManager().popBackStack();
					}
					mContent.getChildFragmentManager().popBackStack();
					return true;
				}
			}
			// Otherwise back closes an open menu or else calls exit; the back key is consumed in
			// every branch.
			if(mSlidingMenu.isMenuShowing())
				mSlidingMenu.toggle();
			else
				exit(new LoadListenerImpl(this, null){});
			return true;	
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
		
	}
	public void setOnContentShowCompletedListener(
			OnContentShowCompletedListener listener) {
		this.listener = listener;
	}
}
