// Stand-in for the vendor camera SDK (a device/player, plain): a device's alarm settings in the SDK's
// form: notify on/off, the alarm types, and up to six notify targets (type + param, e.g. a push id).
package com.Player.Source;

import com.Player.Core.PlayerClient;
import com.Player.web.response.DevAlarmInfo;

import java.io.Serializable;

public class TAlarmSetInfor implements Serializable {
    private static final long serialVersionUID = 1L;

    public int iNotifyState;
    public String sAlarmTypeTable;
    public int iNotifyType_1, iNotifyType_2, iNotifyType_3, iNotifyType_4, iNotifyType_5, iNotifyType_6;
    public String sNotifyParam_1, sNotifyParam_2, sNotifyParam_3, sNotifyParam_4, sNotifyParam_5, sNotifyParam_6;

    /** The server's settings: each push id (first six) becomes a phone-push notify target. */
    public static TAlarmSetInfor toTAlarmSetInfor(DevAlarmInfo info) {
        TAlarmSetInfor t = new TAlarmSetInfor();
        if (info == null) {
            return t;
        }
        t.iNotifyState = info.notify_state;
        t.sAlarmTypeTable = info.alarm_types;
        String[] ids = info.push_ids == null ? new String[0] : info.push_ids;
        int push = PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH;
        if (ids.length > 0) { t.iNotifyType_1 = push; t.sNotifyParam_1 = ids[0]; }
        if (ids.length > 1) { t.iNotifyType_2 = push; t.sNotifyParam_2 = ids[1]; }
        if (ids.length > 2) { t.iNotifyType_3 = push; t.sNotifyParam_3 = ids[2]; }
        if (ids.length > 3) { t.iNotifyType_4 = push; t.sNotifyParam_4 = ids[3]; }
        if (ids.length > 4) { t.iNotifyType_5 = push; t.sNotifyParam_5 = ids[4]; }
        if (ids.length > 5) { t.iNotifyType_6 = push; t.sNotifyParam_6 = ids[5]; }
        return t;
    }
}
