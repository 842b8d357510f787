/*
 * Tracks whether one device's channel is open and reports changes to a ChannelSelectListener and
 * to registered ItemCursor objects. On opening, it asks the listener to select the device and
 * moves each cursor forward only if that selection succeeded. On closing, it unselects the device
 * and moves each cursor back. Without a listener, only the flag changes.
 */
package com.taltalia.eye.device;

import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.callback.ChannelSelectListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceLink {
    private Device device;
    private boolean opened = false;
    private List<ItemCursor> listeners = new ArrayList<>();
    private ChannelSelectListener listener;

    public DeviceLink() {
    }

    public DeviceLink(Device device) {
        this();
        this.device = device;
    }

    public void addListener(ItemCursor cursor) {
        // Adds each cursor only once, as judged by equals.
        if (!this.listeners.contains(cursor)) {
            this.listeners.add(cursor);
        }

    }

    public void applyOpened(boolean open) {
        boolean selected = false;
        if (open) {
            selected = this.listener.selectChannel(this.device);
        } else {
            this.listener.unselectChannel(this.device);
        }

        // A refused selection resets the flag, so a failed open leaves the link closed.
        if (!selected) {
            this.opened = false;
        }

        for (ItemCursor cursor : this.listeners) {
            if (cursor != null) {
                if (open) {
                    if (selected) {
                        cursor.next();
                    }
                } else {
                    cursor.previous();
                }
            } else {
                Logger.warn(new Object[]{"parent == null"});
            }
        }
    }

    public Device getDevice() {
        return this.device;
    }

    public boolean isActive() {
        return this.opened;
    }

    public boolean isOpened() {
        return this.opened;
    }

    public void setListener(ChannelSelectListener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean open, boolean notify) {
        // Does nothing when the state is unchanged; with notify false, only the flag changes.
        if (this.opened != open) {
            this.opened = open;
            if (this.listener == null) {
                return;
            }

            if (notify) {
                this.applyOpened(open);
            }
        }

    }

    public void toggle() {
        // XOR with true negates the flag.
        boolean toggled = this.opened ^ true;
        this.opened = toggled;
        if (this.listener == null) {
            return;
        }

        this.applyOpened(toggled);
    }
}
