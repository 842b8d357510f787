/*
 * Static helpers that drive a PlayerCore: state tests, audio and stream controls, album path setup
 * and a blocking stop sequence. Slow core calls run on one shared cached thread pool. stopPlayback
 * polls the core every 200 ms, so it must stay off the main thread. State tests read
 * GetPlayerState when ServerType is 100 and PlayCoreGetCameraPlayerState otherwise, and the two
 * sources use different codes. playWithTimeout wraps the stop sequence in an RxJava Observable
 * that is bounded to 20 seconds.
 */
package com.taltalia.eye.playback.device;

import android.content.Context;
import android.os.SystemClock;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.velvelix.mvpart.util.FileUtils;
import com.velvelix.mvpart.util.PathUtils;
import com.taltalia.eye.player.state.PlayerStateChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PlayerControl {
    /**
     * Created on the first getExecutor call and shared by all the async helpers here.
     */
    private static ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Synchronized on the class, so custom-function calls run one at a time across all cores.
     */
    public static synchronized byte[] callCustomFunc(PlayerCore core, int command, byte[] inputValue){
        return core.CallCustomFunc(command,inputValue);
    }

    public static byte[] queryCapability(PlayerCore core) {
        // Sends a one-byte zero input with this command and returns the core's raw reply.
        return callCustomFunc(core, 1952, new byte[1]);
    }

    public static void cancelSnap(PlayerCore core) {
        if (core == null)
            return;
        if (core.GetIsSnapVideo()) {
            core.SetSnapVideo(false);
        }
    }

    public static void closeAudioAsync(PlayerCore core) {
        if (core == null)
            return;
        // While video is being snapped, audio is not closed. Only voicePause is set, and
        // stopPlayback later reads that flag to skip CloseAudio.
        if (core.GetIsSnapVideo()) {
            core.voicePause = true;
        } else {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    core.CloseAudio();
                }
            });
        }
    }

    public static void openAudioAsync(PlayerCore core) {
        if (core == null)
            return;
        // During snapping, only the voicePause flag is cleared, and audio is not opened.
        if (core.GetIsSnapVideo()) {
            core.voicePause = false;
        } else {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    core.OpenAudio();
                }
            });
        }
    }

    public static void resumeStream(PlayerCore core) {
        if (core == null)
            return;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                core.PlayCtrlMediaStream(1, 1);
            }
        });
    }

    public static void pauseStreamAsync(PlayerCore core) {
        if (core == null)
            return;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                core.PlayCtrlMediaStream(0, 1);
            }
        });
    }

    public static void stopPlayerAsync(PlayerCore core) {
        if (core == null)
            return;
        // Skips scheduling when the core is already idle or loading.
        if (isInactive(core))
            return;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                stopPlayer(core);
            }
        });
    }

    public static String getAlbumDir(Context context, String uid) {
        // Joins the album root, the uid and a separator, so the result always ends in a separator.
        return PathUtils.getAlbumRootPath(context) + uid + File.separator;
    }

    public static void setAlbumPath(Context context, String uid, PlayerCore core) {
        if (core == null)
            return;
        // The directory is created before its path is handed to the core.
        FileUtils.makeDirs(getAlbumDir(context, uid));
        core.SetAlbumPath(getAlbumDir(context, uid));
    }

    public static void stopPlayer(PlayerCore core) {
        if (core == null)
            return;
        // Reuses the core's current bCleanLastView flag as the clear setting.
        stopPlayback(core, core.bCleanLastView);
    }

    /**
     * Blocking sequence: wait for any stop already in progress, check the state again, end
     * snapping, and close audio unless voicePause is set. It then stops PPT audio, calls Stop, and
     * polls every 200 ms until the core is idle or loading. The loops have no bound of their own.
     */
    public static void stopPlayback(PlayerCore core, boolean disclear) {
        if (core == null)
            return;
        if (isInactive(core))
            return;
        core.SetbCleanLastView(disclear);
        //等待正在进行的停止过程结束
        while (core.isStoping) {
            SystemClock.sleep(200);
        }
        if (isInactive(core)) //等待后重新检查状态
            return;
        if (core.GetIsSnapVideo()) {
            core.SetSnapVideo(false);
        }
        if (!core.voicePause)
            core.CloseAudio();
        if (core.GetIsPPT())
            core.StopPPTAudio();
        core.Stop();
        // Polls until the core reports idle or loading, which for ServerType 100 means
        // GetPlayerState 0 or 2.
        while (!isInactive(core)) {
            SystemClock.sleep(200);
        }
    }

    public static boolean isPlaying(PlayerCore player) {
        boolean bPlaying = false;
        if (player == null) {
            return false;
        }
        // Unlike isStarting, this reads the camera state whatever the ServerType.
        bPlaying = (2 == player.PlayCoreGetCameraPlayerState());
        return bPlaying;
    }

    public static boolean isActive(PlayerCore core){
        // True when the core is starting, or when the camera state is -151 or -138 as tested in
        // PlayerStateChecker.
        return isStarting(core) || PlayerStateChecker.isConnecting(core) || PlayerStateChecker.isStopped(core);
    }

    /**
     * Connection made, picture not yet shown.
     */
    public static boolean isConnected(PlayerCore core) {
        return core != null && core.PlayCoreGetCameraPlayerState() == 1;
    }

    /**
     * Recording needs a playing core.
     */
    public static boolean canRecord(PlayerCore core) {
        // Uses the same test as isStarting.
        return isStarting(core);
    }

    public static void closeAudio(PlayerCore core) {
        if (core != null) {
            core.CloseAudio();
        }
    }

    public static void pauseVoice(PlayerCore core) {
        closeAudioAsync(core);
    }

    public static boolean isSnapping(PlayerCore core) {
        return core != null && (core.GetIsSnapVideo());
    }

    public static boolean isStarting(PlayerCore core) {
        if (core == null)
            return false;
        // State codes per branch: ServerType 100 uses GetPlayerState 0 for idle, 1 starting, 2
        // loading and 6 paused. Other types use camera states 0, 2, 4 and 6 for the same four.
        if (core.ServerType == 100) {
            return (core.GetPlayerState() == 1);
        } else {
            return (core.PlayCoreGetCameraPlayerState() == 2);
        }
    }

    public static boolean isLoading(PlayerCore core) {
        if (core == null)
            return false;
        if (core.ServerType == 100) {
            return (core.GetPlayerState() == 2);
        } else {
            return (core.PlayCoreGetCameraPlayerState() == 4);
        }
    }

    public static boolean isIdle(PlayerCore core) {
        if (core == null)
            return false;
        if (core.ServerType == 100) {
            return (core.GetPlayerState() == 0);
        } else {
            return (core.PlayCoreGetCameraPlayerState() == 0);
        }
    }

    public static boolean isPaused(PlayerCore core) {
        if (core == null)
            return false;
        if (core.ServerType == 100) {
            return (core.GetPlayerState() == 6);
        } else {
            return (core.PlayCoreGetCameraPlayerState() == 6);
        }
    }

    public static boolean isInactive(PlayerCore core) {
        // Both tests return false for null, so a null core is never inactive.
        return isIdle(core) || isLoading(core);
    }

    public static TDevNodeInfor queryChannelInfo(PlayerCore core) {
        if (core != null){
            return core.CameraQueryChInfo();
        } else {
            return null;
        }
    }

    public static Observable<Boolean> playWithTimeout(final PlayerCore core, final boolean isScreenShot) {
        // Stops playback on an IO thread, emits whether the core ended idle or loading, then
        // completes. A stop that takes longer than 20 seconds ends in a timeout error, and results
        // arrive on the main thread.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                stopPlayback(core, isScreenShot);
                emitter.onNext(isInactive(core));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
        .timeout(20, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread());
    }
}
