/*
 * Keeps a background connection to an alarm server and turns alarm records posted to its handler
 * into system notifications. onStartCommand reads the host and port from AppSettings, falling back
 * to ServerConfig when either is empty, and starts the shared client on a worker thread. That
 * thread then polls the client and restarts it whenever its state query returns 0, as long as
 * SessionState.isRunning stays true. onDestroy clears that flag, stops the client and cancels all
 * notifications.
 */
package com.taltalia.eye.publico.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.Player.Core.AlarmServerClient;
import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.cache.SessionState;
import com.taltalia.eye.device.AlarmRecord;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.CommonUtil;

/**
 * 后台连接报警服务器并显示报警通知
 **/
@Deprecated
public class GetPushAlarmService extends Service {

    /**
     * Message code the handler reacts to; it is static and defaults to 0, and messages with any
     * other what value are ignored.
     */
    public static int alarmWhat;
    private AlarmServerClient alarmClient;
    /**
     * Public so other code can post AlarmRecord messages; it is created with the no-argument
     * Handler constructor, so it uses the looper of the thread that constructs the service.
     */
    public Handler handler;

    public GetPushAlarmService() {
        CommonUtil.getPlayerClient();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast without a check, so a message with this code must carry an
                // AlarmRecord.
                if (msg.what == alarmWhat) {
                    AlarmRecord alarmRecord = (AlarmRecord) msg.obj;
                    alarmRecord.getDev_name();
                    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = new Notification();
                    notification.icon = R.drawable.logo;
                    notification.tickerText = getString(R.string.new_alarm_info);
                    notification.when = System.currentTimeMillis();
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // Vibration and sound are OR-ed into the defaults independently, so either,
                    // both or neither may apply depending on the two settings.
                    if (AppSettings.getInstance(getApplicationContext()).isVibrateOn()) {
                        notification.defaults |= Notification.DEFAULT_VIBRATE;
                    }
                    if (AppSettings.getInstance(getApplicationContext()).isSoundOn()) {
                        notification.defaults |= Notification.DEFAULT_SOUND;
                    }
                    // Empties the shared device list on every alarm that reaches this branch.
                    SessionState.deviceList.clear();
                    Device device = new Device();
                    device.setDeviceId(alarmRecord.getDev_id());
                    device.setDevicename(alarmRecord.getDev_name());
                    Intent intent = new Intent(GetPushAlarmService.this, MainActivity.class);
                    // Tapping the notification opens MainActivity, using request code 0 and no
                    // flags.
                    PendingIntent pending = PendingIntent.getActivity(GetPushAlarmService.this, 0, intent, 0);
                    // Stays empty for event codes the switch does not list, such as 1 or 18, so
                    // those alarms show only the device name. For example, event 4 gives the
                    // video-loss text.
                    String alarm_info = "";
                    switch (alarmRecord.getAlarm_event()) {
                        case 4:
                            alarm_info = getString(R.string.ALARM_TYPE_VIDEO_LOSS);
                            break;

                        case 3:
                            alarm_info = getString(R.string.ALARM_TYPE_VIDEO_BLIND);
                            break;
                        case 10:
                            alarm_info = getString(R.string.ALARM_TYPE_VIDEO_CROSS);
                            break;
                        case 11:
                            alarm_info = getString(R.string.ALARM_TYPE_VIDEO_AREA);
                            break;
                        case 2:
                            alarm_info = getString(R.string.channel_type3);
                            break;
                        case 5:
                            alarm_info = getString(R.string.channel_type4);
                            break;
                        case 12:
                            alarm_info = getString(R.string.alarm_type_in);
                            break;
                        case 13:
                            alarm_info = getString(R.string.alarm_type_out);
                            break;
                        case 14:
                            alarm_info = getString(R.string.alarm_type_foget);
                            break;
                        case 15:
                            alarm_info = getString(R.string.alarm_type_pickup);
                            break;
                        case 16:
                            alarm_info = getString(R.string.alarm_type_move);
                            break;
                        case 17:
                            alarm_info = getString(R.string.alarm_type_face);
                            break;
                        case 19:
                            alarm_info = getString(R.string.alarm_type_loitering);
                            break;
                        case 20:
                            alarm_info = getString(R.string.alarm_type_forbidden_parking);
                            break;
                        case 21:
                            alarm_info = getString(R.string.alarm_type_gathering);
                            break;

                        default:
                            break;
                    }
                    notification.contentIntent = pending;
                    // The title is the device name and the body is the label chosen above.
                    notification.extras.putCharSequence(Notification.EXTRA_TITLE, alarmRecord.getDev_name());
                    notification.extras.putCharSequence(Notification.EXTRA_TEXT, alarm_info);
                    // The fixed id 1 makes each new alarm replace the previous one, and nothing is
                    // shown when the alarm-notify-off setting is set.
                    if (!AppSettings.getInstance(getApplicationContext()).isAlarmNotifyOff()) {
                        nm.notify(1, notification);
                    }
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag makes the worker thread's loop exit at its next check and then call
        // stopSelf.
        SessionState.isRunning = false;
        if (alarmClient != null) {
            alarmClient.stopAlarmServer();
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Service.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only alarm ones.
        notificationManager.cancelAll();
        Logger.log("service destroy","service destroy");
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start reuses the same client instance but launches a new worker thread.
        alarmClient = AlarmServerClient.getInstanse();
        final String host = AppSettings.getInstance(getApplicationContext()).getAlarmHost();
        final String port = AppSettings.getInstance(getApplicationContext()).getAlarmPort();
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                // The port is parsed with Integer.parseInt, so a non-numeric port setting throws
                // NumberFormatException on this thread before any connection is made. The
                // remaining arguments are passed through unchanged.
                alarmClient.startAlarmServer(
                        host.length() == 0 ? ServerConfig.serverHost : host,
                        port.length() == 0 ? ServerConfig.serverPort : Integer.parseInt(port),
                        AppSettings.getInstance(getApplicationContext()).getAlarmUserId(),
                        3,
                        AppSettings.getDefault().getClientId(getApplicationContext()),
                        "demoapp",
                        "SimpChinese",
                        "1000000065");
                // 服务运行期间，连接断开时重新启动报警服务器
                while (SessionState.isRunning) {
                    // The loop runs only while SessionState.isRunning is true, and this class only
                    // ever sets the flag to false, in onDestroy.
                    int left = alarmClient.queryAlarmServerState();
                    // A state of 0 is treated as a lost connection, and the client is restarted
                    // with the same arguments as the first call.
                    if (left == 0) {
                        alarmClient.startAlarmServer(
                                host.length() == 0 ? ServerConfig.serverHost : host,
                                port.length() == 0 ? ServerConfig.serverPort : Integer.parseInt(port),
                                AppSettings.getInstance(getApplicationContext()).getAlarmUserId(),
                                3,
                                AppSettings.getDefault().getClientId(getApplicationContext()),
                                "demoapp",
                                "SimpChinese",
                                "1000000065");
                    }
                }
                // Called once the loop ends, so the service stops itself after the flag is
                // cleared.
                stopSelf();
            }

        };
        t.start();
        // Returns whatever the base Service returns, which decides how the system handles a
        // restart after the process is killed.
        return super.onStartCommand(intent, flags, startId);
    }
}
