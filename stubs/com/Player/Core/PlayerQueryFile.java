// Stand-in for the vendor camera SDK (a device/player, plain): a file search on a device. QueryFile
// connects to the device named in the connection string (see TDevNodeInfor) and lists the
// recordings or pictures of its channel that overlap the time range, of the asked create mode;
// GetNextRecFile hands them out one by one, then null.
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerQueryFile {
    public static final int NPC_D_MON_FILE_TYPE_RECORD = 0;
    public static final int NPC_D_MON_FILE_TYPE_PICTRUE = 1;
    // 1..3 are the region types the time shaft colours (alarm, manual, timer)
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALARM = 1;
    public static final int NPC_D_MON_FILE_CREATE_MODE_MANUAL = 2;
    public static final int NPC_D_MON_FILE_CREATE_MODE_TIMER = 3;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = 0xFF;
    public static final int NPC_D_MON_ALARM_EVENT_ALL = 0xFF;

    private Iterator<TVideoFile> result;

    /** Answers come at once here, so no timeout is reached. */
    public void RTSSetPlayTimeout(int timeout) {
    }

    /** 1 when the search ran, else StandInNetwork.CONNECT_FAILED or WRONG_PASSWORD. */
    public long QueryFile(String connParams, int cloud, Date_Time start, Date_Time end, int fileType,
                          int createMode, int alarmEvent) {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        int rc = StandInNetwork.check(info);
        if (rc != StandInNetwork.OK) {
            return rc;
        }
        List<TVideoFile> files = new ArrayList<>();
        for (TVideoFile f : StandInNetwork.files(StandInNetwork.find(info), info.iChNo, StandInNetwork.millis(start),
                StandInNetwork.millis(end), fileType == NPC_D_MON_FILE_TYPE_PICTRUE)) {
            if (createMode == NPC_D_MON_FILE_CREATE_MODE_ALL || f.iCreateMode == createMode) {
                files.add(f);
            }
        }
        result = files.iterator();
        return 1;
    }

    public TVideoFile GetNextRecFile() {
        return result != null && result.hasNext() ? result.next() : null;
    }

    public void Release() {
        result = null;
    }
}
