package com.taltalia.eye.push.entity;

import com.taltalia.eye.push.getui.AlarmPushPayload;

import java.io.Serializable;

/**
 * One pushed alarm: type, name, title, content and detail are what the notifier shows;
 * alarmEvent, cameraName, alarmTime and body keep the pushed values as received.
 */
public class AlarmMessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int type;
    public String name;
    public String title;
    public String content;
    public String detail;

    public int alarmEvent;
    public String cameraName;
    public String alarmTime;
    public String body;

    public AlarmMessageInfo() {
    }

    public AlarmMessageInfo(AlarmPushPayload payload) {
        // Each chained assignment gives both fields the same pushed value.
        alarmEvent = type = payload.AlarmEvent;
        cameraName = name = payload.CameraName;
        alarmTime = detail = payload.AlarmTime;
        // title, content and body stay null when the payload has no aps or alert.
        if (payload.aps != null && payload.aps.alert != null) {
            title = payload.aps.alert.title;
            body = content = payload.aps.alert.body;
        }
    }
}
