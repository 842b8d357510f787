/*
 * Process-wide state for the app: a static registry of activities used for exit, device maps that
 * the base activity saves and restores, a synchronized list of display URLs, and a shared
 * PlayerClient created in onCreate or lazily by getPc. Back-key exit handling uses the
 * backKeyPressed flag, which a scheduled timer task clears after backKeyPressedDuration
 * milliseconds.
 */
package com.dorbenix.eye.app;

import android.app.Activity;
import android.app.Application;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.exception.ApplicationException;
import com.dorbenix.eye.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局Application
 *
 */
public class AndroidApplication extends Application {
	/**程序退出时需要finish得到下面list中 **/
	private static List<Activity> activitys = new ArrayList<Activity>(); 
	public static Map<String,Device> deviceMap = new HashMap<String,Device>();
	public static Map<String, Device> namedeviceMap = new HashMap<String, Device>();
	public static final String FILTER = "com.example.umeyesdk.RefreshData";
	/**
	 * Wrapped with Collections.synchronizedList, so single calls are synchronized; iterating still
	 * needs a lock on the list.
	 */
	public static final List<String> DESPLAY_IMAGES_URLS = Collections.synchronizedList(new LinkedList<String>());
	private static AndroidApplication instance = new AndroidApplication();
	/**用户是否按下退出键**/
	public boolean backKeyPressed = false;
	/**
	 * A daemon timer, so it does not keep the process alive; its tasks run on the timer thread,
	 * not the UI thread.
	 */
	private Timer timer = new Timer(true);
	/** 按下退出键后，定时器计数的时间 **/
	private int backKeyPressedDuration = 1500;
	
	private boolean isRun = true ;
	private PlayerClient pc;

	public static AndroidApplication getInstance() {
		return instance;
	}

	public void setBackKeyPressedDuration(int backKeyPressedDuration) {
		// Values under 1500 ms are ignored, so the delay never drops below its initial 1500.
		if(backKeyPressedDuration >= 1500){
			this.backKeyPressedDuration = backKeyPressedDuration;
		}
	}

	// Activity需要在onCreate中通过该方法把acti加入列表中
	public void addActivity(Activity acti) {
		// The contains check keeps an activity from being registered twice.
		if (!activitys.contains(acti)) {
			activitys.add(acti);
		}
	}

	// 程序推出前finish all activiys in list;
	public void exit() {
		backKeyPressed = false;
		for(int i = 0 ; i < activitys.size() ;i++){
			activitys.get(i).finish();
		}
		// The list is emptied after the finish calls.
		activitys.clear();
		System.gc();
	}
	public List<Activity> getActivities()
	{
		return activitys;
	}
	
	public void setActivities(List<Activity> list)
	{
		// Replaces the registry reference itself; later add, exit and remove calls work on the
		// given list.
		activitys = list;
	}

	public void removeActivity(Activity acti){
		if(acti != null){
			// Finishes the activity before removing it and logs whether it was present.
			acti.finish();
			LogUtils.i("remove success" + activitys.remove(acti));
		}else{
			LogUtils.i("remove false activityList = null");
		}
	}

	/** 执行退出程序时需要的定时器 */
	public void excuteExitTimerTask() {
		// Each call schedules its own task without cancelling earlier ones, so the flag clears
		// about 1500 ms after each call with the default delay.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				backKeyPressed = false;
			}
		};
		timer.schedule(task, backKeyPressedDuration);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Turns off the player library's own log output.
		LogOut.isShow = false;

		// 获取应用分配的最大内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		LogUtils.i("total memory="+maxMemory);

		pc = new PlayerClient();
		ApplicationException customException  = ApplicationException.getInstance();  
		// Initialised with the application context, so it does not hold on to any activity.
		customException.init(getApplicationContext());
		super.onCreate();
	}
	private int currentNodeId = 0;
	public int getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(int currentNodeId) {
		this.currentNodeId = currentNodeId;
	}
	public PlayerClient getPc(){
		// Creates a client on demand when none has been set yet, or after setPc(null).
		if(pc == null){
			pc = new PlayerClient();
		}
		return pc;
	}
	public void setPc(PlayerClient pc){
		this.pc = pc;
	}
	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.e("application onLowMemory");
	}
}
