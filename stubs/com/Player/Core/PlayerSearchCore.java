// Stand-in for the vendor camera SDK (a device/player, plain): the older recording search on a
// device. SearchRecFileEx takes a mask of NPC_D_MON_REC_FILE_TYPE_* (timer = GENERAL, ALARM, MALUAL,
// or ALL) and answers like PlayerQueryFile.
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayerSearchCore {
    public static final int NPC_D_MON_REC_FILE_TYPE_GENERAL = 1;
    public static final int NPC_D_MON_REC_FILE_TYPE_ALARM = 2;
    public static final int NPC_D_MON_REC_FILE_TYPE_MALUAL = 4;
    public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0xFF;

    private Iterator<TVideoFile> result;

    public PlayerSearchCore(Context context) {
    }

    /** Answers come at once here, so no timeout is reached. */
    public void RTSSetPlayTimeout(int timeout) {
    }

    /** 1 when the search ran, else StandInNetwork.CONNECT_FAILED or WRONG_PASSWORD. */
    public long SearchRecFileEx(String connParams, Date_Time start, Date_Time end, int fileType) {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        int rc = StandInNetwork.check(info);
        if (rc != StandInNetwork.OK) {
            return rc;
        }
        List<TVideoFile> files = new ArrayList<>();
        for (TVideoFile f : StandInNetwork.files(StandInNetwork.find(info), info.iChNo, StandInNetwork.millis(start),
                StandInNetwork.millis(end), false)) {
            if ((fileType & typeOf(f.iCreateMode)) != 0) {
                files.add(f);
            }
        }
        result = files.iterator();
        return 1;
    }

    private static int typeOf(int createMode) {
        switch (createMode) {
            case PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER: return NPC_D_MON_REC_FILE_TYPE_GENERAL;
            case PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM: return NPC_D_MON_REC_FILE_TYPE_ALARM;
            case PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL: return NPC_D_MON_REC_FILE_TYPE_MALUAL;
            default: return NPC_D_MON_REC_FILE_TYPE_ALL;
        }
    }

    public TVideoFile GetNextRecFile() {
        return result != null && result.hasNext() ? result.next() : null;
    }

    public void Release() {
        result = null;
    }
}
