// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): network check. The
// server stand-in runs in this process, so it is always reachable.
package com.Player.web.websocket;

import android.os.Handler;

public class NetTool {
    /** Answers on the handler: what 1 = the server is reachable, 0 = not. */
    public static void isNetWorkAvailable(Handler handler) {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
