/*
 * Runnable that, for one window index, calls removeRecord on the window fragment and then passes
 * that window's PlayerCore to the stop listener.
 */
package com.dorbenix.eye.app;

import com.Player.Core.PlayerCore;
import com.dorbenix.eye.entity.Player;
import com.dorbenix.eye.fragment.BaseWindowFragment;

public class StopRunnable implements Runnable {
	private Player player;
	private int index;
	private Player.StopListener listener;
	private BaseWindowFragment baseWindowFragment;
    public boolean isRunning;
	public StopRunnable(Player player, int index, Player.StopListener listener,BaseWindowFragment baseWindowFragment) {
        this.player = player;
        this.index = index;
        this.listener = listener;
        this.baseWindowFragment = baseWindowFragment;
	}

	@Override
	public void run() {
        // removeRecord runs even when player or listener is null; isRunning is reset only in the
        // branch that hands over the core.
        baseWindowFragment.removeRecord(index);
		if (player != null && listener != null) {
			// The index picks the core from the player's list, and each element there is expected
			// to be a PlayerCore.
			PlayerCore pc = (PlayerCore) player.getPlayer().get(index);
			listener.addNeedStopedPc(pc);
            isRunning = false;
		}
	}

}
