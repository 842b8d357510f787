// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of getNodeList.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseDevList {
    public Header h;
    public ResponseDevListBody b;
}
