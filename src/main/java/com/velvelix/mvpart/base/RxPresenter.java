package com.velvelix.mvpart.base;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the presenter's Rx subscriptions and disposes them in onDestroy.
 */
public abstract class RxPresenter implements ActivityConfig {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    @Override
    public void onDestroy() {
        // clear() rather than dispose() keeps the container usable, so subscriptions added after
        // onDestroy are still held and go at the next clear.
        disposables.clear();
    }

    /**
     * Observer bound to this presenter: its subscription ends with the presenter.
     */
    public abstract class Subscriber<T> implements Observer<T> {

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }
    }
}
