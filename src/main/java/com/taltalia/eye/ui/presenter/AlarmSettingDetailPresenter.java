package com.taltalia.eye.ui.presenter;

import com.velvelix.mvpart.base.ActivityConfig;

/**
 * Presenter type of the alarm setting detail screen; the screen works without one
 * (createPresenter gives null).
 */
public interface AlarmSettingDetailPresenter extends ActivityConfig {
}
