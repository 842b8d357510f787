package com.taltalia.eye.playback.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The playback search screen: device, date, time range and record type.
 */
public interface SelectSearchParamView extends IView {
    /**
     * Called when the user confirms the picker opened by showPicker.
     */
    void onPickerConfirmed();

    void showPicker();
}
