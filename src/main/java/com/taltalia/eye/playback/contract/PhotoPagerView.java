/*
 * Lets the photo pager presenter show a text message.
 */
package com.taltalia.eye.playback.contract;

import com.velvelix.mvpart.base.IView;

/**
 * The photo pager.
 */
public interface PhotoPagerView extends IView {
    void showMessageText(String msg);
}
