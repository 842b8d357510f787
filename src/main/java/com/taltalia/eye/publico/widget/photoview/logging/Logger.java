package com.taltalia.eye.publico.widget.photoview.logging;

/**
 * Minimal log sink; implementations return whatever the backing logger returns.
 */
public interface Logger {

    /**
     * Send an INFO log message.
     */
    public int info(String tag, String msg);

    /**
     * Send a DEBUG log message
     */
    public int debug(String tag, String msg);
}
