/*
 * Saves one local file to the system media store through MediaSaveUtil, wrapped in an Observable
 * so the work runs on an io thread and the result arrives on the main thread.
 */
package com.taltalia.eye.playback.model;

import com.taltalia.eye.App;
import com.taltalia.eye.playback.contract.FileDetailModel;
import com.taltalia.eye.publico.util.MediaSaveUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.velvelix.mvpart.base.BaseModel;

import java.io.File;

/**
 * Model for the photo pager: hands the shown file to the system gallery.
 */
public class PhotoPagerModel extends BaseModel implements FileDetailModel {
    @Override
    public Observable<Boolean> verifyFile(String path) {
        // Observable.create is cold: nothing is saved until something subscribes, and each
        // subscription saves the file again.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The saver's boolean result is emitted as is; an exception thrown here reaches
                // the subscriber's onError instead of onNext.
                emitter.onNext(MediaSaveUtil.saveMediaFile(App.getInstance(), new File(path)));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
