/*
 * One colored span for the time shaft: start and end Calendars, kept by reference, plus an integer
 * type that the shaft maps to a fill color.
 */
package com.taltalia.eye.publico.widget.timescaleshaft;

import com.Player.Core.PlayerQueryFile;

import java.util.Calendar;

/**
 * 时刻段（进行着色显示）
 */

public class TimeRange  {

    private Calendar start, end;
    private int type;

    /**
     * @param s 开始
     * @param e 结束
     * @param t 类型
     */
    public TimeRange(Calendar s, Calendar e, int t) {
        start = s;
        end = e;
        type = t;
    }

    public TimeRange() {
        // Both bounds come from the current clock, so this span is close to zero length.
        this(Calendar.getInstance(), Calendar.getInstance(), PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL);
    }

    public Calendar getStart() {
        return start;
    }

    public Calendar getEnd() {
        return end;
    }

    public int getType() {
        return type;
    }

}
