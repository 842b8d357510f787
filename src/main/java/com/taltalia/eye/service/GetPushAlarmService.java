/*
 * A started service that connects to an alarm push server on a background thread and turns alarm
 * messages into status-bar notifications. onStartCommand reads the server address, port and
 * account from AppSettings and starts the server client. It then keeps checking the client's state
 * and restarting it while AppConfig.alarmServiceRunning stays true. messageHandler builds a
 * notification whose text depends on the alarm event code and on the user's vibrate, sound and
 * notification settings. onDestroy clears the running flag, which ends the polling loop, then
 * stops the server client and cancels the app's notifications.
 */
package com.taltalia.eye.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.Player.Core.AlarmServerClient;
import com.Player.Core.PlayerClient;
import com.dorbenix.eye.R;
import com.taltalia.eye.activity.MainActivity;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.bean.AlarmInfo;
import com.taltalia.eye.bean.DeviceInfo;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.utils.DeviceUtils;

public class GetPushAlarmService extends Service {

    private PlayerClient playerClient;
    private AlarmServerClient alarmClient;

    /**
     * Message code that messageHandler acts on; messages with any other what value are ignored.
     */
    public static int alarmMessageWhat = 0;


    public GetPushAlarmService() {
        this.playerClient = DeviceUtils.getPlayerClient();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // Clearing the shared flag first lets the polling thread leave its while loop; otherwise
        // that thread would keep restarting the server after the service is destroyed.
        AppConfig.alarmServiceRunning = false;
        if (alarmClient != null) {
            alarmClient.stopAlarmServer();
        }
        // 移除通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including the alarm
        // notification with id 1.
        notificationManager.cancelAll();

        Log.i("service destroy", "service destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        alarmClient = AlarmServerClient.getInstanse();

        // An empty IP or port setting falls back to the AppConfig defaults; a non-empty port that
        // is not a number makes Integer.parseInt throw a NumberFormatException on the worker
        // thread.
        final String ip = AppSettings.getInstance(getApplicationContext()).getAlarmServerIp();
        final String port = AppSettings.getInstance(getApplicationContext()).getAlarmServerPort();

        // Starting and polling the server run off the main thread that calls onStartCommand; each
        // start request launches its own thread.
        new Thread() {
            @Override
            public void run() {

                super.run();
                /*
                 * 启动报警服务器，未配置地址或端口时使用默认值
                 */

                alarmClient.startAlarmServer(ip.length() == 0 ? AppConfig.defaultAlarmServerHost : ip,
                        port.length() == 0 ? AppConfig.defaultAlarmServerPort : Integer.parseInt(port),
                        AppSettings.getInstance(getApplicationContext()).getAlarmAccount(), 3, DeviceUtils.getUuid(getApplicationContext()), "umeye", "SimpChinese", "1000000065");

				/*
				 * 服务器在启动未成功的情况下，服务要一直检测到服务启动成功才不再启动
				 */
                while (AppConfig.alarmServiceRunning) {

                    // A state of 0 triggers another start with the same host, port and account
                    // arguments; this check repeats without pause as long as the flag stays true.
                    if (alarmClient.queryAlarmServerState() == 0) {
                        alarmClient.startAlarmServer(ip.length() == 0 ? AppConfig.defaultAlarmServerHost : ip,
                                port.length() == 0 ? AppConfig.defaultAlarmServerPort : Integer.parseInt(port),
                                AppSettings.getInstance(getApplicationContext()).getAlarmAccount(), 3, DeviceUtils.getUuid(getApplicationContext()), "umeye", "SimpChinese", "1000000065");
                    }
                }
                // Reached only once the running flag is false, after which the service stops
                // itself.
                stopSelf();
            }

        }.start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles messages whose what equals alarmMessageWhat; msg.obj must be an AlarmInfo, since any
     * other type fails the cast.
     */
    public Handler messageHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            if (msg.what == alarmMessageWhat) {
                AlarmInfo MessageInfo = (AlarmInfo) msg.obj;
                String device_name = MessageInfo.getDev_name();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                notification.icon = R.drawable.logo;
                notification.tickerText = getString(R.string.new_alarm_info);
                notification.when = System.currentTimeMillis();
                // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                // Vibration and sound are OR-ed into defaults independently, so both, either or
                // neither can apply.
                if (AppSettings.getInstance(getApplicationContext()).isVibrateEnabled()) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                if (AppSettings.getInstance(getApplicationContext()).isSoundEnabled()) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                // The shared alarm list is emptied every time an alarm message arrives.
                AppConfig.alarmInfoList.clear();
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setDeviceId(MessageInfo.getDev_id());
                deviceInfo.setDevicename(MessageInfo.getDev_name());
                 Intent deviceTreeItent = new Intent(GetPushAlarmService.this, MainActivity.class);
                // Tapping the notification opens MainActivity.
                PendingIntent contentItent = PendingIntent.getActivity(GetPushAlarmService.this, 0, deviceTreeItent, 0);
                String alarm_map = "";
                int type = MessageInfo.getAlarm_event();
                // Maps the alarm event code to a localized description; codes not listed, such as
                // 1 or 18, leave alarm_map at its initial value.
                switch (type) {
                    case 2:
                        alarm_map = getString(R.string.channel_type3);
                        break;
                    case 3:
                        alarm_map = getString(R.string.ALARM_TYPE_VIDEO_BLIND);
                        break;
                    case 4:
                        alarm_map = getString(R.string.ALARM_TYPE_VIDEO_LOSS);
                        break;
                    case 5:
                        alarm_map = getString(R.string.channel_type4);
                        break;
                    case 10:
                        alarm_map = getString(R.string.ALARM_TYPE_VIDEO_CROSS);
                        break;
                    case 11:
                        alarm_map = getString(R.string.ALARM_TYPE_VIDEO_AREA);
                        break;
                    case 12:
                        alarm_map = getString(R.string.alarm_type_in);
                        break;
                    case 13:
                        alarm_map = getString(R.string.alarm_type_out);
                        break;
                    case 14:
                        alarm_map = getString(R.string.alarm_type_foget);
                        break;
                    case 15:
                        alarm_map = getString(R.string.alarm_type_pickup);
                        break;
                    case 16:
                        alarm_map = getString(R.string.alarm_type_move);
                        break;
                    case 17:
                        alarm_map = getString(R.string.alarm_type_face);
                        break;

                    case 19:
                        alarm_map = getString(R.string.alarm_type_loitering);
                        break;
                    case 20:
                        alarm_map = getString(R.string.alarm_type_forbidden_parking);
                        break;
                    case 21:
                        alarm_map = getString(R.string.alarm_type_gathering);
                        break;
                }
                notification.setLatestEventInfo(GetPushAlarmService.this, device_name, alarm_map, contentItent);
                // The notification is built either way but posted only when alarm notifications
                // are not disabled; the fixed id 1 makes each new alarm replace the previous one.
                if (!AppSettings.getInstance(getApplicationContext()).isAlarmNotificationDisabled()) {
                    notificationManager.notify(1, notification);
                }


            }
        }
    };


}
