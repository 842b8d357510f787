/*
 * Holds the inputs and output of a picture search for one window. Callers set the device, the time
 * span and the file list. getTimeRanges then turns the list into time shaft marks through
 * VideoFileTimeUtil.createTimeRange.
 */
package com.taltalia.eye.device;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRange;
import com.taltalia.eye.time.VideoFileTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One window's picture search: the device, the searched time span and the pictures found.
 */
public class PictureSearchResult {
    private String deviceId;
    private Date_Time startTime;
    private Date_Time endTime;
    private List<TVideoFile> fileList;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Date_Time getStartTime() {
        return startTime;
    }

    public void setStartTime(Date_Time startTime) {
        this.startTime = startTime;
    }

    public Date_Time getEndTime() {
        return endTime;
    }

    public void setEndTime(Date_Time endTime) {
        this.endTime = endTime;
    }

    public List<TVideoFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<TVideoFile> fileList) {
        this.fileList = fileList;
    }

    /**
     * The time shaft marks of the pictures found, one per picture.
     */
    public List<TimeRange> getTimeRanges() {
        // Builds a new list on each call, so changing the result never changes fileList.
        List<TimeRange> ranges = new ArrayList<>();
        // With no list set yet, it returns an empty list instead of null, so callers can iterate
        // without a null check.
        if (fileList == null) return ranges;
        for (TVideoFile file : fileList) {
            // Ranges keep fileList's order; nothing is sorted, merged or removed.
            ranges.add(VideoFileTimeUtil.createTimeRange(file));
        }
        return ranges;
    }
}
