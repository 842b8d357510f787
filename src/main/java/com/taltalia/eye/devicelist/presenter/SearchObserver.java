/*
 * First stage of a window's recording search. Once the client session call in searchRemoteFile
 * emits, this observer runs the model's file search with the same device, file list and ability
 * object. The files go to FileListObserver on the main thread, and that observer reads this one's
 * fields. If the presenter is no longer alive or has no view, the file search never starts.
 */
package com.taltalia.eye.devicelist.presenter;

import com.dorbenix.eye.R;
import com.taltalia.eye.device.AbilityData;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;

import com.velvelix.mvpart.base.BasePresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;

class SearchObserver extends BasePresenter<PlaybackModel, PlaybackView>.ResultObserver<Integer> {

    final PlaybackPresenter presenter;
    final Device device;
    final PlaybackFileList fileList;
    final AbilityData abilityData;
    final int position;

    SearchObserver(PlaybackPresenter presenter, Device device, PlaybackFileList fileList, AbilityData abilityData, int position) {
        presenter.super();
        this.presenter = presenter;
        this.device = device;
        this.fileList = fileList;
        this.abilityData = abilityData;
        this.position = position;
    }

    @Override
    public void onNext(Integer sessionId) {
        if (presenter.isAlive() && presenter.isViewAttached()) {
            presenter.getModel().searchVideoFiles(device, fileList, abilityData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FileListObserver(this));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        // The searching flag is cleared and state 4 reported even without a view; only the toast
        // needs one.
        presenter.getPlayerRegistry().getSearchingFlags().put(position, false);
        presenter.handlePlayError(position, 4);
        if (presenter.isViewAttached()) {
            presenter.getView().showToastRes(R.string.general_param_error);
        }
    }
}
