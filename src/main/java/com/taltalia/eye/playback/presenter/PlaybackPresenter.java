/*
 * Controls local video playback through the inherited PlayerCore. It starts a file after a
 * permission check, toggles audio and pause, takes snapshots, and mirrors the player state into
 * the view. A one-second ticker reads the play position for the progress bar and ends playback
 * once the position reaches the duration read from the file's MP4 info. Seeking takes two steps:
 * requestSeek records a target and freezes progress updates, then applySeek moves the player and
 * clears the flag. onPlayerPaused and onPlayerResumed share resumePending, so only playback that
 * was starting when paused is resumed.
 */
package com.taltalia.eye.playback.presenter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.AndPermissionUtils;
import com.velvelix.mvpart.util.DateUtils;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.playback.contract.PlayLocalVideoView;
import com.taltalia.eye.playback.contract.PlaybackPresenterApi;
import com.taltalia.eye.playback.contract.PlayerStateCheck;
import com.taltalia.eye.playback.device.PlayerControl;
import com.taltalia.eye.player.base.presenter.BasePlayerPresenter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class PlaybackPresenter extends BasePlayerPresenter<PlayerStateCheck, PlayLocalVideoView>
        implements PlaybackPresenterApi {
    /**
     * While true, the ticker skips progress updates so the view's position is not overwritten
     * during a seek.
     */
    private boolean seeking = false;
    private int seekTarget = 0;
    /**
     * Whole seconds, refreshed on each tick and compared with seekTarget in applySeek.
     */
    private int currentSeconds;
    /**
     * Set from the MP4 info in playFile and 0 until then. It also bounds forward seeks.
     */
    private int totalSeconds;
    private TMp4FileInfo mp4Info;
    /**
     * Kept apart from the shared disposables so the ticker alone can be stopped when playback
     * ends.
     */
    private Disposable progressSubscription;

    public PlaybackPresenter(PlayerStateCheck model, PlayLocalVideoView view) {
        super(model, view);
        // Creating the player here sets the player field before any other method of this presenter
        // runs.
        initPlayer();
    }

    @Override
    public void toggleAudio() {
        if (player == null) {
            return;
        }

        // GetIsVoicePause decides the direction: paused audio is opened, otherwise it is closed,
        // and the view flag follows.
        if (player.GetIsVoicePause()) {
            player.OpenAudio();
            getView().setAudioOn(true);
        } else {
            player.CloseAudio();
            getView().setAudioOn(false);
        }
    }

    @Override
    public void playFile(final String file, final ImageView screenImage) {
        if (TextUtils.isEmpty(file)) {
            return;
        }

        AndPermissionUtils.runWithPermission(getView().getActivity(), new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
            @Override
            public void onPermissionGranted() {
                player.InitParam(file, 0, screenImage);
                player.Play();
                mp4Info = player.GetMp4FileInfo(file);
                // Without MP4 info, neither the duration nor the playing state is pushed to the
                // view.
                if (mp4Info != null) {
                    // Integer division by 1000 drops the remainder; for example, 95500 becomes 95.
                    totalSeconds = mp4Info.totaltime / 1000;
                    String time = DateUtils.formatTime(totalSeconds);
                    if (isViewAttached()) {
                        getView().setDuration(totalSeconds, time);
                        getView().setPlaying(true);
                    }
                }
            }
        });
    }

    @Override
    public void togglePlayPause() {
        if (player == null) {
            return;
        }

        // Any state other than playing is treated as paused, so Resume is called.
        if (getModel().isPlaying(player)) {
            player.Pause();
            getView().setPlaying(false);
        } else {
            player.Resume();
            getView().setPlaying(true);
        }
    }

    @Override
    public void onPlayerResumed(PlayerCore playerCore) {
        if (playerCore == null) {
            return;
        }

        // Resumes only when the player is paused and onPlayerPaused set the flag. Clearing the
        // flag makes a second call do nothing.
        if (PlayerControl.isPaused(playerCore) && resumePending) {
            resumePlayback(player);
            resumePending = false;
            if (isViewAttached())
                getView().setPlaying(true);
        }
    }

    @Override
    public void onPlayerPaused(PlayerCore playerCore) {
        if (playerCore == null) {
            return;
        }

        // Only a player in the starting state is paused and marked. Otherwise the flag is cleared,
        // so a later onPlayerResumed leaves the player alone.
        if (PlayerControl.isStarting(playerCore)) {
            resumePending = true;
            pausePlayback(playerCore);
            if (isViewAttached())
                getView().setPlaying(false);
        } else {
            resumePending = false;
        }
    }

    @Override
    public void takeSnapshot() {
        AndPermissionUtils.runWithPermission(getView().getActivity(), new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
            @Override
            public void onPermissionGranted() {
                // A snapshot is requested only while the player is playing or paused; otherwise
                // nothing happens and no message is shown.
                if (getModel().isPlaying(player) || getModel().isPaused(player)) {
                    player.SetSnapPicture(true);
                    getView().showMessage(R.string.pic_saved);
                }
            }
        });
    }

    @Override
    public void initPlayer() {
        // Album and video paths both come from RuntimeConfig.getToken(), so both point to the same
        // location.
        player = new PlayerCore(getContext(), 100);
        player.SetAlbumPath(RuntimeConfig.getToken());
        player.SetVideoPath(RuntimeConfig.getToken());
    }


    public void startProgressTimer() {
        Observable.interval(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getDisposables().add(d);
                        progressSubscription = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (player == null) {
                            return;
                        }

                        // The play time is divided by 1000 into whole seconds. A negative value is
                        // not shown but still reaches the end check below.
                        currentSeconds = player.GetCurrentPlayTime_Int() / 1000;
                        String time = DateUtils.formatTime(currentSeconds);
                        if (!seeking && currentSeconds >= 0) {
                            if (isViewAttached()) {
                                getView().updateProgress(currentSeconds, time);
                            }
                        }

                        // Reaching or passing totalSeconds ends playback, so a skipped last second
                        // still stops the ticker.
                        if (currentSeconds >= totalSeconds) {
                            // Disposing the stored subscription stops further ticks, so
                            // finishPlayback and onPlaybackFinished run once per timer.
                            disposeSubscription(progressSubscription);
                            finishPlayback(player);
                            if (isViewAttached()) {
                                getView().onPlaybackFinished();
                            }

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

    @Override
    public void applySeek() {
        // Seeks only after requestSeek; an unchanged target only ends the seek.
        if (seeking) {
            // Example: at 40 seconds, a target of 30 seeks back, 50 seeks forward, and 40 only
            // clears the flag.
            if (seekTarget < currentSeconds) {
                seekBackward(seekTarget);
            } else if (seekTarget > currentSeconds) {
                seekForward(seekTarget);
            } else {
                seeking = false;
            }
        }
    }

    @Override
    public void requestSeek(int progress) {
        seeking = true;
        // Only the latest target is kept, and the player is not touched until applySeek.
        seekTarget = progress;
    }

    private void seekBackward(int progress) {
        // Clamped to 0 or more; for example, -5 becomes 0.
        progress = Math.max(progress, 0);
        if (player == null) return;

        player.SeekFilePos(progress, 0);
        seeking = false;
        // The target resets to 0 after the seek, and the next requestSeek sets it again.
        seekTarget = 0;
    }

    private void seekForward(int progress) {
        // Clamped to the duration; for example, 130 with a 120-second file becomes 120.
        progress = Math.min(progress, totalSeconds);
        if (player == null) return;

        player.SeekFilePos(progress, 1);
        seeking = false;
        seekTarget = 0;
    }
}
