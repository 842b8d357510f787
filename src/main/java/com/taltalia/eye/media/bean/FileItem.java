package com.taltalia.eye.media.bean;

import java.io.Serializable;

/**
 * A local photo or video of the files page.
 */
public class FileItem implements Serializable {

    /**
     * The constructor sets only path and time. type and section start at 0, so a new item counts
     * as an image under the first header.
     */
    private String path;
    /** Day of the file, yyyy-MM-dd */
    private String time;
    /** 0 image, 1 video */
    private int type;
    /** Index of the day header the item sits under */
    private int section;

    public FileItem(String path, String time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
