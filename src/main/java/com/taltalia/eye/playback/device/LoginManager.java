package com.taltalia.eye.playback.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.cloud.api.CloudApi;
import com.taltalia.eye.device.DeviceSearchInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Account requests to the cloud server (login, register, password reset) over CloudApi, and the
 * last login name kept in a file for the next start.
 */
public class LoginManager {
    /**
     * Created eagerly when the class loads. All callers share this one instance.
     */
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * A device sends alarms to phones only if one of its notify slots is phone push.
     */
    public static boolean isPushEnabled(TAlarmSetInfor info) {
        // A null info gives false. Any of the six notify slots set to phone push is enough.
        int push = PlayerClient.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH;
        return info != null && (info.iNotifyType_1 == push || info.iNotifyType_2 == push
                || info.iNotifyType_3 == push || info.iNotifyType_4 == push
                || info.iNotifyType_5 == push || info.iNotifyType_6 == push);
    }

    /**
     * A local login (the guest "nologinuser") keeps its devices on this phone and needs no
     * account, so it succeeds at once. The callback may be null.
     */
    @SuppressLint("HandlerLeak")
    public void login(DeviceSearchInfo info, final ResultCallback callback) {
        // A local login never reaches the server. Its callback runs at once on the calling thread,
        // not through the handler.
        if (info.isLocalLogin()) {
            if (callback != null) callback.onSuccess(null);
            return;
        }
        // The reply arrives as a message on this main-looper handler, so the callback runs on the
        // main thread.
        CloudApi.loginUser(info.getUsername(), info.getPwd(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // With a null callback the reply is dropped.
                if (callback == null) return;
                // 2 is success and -2 is a wrong name or password. Any other code is a general
                // login failure.
                if (msg.what == 2) {
                    callback.onSuccess(null);
                } else if (msg.what == -2) {
                    callback.onError(text(R.string.login_user_pwd_error));
                } else {
                    callback.onError(text(R.string.loginfail));
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    public void register(DeviceSearchInfo info, final ResultCallback callback) {
        // Unlike login, callback must not be null here. The fields that are not collected are sent
        // as "" and 0.
        CloudApi.registerUser(info.getUsername(), info.getPwd(), "", info.getEmail(), "", "", 0, 0,
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // 5 is success and 14 means the name is taken. Any other code is a general
                        // failure.
                        if (msg.what == 5) {
                            callback.onSuccess(null);
                        } else if (msg.what == 14) {
                            callback.onError(text(R.string.register_user_exists));
                        } else {
                            callback.onError(text(R.string.register_fail));
                        }
                    }
                });
    }

    /**
     * Looks up the user's e-mail, then has the server mail a new password to it. Success gives
     * the e-mail, or "" when the user name is not registered.
     */
    @SuppressLint("HandlerLeak")
    public void requestPasswordEmail(final String username, final ResultCallback callback) {
        CloudApi.queryUserInfo(username, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any reply other than 16, including a failed lookup, reports success with "".
                // Callers must treat "" as not registered.
                if (msg.what != 16) {
                    callback.onSuccess("");
                    return;
                }
                // The e-mail is captured before the reset request, so the success callback can
                // hand it back.
                final String email = (String) msg.obj;
                // The reset is sent only after a successful lookup. 9 is success.
                CloudApi.resetPassword(username, 0, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 9) {
                            callback.onSuccess(email);
                        } else {
                            callback.onError(text(R.string.reset_password_fail));
                        }
                    }
                });
            }
        });
    }

    /**
     * State 0 keeps the push client id, any other state the login name.
     */
    public void recordLogin(Context context, String info, int state) {
        // State 0 writes clientIdDir.txt and any other state writes userNameDir.txt, both under
        // files/loadMessDir.
        File file = messageFile(context, state);
        // Creates the folder on first use. Its result is not checked, and a failure surfaces as
        // the IOException below.
        file.getParentFile().mkdirs();
        // The whole file is overwritten, so only the last value is kept. info must not be null.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(info.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("recordLogin: " + e);
        }
    }

    /**
     * What recordLogin kept for the state, or "" if nothing.
     */
    public String readUserMess(Context context, int state) {
        File file = messageFile(context, state);
        if (!file.isFile()) return "";
        // The buffer is sized from the file length.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            // A single read may return fewer bytes than the buffer holds. Only the n bytes read
            // are decoded, and -1 gives "".
            int n = in.read(data);
            return new String(data, 0, Math.max(n, 0), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error("readUserMess: " + e);
            return "";
        }
    }

    private static File messageFile(Context context, int state) {
        return new File(new File(context.getFilesDir(), "loadMessDir"),
                state == 0 ? "clientIdDir.txt" : "userNameDir.txt");
    }

    /**
     * Uses the application context, so the text follows the app's current locale.
     */
    private static String text(int resId) {
        return App.getInstance().getString(resId);
    }
}
