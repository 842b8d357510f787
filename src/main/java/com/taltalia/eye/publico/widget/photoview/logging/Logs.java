package com.taltalia.eye.publico.widget.photoview.logging;

public final class Logs {

    /**
     * Shared by all callers; defaults to the Android log delegate.
     */
    private static Logger logger = new AndroidLogger();

    /**
     * @return the currently set {@code Logger}
     */
    public static Logger getLogger() {
        return logger;
    }

}
