/*
 * Describes a device or folder node in the device tree, built either from loose fields through its
 * constructors or around an attached PlayNode. When a play node is attached, name, camera flag,
 * device id and child list are read from it, and the name and id setters write to it as well as to
 * the local field. Without a play node the local fields answer. Child lists taken from a play node
 * are wrapped in new Device objects on every call. Equality compares trimmed display names only.
 */
package com.dorbenix.eye.entity;

import com.Player.Source.TFileListNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义设备属性：可为云设备（NVR/DVR、摄像机），也可为文件夹
 */
public class Device implements Serializable {

    public int iChNo;

    public int vendor;

    public int streamtype;

    public int port;

    public String devicename;

    public String address;

    public String pwd;

    public String username;

    public int channels;

    public boolean isCamera;

    public String serial;
    private boolean isStop = false;
    // 添加设备时所在的父节点
    public TFileListNode addNodeParent;

    public String deviceId;

    private long id;// 服务器ID即id

    private String cloudId;

    // 用于标识设备是在线还是离线； 1 为在线 0 为离线
    private int status;

    private String foldername;

    // 该设备是否可以进行回放：0 不能 1　 能
    private int videoStatus;
    //0是p2p直达，1是ip直连
    public int linktype;

    /**
     * Playback flags for the value held in videoStatus.
     */
    public static final int DEVICE_RECORDVIDEO = 1;
    public static final int DEVICE_UNRECORDVIDEO = 0;

    /**
     * Online and offline values for the value held in status.
     */
    public static final int DEVICE_ONLINE = 1;
    public static final int DEVICE_UNLINE = 0;

    /**
     * Stream type values held in streamtype: 0 for the main stream, 1 for the sub stream.
     */
    public static final int DEVICE_MAINSTREAM = 0;
    public static final int DEVICE_SUBSTREAM = 1;

    /**
     * Link type values held in linktype.
     */
    public static final int DEVICE_P2PLINK = 0;
    public static final int DEVICE_IPLINK = 1;

    /**
     * When set, this node takes over name, id, camera flag and child list reads from the local
     * fields.
     */
    private PlayNode playnode;

    public Device() {
    }

    /**
     * Builds a device reached by address and port; serial, id, status and play node stay unset.
     */
    public Device(boolean isCamera, TFileListNode data, String devicename, String address, int wPort, int vendor,
                  int nChannelCount, String szUserName, String szUserPsw,
                  int iStreamType) {
        this.devicename = devicename;
        addNodeParent = data;
        this.isCamera = isCamera;
        this.channels = nChannelCount;
        username = szUserName;
        pwd = szUserPsw;
        streamtype = iStreamType;
        this.address = address;
        port = wPort;
        this.vendor = vendor;
    }

    /**
     * Builds a device reached by serial; address, port and vendor keep their defaults.
     */
    public Device(boolean isCamera, TFileListNode data, String devicename, String serial, int nChannelCount,
                  String szUserName, String szUserPsw, int iStreamType) {
        this.devicename = devicename;
        addNodeParent = data;
        this.isCamera = isCamera;
        this.channels = nChannelCount;
        username = szUserName;
        pwd = szUserPsw;
        streamtype = iStreamType;
        this.serial = serial;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    private String parentDevId;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    /**
     * Lazily fills a zero channel count from the child list and stores it, so later calls return
     * the cached value. Example: channels 0 with four child play nodes yields 4 and keeps 4. With
     * no play node the stored count is returned unchanged.
     */
    public int getChannels() {
        if (channels == 0 && playnode != null && getChild() != null) {
            channels = getChild().size();
        }
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getStreamtype() {
        return streamtype;
    }

    public void setStreamtype(int streamtype) {
        this.streamtype = streamtype;
    }

    public long getId() {
        return id;
    }

    /**
     * Refreshes the cached id from the play node on each read, so an id set on the play node
     * elsewhere shows up here.
     */
    public String getDeviceId() {
        if (playnode != null) {
            deviceId = playnode.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Writes both copies so the play node and the local field stay in step.
     */
    public void setDeviceId(String deviceId) {
        if (playnode != null) {
            playnode.setDeviceId(deviceId);
        }
        this.deviceId = deviceId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * The play node's name takes priority over the local field that the constructors set.
     */
    public String getDevicename() {
        return playnode == null ? devicename : playnode.getName();
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
        if (playnode != null) {
            playnode.setName(devicename);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getFolderName() {
        return foldername;
    }

    public void setFolderName(String foldername) {
        this.foldername = foldername;
    }

    public PlayNode getPlaynode() {
        return playnode;
    }

    public void setPlaynode(PlayNode playnode) {
        this.playnode = playnode;
    }

    /**
     * Requires playnode to be set; unlike isCamera there is no local fallback.
     */
    public boolean isDvr() {
        return playnode.IsDvr();
    }

    public boolean isIPC() {
        return playnode.IsDirectory();
    }

    public boolean isCamera() {
        return playnode == null ? isCamera : playnode.isCamera();
    }

    /**
     * Requires a non-null playnode. When it has children, each is wrapped in a new Device, so each
     * call returns new objects and setChild's list is ignored. With no children it returns the
     * list from setChild, which may be null.
     */
    public ArrayList<Device> getChild() {
        ArrayList<Device> list = null;
        List<PlayNode> cs = playnode.getChildnodelist();
        if (null != cs && cs.size() > 0) {
            list = new ArrayList<Device>();
            for (PlayNode n : cs) {
                Device d = new Device();
                d.setPlaynode(n);
                list.add(d);
            }
        } else {
            list = child;
        }
        return list;
    }

    public void setChild(ArrayList<Device> child) {
        this.child = child;
    }

    private ArrayList<Device> child;

    /**
     * Uses getDevicename, so play node names are compared when present; ids, serials and addresses
     * play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Device) {
            Device device = (Device) o;
            if (device.getDevicename().trim().equals(this.getDevicename().trim())) {
                return true;
            }
        }
        return false;
    }

    private static final long serialVersionUID = 1L;
}
