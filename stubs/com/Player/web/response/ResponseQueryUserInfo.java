// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of queryUserInfo.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryUserInfo {
    public Header h;
    public ResponseQueryUserInfoBody b;
}
