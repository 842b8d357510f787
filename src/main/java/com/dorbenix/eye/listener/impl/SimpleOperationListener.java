/*
 * Implements every operation callback with an empty body, so a subclass overrides only the
 * callbacks it cares about and the rest do nothing.
 */
package com.dorbenix.eye.listener.impl;

import com.dorbenix.eye.fragment.BaseWindowFragment;
import com.dorbenix.eye.listener.OnOperationListener;

public class SimpleOperationListener implements OnOperationListener {
    @Override
    public void operateRecord(boolean isOpen) {

    }

    @Override
    public void operateSound(boolean isOpen) {

    }

    @Override
    public void operateMic(boolean isOpen) {

    }

    @Override
    public void operateCloseOrPlay(boolean isPlay) {

    }

    @Override
    public void operateWhichCheck(int num) {

    }

    /**
     * The parameter name differs from the interface but receives the same PlayMode value.
     */
    @Override
    public void operateCloudMode(BaseWindowFragment.PlayMode lastMode) {

    }

    @Override
    public void operatePauseOrResume(boolean isResume) {

    }
}
