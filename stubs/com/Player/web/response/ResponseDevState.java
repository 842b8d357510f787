// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of getDevState.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseDevState {
    public Header h;
    public ResponseDevStateBody b;
}
