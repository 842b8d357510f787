/*
 * Reads a recording's start and end times through VideoFileTimeUtil and derives the recording's
 * length from them.
 */
package com.taltalia.eye.publico.util;

import com.Player.Source.TVideoFile;
import com.taltalia.eye.time.VideoFileTimeUtil;

import java.util.Calendar;

public class VideoFileUtil {

    public static Calendar getStartCalendar(TVideoFile file) {
        return VideoFileTimeUtil.startCalendar(file);
    }

    public static Calendar getEndCalendar(TVideoFile file) {
        return VideoFileTimeUtil.endCalendar(file);
    }

    /**
     * Length of the recording in milliseconds.
     */
    public static long getDuration(TVideoFile file) {
        // Difference of the two instants in milliseconds; for example, a start of 12:00:00 and an
        // end of 12:01:30 give 90000.
        return getEndCalendar(file).getTimeInMillis() - getStartCalendar(file).getTimeInMillis();
    }
}
