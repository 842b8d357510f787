/*
 * Keeps one shared DeviceManager that turns stored Device records into connection strings,
 * playback queries, cached thumbnails, saved ordering and state refreshes. Callers get results
 * through a ResultCallback, either directly or wrapped in a ResultHandler that receives what codes
 * 0 (started), 1 or 8 (result) and -1 (failure). Slow work such as file queries, LAN search and
 * thumbnail downloads runs on ThreadPoolManager pools, while CloudApi and ClientCore replies
 * arrive on Handlers created on the calling thread. The per-user device order lives in AppSettings
 * under the key from getCurrentUserKey, and restoreDeviceOrder, reorderDevices, moveDevice and
 * removeDevice all read and rewrite that saved id list. Thumbnail downloads read the per-window
 * flags in PlaybackFragment, so stopping a window there ends its worker loops.
 */
package com.taltalia.eye.playback.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Core.PlayerQueryFile;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDownFrame;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSearchDev;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.l;
import com.velvelix.mvpart.util.m;
import com.taltalia.eye.App;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.common.config.PathConfig;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.db.DeviceDao;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceSearchInfo;
import com.taltalia.eye.device.OnlineDevice;
import com.taltalia.eye.device.PictureSearchResult;
import com.taltalia.eye.device.PlayNode;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.crash.AppException;
import com.taltalia.eye.handler.ResultHandler;
import com.taltalia.eye.node.NodeListManager;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.taltalia.eye.packet.Packet;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.HandlerUtil;
import com.taltalia.eye.cloud.api.CloudApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Device data operations manager (singleton).
 * Handles device list management, playback queries, device ordering, refresh, login, search, and thumbnail caching.
 */
public class DeviceManager {

    /**
     * Created lazily by getInstance; every other member works through this one object.
     */
    private static DeviceManager instance;

    /**
     * Passed unchanged to PlayerClient.StartSearchDev in searchDevices.
     */
    private int searchDuration = 10;

    private DeviceManager() {
    }

    /**
     * Creates the instance on first use; the second null check inside the class lock keeps two
     * racing first callers from each building one.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a separate Device that stands for the parent's zero channel, so it can be listed and
     * played like an ordinary channel.
     */
    private Device createZeroChannelDevice(Device device) {
        if (device == null) {
            return null;
        }
        Device zeroDevice = new Device();
        zeroDevice.setPlaynode(new PlayNode());
        // The "z" suffix keeps the id distinct from the parent, for example "ABC123" becomes
        // "ABC123z".
        zeroDevice.setDeviceId(device.getDeviceId() + "z");
        // Channel 10000 and stream 2 are written into the parent's connection string; if that
        // string lacks either key, replaceChannelAndStream returns null and the new device has no
        // connection parameters.
        zeroDevice.getPlaynode().connecParams = replaceChannelAndStream(device.getPlaynode().connecParams, 10000, 2);
        zeroDevice.previewStream = 1;
        zeroDevice.channelType = 4;
        zeroDevice.getPlaynode().setName(device.getPlaynode().getName() + " zero");
        zeroDevice.getPlaynode().node.iConnMode = device.getPlaynode().node.iConnMode;
        return zeroDevice;
    }

    /**
     * Returns the devices that a parent stands for: its children, or a one-item list holding the
     * parent itself when it has no child list; returns null when device is null.
     */
    public ArrayList<Device> filterChildDevices(Device device, DeviceSearchInfo deviceSearch,
                                                  Device checkDevice, ResultCallback callback) throws AppException {
        List<Device> nodeList = NodeListManager.getNodeList();
        if (device != null) {
            ArrayList<Device> retLst = device.getChild();

            if (retLst == null) {
                retLst = new ArrayList<>();
                retLst.add(device);
            } else {
                for (int i = 0; i < retLst.size(); i++) {
                    Device chlidDevice = retLst.get(i);
                    // Children share the parent's preview stream, and this changes the child
                    // objects themselves, not copies.
                    chlidDevice.previewStream = device.getPreviewStream();
                }
            }

            // A non-empty name on checkDevice replaces the child result with every entry of the
            // global node list whose name contains that text, for example "cam" matches "cam 1"
            // and "front cam".
            if (retLst != null && checkDevice != null && !TextUtils.isEmpty(checkDevice.getDevicename())) {
                ArrayList<Device> lst = new ArrayList<>();
                for (Device dev : nodeList) {
                    if (dev.getDevicename().contains(checkDevice.getDevicename())) {
                        lst.add(dev);
                    }
                }
                return lst;
            }
            return retLst;
        }
        return null;
    }

    private boolean hasZeroChannel(Device device) {
        return device != null && device.getHasZeroChannel() == 1;
    }

