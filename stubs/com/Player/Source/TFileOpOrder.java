// Stand-in for the vendor camera SDK (a device/player, plain): one file order (0 = read, 1 = write or
// delete) that the SDK hands to LocalModeThread to keep its files in the save-mode folder.
package com.Player.Source;

public class TFileOpOrder {
    public int iOrderId;
    public int iRequId;
    public String sFileName;
    public int iFileDataLen;
}
