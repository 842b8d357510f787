/*
 * Drains log text from the ClientCore singleton in an endless polling loop and hands each
 * non-empty chunk to Logger under the tag WriteLogThread. The static running flag is shared by all
 * instances, so only the first thread to enter run does the polling.
 */
package com.taltalia.eye.log;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.websocket.ClientCore;
import com.velvelix.mvpart.util.Logger;

@SuppressLint("SdCardPath")
public class LogWriteThread extends Thread {
    private ClientCore clientCore;
    private static boolean running;

    public LogWriteThread() {
        clientCore = ClientCore.getInstance();
    }

    @Override
    public synchronized void run() {
        // Because running is static, a second LogWriteThread started while one is already looping
        // returns here at once.
        if(running){
            return;
        }
        running = true;
        while (running) {
            if(null != clientCore) {
                String strData;
                // The class-wide lock serializes CLTLogData calls across all LogWriteThread
                // instances, not just this one.
                synchronized (LogWriteThread.class){
                    strData = clientCore.CLTLogData(1000);
                }
                if(!TextUtils.isEmpty(strData)) {
                    Logger.log("WriteLogThread", strData);
                }
            }else {
                // clientCore is assigned only in the constructor, so when it is null this branch
                // repeats every second, logging an error each time.
                try {
                    Thread.sleep(1000);
                    Log.e("WriteLogThread", "ClientCore is NULL");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
