package com.taltalia.eye.playback.device;

import com.Player.Core.PlayerClient;
import com.taltalia.eye.cloud.api.CloudApi;
import com.taltalia.eye.playback.model2.PlaybackDayResult;
import com.taltalia.eye.playback.model2.PlaybackQuery;

/**
 * Playback queries to the recorder that are not tied to a play window.
 */
public class PlaybackService {

    private static PlaybackService instance;

    private PlaybackService() {
    }

    /**
     * Created lazily. The lock keeps two threads from creating two instances.
     */
    public static synchronized PlaybackService getInstance() {
        if (instance == null) {
            instance = new PlaybackService();
        }
        return instance;
    }

    /**
     * Days of the query's month that hold recordings. The capability state of this query (1 =
     * supported) is kept in the query, so the next month skips the capability check.
     */
    public PlaybackDayResult searchRecordDays(PlayerClient playerClient, PlaybackQuery query, byte[] deviceInfo) {
        // Passes the previous capability state, so a later month can skip the check.
        PlaybackDayResult result = CloudApi.queryPlaybackDays(playerClient, query.getDevice(), deviceInfo, query.getLastAbilityState());
        // Updated before buildDayMap, so the day map is built from a query holding the new state.
        query.setLastAbilityState(result.getFlags());
        result.buildDayMap(query);
        return result;
    }
}
