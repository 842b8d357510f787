/*
 * Keeps an ordered list of DeviceLink items with a movable index, an optional Device and tag, and
 * a paused flag. next and previous move the index without bounds checks, then recompute paused,
 * which becomes true only when the index equals the item count. togglePaused and setPaused change
 * the flag directly, and the next move overwrites it.
 */
package com.taltalia.eye.device;

import java.util.ArrayList;

public class ItemCursor {
    private Device mode;
    private int index;
    private String tag;
    private boolean paused;
    private ArrayList<DeviceLink> items = new ArrayList<>();

    public ItemCursor() {
        items = new ArrayList<>();
        paused = false;
    }

    /**
     * Example with 3 items: next from 2 gives index 3 and pauses; previous back to 2 unpauses.
     * Index 0 or a negative index also gives false.
     */
    private void refreshPaused() {
        if (index == items.size()) {
            this.paused = true;
        } else if (index > 0 && index < items.size()) {
            this.paused = false;
        } else {
            this.paused = false;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int count() {
        return items.size();
    }

    public Device getMode() {
        return mode;
    }

    public int getIndex() {
        return index;
    }

    public String getTag() {
        return tag;
    }

    /**
     * 把索引移动到前一个位置
     */
    public void previous() {
        index -= 1;
        refreshPaused();
    }

    /**
     * 切换暂停状态
     */
    public void togglePaused() {
        paused = !paused;
    }

    /**
     * 把索引移动到下一个位置
     */
    public void next() {
        ++index;
        refreshPaused();
    }

    public void addItem(DeviceLink devices) {
        items.add(devices);
    }

    /**
     * Calls the no-argument constructor first so the list and paused flag are initialised.
     */
    public ItemCursor(Device mode, String tag) {
        this();
        this.mode = mode;
        this.tag = tag;
    }

    /**
     * Returns null at or past the end; a negative index passes this check and reaches
     * ArrayList.get, which throws.
     */
    public DeviceLink itemAt(int index) {
        int count = this.count();
        if (index >= count) {
            return null;
        }
        return items.get(index);
    }

    public boolean isPaused() {
        return paused;
    }

}
