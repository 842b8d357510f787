/*
 * Forwards each PlayCellRegion that pollPlayStates emits, delivered on the main thread, to
 * handlePlayState. presenter.super() binds this inner Subscriber to that presenter.
 */
package com.taltalia.eye.preview.presenter;

import com.velvelix.mvpart.base.RxPresenter;

import com.taltalia.eye.play.state.PlayCellRegion;

class PlayStateSubscriber extends RxPresenter.Subscriber<PlayCellRegion> {
    final PreviewPresenter presenter;

    PlayStateSubscriber(PreviewPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    public void onNext(PlayCellRegion region) {
        this.presenter.handlePlayState(region);
    }
}
