/*
 * Keeps the device list as one static, shared list and reloads it from the SDK. getDevicelist
 * first logs in. Because the refresh flag is then forced to true, every call after a successful
 * login clears and refills the list through init. After a failed login the current list is
 * returned unchanged.
 */
package com.dorbenix.eye.utils;

import android.content.Context;

import com.Player.Core.PlayerClient;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.app.SdkApi;
import com.dorbenix.eye.entity.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理。用于记录设备列表信息。
 */
public class DeviceManager {

    public static final int INIT = 1;
    public static final int UN_INIT = 0;
    private static int status = UN_INIT;
    public static List<Device> dlist = new ArrayList<Device>();

    public static List<Device> getDevicelist(Context context, boolean isGetAll) {
        //是否需要重新加载

        if (UserHelper.getInstance().login(context)) {
            AndroidApplication app = AndroidApplication.getInstance();
            PlayerClient pcClient = app.getPc();
            boolean isNeedRefresh = SdkApi.refreshData(pcClient);
            LogUtils.i("isNeedRefresh=" + isNeedRefresh);
            SpUtil sp = SpUtil.getInstance(context);
            boolean isLocalLogin = sp.isLocalLogin();
            isNeedRefresh = true;
            if (dlist.isEmpty() || isNeedRefresh || isLocalLogin) {
                init(isGetAll);
            }
        }
        return dlist;

    }

    public static List<Device> getDevices() {
        return dlist;
    }

    public static void setDevicelist(List<Device> dlist) {
        if (dlist != null) {
            DeviceManager.dlist = dlist;
            LogUtils.i("dlist.size=" + dlist.size());
        }
    }

    private static void init(boolean isGetAll) {
        // The list is cleared before the fetch. A null result from GetDevList therefore leaves it
        // empty, and anyone holding the old list object sees that object emptied once a new one
        // replaces it.
        dlist.clear();
        try {
            ArrayList<Device> olist = new ArrayList<>();
            AndroidApplication ua = AndroidApplication.getInstance();
            setDevicelist(SdkApi.GetDevList(ua.getPc(), 0, null, isGetAll));
            status = INIT;
        } catch (Exception e) {
            e.printStackTrace();
            status = UN_INIT;
        }
    }
}
