// Stand-in for the vendor camera SDK (a device/player, plain): the process-wide client. A LAN search
// answers with the online devices placed on StandInNetwork; CameraGetDevChNum connects to a device
// and answers its channel count (or an error); PlayerClient_RTS_CreateCameraOf* point the
// Newstreamparser handle at a device, by serial or by address.
package com.Player.Core;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TSearchDev;
import com.stream.NewAllStreamParser;

import java.util.ArrayList;
import java.util.List;

public class PlayerClient {
    public static final int NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH = 3;

    public NewAllStreamParser Newstreamparser;

    private List<TSearchDev> found = new ArrayList<>();
    private long nextCamera = 1;

    /** Searches the LAN; answers the number of devices found at once (no wait for the given seconds). */
    public int StartSearchDev(int seconds) {
        List<TSearchDev> list = new ArrayList<>();
        for (StandInNetwork.Dev d : StandInNetwork.getDevices()) {
            if (d.online) {
                list.add(toSearchDev(d));
            }
        }
        found = list;
        return list.size();
    }

    public TSearchDev SearchDevByIndex(int index) {
        List<TSearchDev> list = found;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public void StopSearchDev() {
        found = new ArrayList<>();
    }

    private static TSearchDev toSearchDev(StandInNetwork.Dev d) {
        TSearchDev s = new TSearchDev();
        s.dwVendorId = d.vendorId;
        s.sDevName = d.name;
        s.sDevId = d.id;
        s.sDevUserName = d.user;
        s.bIfSetPwd = d.password == null || d.password.isEmpty() ? 0 : 1;
        s.bIfEnableDhcp = 0;
        s.sAdapterName_1 = "eth0";
        int h = d.id.hashCode();
        s.sAdapterMac_1 = String.format("02:00:%02X:%02X:%02X:%02X", (h >> 24) & 0xff, (h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff);
        s.sIpaddr_1 = d.ip;
        s.sNetmask_1 = "255.255.255.0";
        s.sGateway_1 = d.ip == null || d.ip.lastIndexOf('.') < 0 ? "" : d.ip.substring(0, d.ip.lastIndexOf('.')) + ".1";
        s.usChNum = d.channels;
        s.iDevPort = d.port;
        s.sDevModel = d.model;
        s.sCustomFlag = d.customFlag;
        return s;
    }

    /** Channel count of the device with this serial, or CONNECT_FAILED / WRONG_PASSWORD. */
    public int CameraGetDevChNum(String umid, String user, String pwd) {
        return channelCount(info(2, umid, null, 0, user, pwd, 0));
    }

    /** Channel count of the device at this address, or CONNECT_FAILED / WRONG_PASSWORD. */
    public int CameraGetDevChNum(int vendorId, String ip, int port, String user, String pwd) {
        return channelCount(info(0, null, ip, port, user, pwd, 0));
    }

    private int channelCount(TDevNodeInfor info) {
        int rc = StandInNetwork.check(info);
        return rc == StandInNetwork.OK ? StandInNetwork.find(info).channels : rc;
    }

    public long PlayerClient_RTS_CreateCameraOfCloud(int vendorId, String umid, String user, String pwd,
                                                     int channel, int stream) {
        return createCamera(info(2, umid, null, 0, user, pwd, channel));
    }

    public long PlayerClient_RTS_CreateCameraOfAddr(int vendorId, String ip, int port, String user, String pwd,
                                                    int channel, int stream) {
        return createCamera(info(0, null, ip, port, user, pwd, channel));
    }

    private long createCamera(TDevNodeInfor info) {
        if (Newstreamparser == null) {
            Newstreamparser = new NewAllStreamParser();
        }
        Newstreamparser.createCamera(info);
        return nextCamera++;
    }

    /** Runs a custom function on the device of a connection string; null when it cannot be reached. */
    public byte[] CallCustomFunc(String connParams, int func, byte[] in) {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        if (StandInNetwork.check(info) != StandInNetwork.OK) {
            return null;
        }
        return StandInNetwork.customFunc(StandInNetwork.find(info), info.iChNo, func, in);
    }

    private static TDevNodeInfor info(int connMode, String umid, String ip, int port, String user, String pwd, int channel) {
        TDevNodeInfor info = new TDevNodeInfor();
        info.iConnMode = connMode;
        info.pDevId = umid;
        info.pAddress = ip;
        info.devport = port;
        info.pDevUser = user;
        info.pDevPwd = pwd;
        info.iChNo = channel;
        return info;
    }
}