    /**
     * Keeps only devices whose code is allowed; with no configured codes every device passes
     * unchanged.
     */
    private List<OnlineDevice> filterByAllowedCodes(List<OnlineDevice> dataLst) {
        if (ServerConfig.cloudCodes.length == 0) {
            return dataLst;
        }
        List<OnlineDevice> lst = new ArrayList<>();
        for (int i = 0; i < dataLst.size(); i++) {
            OnlineDevice dev = dataLst.get(i);
            String code = dev.code;
            // Devices with a null, empty or "C0000" code are always kept, whatever the configured
            // list holds.
            if (code == null || code.equals("C0000") || code.isEmpty()) {
                lst.add(dev);
            } else if (containsString(ServerConfig.cloudCodes, dev.code)) {
                lst.add(dev);
            }
        }
        return lst;
    }

    /**
     * Returns a new list holding the parent's children, so callers can reorder it without touching
     * the parent's own list.
     */
    public List<Device> listChildDevices(Device parentDevice, boolean self) {
        List<Device> lst = new ArrayList<>();
        if (parentDevice == null) {
            return lst;
        }
        lst.addAll(parentDevice.getChild());
        for (int k = 0; k < lst.size(); k++) {
            // As in filterChildDevices, each child's preview stream is overwritten on the shared
            // Device object.
            lst.get(k).previewStream = parentDevice.getPreviewStream();
        }
        // Only when self is requested and the parent reports a zero channel is the synthetic
        // zero-channel device put at index 0, ahead of the real channels.
        if (self && hasZeroChannel(parentDevice)) {
            Device zeroDevice = createZeroChannelDevice(parentDevice);
            if (zeroDevice != null) {
                lst.add(0, zeroDevice);
            }
        }
        return lst;
    }

    /**
     * Rewrites both the channel and the stream value in a comma-separated connection string, for
     * example "DevChNo=1,DevStreamNo=0" with 10000 and 2 becomes "DevChNo=10000,DevStreamNo=2".
     */
    private String replaceChannelAndStream(String connecParams, int chlNum, int streamNum) {
        String chlParams;
        String streamParams;
        if (TextUtils.isEmpty(connecParams)) {
            return null;
        }
        chlParams = "DevChNo=" + chlNum;
        streamParams = "DevStreamNo=" + streamNum;

        String[] params = connecParams.split(",");
        String chlTmp = null;
        String streamTmp = null;
        // The loop does not stop at a match, so if several pieces contain a key, the last one is
        // the piece replaced.
        for (String param : params) {
            if (param.contains("DevChNo")) {
                chlTmp = param;
            } else if (param.contains("DevStreamNo")) {
                streamTmp = param;
            }
        }
        if (chlTmp != null && streamTmp != null) {
            // String.replace swaps every occurrence of the matched piece, not only the first.
            connecParams = connecParams.replace(chlTmp, chlParams);
            connecParams = connecParams.replace(streamTmp, streamParams);
            return connecParams;
        }
        // Returns null when either key is missing, even if the other one was found.
        return null;
    }

    /**
     * Same approach as replaceChannelAndStream but only for the stream piece, and it stops at the
     * first piece containing "DevStreamNo"; for example "DevChNo=3,DevStreamNo=1" with 0 gives
     * "DevChNo=3,DevStreamNo=0".
     */
    public String replaceStreamNo(String connecParams, int streamNum) {
        String streamParams;
        String tmp = null;
        if (TextUtils.isEmpty(connecParams)) {
            return null;
        }
        streamParams = "DevStreamNo=" + streamNum;
        String[] params = connecParams.split(",");
        for (String param : params) {
            if (param.contains("DevStreamNo")) {
                tmp = param;
                break;
            }
        }
        if (tmp != null) {
            connecParams = connecParams.replace(tmp, streamParams);
            return connecParams;
        }
        return null;
    }

    @NonNull
    public List<TVideoFile> queryPlaybackFiles(Device device, PlaybackFileList queryPb, AbilityData supportCapsBaseInfo) {
        // When capability 4 is present the device's playback stream is forced to 0 before the
        // connection string is built, so the query and the stored device both use stream 0.
        if (supportCapsBaseInfo.isSupported(4)) {
            device.setPlaybackStream(0);
        }
        String option = getInstance().replaceStreamNo(device.getPlaynode().connecParams, device.getPlaybackStream());
        // Capability 128 is passed through as a flag to the record query and also decides whether
        // file create modes are overwritten below.
        boolean support = supportCapsBaseInfo.isSupported(128);
        List<TVideoFile> lst = CloudApi.queryRecordFiles(option, queryPb.getStartDateTime(), queryPb.getEndDateTime(), queryPb.getType(), device.getPlaybackStream(), support);
        if (!support) {
            // Without that capability every returned file is marked with the "all" create mode, so
            // later filtering by create mode treats each file alike.
            for (TVideoFile tvideo : lst) {
                if (tvideo != null) {
                    tvideo.iCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                }
            }
        }
        return lst;
    }

