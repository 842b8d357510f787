/*
 * Carries the speed chosen in setPlaybackParams alongside the model's result code and passes both
 * to onSetupResult, which stores the speed for the current window only on code 0.
 */
package com.taltalia.eye.devicelist.presenter;

import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;
import com.taltalia.eye.playback.model2.PlaybackSpeed;

import com.velvelix.mvpart.base.BasePresenter;

class SetupObserver extends BasePresenter<PlaybackModel, PlaybackView>.ResultObserver<Integer> {

    final PlaybackPresenter presenter;
    final PlaybackSpeed speed;

    SetupObserver(PlaybackPresenter presenter, PlaybackSpeed speed) {
        presenter.super();
        this.presenter = presenter;
        this.speed = speed;
    }

    @Override
    public void onNext(Integer code) {
        presenter.onSetupResult(code, speed);
    }
}
