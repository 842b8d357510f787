/*
 * Wraps an SDK TFileListNode together with the connection details and children of one device-list
 * entry. ChangeData copies a server DevItemInfo into a fresh node. The type checks compare
 * iNodeType with DevItemInfo's directory, device and channel constants, so an unknown type fails
 * all three.
 */
package com.taltalia.eye.device;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the device list (directory, device or channel) as the SDK reports it.
 */
public class PlayNode implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Created with the object, so the name and type accessors never meet a null node.
     */
    public TFileListNode node = new TFileListNode();
    public String connecParams;
    public String customParam;
    public String umid;
    public String ip;
    public int port;
    public String dev_user;
    public String dev_passaword;
    public int dev_stream_no;
    public int dev_ch_no;
    private String deviceId;
    /**
     * Starts empty and is handed out as is by getChildnodelist, so callers add children straight
     * into this list.
     */
    private List<PlayNode> childnodelist = new ArrayList<>();

    /**
     * Builds a node from an item of the server's node list.
     */
    public static PlayNode ChangeData(DevItemInfo info) {
        PlayNode playNode = new PlayNode();
        // Node ids arrive as strings, and parseId maps anything that is not a whole int to 0: "12"
        // gives 12, while "abc", "" or null all give 0, so malformed ids become the same id.
        playNode.node.dwNodeId = parseId(info.node_id);
        playNode.node.dwParentNodeId = parseId(info.parent_node_id);
        playNode.node.sNodeName = info.node_name;
        playNode.node.iNodeType = info.node_type;
        playNode.node.iConnMode = info.conn_mode;
        playNode.node.usVendorId = info.vendor_id;
        // The device id is kept outside TFileListNode and read back through getDeviceId.
        playNode.deviceId = info.dev_id;
        playNode.connecParams = info.conn_params;
        playNode.customParam = info.custom_param;
        playNode.umid = info.umid;
        playNode.ip = info.ip;
        playNode.port = info.port;
        playNode.dev_user = info.user;
        playNode.dev_passaword = info.password;
        playNode.dev_stream_no = info.stream;
        playNode.dev_ch_no = info.ch_no;
        return playNode;
    }

    private static int parseId(String id) {
        try {
            // Integer.parseInt also throws NumberFormatException for null and for values beyond
            // int range, so those land on 0 as well.
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getName() {
        return node.sNodeName;
    }

    public void setName(String name) {
        node.sNodeName = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<PlayNode> getChildnodelist() {
        return childnodelist;
    }

    public boolean IsDirectory() {
        return node.iNodeType == DevItemInfo.NODE_DIRECTORY;
    }

    public boolean IsDvr() {
        return node.iNodeType == DevItemInfo.NODE_DEVICE;
    }

    public boolean isCamera() {
        return node.iNodeType == DevItemInfo.NODE_CHANNEL;
    }

    public boolean isShowOnLine() {
        // Online only when ucDevState is exactly 1. ChangeData never sets it, so nodes built there
        // keep TFileListNode's initial state.
        return node.ucDevState == 1;
    }
}