    /**
     * Queries picture files for the time range on a cached pool thread and reports through what
     * codes: 0 at start, 1 with the list under "result", or -1 when nothing was found.
     */
    public void queryFileList(final String connectParams, final PictureSearchResult pictureElement, final ResultCallback resultCallback) {
        final Handler handler = new ResultHandler(resultCallback);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            public void run() {
                handler.sendEmptyMessage(0);
                List<TVideoFile> lst = CloudApi.queryPictureFiles(connectParams, pictureElement.getStartTime(), pictureElement.getEndTime());
                // An empty list counts as failure, so callers never receive a result message
                // carrying zero files.
                if (lst.size() > 0) {
                    for (TVideoFile tvideo : lst) {
                        if (tvideo != null) {
                            tvideo.iCreateMode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL;
                        }
                    }
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("result", (Serializable) lst);
                    msg.setData(bundle);
                    msg.what = 1;
                    handler.sendMessage(msg);
                    return;
                }
                Message msg = Message.obtain();
                msg.what = -1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Starts a thumbnail download for one playback window only when the fragment exists, the
     * window is not cancelled, and it is not paused unless the switch was manual; otherwise
     * nothing is sent to the callback at all.
     */
    public void downloadFile(final String connectParams, final TVideoFile selectFile, final int playTimeout, final boolean isFullScreenPlay, final PlaybackFragment lbFragment, final ResultCallback resultCallback, final int windowNo) {
        if (lbFragment != null && !(PlaybackFragment.paused.get(windowNo) && !PlaybackFragment.pictureManualSwitch.get(windowNo)) && !PlaybackFragment.cancelled.get(windowNo)) {
            final Handler handler = new ResultHandler(resultCallback);
            // Full-screen downloads go to the medium pool and skip downloadIfNeeded, so they run
            // whatever the window's current picture index is.
            if (isFullScreenPlay) {
                ThreadPoolManager.getInstance().getMediumPool().execute(new Runnable() {
                    public void run() {
                        downloadThumbnail(connectParams, selectFile, handler, lbFragment, windowNo, playTimeout, true);
                    }
                });
                return;
            }
            // each playback window downloads on its own pool
            switch (windowNo) {
                case 0:
                    ThreadPoolManager.getInstance().getPool2A().execute(new Runnable() {
                        public void run() {
                            downloadIfNeeded(connectParams, selectFile, handler, lbFragment, windowNo, playTimeout, isFullScreenPlay);
                        }
                    });
                    return;
                case 1:
                    ThreadPoolManager.getInstance().getPool2B().execute(new Runnable() {
                        public void run() {
                            downloadIfNeeded(connectParams, selectFile, handler, lbFragment, windowNo, playTimeout, isFullScreenPlay);
                        }
                    });
                    return;
                case 2:
                    ThreadPoolManager.getInstance().getPool2C().execute(new Runnable() {
                        public void run() {
                            downloadIfNeeded(connectParams, selectFile, handler, lbFragment, windowNo, playTimeout, isFullScreenPlay);
                        }
                    });
                    return;
                case 3:
                    ThreadPoolManager.getInstance().getPool2D().execute(new Runnable() {
                        public void run() {
                            downloadIfNeeded(connectParams, selectFile, handler, lbFragment, windowNo, playTimeout, isFullScreenPlay);
                        }
                    });
                    return;
                // Window numbers outside 0 to 3 have no pool and are ignored.
                default:
                    return;
            }
        }

    }

    /**
     * Skips the download when a timeout index is set and the window has already reached it; for
     * example playTimeout 5 with pictureIndex 3 downloads, with pictureIndex 5 it does not, and
     * playTimeout 0 always downloads.
     */
    private void downloadIfNeeded(String connectParams, TVideoFile selectFile, Handler handler,
                                  PlaybackFragment lbFragment, int windowNo, int playTimeout, boolean isFull) {
        int playIndex = PlaybackFragment.pictureIndex.get(windowNo);
        if (playTimeout == 0 || playTimeout > playIndex) {
            downloadThumbnail(connectParams, selectFile, handler, lbFragment, windowNo, playTimeout, isFull);
        }
    }

    /**
     * Downloads the first frame of a recorded file, saves it as a JPEG in the thumbnail directory
     * and reports 1 with the file name, or -1 on any failure.
     */
    private void downloadThumbnail(String connectParams, TVideoFile selectFile, Handler handler,
                                   PlaybackFragment lbFragment, int windowNo, int playTimeout, boolean isFull) {
        // The guard from downloadFile is checked again here because the window may have been
        // paused or cancelled while the task waited in its pool.
        if (lbFragment != null && !((PlaybackFragment.paused.get(windowNo) && !PlaybackFragment.pictureManualSwitch.get(windowNo)) || PlaybackFragment.cancelled.get(windowNo))) {
            int iRet;
            handler.sendEmptyMessage(0);
            PlayerDownFileCore playerDownFileCore = null;
            TDownFrame TDF = null;
            boolean isTimeout = false;
            boolean errorOccur = false;
            long startTime;
            // The thumbnail path is built from the file name, so a name that resolves outside the
            // thumbnail directory is refused before anything is read or written.
            if (!isInsideDir(PathConfig.thumbnailDir, PathConfig.thumbnailDir + selectFile.FileName + ".jpeg")) {
                Message msg = Message.obtain();
                msg.what = -1;
                handler.sendMessage(msg);
                return;
            }
            // An already saved thumbnail is reported as success at once, so each file is
            // downloaded at most once while its JPEG stays on disk.
            if (new File(PathConfig.thumbnailDir + selectFile.FileName + ".jpeg").exists()) {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", selectFile.FileName);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
                return;
            }
            playerDownFileCore = new PlayerDownFileCore(connectParams);
            // This start time is shared by the start-retry loop and the data loop below, so in
            // full-screen mode the 5 second limit covers both phases together.
            startTime = System.currentTimeMillis();
            // 0 and -111 mean the download could not be started yet, so retry
            if (isFull) {
                // Full-screen retries every 200 ms until StartDownFile returns another code, 5
                // seconds pass or the window is cancelled.
                do {
                    iRet = playerDownFileCore.StartDownFile(selectFile.FileName, selectFile.nFileSize, 0, new TDateTime(), new TDateTime());
                    if (iRet != 0 && iRet != -111) {
                        break;
                    }
                    playerDownFileCore.StopDownFile();
                    SystemClock.sleep(200);
                    if (System.currentTimeMillis() - startTime > 5000) {
                        isTimeout = true;
                    } else {
                        isTimeout = false;
                        continue;
                    }
                } while (!isTimeout && !(PlaybackFragment.cancelled.get(windowNo)));
            } else {
                // Windowed mode has no time limit; it retries every 200 ms until cancelled or
                // until the window's picture index reaches playTimeout.
                do {
                    iRet = playerDownFileCore.StartDownFile(selectFile.FileName, selectFile.nFileSize, 0, new TDateTime(), new TDateTime());
                    if (iRet == 0 || iRet == -111) {
                        playerDownFileCore.StopDownFile();
                        SystemClock.sleep(200);
                        if (PlaybackFragment.cancelled.get(windowNo)) {
                            break;
                        }
                        if (playTimeout == 0 || playTimeout > ((Integer) PlaybackFragment.pictureIndex.get(windowNo)).intValue()) {
                            continue;
                        }
                        break;
                    }
                    break;
                } while (true);
            }
            // Still holding 0 or -111 here means every start attempt failed, so the session is
            // stopped and -1 sent; errorOccur then skips the data phase.
            if (iRet == 0 || iRet == -111) {
                playerDownFileCore.StopDownFile();
                errorOccur = true;
                Message msg = Message.obtain();
                msg.what = -1;
                handler.sendMessage(msg);
            }
            if (!errorOccur) {
                if (isFull) {
                    do {
                        // Polls every 100 ms until the whole file has arrived, the shared 5 second
                        // limit passes, or the window is cancelled; TDF keeps the last frame
                        // returned.
                        if (playerDownFileCore.CurrentDownSize >= playerDownFileCore.AllFileSize
                                || isTimeout
                                || (PlaybackFragment.cancelled.get(windowNo))) {
                            break;
                        }
                        TDF = playerDownFileCore.GetDownFileData();
                        if (playerDownFileCore.CurrentDownSize == playerDownFileCore.AllFileSize) {
                            break;
                        } else if (System.currentTimeMillis() - startTime > 5000) {
                            isTimeout = true;
                        } else {
                            isTimeout = false;
                        }
                        SystemClock.sleep(100);
                    } while (0 == 0);
                } else {
                    do {
                        // Same polling without a time limit; the loop instead ends once the
                        // window's picture index reaches a non-zero playTimeout.
                        if (playerDownFileCore.CurrentDownSize >= playerDownFileCore.AllFileSize
                                || PlaybackFragment.cancelled.get(windowNo)
                                || playTimeout != 0 && playTimeout <= ((Integer) PlaybackFragment.pictureIndex.get(windowNo)).intValue()) {
                            break;
                        }
                        TDF = playerDownFileCore.GetDownFileData();
                        if (playerDownFileCore.CurrentDownSize == playerDownFileCore.AllFileSize) {
                            break;
                        }
                        SystemClock.sleep(100);
                    } while (0 == 0);
                }
                playerDownFileCore.StopDownFile();
                // A missing or empty frame, or a timeout, counts as failure even if some bytes
                // arrived.
                if (TDF == null || isTimeout || TDF.iLen <= 0) {
                    Message msg = Message.obtain();
                    msg.what = -1;
                    handler.sendMessage(msg);
                    return;
                }
                Bitmap bm;
                byte[] iData = TDF.iData;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first decode only reads the image size, which
                // PlaybackFragment.calculateInSampleSize uses to choose a downscale factor before
                // the real decode.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(iData, 0, iData.length, opts);
                // Devices on API level 16 or lower use the smaller 480 by 800 target, others 720
                // by 1280.
                if (Build.VERSION.SDK_INT <= 16) {
                    opts.inSampleSize = PlaybackFragment.calculateInSampleSize(opts, 480, 800);
                } else {
                    opts.inSampleSize = PlaybackFragment.calculateInSampleSize(opts, 720, 1280);
                }
                opts.inJustDecodeBounds = false;

                bm = BitmapFactory.decodeByteArray(iData, 0, iData.length, opts);
                // A frame that does not decode, or a thumbnail file that cannot be written, is
                // reported as -1.
                if (bm == null || !saveBitmap(bm, selectFile.FileName, PathConfig.thumbnailDir)) {
                    Message failMsg = Message.obtain();
                    failMsg.what = -1;
                    handler.sendMessage(failMsg);
                    return;
                }
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", selectFile.FileName);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Checks that path resolves inside dir after canonicalisation, so "..", symbolic links and
     * similar parts cannot lead outside it; any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            // Appending "x" and taking the parent keeps a trailing separator meaningful:
            // "/data/thumbs/" gives base "/data/thumbs", while "/data/thumbs" gives base "/data".
            String base = new File((dir == null ? "" : dir) + "x").getCanonicalFile().getParent();
            if (base == null) {
                return false;
            }
            // The separator is added so that a sibling such as "/data/thumbs2/a.jpeg" does not
            // pass a prefix test against "/data/thumbs".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /** Returns whether the picture file is there afterwards; a failed write deletes it. */
    private boolean saveBitmap(Bitmap bm, String picName, String filePath) {
        OutputStream out = null;
        File file = new File(filePath + picName + ".jpeg");
        // An existing file is never overwritten; the method then returns true without writing.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                out = new FileOutputStream(filePath + picName + ".jpeg");
                // JPEG quality 80 is used for every saved thumbnail.
                bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e22) {
                        e22.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e222) {
                        e222.printStackTrace();
                    }

                }
                // After a failed write the partial file is deleted, so a later call does not
                // mistake it for a cached thumbnail.
                file.delete();
            } catch (Throwable th) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }

                }
                // Errors other than Exception close the stream and are rethrown without deleting
                // the file.
                throw th;
            }
        }
        return file.exists();
    }

    /**
     * Returns the devices in the current user's saved order; an empty or null list clears that
     * saved order and returns null.
     */
    public List<Device> restoreDeviceOrder(List<Device> nodelist) {
        AppSettings spm = AppSettings.getInstance();
        String key = getCurrentUserKey();
        if (nodelist == null || nodelist.size() <= 0) {
            spm.clearDeviceOrder(key);
            return null;
        }
        List<String> deviceIdLst = collectDeviceIds(nodelist);
        List<String> deviceIdOrderLst = spm.getDeviceOrder(key);
        if (deviceIdOrderLst != null && deviceIdOrderLst.size() > 0) {
            return reorderDevices(deviceIdOrderLst, deviceIdLst, nodelist, key);
        }
        // Without a saved order the current order becomes the saved one and the list is returned
        // unchanged.
        spm.saveDeviceOrder(key, deviceIdLst);
        return nodelist;
    }

    @SuppressLint({"HandlerLeak"})
    public void loginDevice(final Device node, int type, final ResultCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        // A type of 0 is sent as 2 and any other type as 0; the Handler below is bound to the
        // calling thread's Looper, so this must be called from a thread that has one.
        CloudApi.addDevice(node.devicename,
                0,
                1,
                type != 0 ? 0 : 2,
                1009,
                node.serial,
                node.address,
                node.port,
                node.username,
                node.pwd,
                node.channels,
                0,
                node.streamAll,
                node.getPlaynode().customParam,
                new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 10:
                                if (callback != null) {
                                    callback.onSuccess(node);
                                    return;
                                }
                                return;
                            case -10:
                                if (callback != null) {
                                    callback.onFailed(null);
                                    return;
                                }
                                return;
                            default:
                        }
                    }
                });
    }

    @SuppressLint({"HandlerLeak"})
    public void loadNodeFiles(Device device, final ResultCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        TFileListNode node = null;
        if (device != null && device.getPlaynode() != null) {
            node = device.getPlaynode().node;
        }
        if (node == null) {
            l.b(new Object[]{"node==null"});
            if (callback != null) {
                callback.onFailed(null);
                return;
            }
            return;
        }
        l.c(new Object[]{"node is ok"});
        // With a local list, the parent and each child are modified without waiting for replies,
        // and success is reported straight away.
        if (ClientCore.getInstance().isLocalList()) {
            int i = 0;
            CloudApi.modifyDevice(node.dwNodeId + "",
                    device.devicename,
                    node.iNodeType,
                    node.usVendorId,
                    device.serial,
                    device.address,
                    device.port,
                    device.username,
                    device.pwd,
                    0,
                    device.streamAll,
                    device.getPlaynode().customParam,
                    new Handler());

            ArrayList<Device> listChild = device.getChild();
            if (listChild != null) {

                for (i = 0; i < listChild.size(); i++) {
                    Device childDevice = listChild.get(i);
                    if (childDevice != null && device.getPlaynode() != null) {
                        TFileListNode node2 = childDevice.getPlaynode().node;

                        // Each child is renamed from the parent's name plus its 1-based position,
                        // for example "Gate 1", "Gate 2", and gets its 0-based index as channel.
                        CloudApi.modifyDevice(node2.dwNodeId + "",
                                device.devicename + " " + (i + 1),
                                node2.iNodeType,
                                node2.usVendorId,
                                device.serial,
                                device.address,
                                device.port,
                                device.username,
                                device.pwd,
                                i,
                                device.streamAll,
                                device.getPlaynode().customParam,
                                new Handler());
                    }
                }
            }
            if (callback != null) {
                callback.onSuccess(null);
                return;
            }
            return;
        }
        // Otherwise only the parent is modified, and the reply decides the outcome: what 12 is
        // success, any other code is failure.
        CloudApi.modifyDevice(node.dwNodeId + "",
                device.devicename,
                node.iNodeType,
                node.usVendorId,
                device.serial,
                device.address,
                device.port,
                device.username,
                device.pwd,
                0,
                device.streamAll,
                device.getPlaynode().customParam,
                new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 12) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onFailed(null);
                        }
                    }
                });
    }

    @SuppressLint({"HandlerLeak"})
    public synchronized void refreshDeviceStates(final List<Device> devList, final ResultCallback callback) {
        List<String> stlst = new ArrayList<>();
        List<String> umids = new ArrayList<>();
        for (Device dev : devList) {
            // Only mode 2 devices are queried, but replies are matched against the whole list.
            if (dev.getPlaynode().node.iConnMode == 2) {
                umids.add(dev.getPlaynode().umid);
                stlst.add(dev.getDeviceId());
            }
        }
        // Local login queries by umid and matches replies on umid; otherwise device ids are sent
        // and replies matched on device id.
        if (AppSettings.getInstance().isLocalLogin()) {
            ClientCore.getInstance().getDevState(umids, new Handler() {
                public void handleMessage(Message msg) {
                    ResponseDevState devState = (ResponseDevState) msg.obj;
                    // Only a reply with status 200 and a device list is applied; anything else
                    // leaves states unchanged but still reports success.
                    if (!(devState == null
                            || devState.h == null
                            || devState.h.e != 200
                            || devState.b == null
                            || devState.b.devs == null)) {

                        for (DevState tmp : devState.b.devs) {
                            Iterator it2 = devList.iterator();
                            while (it2.hasNext()) {
                                Device dev = (Device) it2.next();
                                // The inner loop stops at the first device with a matching id, so
                                // each reply entry updates at most one device.
                                if (dev.getPlaynode().umid.equals(tmp.dev_id)) {
                                    dev.getPlaynode().node.ucDevState = tmp.state;
                                    break;
                                }
                            }
                        }
                        // Marks the node list as loaded only after a valid reply.
                        NodeListManager.loaded = true;
                    }
                    if (callback != null) {
                        callback.onSuccess(devList);
                    }
                }
            });
        } else {
            ClientCore.getInstance().getDevState(0, stlst, new Handler() {
                public void handleMessage(Message msg) {
                    ResponseDevState devState = (ResponseDevState) msg.obj;
                    if (!(devState == null
                            || devState.h == null
                            || devState.h.e != 200
                            || devState.b == null
                            || devState.b.devs == null)) {
                        for (DevState tmp : devState.b.devs) {
                            Iterator it2 = devList.iterator();
                            while (it2.hasNext()) {
                                Device dev = (Device) it2.next();
                                if (dev.getDeviceId().equals(tmp.dev_id)) {
                                    dev.getPlaynode().node.ucDevState = tmp.state;
                                    break;
                                }
                            }
                        }
                        NodeListManager.loaded = true;
                    }
                    if (callback != null) {
                        callback.onSuccess(devList);
                    }
                }
            });
        }
    }

    private static Context getAppContext() {
        return App.getInstance();
    }

    @SuppressLint({"HandlerLeak"})
    public void deleteDeviceNode(final Device device, final Context datebase, ResultCallback callback) {
        final Handler handler = new ResultHandler(callback);
        HandlerUtil.sendMessage(handler, 0);
        if (device != null && device.getPlaynode() != null) {
            CloudApi.deleteDevice(device.getPlaynode().node.dwNodeId + "", device.getPlaynode().node.ucNodeKind, device.getPlaynode().node.id_type, new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what != 11) {
                        HandlerUtil.sendMessage(handler, -1);
                        return;
                    }
                    try {
                        // The local records removed are the same set filterChildDevices gives: all
                        // children, or the device alone.
                        List<Device> deleteLst = filterChildDevices(device, null, null, null);
                        DeviceDao.getInstance(datebase).deleteDevices(deleteLst);
                        // Only the first node list entry with the same name is removed, and the
                        // loop breaks at once because the list is changed during iteration.
                        for (Device node : NodeListManager.nodeList) {
                            if (node.getDevicename().equals(device.getDevicename())) {
                                NodeListManager.nodeList.remove(node);
                                break;
                            }
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                    } finally {
                        // 1 is sent even when the database delete throws AppException, since the
                        // remote delete already succeeded.
                        HandlerUtil.sendMessage(handler, 1);
                    }
                }
            });
            return;
        }
    }

    /**
     * Runs a device search on a pool thread and sends 8 with the found devices, after filtering by
     * allowed codes, once the search is stopped.
     */
    public void searchDevices(ResultCallback callback) {
        final Handler handler = new ResultHandler(callback);
        HandlerUtil.sendMessage(handler, 0);
        final List<OnlineDevice> dataLst = new ArrayList<>();
        if (m.c(getAppContext())) {
            final PlayerClient client = App.getInstance().getPlayerClient();
            ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
                public void run() {
                    // StartSearchDev gives the number of devices found, and each is then read by
                    // index from 0 to that count minus 1.
                    int nCount = client.StartSearchDev(searchDuration);
                    if (nCount > 0) {
                        for (int i = 0; i < nCount; i++) {
                            TSearchDev tSearchDev = client.SearchDevByIndex(i);
                            OnlineDevice dev = new OnlineDevice(tSearchDev.dwVendorId, tSearchDev.sDevName, tSearchDev.sDevId, tSearchDev.sDevUserName, tSearchDev.bIfSetPwd, tSearchDev.bIfEnableDhcp, tSearchDev.sAdapterName_1, tSearchDev.sAdapterMac_1, tSearchDev.sIpaddr_1, tSearchDev.sNetmask_1, tSearchDev.sGateway_1, tSearchDev.usChNum, tSearchDev.iDevPort, tSearchDev.sDevModel, tSearchDev.sCustomFlag);
                            dataLst.add(dev);
                        }
                    }
                    client.StopSearchDev();
                    HandlerUtil.sendMessage(handler, 8, new Object[]{filterByAllowedCodes(dataLst)});
                }
            });
        } else {
            // When m.c returns false, an empty list under 8 and then -1 are both sent 300 ms
            // later.
            HandlerUtil.sendDelayedMessage(handler, 8, 300, new Object[]{dataLst});
            HandlerUtil.sendDelayedMessage(handler, -1, 300, new Object[0]);
        }
    }

    /**
     * Exact, case-sensitive match of code against the configured list.
     */
    private boolean containsString(String[] codes, String code) {
        return Arrays.asList(codes).contains(code);
    }

    /**
     * Fills a device's address, credentials, port, serial, vendor and channel from its connection
     * string, then sets preview and playback streams from streamAll; a null device or play node is
     * returned untouched.
     */
    public Device resolveDeviceParams(Device device) {
        if (device != null) {
            if (device.getPlaynode() != null) {
                l.c(new Object[]{"device.getPlaynode().node==null is " + (device.getPlaynode().node == null)});
                TDevNodeInfor infor = TDevNodeInfor.changeToTDevNodeInfor(device.getPlaynode().connecParams, device.getPlaynode().node.iConnMode);
                if (infor != null) {
                    device.address = infor.pAddress;
                    device.username = infor.pDevUser;
                    device.pwd = infor.pDevPwd;
                    device.streamAll = infor.streamtype;
                    device.serial = infor.pDevId;
                    device.port = infor.devport;
                    device.vendor = infor.dwVendorId;
                    device.iChNo = infor.iChNo;
                    // Connection mode 0 gives link type 1 and mode 2 gives link type 0; other
                    // modes keep the current link type.
                    switch (device.getPlaynode().node.iConnMode) {
                        case 0:
                            device.linktype = 1;
                            break;
                        case 2:
                            device.linktype = 0;
                            break;
                        default:
                            break;
                    }
                }
                // For streamAll 0 to 5 the preview stream is streamAll / 2 and the playback stream
                // streamAll % 2, for example 3 gives 1 and 1, 4 gives 2 and 0; other values change
                // nothing. This also runs when parsing fails, using the old streamAll.
                switch (device.streamAll) {
                    case 0:
                        device.setPreviewStream(0);
                        device.setPlaybackStream(0);
                        break;
                    case 1:
                        device.setPreviewStream(0);
                        device.setPlaybackStream(1);
                        break;
                    case 2:
                        device.setPreviewStream(1);
                        device.setPlaybackStream(0);
                        break;
                    case 3:
                        device.setPreviewStream(1);
                        device.setPlaybackStream(1);
                        break;
                    case 4:
                        device.setPreviewStream(2);
                        device.setPlaybackStream(0);
                        break;
                    case 5:
                        device.setPreviewStream(2);
                        device.setPlaybackStream(1);
                        break;
                    default:
                        break;
                }
                return device;
            }
        }
        return device;
    }

    /**
     * Local logins share one fixed key; other logins keep their order under their account name.
     */
    public String getCurrentUserKey() {
        AppSettings spm = AppSettings.getInstance();
        if (spm.isLocalLogin()) {
            return "&,&_local_user";
        }
        return spm.getAccount();
    }

    /**
     * Returns device ids in list order, skipping null devices; a null or empty list gives an empty
     * list.
     */
    public List<String> collectDeviceIds(List<Device> devices) {
        List<String> deviceIdLst = new ArrayList<>();
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                if (device != null) {
                    deviceIdLst.add(device.getDeviceId());
                }
            }
        }
        return deviceIdLst;
    }

    /**
     * Builds the result in saved order, then appends devices the saved order did not know, and
     * saves that combined order back. Example: saved [B, A, X] and current [A, B, C] give [B, A,
     * C], dropping X.
     */
    private List<Device> reorderDevices(List<String> deviceIdOrderLst, List<String> deviceIdLst, List<Device> nodelist, String key) {
        List<String> deviceIds = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        for (String id : deviceIdOrderLst) {
            // Saved ids no longer present are left out, and each id is looked up by its first
            // position in the current list.
            if (id != null && deviceIdLst.contains(id)) {
                int index = deviceIdLst.indexOf(id);
                deviceIds.add(id);
                devices.add(nodelist.get(index));
            }
        }
        // New devices are appended only when some current ids were not in the saved order, keeping
        // their current relative order.
        if (deviceIds.size() < deviceIdLst.size()) {
            for (String id : deviceIdLst) {
                if (id != null && !deviceIds.contains(id)) {
                    int index = deviceIdLst.indexOf(id);
                    deviceIds.add(id);
                    devices.add(nodelist.get(index));
                }
            }
        }
        AppSettings.getInstance().saveDeviceOrder(key, deviceIds);
        return devices;
    }

    /**
     * Operation 2 removes the saved id at args[0], operation 1 moves the id at args[0] to args[1];
     * other operations do nothing.
     */
    public void updateDeviceOrder(int OPR, int... args) {
        switch (OPR) {
            case 2:
                removeDevice(args[0]);
                break;
            case 1:
                moveDevice(args[0], args[1]);
                break;
        }
    }

    /**
     * Example: [A, B, C] with from 0 and to 2 removes A to get [B, C], then inserts it at 2 to get
     * [B, C, A].
     */
    private void moveDevice(int from, int to) {
        String id;
        AppSettings spm = AppSettings.getInstance();
        String key = getCurrentUserKey();
        List<String> deviceIds = spm.getDeviceOrder(key);
        if (deviceIds == null) {
            return;
        }
        int length = deviceIds.size();
        // When either index is at or past the end the order is saved back unchanged.
        if (!(from >= length || to >= length)) {
            id = (String) deviceIds.get(from);
            deviceIds.remove(from);
            deviceIds.add(to, id);
        }
        spm.saveDeviceOrder(key, deviceIds);
    }

    private void removeDevice(int index) {
        AppSettings spm = AppSettings.getInstance();
        String key = getCurrentUserKey();
        List<String> deviceIds = spm.getDeviceOrder(key);
        if (deviceIds == null) {
            return;
        }
        int length = deviceIds.size();
        // An index outside the list leaves the order unchanged, but it is still saved again.
        if (index >= 0 && index < length) {
            deviceIds.remove(index);
        }
        spm.saveDeviceOrder(key, deviceIds);
    }

    @SuppressLint({"HandlerLeak"})
    public synchronized void refreshDevices(List<Device> devList, final ResultCallback callback) {
        refreshDeviceStates(devList, callback);
    }

    /**
     * Returns 1 when every bit of the mask index is set in the first byte of flag, 2 otherwise,
     * and 3 for a null array; for example 0x06 with mask 4 gives 1, with mask 1 gives 2.
     */
    public int checkFlagBit(byte[] flag, int index) {
        if (flag != null) {
            return (flag[0] & index) == index ? 1 : 2;
        } else {
            return 3;
        }
    }

    /**
     * Delegates to CloudApi.queryPacket with the given client and device.
     */
    public Packet createPlaybackSession(PlayerClient playerClient, Device device) {
        return CloudApi.queryPacket(playerClient, device);
    }

    /**
     * Returns the first device whose id equals deviceId, or null for an empty list, an empty id or
     * no match.
     */
    public Device findDeviceById(List<Device> deviceList, String deviceId) {
        if (deviceList == null || deviceList.size() == 0) {
            return null;
        }
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        for (Device dev : deviceList) {
            if (deviceId.equals(dev.getDeviceId())) {
                return dev;
            }
        }
        return null;
    }

    /**
     * Returns the channel count of the first device whose play node id matches nodeId, or 1 when
     * the list is empty or nothing matches.
     */
    public int getChannelCount(List<Device> deviceList, int nodeId) {
        int channels = 1;
        if (deviceList == null || deviceList.size() == 0) {
            return channels;
        }
        for (Device dev : deviceList) {
            if (dev.getPlaynode() != null && nodeId == dev.getPlaynode().node.dwNodeId) {
                return dev.getChannels();
            }
        }
        return channels;
    }
}
