package com.taltalia.eye.model.request;

/**
 * What the Alarms page asks the server for: one device ("" = all devices), a time range
 * ("yyyy-MM-dd HH:mm:ss", null = open) and an alarm type (0 = all types).
 */
public class AlarmQueryRequest {
    private final String devId;
    private final String startTime;
    private final String endTime;
    private final int alarmType;

    /**
     * Values are stored as given with no format check. Callers must pass "" for all devices, 0 for
     * all types, and the documented time format or null.
     */
    public AlarmQueryRequest(String devId, String startTime, String endTime, int alarmType) {
        this.devId = devId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.alarmType = alarmType;
    }

    public String getDevId() {
        return devId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getAlarmType() {
        return alarmType;
    }
}
