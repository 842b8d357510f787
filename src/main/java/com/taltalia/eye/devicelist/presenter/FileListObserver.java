/*
 * Turns the result of a remote file search for one window into playback or an error state. It
 * works only as the second stage of the search chain: it reads the presenter, position, file list
 * and device through the SearchObserver that created it. When files are found, it stores them,
 * marks the cell ready and asks the view to play the window. When none are found, it marks the
 * cell not ready and reports a play error code. In both cases it first clears the searching flag,
 * provided the view is still attached.
 */
package com.taltalia.eye.devicelist.presenter;

import android.widget.Toast;

import com.Player.Source.TVideoFile;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;

import com.velvelix.mvpart.base.BasePresenter;

import java.util.List;

class FileListObserver extends BasePresenter<PlaybackModel, PlaybackView>.ResultObserver<List<TVideoFile>> {

    final SearchObserver searchObserver;

    FileListObserver(SearchObserver searchObserver) {
        // ResultObserver is an inner class of BasePresenter, so the searching presenter becomes
        // the enclosing instance of this observer.
        searchObserver.presenter.super();
        this.searchObserver = searchObserver;
    }

    @Override
    public void onNext(List<TVideoFile> videoFiles) {
        Logger.info("搜索完成 position " + searchObserver.position + " video file size = " + videoFiles.size());
        // With the view gone, the method returns before anything is touched, so the window keeps
        // its searching flag.
        if (!searchObserver.presenter.isViewAttached()) return;

        searchObserver.presenter.getPlayerRegistry().getSearchingFlags().put(searchObserver.position, false);
        if (videoFiles.size() > 0) {
            searchObserver.presenter.getPlayerRegistry().readyCells.put(searchObserver.position, true);
            searchObserver.fileList.setFiles(videoFiles);
            if (searchObserver.presenter.isViewAttached())
                searchObserver.presenter.getView().playWindow(searchObserver.position);
        } else {
            searchObserver.presenter.getPlayerRegistry().readyCells.put(searchObserver.position, false);
            // With auto refresh on, an empty result is shown to the user as a toast naming the
            // device, state 4 is reported and the time shaft is cleared; otherwise only state -111
            // is reported, with no toast.
            if (SessionState.autoRefresh) {
                if (searchObserver.presenter.isViewAttached()) {
                    String format = String.format(searchObserver.presenter.getContext().getString(R.string.no_result), searchObserver.device.getDevicename());
                    Toast.makeText(searchObserver.presenter.getContext(), format, Toast.LENGTH_SHORT).show();
                    searchObserver.presenter.handlePlayError(searchObserver.position, 4);
                    searchObserver.presenter.getView().setTimeShaftData(null, null);
                }
            } else {
                searchObserver.presenter.handlePlayError(searchObserver.position, -111);
            }
        }
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        // The error path clears the searching flag and reports state 4 only while a view is
        // attached, unlike SearchObserver's error path.
        if (!searchObserver.presenter.isViewAttached()) return;
        searchObserver.presenter.getPlayerRegistry().getSearchingFlags().put(searchObserver.position, false);
        searchObserver.presenter.handlePlayError(searchObserver.position, 4);
        if (searchObserver.presenter.isViewAttached()) {
            searchObserver.presenter.getView().showToastRes(R.string.general_param_error);
        }
    }
}
