// Stand-in for the vendor camera SDK (a device/player, plain): one chunk of a file downloaded from a device.
package com.Player.Source;

public class TDownFrame {
    public byte[] iData;
    public int iLen;
}
