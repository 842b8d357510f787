/*
 * Declares what a play screen's controller offers: loading display, view refresh, access to the
 * player manager and play window, choosing the active core, cell-swap checks, enabling play, and
 * starting or stopping its worker threads.
 */
package com.taltalia.eye.play.contract;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.device.PlayWindow;
import com.taltalia.eye.device.PlayerManager;
import com.taltalia.eye.player.contract2.MvpPresenter;

public interface PlayControlView extends MvpPresenter {
    void hideLoading();

    void showLoading();

    void refreshPlayView();

    PlayerManager getPlayerRegistry();

    PlayWindow getPlayWindow();

    /**
     * Makes a core the one the page's controls act on.
     */
    void setCurrentCore(PlayerCore core);

    boolean canSwapCells(int cellIndex, int state);


    void setPlayEnabled(boolean enabled);

    void startStopPcThread();

    void startPlayStateThread();

    void stopPlayStateThread();
}
