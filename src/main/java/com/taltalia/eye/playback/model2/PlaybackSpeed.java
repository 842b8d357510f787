/*
 * Describes one playback speed choice as a type code, a speed value and a display label. Two
 * choices are considered the same by matches when type and speed agree, regardless of label.
 */
package com.taltalia.eye.playback.model2;

/**
 * 回放的倍速封装数据结构
 */

public class PlaybackSpeed {
    private int type;
    private int speed = 0;
    private String label = "";

    public PlaybackSpeed(int type, int speed, String label) {
        this.type = type;
        this.speed = speed;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public int getSpeed() {
        return speed;
    }

    public String getLabel() {
        return label;
    }

    /**
     * A null argument yields false instead of an exception.
     */
    public boolean matches(PlaybackSpeed other) {
        return other != null && type == other.type && speed == other.speed;
    }

    /**
     * 正常播放
     */
    public static final PlaybackSpeed NORMAL = new PlaybackSpeed(0, 0, "normal playback");
}
