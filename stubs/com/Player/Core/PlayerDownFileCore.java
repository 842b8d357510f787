// Stand-in for the vendor camera SDK (a device/player, plain): downloads a picture from a device.
// StartDownFile finds the picture by name on the device named in the connection string;
// GetDownFileData then returns it in chunks (TDownFrame) while CurrentDownSize grows to AllFileSize.
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TDownFrame;

import java.util.Arrays;

public class PlayerDownFileCore {
    private static final int CHUNK = 64 * 1024;

    public int AllFileSize;
    public int CurrentDownSize;

    private final String connParams;
    private byte[] data;

    public PlayerDownFileCore(String connParams) {
        this.connParams = connParams;
    }

    /** 1 when started; CONNECT_FAILED (also for an unknown file) or WRONG_PASSWORD otherwise. */
    public int StartDownFile(String fileName, int fileSize, int flag, TDateTime start, TDateTime end) {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        int rc = StandInNetwork.check(info);
        if (rc != StandInNetwork.OK) {
            return rc;
        }
        StandInNetwork.Dev d = StandInNetwork.find(info);
        synchronized (StandInNetwork.class) {
            for (StandInNetwork.Pic p : d.pictures) {
                if (p.fileName.equals(fileName)) {
                    data = p.data;
                    AllFileSize = data.length;
                    CurrentDownSize = 0;
                    return 1;
                }
            }
        }
        return StandInNetwork.CONNECT_FAILED;
    }

    /** The next chunk, or null when nothing is left. */
    public TDownFrame GetDownFileData() {
        if (data == null || CurrentDownSize >= AllFileSize) {
            return null;
        }
        int next = Math.min(CurrentDownSize + CHUNK, AllFileSize);
        TDownFrame frame = new TDownFrame();
        frame.iData = Arrays.copyOfRange(data, CurrentDownSize, next);
        frame.iLen = frame.iData.length;
        CurrentDownSize = next;
        return frame;
    }

    public void StopDownFile() {
        data = null;
    }
}
