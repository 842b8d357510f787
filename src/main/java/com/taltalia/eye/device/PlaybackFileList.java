/*
 * Tracks one playback session: the search type and date range taken from a SearchCondition, the
 * list of found video files, the current file index, and progress, seek and loop values. setFiles
 * replaces the list and rebuilds the time-range marks from it, so getRecordList matches the files.
 * hasNext, next and getCurrentFile walk the list by index, and start and end times come from the
 * first and last files. Duration, offset, progress and seek fields are plain values stored by
 * setters and returned by getters; no method here derives them.
 */
package com.taltalia.eye.device;

import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.velvelix.mvpart.util.DateUtils;
import com.taltalia.eye.time.VideoFileTimeUtil;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaybackFileList {
    private int type;//类型
    private Date startDate;
    private Date endDate;
    private List<TVideoFile> files = new ArrayList<>();
    private int index;//文件列表播放的第几个文件
    private TVideoFile currentFile;
    private long duration;
    private long timeOffset;
    private boolean looping;
    private long playedTime;//play progress (ms)
    private boolean seeking;
    private long seekRequest;//pending seek (ms)

    /**
     * Returns null when no end date was parsed; otherwise copies calendar fields in the default
     * time zone, adding 1 to the zero-based month, so a Calendar MONTH of 0 becomes month 1.
     */
    public Date_Time getEndDateTime() {
        Date_Time endDateTime = new Date_Time();

        if (endDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            endDateTime.year = (short)calendar.get(Calendar.YEAR);
            endDateTime.month = (short)(calendar.get(Calendar.MONTH) + 1);
            endDateTime.day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
            endDateTime.hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
            endDateTime.minute = (byte)calendar.get(Calendar.MINUTE);
            endDateTime.second = (byte)calendar.get(Calendar.SECOND);
            return endDateTime;
        }
        return null;
    }

    /**
     * Start of the first file in list order; null when the list is null or empty.
     */
    public TDateTime getFirstFileStart() {
        if (files != null && files.size() > 0) {
            return toStartDateTime(files.get(0));
        }
        return null;
    }

    /**
     * Takes the end of the last file in list order, not the latest end among all files.
     */
    public TDateTime getEndTime() {
        if (files != null && files.size() > 0) {
            return toEndDateTime(files.get(files.size() - 1));
        }
        return null;
    }

    /**
     * The list reference itself is kept, so later changes to it reach getFiles but not marks until
     * setFiles runs again; index is left unchanged.
     */
    public void setFiles(List<TVideoFile> files) {
        this.files = files;
        buildMarks(files);
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public Date_Time getStartDateTime() {
        Date_Time startDateTime = new Date_Time();

        if (startDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            startDateTime.year = (short)calendar.get(Calendar.YEAR);
            startDateTime.month = (short)(calendar.get(Calendar.MONTH) + 1);
            startDateTime.day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
            startDateTime.hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
            startDateTime.minute = (byte)calendar.get(Calendar.MINUTE);
            startDateTime.second = (byte)calendar.get(Calendar.SECOND);
            return startDateTime;
        }
        return null;
    }

    public List<TVideoFile> getFiles() {
        return this.files;
    }

    /**
     * Derived from the first file, not from startDate; see getStartDateTime for the searched
     * range.
     */
    public TDateTime getStartTime() {
        return getFirstFileStart();
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Before any setFiles call, marks is null and a fresh empty list is returned each time, not
     * stored.
     */
    public List<TimeRange> getRecordList() {
        if (marks == null) {
            return new ArrayList<>();
        }
        return marks;
    }

    public boolean hasNext() {
        // An empty list reports false, matching next() returning null for it.
        if (files.size() <= 0) {
            return false;
        }
        // Example with 3 files: true at index 0 and 1, false at 2.
        return index != files.size() -1;
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * Advances first, then returns the new current file; at the last file it returns null and
     * leaves index unchanged.
     */
    public TVideoFile next() {
        if (files.size() <= 0 || !hasNext()) {
            return null;
        }
        index += 1;
        return files.get(index);
    }

    /**
     * No bounds check here; getCurrentFile returns null when index is at or past the end.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Also caches the result in currentFile as a side effect.
     */
    public TVideoFile getCurrentFile() {
        if (files != null && files.size() > 0 && index < files.size()) {
            currentFile = files.get(index);
            return currentFile;
        }
        return null;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Copies the file's end fields; milliseconds are always 0.
     */
    private TDateTime toEndDateTime(TVideoFile file) {
        if (file == null) {
            return null;
        }
        TDateTime time = new TDateTime();
        time.iYear = file.eyear;
        time.iMonth = file.emonth;
        time.iDay = file.eday;
        time.iHour = file.ehour;
        time.iMinute = file.eminute;
        time.iSecond = file.esecond;
        time.iMinsecond = 0;
        return time;
    }

    /**
     * One TimeRange per file, in file order; null until the first setFiles call.
     */
    private List<TimeRange> marks;

    public PlaybackFileList() {
    }

    /**
     * A null condition leaves type 0 and both dates null, so getStartDateTime and getEndDateTime
     * then return null.
     */
    public PlaybackFileList(SearchCondition searchCondition) {
        if (searchCondition == null) {
            return;
        }
        type = searchCondition.getType();
        startDate = DateUtils.parse(searchCondition.getStartTime());
        endDate = DateUtils.parse(searchCondition.getEndTime());
    }

    /**
     * Copies the file's start fields; milliseconds are always 0.
     */
    public TDateTime toStartDateTime(TVideoFile file) {
        if (file == null) {
            return null;
        }

        TDateTime time = new TDateTime();
        time.iYear = file.syear;
        time.iMonth = file.smonth;
        time.iDay = file.sday;
        time.iHour = file.shour;
        time.iMinute = file.sminute;
        time.iSecond = file.ssecond;
        time.iMinsecond = 0;
        return time;
    }

    /**
     * Keeps the marks list object and clears it in place, so callers holding the old list from
     * getRecordList see the new contents.
     */
    private void buildMarks(List<TVideoFile> files) {
        if (marks == null) {
            marks = new ArrayList<>();
        } else {
            marks.clear();
        }
        // A null list leaves marks empty rather than null, so getRecordList returns this empty
        // list.
        if (files == null) {
            return;
        }
        for (TVideoFile file : files) {
            marks.add(VideoFileTimeUtil.createTimeRange(file));
        }
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    /**
     * Play progress in ms; while seeking it is the seek target.
     */
    public long getCurrentOffset() {
        return playedTime;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    /**
     * Pending seek in ms; "none" is 0 for file play and -1 for play by time.
     */
    public long getSeekRequest() {
        return seekRequest;
    }

    public void setSeekRequest(long seekRequest) {
        this.seekRequest = seekRequest;
    }
}
