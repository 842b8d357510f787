/*
 * Passes the code of the device query started by refreshVideoSize, together with the window it was
 * made for, to onDevInfoResult, which then opens the forward speed popup or shows an error.
 */
package com.taltalia.eye.devicelist.presenter;

import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;

import com.velvelix.mvpart.base.BasePresenter;

class DevInfoObserver extends BasePresenter<PlaybackModel, PlaybackView>.ResultObserver<Integer> {

    final PlaybackPresenter presenter;
    final int window;

    DevInfoObserver(PlaybackPresenter presenter, int window) {
        presenter.super();
        this.presenter = presenter;
        this.window = window;
    }

    @Override
    public void onNext(Integer code) {
        presenter.onDevInfoResult(window, code);
    }
}
