/*
 * Runs on the main thread for each position that refreshPlayingWindows emits, and turns off that
 * cell's record marker while a view is attached.
 */
package com.taltalia.eye.preview.presenter;

import com.velvelix.mvpart.base.RxPresenter;

import com.taltalia.eye.play.contract.PlayGridView;

class WindowSubscriber extends RxPresenter.Subscriber<Integer> {
    final PreviewPresenter presenter;


    WindowSubscriber(PreviewPresenter presenter) {
        presenter.super();
        this.presenter = presenter;
    }

    public void onNext(Integer pos) {
        if (presenter.isViewAttached()) {
            ((PlayGridView) presenter.getView()).setCellRecording(pos, false);
        }
    }

}
