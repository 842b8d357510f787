/*
 * Keeps, per global window index, the player core, the device and many small per-window flags and
 * counters, plus the playback search, file list, speed and capabilities of each window. Most
 * getters hand out the live collections, and callers read and write them directly; nothing here
 * copies. swapEntries moves some of those states when two windows trade places. clearSlot stops
 * the core of a window that left the page, either at once through the listener or after STOP_DELAY
 * through a task posted on the main-thread handler. reset clears only the playback group, and the
 * caller clears cores and devices.
 */
package com.taltalia.eye.device;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.player.task.PlayerCoreTask;
import com.taltalia.eye.playback.model2.PlaybackSpeed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Player cores and devices of the play windows by global window index, with the per-window states
 * and the delayed stop of cores that left the page.
 */
public class PlayerManager {

    public interface OnNeedStopPcListener {
        /**
         * Receives the core of a window when clearSlot is called without a task, and only if a
         * listener was set.
         */
        void enqueuePcStop(PlayerCore pc);
    }

    // a core that left the page is stopped after this delay unless its page comes back first
    private static final long STOP_DELAY = 10 * 1000;

    /**
     * Bound to the main looper, so a delayed stop task posted by clearSlot runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public OnNeedStopPcListener slots;

    /**
     * Keeps insertion order, and swapEntries removes and re-puts entries, so swapped windows move
     * to the end of the iteration order.
     */
    private final Map<Integer, PlayerCore> playerCores = new LinkedHashMap<>();
    /**
     * The only concurrent collection here; restoreDeviceMap replaces its contents and
     * restoreLinkedDeviceMap merges into it.
     */
    private final ConcurrentHashMap<Integer, Device> devices = new ConcurrentHashMap<>();
    private final SparseBooleanArray stopStates = new SparseBooleanArray();
    private final SparseBooleanArray audioStates = new SparseBooleanArray();
    private final SparseBooleanArray skipStopStates = new SparseBooleanArray();
    private final SparseBooleanArray startedWindows = new SparseBooleanArray();
    private final SparseIntArray playCounts = new SparseIntArray();
    private final SparseIntArray playStates = new SparseIntArray();
    private final SparseIntArray retryCounts = new SparseIntArray();
    private final SparseIntArray channelMap = new SparseIntArray();
    private final SparseIntArray recordStates = new SparseIntArray();
    private final SparseIntArray reconnectStates = new SparseIntArray();
    private final Map<Integer, Integer> pendingDevices = new LinkedHashMap<>();
    private boolean dirty;

    // playback: the search, file list, speed and capabilities of each window
    private final SparseArray<PlaybackFileList> fileLists = new SparseArray<>();
    private final SparseArray<SearchCondition> searchParams = new SparseArray<>();
    private final SparseArray<PlaybackSpeed> speeds = new SparseArray<>();
    private final SparseArray<AbilityData> abilities = new SparseArray<>();
    private final SparseBooleanArray searchingFlags = new SparseBooleanArray();
    private final SparseBooleanArray remoteFlags = new SparseBooleanArray();
    private final SparseIntArray playTimes = new SparseIntArray();
    /** false for a window whose last search found no files */
    public final SparseBooleanArray readyCells = new SparseBooleanArray();

    public void setOnNeedStopPcListener(OnNeedStopPcListener listener) {
        this.slots = listener;
    }

    /**
     * getPlayerCores, getPlayerMap and getPlayers all return this same live map, so a change made
     * through one is seen by the others.
     */
    public Map<Integer, PlayerCore> getPlayerCores() {
        return playerCores;
    }

    public Map<Integer, PlayerCore> getPlayerMap() {
        return playerCores;
    }

    public Map<Integer, PlayerCore> getPlayers() {
        return playerCores;
    }

    /**
     * Same live map as getDeviceMap, typed as a plain Map.
     */
    public Map<Integer, Device> getDevices() {
        return devices;
    }

    public ConcurrentHashMap<Integer, Device> getDeviceMap() {
        return devices;
    }

    public SparseBooleanArray getStopStates() {
        return stopStates;
    }

    public SparseBooleanArray getAudioStates() {
        return audioStates;
    }

    public SparseBooleanArray getSkipStopStates() {
        return skipStopStates;
    }

    public SparseIntArray getPlayCounts() {
        return playCounts;
    }

    public SparseIntArray getPlayStates() {
        return playStates;
    }

    public SparseIntArray getRetryCounts() {
        return retryCounts;
    }

    public SparseIntArray getChannelMap() {
        return channelMap;
    }

    public SparseIntArray getRecordStates() {
        return recordStates;
    }

    public SparseIntArray getReconnectStates() {
        return reconnectStates;
    }

    public Map<Integer, Integer> getPendingDevices() {
        return pendingDevices;
    }

    /**
     * A window with no entry counts as not started.
     */
    public boolean isWindowStarted(int position) {
        return startedWindows.get(position, false);
    }

