/*
 * Callback contract for playback controls: record, sound and mic toggles, play or close, pause or
 * resume, a chosen number and a cloud play mode.
 */
package com.dorbenix.eye.listener;

import com.dorbenix.eye.fragment.BaseWindowFragment;

public interface OnOperationListener {
    void operateRecord(boolean isOpen);
    void operateSound(boolean isOpen);
    void operateMic(boolean isOpen);
    void operateCloseOrPlay(boolean isPlay);
    void operateWhichCheck(int num);


    void operateCloudMode(BaseWindowFragment.PlayMode mode);

    void operatePauseOrResume(boolean isResume);
}
