/*
 * Starts playback on a player core once the preparatory play call emits. When the window lacks
 * by-time support, the chosen file is played directly. Otherwise, the window's file list and
 * device from the registry supply the start and end time, the stream and the file-type mode for a
 * timed play. It relies on searchRemoteFile having stored that file list and device first.
 */
package com.taltalia.eye.devicelist.presenter;

import android.util.Log;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.PlaybackFileList;
import com.taltalia.eye.devicelist.contract.PlaybackModel;
import com.taltalia.eye.devicelist.contract.PlaybackView;
import com.taltalia.eye.cloud.api.CloudApi;

import com.velvelix.mvpart.base.BasePresenter;

class PlayObserver extends BasePresenter<PlaybackModel, PlaybackView>.ResultObserver<Boolean> {

    final PlaybackPresenter presenter;
    final PlayerCore core;
    final boolean supportByTime;
    final TVideoFile file;
    final int position;

    PlayObserver(PlaybackPresenter presenter, PlayerCore core, boolean supportPlaybackByTime, TVideoFile file, int position) {
        presenter.super();
        this.presenter = presenter;
        this.core = core;
        this.supportByTime = supportPlaybackByTime;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onNext(Boolean aBoolean) {
        if (!presenter.isViewAttached()) return;

        core.SetOpenLog(false);

        if (!supportByTime) {
            core.Play(file);
        } else {
            final PlaybackFileList fileList = presenter.getPlayerRegistry().getFileLists().get(position);
            Device device = presenter.getPlayerRegistry().getDevices().get(position);
            // Without a device for the window nothing is played, and the trailing log and
            // SetbCleanLastView call are skipped too.
            if (device == null) return;

            // 上次seek未生效时，延时重新seek
            if (fileList.isSeeking() && fileList.getSeekRequest() == -1)
                presenter.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("seek失效，重新seek seek = " + fileList.getCurrentOffset());
                        // Putting the current offset back as the seek request makes pcTime 0 or
                        // more, so the next progress tick in onCellStateChanged calls seekTo
                        // again.
                        fileList.setSeekRequest(fileList.getCurrentOffset());
                    }
                }, 100);
            // The file list's type is converted to the mode value that PlayTimeFile takes.
            int streamType = CloudApi.toQueryFileCreateMode(fileList.getType());
            core.PlayTimeFile(fileList.getStartTime(), fileList.getEndTime(), 0, device.getPlaybackStream(),
                    streamType, new byte[]{0});
        }
        Log.i("playback", "PLAY supportPlaybackByTime = " + supportByTime);
        core.SetbCleanLastView(false);
    }
}
