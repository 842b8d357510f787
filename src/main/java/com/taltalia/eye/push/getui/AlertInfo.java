package com.taltalia.eye.push.getui;

import java.io.Serializable;

/**
 * Alert title and body parsed from an aps JSON object. Both push services read the body as the
 * alarm's message text.
 */
public class AlertInfo implements Serializable {
    private static final long serialVersionUID = 338345599901643267L;

    public String title;
    public String body;
}
