// Stand-in for the vendor camera SDK (a device/player, plain): one node (directory, device or channel)
// of a device list. Serializable: it travels in Intent extras and database blobs.
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {
    private static final long serialVersionUID = 1L;

    public int dwNodeId;
    public int dwParentNodeId;
    public int iNodeType;
    /** 0 = direct by address, 2 = through the cloud by serial */
    public int iConnMode;
    /** 1 = online, 0 = offline, -1 = unknown */
    public int ucDevState;
    public int ucNodeKind;
    public int id_type;
    public String sNodeName;
    public int usVendorId;
}
