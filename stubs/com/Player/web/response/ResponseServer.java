// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of getCurrentBestServer.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseServer {
    public Header h;
}
