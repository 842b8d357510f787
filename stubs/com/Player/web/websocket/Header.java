// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): header of every reply.
package com.Player.web.websocket;

public class Header {
    /** result code: 200 = success, see ClientCore for the others */
    public int e;

    public Header(int e) {
        this.e = e;
    }
}
