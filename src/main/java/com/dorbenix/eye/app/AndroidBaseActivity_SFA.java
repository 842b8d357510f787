/*
 * Base FragmentActivity that registers itself with the application's activity list and stores the
 * screen size in static fields and in Constants. It saves the device list, device map and
 * right-menu position, and puts them back only when the in-memory copies are empty. It keeps
 * portrait unless isPortrait is false and shows messages through one reused Toast. finish and
 * onDestroy both take the activity out of the shared list.
 */
package com.dorbenix.eye.app;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.utils.DeviceManager;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.Utils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**  screen attribute */
public class AndroidBaseActivity_SFA extends FragmentActivity{
	/**屏幕的高*/
	public static int screen_height_px;
	/**屏幕的宽*/
	public static int screen_width_px;
	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queuing another
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Subclasses set this to false to skip the forced portrait in onResume.
	 */
	protected boolean isPortrait = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplication.getInstance().addActivity(this);
		
		getScreenSize();
		
		// Restoring applies only when the in-memory data is empty, for example after the process
		// was recreated; otherwise the live data is kept.
		if(savedInstanceState != null){
			 
			if(DeviceManager.dlist == null || (DeviceManager.dlist.size() == 0) )
			{
				DeviceManager.setDevicelist((List<Device>)savedInstanceState.get("devicelist"));
			}
			
			// A null map is left as is; an empty one is replaced by the saved map, which is null
			// if the key is absent.
			if(AndroidApplication.deviceMap != null && AndroidApplication.deviceMap.size()== 0){
				AndroidApplication.deviceMap = (Map<String, Device>)savedInstanceState.get("deviceMap");
			}
			
			// Falls back to position 0 when nothing was saved.
			Constants.rightMenuLastSelectedPosition = savedInstanceState.getInt("rightMenuSelected", 0);
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved size is never read back; onCreate measures it again through getScreenSize.
		outState.putInt("screenWidth", screen_width_px);
		outState.putInt("screenHeight", screen_height_px);
		outState.putInt("rightMenuSelected", Constants.rightMenuLastSelectedPosition);
		Constants.sHeight =  AndroidBaseActivity_SFA.screen_height_px;
		Constants.sWidth =  AndroidBaseActivity_SFA.screen_width_px;
		
		// The casts throw ClassCastException if the list or map type at runtime is not
		// Serializable.
		outState.putSerializable("devicelist", (Serializable)DeviceManager.dlist);
		outState.putSerializable("deviceMap", (Serializable)AndroidApplication.deviceMap);
	}
	
	/**
	 * 强制设置竖屏
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Only asks for portrait when the requested orientation differs, so a resume does not
		// repeat the request.
		if(isPortrait && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
			
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void getScreenSize(){
		// Updates both the static fields and Constants, so code reading either sees the current
		// size.
		Point screenSize = Utils.getScreenSize(this);
		screen_width_px = screenSize.x;
		screen_height_px = screenSize.y;
		
		Constants.sHeight =  AndroidBaseActivity_SFA.screen_height_px;
		Constants.sWidth =  AndroidBaseActivity_SFA.screen_width_px;
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    // Back finishes this activity directly; every key returns false and super.onKeyDown is not
	    // called.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	LogUtils.i("size ="+AndroidApplication.getInstance().getActivities().size());
	    	finish();
	    }
	    
	    return false;  
	}  
	
	
	@Override
	public void finish() {
		// Removes this activity from the shared list before finishing and logs whether it was
		// found.
		LogUtils.i("remove success" + AndroidApplication.getInstance().getActivities().remove(this));
		super.finish();
	}
	
	/**
	 * A null message is ignored. The duration is fixed by whichever of toast or toastL created the
	 * Toast first, because later calls only change its text.
	 */
	public void toast(String msg) {
        if (msg != null) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            } else {
                this.toast.setText(msg);
            }
            this.toast.show();
        }
    }
	
	public void toastL(String msg) {
        if (msg != null) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            } else {
                this.toast.setText(msg);
            }
            this.toast.show();
        }
    }

	@Override
	protected void onDestroy() {
		// Removes again in case the activity is destroyed without finish; if finish already
		// removed it, this has no effect.
		AndroidApplication.getInstance().getActivities().remove(this);
		super.onDestroy();
	}
}
