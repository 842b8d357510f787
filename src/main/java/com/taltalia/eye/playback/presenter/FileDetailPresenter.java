/*
 * Presenter for a single-file detail screen. It deletes the shown file after a runtime permission
 * check and closes the activity with a result. It can also ask the model to verify the file and
 * then show a success or failure message. Both paths skip view calls once the view is detached.
 */
package com.taltalia.eye.playback.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.taltalia.eye.playback.contract.FileDetailModel;
import com.taltalia.eye.playback.contract.FileDetailPresenterApi;
import com.taltalia.eye.playback.contract.PhotoPagerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.velvelix.mvpart.base.BasePresenter;

import java.io.File;

public class FileDetailPresenter extends BasePresenter<FileDetailModel,PhotoPagerView> implements FileDetailPresenterApi {

    public FileDetailPresenter(FileDetailModel model, PhotoPagerView view) {
        super(model, view);
    }

    @Override
    public void deleteFile(String file) {
        // A null or empty path does nothing, and no permission is requested.
        if (!TextUtils.isEmpty(file)) {
            AndPermissionUtils.runWithPermission(getView().getActivity(), new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
                @Override
                public void onPermissionGranted() {
                    // The boolean from delete is ignored, so the activity closes with the same
                    // result whether or not the file was removed.
                    new File(file).delete();
                    if (isViewAttached()) {
                        Intent intent = new Intent();
                        intent.putExtra("key","value");
                        // Result code 200 and the extra are handed back to the calling activity
                        // before finish.
                        getView().getActivity().setResult(200,intent);
                        getView().getActivity().finish();
                    }
                }
            });
        }
    }

    @Override
    public void verifyFile(String file) {
        getModel().verifyFile(file)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in the presenter's disposables so this subscription is collected
                        // with the others.
                        getDisposables().add(d);
                    }

                    @Override
                    public void onNext(Boolean succeed) {
                        if (isViewAttached()) {
                            // The emitted flag picks the text: the success string for true, the
                            // failure string for false.
                            String message = getContext().getString(succeed?R.string.operation_success:R.string.operation_fail);
                            getView().showMessageText(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
