// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): reply of queryAlarm / queryAlarmList.
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryAlarm {
    public Header h;
    public ResponseQueryAlarmBody b;
}
