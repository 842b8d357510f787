// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): network check. The
// server stand-in runs in this process: it is reachable once the client has its address (setupHost).
package com.Player.web.websocket;

import android.os.Handler;

public class NetTool {
    /** Answers on the handler: what 1 = the server is reachable, 0 = not. */
    public static void isNetWorkAvailable(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(ClientCore.getInstance().serverAddress() == null ? 0 : 1);
        }
    }
}
