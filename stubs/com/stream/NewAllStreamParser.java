// Stand-in for the vendor camera SDK (a device/player, plain): the stream parser. As a camera handle
// (made by PlayerClient.PlayerClient_RTS_CreateCameraOf*) it connects to a device placed on
// com.Player.Core.StandInNetwork, answers its channel count and runs its custom functions. Its
// static "save mode" side (file orders for LocalModeThread) has no orders to give here.
package com.stream;

import com.Player.Core.StandInNetwork;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileOpOrder;

public class NewAllStreamParser {
    public static int in_headType;
    public static boolean saveModeisRun;
    public static String sSaveModeDirName;

    private TDevNodeInfor camera;
    private StandInNetwork.Dev device;

    /** No device on this machine checks the vendor flag. */
    public static void SetVendorClientFlag(String flag, String name) {
    }

    /** Used by PlayerClient: the device this handle will connect to. */
    public void createCamera(TDevNodeInfor info) {
        camera = info;
        device = null;
    }

    /** 1 when connected; StandInNetwork.CONNECT_FAILED or WRONG_PASSWORD otherwise. */
    public long Camera_Connect() {
        int rc = StandInNetwork.check(camera);
        device = rc == StandInNetwork.OK ? StandInNetwork.find(camera) : null;
        return rc == StandInNetwork.OK ? 1 : rc;
    }

    public int CameraGetDevChNum() {
        return device == null ? StandInNetwork.CONNECT_FAILED : device.channels;
    }

    public byte[] CallCustomFunc(int func, byte[] in) {
        return device == null ? null : StandInNetwork.customFunc(device, camera.iChNo, func, in);
    }

    public void Camera_Disconnect() {
        device = null;
    }

    public void RTS_DestroyCamera() {
        device = null;
        camera = null;
    }

    // ---- save mode: file orders for LocalModeThread ----
    // No stand-in class keeps its files through save mode (ClientCore keeps its own), so no
    // order ever comes: the poll waits its timeout and answers none.

    /** Waits timeoutMs for a file order; null = none. */
    public byte[] Client_SFIGetOpFileOrder(TFileOpOrder order, int timeoutMs) {
        try {
            Thread.sleep(timeoutMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public void Client_SFIReturnReadFileResp(int status, int requestId, String fileName, byte[] data, int len) {
    }

    public void Client_SFIReturnWriteFileResp(int status, int requestId, String fileName) {
    }
}
