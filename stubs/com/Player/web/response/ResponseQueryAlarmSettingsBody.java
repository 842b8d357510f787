// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the alarm settings of a queryAlarmSettings reply.
package com.Player.web.response;

public class ResponseQueryAlarmSettingsBody {
    public DevAlarmInfo[] devs;
}
