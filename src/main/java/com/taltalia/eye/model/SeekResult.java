package com.taltalia.eye.model;

/**
 * Where the cloud (PTZ) step slider was let go: the step shown and the thumb position in pixels.
 */
public class SeekResult {
    private int progressValue;
    private int rangeValue;

    /**
     * Both values are fixed here and have no setters.
     */
    public SeekResult(int progressValue, int rangeValue) {
        this.progressValue = progressValue;
        this.rangeValue = rangeValue;
    }

    public int getProgressValue() {
        return progressValue;
    }

    public int getRangeValue() {
        return rangeValue;
    }
}
