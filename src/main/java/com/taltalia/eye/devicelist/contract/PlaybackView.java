/*
 * Screen side of remote playback: it plays a chosen window, fills or extends the recording time
 * shaft for a day, and shows the search condition and speed. It also opens and closes the forward
 * and rewind speed popups, swaps two windows, and shows loading and toasts.
 */
package com.taltalia.eye.devicelist.contract;

import com.taltalia.eye.device.SearchCondition;
import com.taltalia.eye.play.contract.PlayGridView;
import com.taltalia.eye.playback.model2.PlaybackSpeed;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRange;

import java.util.Calendar;
import java.util.List;

/**
 * View of the remote playback screen, driven by the playback presenter.
 */
public interface PlaybackView extends PlayGridView {

    void playWindow(int cellIndex);

    void setTimeShaftData(List<TimeRange> ranges, Calendar calendar);

    /**
     * With keepExisting, ranges already on the time shaft are not replaced.
     */
    void updateTimeShaft(List<TimeRange> ranges, Calendar calendar, boolean keepExisting);

    void showSearchParam(SearchCondition param);

    void showDevice(PlaybackSpeed speed);

    /**
     * The popup gets both the choices and the current speed.
     */
    void showForwardSpeedPopup(PlaybackSpeed[] options, PlaybackSpeed current);

    void showRewindSpeedPopup(PlaybackSpeed[] options, PlaybackSpeed current);

    void onForwardSpeedSelected(PlaybackSpeed option);

    void onRewindSpeedSelected(PlaybackSpeed option);

    void dismissForwardPopup();

    void dismissRewindPopup();

    void swapWindows(int dragged, int target);

    void setLoadingVisible(boolean visible);

    void showLoading();

    void hideLoading();

    void showToast(String text);

    void showToastRes(int resId);
}
