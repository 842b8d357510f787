// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the states of a getDevState reply.
package com.Player.web.response;

public class ResponseDevStateBody {
    public DevState[] devs;
}
