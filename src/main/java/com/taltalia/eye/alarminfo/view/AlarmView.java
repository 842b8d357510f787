package com.taltalia.eye.alarminfo.view;

import com.velvelix.mvpart.base.IView;

/**
 * The Alarms page as a presenter would see it.
 */
public interface AlarmView extends IView {
}
