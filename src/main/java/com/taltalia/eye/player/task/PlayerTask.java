/*
 * Abstract runnable base that carries a player slot index for subclasses.
 */
package com.taltalia.eye.player.task;

public abstract class PlayerTask implements Runnable {
    public int index = -1;

    public PlayerTask(int index) {
        this.index = index;
    }
}
