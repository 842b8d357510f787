// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): one node of a user's
// device list (a device, or one channel of a device) as the server keeps it.
package com.Player.web.response;

import java.io.Serializable;

public class DevItemInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int NODE_DIRECTORY = 0;
    public static final int NODE_DEVICE = 1;   // a device (DVR/NVR/IPC); the server makes one channel node per channel
    public static final int NODE_CHANNEL = 2;  // a camera channel of a device

    /** server-assigned node id (decimal) */
    public String node_id;
    /** node id of the parent, "0" at the top */
    public String parent_node_id;
    public String node_name;
    /** NODE_DIRECTORY, NODE_DEVICE or NODE_CHANNEL */
    public int node_type;
    /** device id: the serial (cloud mode) or "ip:port" (direct mode); a channel adds "_" + channel number (1-based) */
    public String dev_id;
    /** 0 = direct by address, 2 = through the cloud by serial */
    public int conn_mode;
    public int vendor_id;
    /** device serial (cloud id) */
    public String umid;
    public String ip;
    public int port;
    public String user;
    public String password;
    /** channel index, 0-based (channel nodes) */
    public int ch_no;
    public int stream;
    public String custom_param;
    /** "ConnMode=..,DevId=..,DevIp=..,DevPort=..,DevUser=..,DevPwd=..,DevChNo=..,DevStreamNo=..,VendorId=.." */
    public String conn_params;
}
