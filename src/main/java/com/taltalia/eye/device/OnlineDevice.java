/*
 * Serializable record of one device from the LAN search. The constructor fills every field at
 * once, and all of them stay public and mutable afterwards.
 */
package com.taltalia.eye.device;

import java.io.Serializable;

/**
 * A device found by the LAN search.
 */
public class OnlineDevice implements Serializable {
    /**
     * A fixed id keeps serialized copies readable by this class as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public int vendorId;
    public String deviceName;
    public String deviceId;
    public String userName;
    public int hasPassword;
    public int dhcp;
    public String adapterName;
    public String mac;
    public String ip;
    public String ipAddress;
    public String netmask;
    public String gateway;
    public int channelCount;
    public int port;
    public String model;
    public String code;

    public OnlineDevice(int vendorId, String deviceName, String deviceId, String userName, int hasPassword,
                        int dhcp, String adapterName, String mac, String ip, String netmask, String gateway,
                        int channelCount, int port, String model, String code) {
        this.vendorId = vendorId;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.userName = userName;
        this.hasPassword = hasPassword;
        this.dhcp = dhcp;
        this.adapterName = adapterName;
        this.mac = mac;
        this.ip = ip;
        // ipAddress starts as a copy of the ip argument, so the two agree until either public
        // field is reassigned on its own.
        this.ipAddress = ip;
        this.netmask = netmask;
        this.gateway = gateway;
        this.channelCount = channelCount;
        this.port = port;
        this.model = model;
        this.code = code;
    }
}
