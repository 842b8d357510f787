package com.taltalia.eye.playback.contract;

import com.taltalia.eye.playback.model2.PlaybackDayResult;
import com.taltalia.eye.playback.model2.PlaybackQuery;
import com.velvelix.mvpart.base.IModel;

import io.reactivex.Observable;

/**
 * Finds the days of a month that hold recordings.
 */
public interface PlaybackCalendarRepository extends IModel {
    /**
     * The query carries the capability state between months, as PlaybackService.searchRecordDays
     * keeps it.
     */
    Observable<PlaybackDayResult> queryRecordDays(PlaybackQuery query);
}
