package com.taltalia.eye.device;

/**
 * A channel type choice: its value and its label.
 */
public class ChannelItem {
    private int type;
    private String name;

    /**
     * Fixed after construction: there are no setters.
     */
    public ChannelItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
