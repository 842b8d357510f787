// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): online state of one device.
package com.Player.web.response;

public class DevState {
    /** the id asked for (device id or serial) */
    public String dev_id;
    /** 1 = online, 0 = offline */
    public int state;
}
