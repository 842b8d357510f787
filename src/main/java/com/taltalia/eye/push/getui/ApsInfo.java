package com.taltalia.eye.push.getui;

import java.io.Serializable;

/**
 * Parsed aps JSON object, nested in both the FCM data and the GeTui payload. Its alert supplies
 * the title and body.
 */
public class ApsInfo implements Serializable {
    private static final long serialVersionUID = 7911065643097681072L;

    public AlertInfo alert;
    public int badge;
    public String sound;
}
