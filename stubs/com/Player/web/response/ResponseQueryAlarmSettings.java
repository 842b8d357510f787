// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of queryAlarmSettings.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryAlarmSettings {
    public Header h;
    public ResponseQueryAlarmSettingsBody b;
}
