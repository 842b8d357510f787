// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of a call that returns only a result code.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseCommon {
    public Header h;
}
