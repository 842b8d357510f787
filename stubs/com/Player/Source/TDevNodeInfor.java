// Stand-in for the vendor camera SDK (a device/player, plain): the connection to one channel of a
// device, parsed from a connection string
// "ConnMode=2,DevId=<serial>,DevIp=<ip>,DevPort=<port>,DevUser=<user>,DevPwd=<pwd>,DevChNo=<0-based>,DevStreamNo=<n>,VendorId=<id>"
// (the form the cloud stand-in gives in DevItemInfo.conn_params). ConnMode 2 = by serial, else by address.
package com.Player.Source;

public class TDevNodeInfor {
    public String pAddress;
    public int devport;
    public String pDevId;
    public String pDevUser;
    public String pDevPwd;
    public int iChNo;
    public int streamtype;
    public int dwVendorId;
    public int iConnMode;

    /** Null for an empty string; a missing ConnMode key takes connMode. */
    public static TDevNodeInfor changeToTDevNodeInfor(String connParams, int connMode) {
        if (connParams == null || connParams.isEmpty()) {
            return null;
        }
        TDevNodeInfor info = new TDevNodeInfor();
        info.iConnMode = connMode;
        for (String param : connParams.split(",")) {
            int eq = param.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = param.substring(0, eq).trim();
            String value = param.substring(eq + 1);
            switch (key) {
                case "ConnMode": info.iConnMode = toInt(value); break;
                case "DevId": info.pDevId = value; break;
                case "DevIp": info.pAddress = value; break;
                case "DevPort": info.devport = toInt(value); break;
                case "DevUser": info.pDevUser = value; break;
                case "DevPwd": info.pDevPwd = value; break;
                case "DevChNo": info.iChNo = toInt(value); break;
                case "DevStreamNo": info.streamtype = toInt(value); break;
                case "VendorId": info.dwVendorId = toInt(value); break;
                default: break;
            }
        }
        return info;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
