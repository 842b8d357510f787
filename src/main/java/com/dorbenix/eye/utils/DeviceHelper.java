/*
 * Carries out device operations for the UI: listing, adding, modifying and deleting devices,
 * searching recordings, and fetching node details. Most methods build a LoadHandler from the
 * listener and run their work on the shared cached thread pool. They post code 0 first and end
 * with code 1, with an optional payload, or with -1. Device lists come from DeviceManager's static
 * list, which deleteDevice also edits in place after the SDK removes a node. addDevice waits for
 * the new device to appear by name through getDevByName.
 */
package com.dorbenix.eye.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.dorbenix.eye.app.AndroidApplication;
import com.dorbenix.eye.app.SdkApi;
import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.PlayNode;
import com.dorbenix.eye.entity.User;
import com.dorbenix.eye.entity.Video;
import com.dorbenix.eye.exception.DeviceException;
import com.dorbenix.eye.handler.LoadHandler;
import com.dorbenix.eye.listener.LoadListener;
import com.dorbenix.eye.sqlite.DbService;
import com.dorbenix.eye.task.ThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceHelper {
    private DeviceHelper() {

    }

    private static DeviceHelper instance;

    /**
     * Same lazy double-checked creation as the other helper singletons.
     */
    public static DeviceHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceHelper.class) {
                if (instance == null) {
                    instance = new DeviceHelper();
                }
            }
        }
        return instance;
    }

    public Device deviceLogin(Device device) throws DeviceException {
        return null;
    }

    /**
     * 获取设备列表
     *
     * @param listener
     * @param context
     */
    public void getDeviceList(LoadListener listener, final Context context, final boolean isGetAll) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                HandlerUtils.sendMsg(handler, 0);
                List<Device> dlist = DeviceManager.getDevicelist(context, isGetAll);
                // A null or empty list is reported as failure. getDeviceListAllInfo, by contrast,
                // sends the list with code 1 even when it is empty.
                if (dlist != null && dlist.size() > 0) {
                    HandlerUtils.sendMsg(handler, 1, dlist);
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * 返回设备的子设备列表；指定搜索名称时返回名称匹配的设备
     *
     * @param parentDev
     * @param user
     * @param seachVal
     * @param listener
     * @return
     * @throws DeviceException
     */
    public ArrayList<Device> getChanelList(Device parentDev, User user, Device seachVal, LoadListener listener)
            throws DeviceException {
        // Runs on the caller's thread. The static list here is not null, because setDevicelist
        // refuses null.
        List<Device> dlist = DeviceManager.getDevices();

        LogUtils.i("channellist.size=" + dlist.size());
        ArrayList<Device> channellist = null;
        // With no parent the result is null. With a parent but no search name, the parent's own
        // child list is returned as it is.
        if (parentDev != null) {
            channellist = parentDev.getChild();
            if (channellist != null && seachVal != null && !TextUtils.isEmpty(seachVal.getDevicename())) {
                ArrayList<Device> templist = new ArrayList<Device>();
                // The filter runs over every device in the DeviceManager list, not only the
                // parent's children, and it matches by case-sensitive substring. Searching "Door"
                // keeps "Front Door" but not "door 2".
                for (Device cDevice : dlist) {
                    if (cDevice.getDevicename().contains(seachVal.getDevicename())) {
                        templist.add(cDevice);
                    }
                }
                return templist;
            }
        }

        return channellist;

    }

    public void getAllChanel() {

    }

    /**
     * Returns null at once. The file list arrives later under the Bundle key "result" with code 1,
     * and that code is sent even when the SDK returns null.
     */
    public List<TVideoFile> search(String deviceId, Video video, Context context, LoadListener listener) {
        // Final copies let the anonymous Runnable capture the arguments.
        final Context fcontext = context;
        final String rdeviceId = deviceId;
        final Video fvideo = video;
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                handler.sendEmptyMessage(0);
                List<TVideoFile> list = SdkApi.search(rdeviceId, fvideo.getStarttime(), fvideo.getEndtime(), fvideo.getRecordType(), fcontext);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", (Serializable) list);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);

            }
        });
        return null;
    }

    /**
     * Fire-and-forget: nothing is reported back about the refresh.
     */
    public void refreshData(final PlayerClient pc, final List<PlayNode> NodeList) {
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                SdkApi.refreshData(pc, NodeList);
            }
        });
    }

    /**
     * 添加设备
     *
     * @param bean
     * @param listener
     * @param context
     * @param type     0添加云视/1 直连
     */
    public void addDevice(final Device bean, LoadListener listener, final Context context, final int type) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                PlayerClient playerClient = Utils.getClient();
                int result = 0;
                // Type 0 adds a cloud device by serial. Type 1 adds a direct device by address,
                // port and vendor. Any other type leaves result at 0 and is reported as -1.
                if (type == 0) {
                    result = SdkApi.AddUmeyeCloud(playerClient, bean.isCamera, bean.addNodeParent, bean.devicename,
                            bean.serial, bean.channels, bean.username, bean.pwd, bean.streamtype);
                } else if (type == 1) {
                    result = SdkApi.AddUmeyeDirct(playerClient, bean.isCamera, bean.addNodeParent, bean.devicename, bean.address, bean.port, bean.vendor,
                            bean.channels, bean.username, bean.pwd, bean.streamtype);
                }
                if (result > 0) {
                    // The SDK result carries no Device, so the device is fetched by name from a
                    // reloaded list. This can block for about ten seconds and may send a null
                    // device with code 1.
                    Device device = getDevByName(context, bean.devicename);
                    LogUtils.i("device==null is " + (device == null));
                    HandlerUtils.sendMsg(handler, 1, device);
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * Reloads the list and retries every second up to ten times, returning null if the name never
     * shows up.
     */
    public Device getDevByName(Context context, String devName) {
        // Each attempt reloads the whole list through DeviceManager. The sleep runs even after the
        // tenth miss, so a name that never appears costs ten reloads and about ten seconds.
        for (int attempt = 0; attempt < 10; attempt++) {
            DeviceManager.getDevicelist(context, false);
            Device device = AndroidApplication.namedeviceMap.get(devName);
            if (device != null) {
                return device;
            }
            try {
                Thread.sleep(1000);
                LogUtils.i("fetch device fail , sleep and fetch later");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 修改设备
     *
     * @param device
     * @param listener
     * @param type     1表示修改云视 2表示修改直连
     * @param context
     */
    public void modifyDevice(final Device device, LoadListener listener, final int type, final Context context) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                PlayerClient playerClient = Utils.getClient();
                int result = 0;
                // node stays null when the device or its play node is missing. The null is only
                // logged and is still passed to the SDK below.
                TFileListNode node = null;
                if (device == null || device.getPlaynode() == null) {
                } else {
                    node = device.getPlaynode().node;
                }
                if (node == null) {
                    LogUtils.e("node==null");
                } else {
                    LogUtils.i("node is ok");
                }
                // Type 1 edits a cloud device by serial, and type 2 edits a direct one by vendor,
                // address and port. Any other value leaves result at 0 and sends -1.
                if (type == 1) {
                    result = playerClient.UMEye_ModifyP2pCloudDev(node, device.devicename, device.serial, device.username,
                            device.pwd, device.iChNo, device.streamtype);
                } else if (type == 2) {
                    result = playerClient.UMEye_ModifyDirectDev(node, device.devicename, device.vendor, device.address, device.port,
                            device.username, device.pwd, device.iChNo, device.streamtype);
                }

                if (result > 0) {
                    HandlerUtils.sendMsg(handler, 1);
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });
    }

    /**
     * 删除设备
     *
     * @param device
     * @param context
     * @param listener
     */
    public void deleteDevice(final Device device, final Context context, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                PlayerClient playerClient = Utils.getClient();
                if (device == null || device.getPlaynode() == null) {
                    HandlerUtils.sendMsg(handler, -1);
                } else {
                    boolean result = SdkApi.DeleteNode(playerClient, device.getPlaynode().node);
                    // Success is posted before the local cleanup, so the listener may run while
                    // the database and the list are still being updated.
                    if (result) {
                        HandlerUtils.sendMsg(handler, 1);
                        try {
                            // With no search value, getChanelList returns the device's own child
                            // list, and those children are removed from the database in one batch.
                            List<Device> devList = getChanelList(device, null, null, null);
                            DbService.getInstance(context).batchRemoveDevice(devList);
                            // Removes only the first entry with the same name. The break right
                            // after remove stops the iterator from advancing over a list changed
                            // outside it, which on an ArrayList throws
                            // ConcurrentModificationException.
                            Iterator<Device> iterator = DeviceManager.dlist.iterator();
                            while (iterator.hasNext()) {
                                Device dev = iterator.next();
                                if (dev.getDevicename().equals(device.getDevicename())) {
                                    DeviceManager.dlist.remove(dev);
                                    break;
                                }
                            }
                        } catch (DeviceException e) {
                            e.printStackTrace();
                        }
                    } else {
                        HandlerUtils.sendMsg(handler, -1);
                    }
                }
            }
        });
    }

    /**
     * 获取设备所有信息
     *
     * @param context
     * @param listener
     */
    public void getDeviceListAllInfo(final Context context, final boolean isGetAll, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                HandlerUtils.sendMsg(handler, 0);
                SpUtil sp = SpUtil.getInstance(context);
                LogUtils.i("sp.hasLoadDevice()=" + sp.hasLoadDevice());
                List<Device> dlist = DeviceManager.getDevicelist(context, isGetAll);
                // Code 1 is sent even when the list is empty, and there is no failure code here.
                HandlerUtils.sendMsg(handler, 1, dlist);
            }

        });
    }

    /**
     * 获取设备的所有信息
     *
     * @param device
     * @param listener
     */
    public void getDeviceAllInfo(final Device device, final boolean isGetAll, LoadListener listener) {
        final Handler handler = new LoadHandler(listener);
        ThreadPool.getInstance().getExecutorService().execute(new Runnable() {

            @Override
            public void run() {

                HandlerUtils.sendMsg(handler, 0);
                PlayerClient playerClient = Utils.getClient();
                LogUtils.i("device.getPlaynode()==null is" + (device.getPlaynode() == null));
                // Logs in with the application instance as the context, since no context is passed
                // in.
                if (UserHelper.getInstance().login(AndroidApplication.getInstance())) {
                    if (device == null || device.getPlaynode() == null) {
                        HandlerUtils.sendMsg(handler, -1);
                    } else {
                        // getNodeAllInfos receives the Device together with its node. The success
                        // message carries no payload.
                        boolean result = SdkApi.getNodeAllInfos(playerClient, device, device.getPlaynode().node);
                        LogUtils.i("device.getPlaynode().node==null is" + (device.getPlaynode().node == null));
                        if (result) {
                            HandlerUtils.sendMsg(handler, 1);
                        } else {
                            HandlerUtils.sendMsg(handler, -1);
                        }
                    }
                } else {
                    HandlerUtils.sendMsg(handler, -1);
                }
            }
        });

    }


}
