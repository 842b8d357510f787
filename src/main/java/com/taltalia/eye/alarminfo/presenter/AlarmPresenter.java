package com.taltalia.eye.alarminfo.presenter;

import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Presenter type of the Alarms page; the page works without one (createPresenter gives null).
 */
public interface AlarmPresenter extends ActivityConfig {
}
