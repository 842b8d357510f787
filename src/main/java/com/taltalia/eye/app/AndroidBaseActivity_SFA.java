/*
 * Base class for fragment activities. Each instance registers itself in the application's activity
 * list on create and removes itself on finish and on destroy. It stores the screen size in static
 * fields and in AppConfig. On saving state it writes the device list, the device map and
 * rightMenuSelected into the bundle. On recreation it restores the device data only when the
 * static caches are empty, as they are after the process was restarted.
 */
package com.taltalia.eye.app;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.utils.DeviceListCache;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.utils.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * fragment base activity
 */
public class AndroidBaseActivity_SFA extends FragmentActivity {
    /**
     * One Toast per activity is reused, so quick successive calls replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;

    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidApplication.getInstance().registerActivity(this);

        // 得到屏幕的宽度和高度
        initScreenSize();
        // Restoring only into empty caches keeps live data from being overwritten by an older
        // bundle.
        if (savedInstanceState != null) {
            if (DeviceListCache.devices == null || DeviceListCache.devices.size() == 0) {
                DeviceListCache.setDevices((List) savedInstanceState
                        .get("devicelist"));
            }
            // A null map is not restored, only an empty one; if the bundle has no "deviceMap"
            // entry, the map becomes null.
            if (AndroidApplication.deviceMap != null
                    && AndroidApplication.deviceMap.size() == 0) {
                AndroidApplication.deviceMap = (Map<String, DeviceInfo>) savedInstanceState
                        .get("deviceMap");
            }

            // Defaults to 0 when the bundle has no saved value.
            AppConfig.rightMenuSelected = savedInstanceState.getInt(
                    "rightMenuSelected", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate recomputes the screen size through initScreenSize rather than reading these two
        // keys.
        outState.putInt("screenWidth", screenWidth);
        outState.putInt("screenHeight", screenHeight);
        outState.putInt("rightMenuSelected", AppConfig.rightMenuSelected);
        AppConfig.screenHeight=screenHeight;
        AppConfig.screenWidth=screenWidth;

        // Saved under the same keys that onCreate reads back.
        outState.putSerializable("devicelist",
                (Serializable) DeviceListCache.devices);
        outState.putSerializable("deviceMap",
                (Serializable) AndroidApplication.deviceMap);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * 得到屏幕的信息
     *
     */
    public void initScreenSize() {
        Point screenSizePoint = DeviceUtils.getScreenSize(this);
        screenWidth = screenSizePoint.x;
        screenHeight = screenSizePoint.y;
        AppConfig.screenHeight=screenHeight;
        AppConfig.screenWidth=screenWidth;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.info("size ="+AndroidApplication.getInstance().getActivities().size());
            // Back finishes the activity directly. Returning false reports every key, including
            // Back, as not handled.
            finish();
        }
        return false;
    }

    @Override
    public void finish(){
        // Removed when finish is called; onDestroy removes it again, which has no effect if it is
        // already gone.
        Logger.info("remove success = "+AndroidApplication.getInstance().getActivities().remove(this));
        super.finish();
    }

    /**
     * 统一显示Toast的方法
     */
    public void showToast(String text) {
        // A null text is ignored, and no toast is shown.
        if (text == null)
            return;
        if (toast == null) {
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Also covers activities destroyed without finish(), so the application's list does not
        // keep them.
        AndroidApplication.getInstance().getActivities().remove(this);
        super.onDestroy();
    }

}