    public void setWindowStarted(int position, boolean started) {
        startedWindows.put(position, started);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean hasPendingSwap() {
        return dirty;
    }

    /**
     * Swaps the cores and per-window states of two windows (devices are swapped by the caller).
     */
    public void swapEntries(int from, int to) {
        // Both cores are read before either entry is removed; when from equals to, the core is
        // removed and put back unchanged.
        PlayerCore fromCore = playerCores.get(from);
        PlayerCore toCore = playerCores.get(to);
        // Removing first means a window whose partner had no core ends with no entry rather than
        // keeping its old one: with only window 0 holding core A, swapEntries(0, 1) leaves {1: A}.
        playerCores.remove(from);
        playerCores.remove(to);
        if (toCore != null) {
            playerCores.put(from, toCore);
        }
        if (fromCore != null) {
            playerCores.put(to, fromCore);
        }
        // Only the audio flag, retry count and started flag follow the cores; stop, play count,
        // play state, channel, record, reconnect and all playback entries stay on their index.
        // Missing entries are read as false or 0 and written back, so after a swap both indexes
        // hold explicit values.
        boolean fromAudio = audioStates.get(from, false);
        audioStates.put(from, audioStates.get(to, false));
        audioStates.put(to, fromAudio);
        int fromRetry = retryCounts.get(from, 0);
        retryCounts.put(from, retryCounts.get(to, 0));
        retryCounts.put(to, fromRetry);
        boolean fromStarted = startedWindows.get(from, false);
        startedWindows.put(from, startedWindows.get(to, false));
        startedWindows.put(to, fromStarted);
    }

    /**
     * Stops the core of a window that left the page: later through its task, at once without one.
     */
    public void clearSlot(int index, PlayerCoreTask task) {
        // A window with no core has nothing to stop, so neither the listener nor the task is
        // touched.
        PlayerCore pc = playerCores.get(index);
        if (pc == null) {
            return;
        }
        // Without a task the stop goes to the listener at once; if no listener is set, the call
        // does nothing.
        if (task == null) {
            if (slots != null) {
                slots.enqueuePcStop(pc);
            }
        } else if (!task.running) {
            task.running = true;
            handler.postDelayed(task, STOP_DELAY);
        }
    }

    public SparseArray<PlaybackFileList> getFileLists() {
        return fileLists;
    }

    public SparseArray<SearchCondition> getSearchParams() {
        return searchParams;
    }

    public SparseBooleanArray getSearchingFlags() {
        return searchingFlags;
    }

    public SparseBooleanArray getRemoteFlags() {
        return remoteFlags;
    }

    public SparseIntArray getPlayTimes() {
        return playTimes;
    }

    /**
     * The window's playback speed; normal speed when none was set.
     */
    public PlaybackSpeed getWindowSpeed(int position) {
        // Unset windows, including those cleared by resetWindow or reset, read as
        // PlaybackSpeed.NORMAL.
        return speeds.get(position, PlaybackSpeed.NORMAL);
    }

    public void setWindowSpeed(int position, PlaybackSpeed speed) {
        speeds.put(position, speed);
    }

    /**
     * Back to normal speed.
     */
    public void resetWindow(int position) {
        speeds.remove(position);
    }

    public AbilityData getAbility(int position) {
        return abilities.get(position);
    }

    public void setAbility(int position, AbilityData ability) {
        abilities.put(position, ability);
    }

    public void removeAbility(int position) {
        abilities.remove(position);
    }

    /**
     * Whether the window's device reported all bits of flag.
     */
    public boolean hasFlag(int position, int flag) {
        // A window without stored capability data reports false for any flag.
        AbilityData ability = abilities.get(position);
        return ability != null && ability.isSupported(flag);
    }

    /**
     * Drops the playback state of every window (the cores and devices are cleared by the caller).
     */
    public void reset() {
        // Only the playback group is cleared; cores, devices, startedWindows, the other per-window
        // states and the dirty flag keep their values.
        fileLists.clear();
        searchParams.clear();
        speeds.clear();
        abilities.clear();
        searchingFlags.clear();
        remoteFlags.clear();
        playTimes.clear();
        readyCells.clear();
    }

    public void restoreDeviceMap(ConcurrentHashMap<Integer, Device> map) {
        // Clears first, so afterwards the map holds exactly the entries of map.
        devices.clear();
        devices.putAll(map);
    }

    public void restoreLinkedDeviceMap(LinkedHashMap<Long, Device> map) {
        // Does not clear first: entries of map overwrite devices with the same key and all others
        // stay. Long keys are narrowed by intValue, so 7L becomes 7 and 4294967297L becomes 1.
        for (Map.Entry<Long, Device> entry : map.entrySet()) {
            devices.put(entry.getKey().intValue(), entry.getValue());
        }
    }
}
