// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the alarms of a queryAlarm reply.
package com.Player.web.response;

public class ResponseQueryAlarmBody {
    public AlarmInfo[] alarms;
}
