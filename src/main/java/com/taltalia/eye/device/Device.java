/*
 * Describes one camera or recorder entry and its channels, and is serializable so DeviceDao can
 * store it as a blob. Much of its state is mirrored into an embedded PlayNode: setters for name,
 * id, serial, address, port, user, password and vendor write both the field and the node when one
 * exists (several create one first). Getters for name, id, vendor, state and children read the
 * node first. The constructors differ by connection kind: IP mode sets the node's connection mode
 * to 0 and serial mode sets it to 2. A key=value&key=value string on the node carries local custom
 * parameters, including the zero-channel flag.
 */
package com.taltalia.eye.device;

import android.text.TextUtils;

import com.Player.Source.TFileListNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Device implements Serializable, Cloneable {
    /**
     * Values for channelType; isZeroChannel tests only CHANNEL_TYPE_ZERO.
     */
    public static final int CHANNEL_TYPE_ANALOG = 1;    // 模拟通道
    public static final int CHANNEL_TYPE_DIGITAL = 2;    // 数字通道
    public static final int CHANNEL_TYPE_NORMAL = 3;    // 普通设备
    public static final int CHANNEL_TYPE_ZERO = 4;    // 零通道
    public static final int CHANNEL_TYPE_ALARM_IN = 5;    // 告警输入设备
    /**
     * Key of the zero-channel entry in the node's customParam string.
     */
    public static final String ZERO_CHANNEL = "zeroChan";    // 零通道
    private String foldername; // 所属分组
    private long id;
    public String deviceId;
    public String devicename = "";
    public String username = "";
    public String pwd = "";
    /**
     * Never null by default, so getDevicename, getDeviceId and getVendor read the node rather than
     * the plain fields unless setPlaynode(null) is called.
     */
    private PlayNode playnode = new PlayNode(); //自带设备节点
    /**
     * getChild returns this list only when the node has no child nodes.
     */
    private ArrayList<Device> child = new ArrayList<>(); //对应的子设备节点对象
    public String serial = "";

    private boolean isStop = false;

    // 零通道开关标识
    private int hasZeroChannel = 0;

    // 设备类型
    public int channelType = CHANNEL_TYPE_NORMAL;
    public int iChNo;
    public int vendor;
    public static final int DEVICE_UNLINE = 0;
    public static final int DEVICE_ONLINE = 1;
    public static final int DEVICE_UNRECORDVIDEO = 0;
    public static final int DEVICE_RECORDVIDEO = 1;
    private int status;

    private String parentDevId;
    private String cloudId;

    private int videoStatus;

    /**
     * Values for linktype.
     */
    public static final int DEVICE_P2PLINK = 0;
    public static final int DEVICE_IPLINK = 1;
    public int linktype;
    /**
     * A fixed serial version keeps stored blobs readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public String address = "";
    public int port;
    public int channels;

    /**
     * Set only by the two constructors that take a TFileListNode.
     */
    public TFileListNode addNodeParent;

    //主子码流
    public int previewStream = 1;
    public int playbackStream;

    public boolean isCamera;
    public int streamAll;

    public Device() {
    }

    /**
     * Uses the given node as it is and reads the zero-channel flag from its customParam. The plain
     * fields keep their defaults until initDevParam copies them from the node.
     */
    public Device(PlayNode playNode) {
        this.playnode = playNode;
        //解析自定义参数zeroChan
        parseCustomParam();
    }

    public Device(String serialNum, String userAccount, String passWord) {
        // The setters below also write into the node, so the node is made sure to exist first.
        // Mode 2 marks a serial-number connection, as isP2PConnMode checks.
        ensurePlaynode();
        playnode.node.iConnMode = 2;
        setSerial(serialNum);
        setUsername(userAccount);
        setPwd(passWord);
    }

    /**
     * address端口直连
     *
     * @param isCamera
     * @param node
     * @param livename
     * @param ipaddress
     * @param port
     * @param vendor
     * @param channels
     * @param username
     * @param pwd
     * @param streamAll
     */
    public Device(boolean isCamera, TFileListNode node, String livename,
                  String ipaddress, int port,int vendor, int channels, String username,
                  String pwd, int streamAll) {
        // Keeps the default empty node. Only the name and the vendor reach it through their
        // setters; user, password, address and port are assigned straight to the fields and are
        // not copied into the node.
        setDevicename(livename);
        this.addNodeParent = node;
        this.isCamera = isCamera;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        this.streamAll = streamAll;
        this.address = ipaddress;
        this.port = port;
        setVendor(vendor);
    }

    /**
     * 序列号
     *
     * @param isCamera
     * @param node
     * @param livename
     * @param seria
     * @param channels
     * @param username
     * @param pwd
     * @param streamAll
     */
    public Device(boolean isCamera, TFileListNode node, String livename,
                  String seria, int channels, String username, String pwd,
                  int streamAll) {
        // As above, only the name is written to the node; serial, user and password stay in the
        // fields.
        setDevicename(livename);
        this.addNodeParent = node;
        this.isCamera = isCamera;
        this.channels = channels;
        this.username = username;
        this.pwd = pwd;
        this.streamAll = streamAll;
        this.serial = seria;
    }

    /**
     * Assigns fields only; the name and the node keep their defaults.
     */
    public Device(String seria, String ipaddress, String username, int channels, int port) {
        this.serial = seria;
        this.address = ipaddress;
        this.username = username;
        this.channels = channels;
        this.port = port;
    }

    /**
     * ip直连
     *
     * @param ipaddress
     * @param port
     * @param username
     * @param pwd
     */
    public Device(String ipaddress, int port, String username, String pwd) {
        // Mode 0 marks a direct IP connection, as isIpConnMode checks, and each setter also writes
        // into the node.
        ensurePlaynode();
        playnode.node.iConnMode = 0;
        setIpAddress(ipaddress);
        setPort(port);
        setUsername(username);
        setPwd(pwd);
    }

    /**
     * Returns true if either side is null or if any of name, serial, address, port, user or
     * password differs. The old device's values call equals, so a null among them throws
     * NullPointerException.
     */
    public static boolean isModify(Device oldDevice, Device newDevice) {
        if (oldDevice == null || newDevice == null) {
            return true;
        }
        if (!oldDevice.getDevicename().equals(newDevice.getDevicename())) {
            return true;
        }
        if (!oldDevice.getSerial().equals(newDevice.getSerial())) {
            return true;
        }
        if (!oldDevice.getIpAddress().equals(newDevice.getIpAddress())) {
            return true;
        }
        if (oldDevice.getPort() != newDevice.getPort()) {
            return true;
        }
        if (!oldDevice.getUsername().equals(newDevice.getUsername())) {
            return true;
        }
        if (!oldDevice.getPwd().equals(newDevice.getPwd())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by trimmed name only, so two devices with different ids but the same name
        // compare equal; list lookups such as contains and indexOf rely on this.
        if (o instanceof Device) {
            Device device = (Device) o;
            if (device.getDevicename().trim().equals(this.getDevicename().trim())) {
                return true;
            }
        }
        return false;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getChannels() {
        // Fills a count of 0 from the number of children and keeps it. For example, a node with 4
        // child nodes gives 4, and later calls return the stored 4 even if the children change.
        if (channels == 0 && getChild() != null) {
            channels = getChild().size();
        }
        return channels;
    }

    /**
     * 获取子设备节点对象
     */
    public ArrayList<Device> getChild() {
        // Builds fresh Device wrappers on every call, each holding one child PlayNode, so changes
        // made through them reach the node but the list itself is not kept. If there are no child
        // nodes, the child field is returned instead.
        if (playnode != null) {
            List<PlayNode> listPlayNode = playnode.getChildnodelist();
            if (listPlayNode != null && listPlayNode.size() > 0) {
                ArrayList<Device> array = new ArrayList<Device>();
                for (PlayNode node : listPlayNode) {
                    Device device = new Device();
                    device.setPlaynode(node);
                    array.add(device);
                }
                return array;
            }
        }
        return child;
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getDevState() {
        // Creates an empty node instead of failing. The state values checked elsewhere are 1 for
        // isOnLine, 0 for isOffLine and -1 for isDevStateNoQuery.
        if (playnode == null) {
            playnode = new PlayNode();
        }
        return playnode.node.ucDevState;
    }

    /**
     * 获取 deviceId 字段
     */
    public String getDeviceId() {
        // Reloads the field from the node on every call, so the node's id always wins over the
        // field.
        if (playnode != null) {
            deviceId = playnode.getDeviceId();
        }
        return deviceId;
    }

    /**
     * 获取 devicename 字段
     */
    public String getDevicename() {
        // Reads the name from the node whenever one exists; the field is used only when the node
        // is null.
        return playnode == null ? devicename : playnode.getName();
    }

    public String getFolderName() {
        return foldername;
    }

    public int getHasZeroChannel() {
        return hasZeroChannel;
    }

    public long getId() {
        return id;
    }

    public String getIpAddress() {
        return address;
    }

    public int getLinkType() {
        return linktype;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public int getPlaybackStream() {
        return playbackStream;
    }

    public PlayNode getPlaynode() {
        return playnode;
    }

    public int getPort() {
        return port;
    }

    public int getPreviewStream() {
        return previewStream;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSerial() {
        return serial;
    }

    public int getStatus() {
        return status;
    }

    public int getStreamAll() {
        return streamAll;
    }

    public String getUsername() {
        return username;
    }

    public int getVendor() {
        // The node's vendor wins, and the field is only a fallback; setVendor writes both.
        if (playnode != null) {
            return playnode.node.usVendorId;
        }
        return vendor;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public int getiChNo() {
        return iChNo;
    }

    /**
     * 初始化设备参数
     */
    public void initDevParam() {
        // Copies node values into the plain fields once a node has been supplied, for example by
        // the PlayNode constructor, and overwrites anything that was set directly.
        ensurePlaynode();
        devicename = playnode.node.sNodeName;
        serial = playnode.umid;
        address = playnode.ip;
        port = playnode.port;
        username = playnode.dev_user;
        pwd = playnode.dev_passaword;
        streamAll = playnode.dev_stream_no;
    }

    public boolean isCamera() {
        // True if a constructor set the flag or if the node reports a camera.
        return isCamera || playnode != null && playnode.isCamera();
    }

    public boolean isDevStateNoQuery() {
        if (playnode == null) {
            playnode = new PlayNode();
        }
        return playnode.node.ucDevState == -1 ? true : false;
    }


    public boolean isDirectory() {
        // This method and the connection-mode checks read the node without a null check and expect
        // it to be present.
        return playnode.IsDirectory();
    }

    public boolean isDvr() {
        return playnode.IsDvr();
    }

    public boolean isIpConnMode() {
        return playnode.node.iConnMode == 0 ? true : false;
    }

    public boolean isOffLine() {
        if (playnode == null) {
            playnode = new PlayNode();
        }
        return playnode.node.ucDevState == 0 ? true : false;
    }

    public boolean isOnLine() {
        if (playnode == null) {
            playnode = new PlayNode();
        }
        return playnode.node.ucDevState == 1 ? true : false;
    }

    public boolean isP2PConnMode() {
        return playnode.node.iConnMode == 2 ? true : false;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * 是否为零通道
     */
    public boolean isZeroChannel() {
        // Tests channelType only, not hasZeroChannel.
        return channelType == CHANNEL_TYPE_ZERO;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setChild(ArrayList<Device> child) {
        this.child = child;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setDevState(int state) {
        if (playnode == null) {
            playnode = new PlayNode();
        }
        playnode.node.ucDevState = state;
    }

    /**
     * 设置 deviceId 字段
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {
        // Also written to the node, because getDeviceId reads the id back from there.
        if (playnode != null) {
            playnode.setDeviceId(deviceId);
        }
        this.deviceId = deviceId;
    }

    /**
     * 设置 devicename 字段
     *
     * @param devicename
     */
    public void setDevicename(String devicename) {
        this.devicename = devicename;
        if (playnode != null) {
            playnode.setName(devicename);
        }
    }

    public void setFolderName(String foldername) {
        this.foldername = foldername;
    }

    public void setHasZeroChannel(int hasZeroChannel) {
        this.hasZeroChannel = hasZeroChannel;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置 address 字段
     *
     * @param ip
     */
    public void setIpAddress(String ip) {
        this.address = ip;
        // Creates a node if needed so the address is mirrored into it; the port, password, serial
        // and username setters follow the same pattern.
        ensurePlaynode();
        playnode.ip = ip;
    }

    public void setLinkType(int linkType) {
        this.linktype = linkType;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public void setPlaybackStream(int playbackStream) {
        this.playbackStream = playbackStream;
    }

    public void setPlaynode(PlayNode node) {
        this.playnode = node;
    }

    /**
     * 设置 port 字段
     *
     * @param port
     */
    public void setPort(int port) {
        this.port = port;
        ensurePlaynode();
        playnode.port = port;
    }

    public void setPreviewStream(int previewStream) {
        this.previewStream = previewStream;
    }

    /**
     * 设置 pwd 字段
     *
     * @param pwd
     */
    public void setPwd(String pwd) {
        this.pwd = pwd;
        ensurePlaynode();
        playnode.dev_passaword = pwd;
    }

    /**
     * 设置 serial 字段
     *
     * @param serial
     */
    public void setSerial(String serial) {
        this.serial = serial;
        ensurePlaynode();
        playnode.umid = serial;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public void setStreamAll(int streamAll) {
        this.streamAll = streamAll;
    }

    /**
     * 设置 username 字段
     *
     * @param username
     */
    public void setUsername(String username) {
        this.username = username;
        ensurePlaynode();
        playnode.dev_user = username;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
        // Unlike the address setters, this creates no node, so without one only the field changes.
        if (playnode != null) {
            playnode.node.usVendorId = vendor;
        }
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }


    public void setiChNo(int iChNo) {
        this.iChNo = iChNo;
    }

    /**
     * 添加本地自定义参数
     *
     * @param defin
     * @param value
     */
    public void updateCustomParam(String defin, int value) {
        String newParam = null;
        // Only the zero-channel key also updates a field; other keys go into the string only.
        switch (defin) {
            case Device.ZERO_CHANNEL:
                hasZeroChannel = value;
                break;
        }
        String custom = playnode.customParam;
        //生成自定义参数串
        String param = defin + "=" + value;
        // With no parameters yet, the string becomes just key=value, for example zeroChan=1. When
        // the key is absent from a non-empty string, the entry is appended, so "a=2" becomes
        // "a=2&zeroChan=1".
        if (TextUtils.isEmpty(custom)) {
            playnode.customParam = param;
            return;
        }
        //有该参数 则直接替换
        if (custom.contains(defin)) {
            // Replaces the first &-separated entry that contains the key: for example,
            // "a=2&zeroChan=0" with value 1 becomes "a=2&zeroChan=1".
            String[] params = custom.split("&");
            for (String paramStr : params) {
                if (paramStr.contains(defin)) {
                    newParam = paramStr;
                    break;
                }
            }
            // If the key text appears but no single entry contains it, the string is left
            // unchanged.
            if (newParam != null) {
                playnode.customParam = custom.replace(newParam, param);
            }
            //有该参数 直接返回
            return;
        }
        //custom非空的情况下，添加到末尾
        playnode.customParam = custom + "&" + param;
    }

    /**
     * 检测 node非空
     */
    private void ensurePlaynode() {
        if (playnode == null) {
            playnode = new PlayNode();
        }
    }

    /**
     * 解析自定义参数
     */
    private void parseCustomParam() {
        // Called only from the PlayNode constructor, so the other constructors leave
        // hasZeroChannel at 0.
        if (TextUtils.isEmpty(playnode.customParam)) {
            return;
        }
        String[] params = playnode.customParam.split("&");
        for (String param : params) {
            if (param.contains(Device.ZERO_CHANNEL)) {
                // Takes the text after the first "=", so "zeroChan=1" gives 1. A value that is not
                // a number throws NumberFormatException out of the constructor.
                hasZeroChannel = Integer.parseInt(param.split("=")[1]);
            }
        }
    }

    @Override
    public Device clone() {
        Device o = null;
        try {
            // Shallow copy: the clone shares the same PlayNode, child list and addNodeParent, so
            // changes through them reach the original. Returns null if cloning fails.
            o = (Device) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
