/*
 * Runnable that hands the player core at a given index to a stop callback and then clears its
 * running flag.
 */
package com.taltalia.eye.player.task;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.device.PlayerManager;

public class PlayerCoreTask implements Runnable {
    public boolean running;
    private PlayerManager manager;//播放核心管理类
    private int index;
    private PlayerManager.OnNeedStopPcListener callback;

    public PlayerCoreTask(PlayerManager manager, int index, PlayerManager.OnNeedStopPcListener callback) {
        this.manager = manager;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void run() {
        // If the manager or the callback is null, run does nothing and running keeps its current
        // value.
        if (manager != null && callback != null) {
            // The index must lie within the manager's core list, or get throws.
            PlayerCore pc = (PlayerCore) manager.getPlayerCores().get(index);
            callback.enqueuePcStop(pc);
            running = false;
        }
    }

}
