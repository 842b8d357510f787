/*
 * Target type for parsing the GeTui transparent payload JSON. fastjson fills the public fields by
 * matching key names, so renaming a field stops that key from being read. The aps field holds the
 * nested alert.
 */
package com.taltalia.eye.push.getui;

import java.io.Serializable;

public class AlarmPushPayload implements Serializable {
    private static final long serialVersionUID = 7911065643097681072L;

    public String DevUmid;
    public String CameraId;
    public String CameraName;
    public int AlarmEvent;
    public String AlarmBigImg;
    public String AlarmSmallImg;
    public String AlarmTime;
    public String AlarmId;
    public int DevChNo;
    public ApsInfo aps;
}
