/*
 * Passes the code of the query started by initStopPcManager, together with the window it was made
 * for, to onRecordInfoResult, which opens the rewind speed popup or shows an error.
 */
package com.taltalia.eye.devicelist.presenter;

import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;

import com.velvelix.mvpart.base.BasePresenter;

class RecordInfoObserver extends BasePresenter<PlaybackModel, PlaybackView>.ResultObserver<Integer> {

    final PlaybackPresenter presenter;
    final int window;

    RecordInfoObserver(PlaybackPresenter presenter, int window) {
        presenter.super();
        this.presenter = presenter;
        this.window = window;
    }

    @Override
    public void onNext(Integer code) {
        presenter.onRecordInfoResult(window, code);
    }
}
