package com.taltalia.eye.ui.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The alarm setting detail screen as a presenter would see it.
 */
public interface IAlarmSettingDetailView extends IView {
}
