// Stand-in for the vendor camera SDK (a device/player, plain): one device answering a LAN search
// (filled by PlayerClient from the devices placed on StandInNetwork).
package com.Player.Source;

public class TSearchDev {
    public int dwVendorId;
    public String sDevName;
    public String sDevId;
    public String sDevUserName;
    /** 1 when the device has a password */
    public int bIfSetPwd;
    public int bIfEnableDhcp;
    public String sAdapterName_1;
    public String sAdapterMac_1;
    public String sIpaddr_1;
    public String sNetmask_1;
    public String sGateway_1;
    public int usChNum;
    public int iDevPort;
    public String sDevModel;
    public String sCustomFlag;
}
