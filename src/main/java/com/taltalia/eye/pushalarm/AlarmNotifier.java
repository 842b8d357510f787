/*
 * Turns an incoming alarm message into a system notification. notifyAlarm hands the application
 * context to dispatchAlarm, which maps the numeric alarm type to a localized label.
 * postNotification then checks three alarm settings before it builds and posts the notification,
 * and afterwards posts a BooleanFlag(true) event on EventBus. The singleton caches the
 * NotificationManager lazily, and every method that needs it shares it. On Android O and later,
 * each build deletes a channel named "subscribe" and makes sure "channel_alarm" exists before the
 * notification uses it.
 */
package com.taltalia.eye.pushalarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velvelix.mvpart.base.AppLifecycle;

import com.dorbenix.eye.R;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.App;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.model2.BooleanFlag;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.push.entity.AlarmMessageInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Alarm notification
 */
public class AlarmNotifier {
    /**
     * Goes up once per dispatch, even when settings block the notification. In this class it is
     * only logged, because the id passed to notify is fixed at 1.
     */
    public static int notifyId = 0;

    /**
     * The holder's static field is created when AlarmNotifierHolder is first loaded, so the first
     * call to this method builds the instance lazily through class initialization.
     */
    public synchronized static AlarmNotifier getInstance() {
        return AlarmNotifierHolder.instance;
    }

    /**
     * Always uses the application context from App rather than a caller's context.
     */
    public void notifyAlarm(AlarmMessageInfo bean) {
        dispatchAlarm(App.getInstance(), bean);
    }

    private void dispatchAlarm(Context context, AlarmMessageInfo bean) {
        String alarmText = "";
        // The counter is incremented before any setting is checked, so it counts alarms received
        // rather than alarms shown.
        notifyId++;
        // Fetched on first use and kept in the field; createChannel and resetChannel fill it the
        // same way when they run first.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Types 0, 1, 6 to 9, 31 and any value without a case (for example 18 or 22) leave
        // alarmText as "". Types 5 and 33 share the same label. For example, type 3 resolves to
        // the video-blind string.
        switch (bean.type) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                alarmText = context.getString(R.string.channel_type3);
                break;
            case 3:
                alarmText = context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
                break;
            case 4:
                alarmText = context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
                break;
            case 5:
                alarmText = context.getString(R.string.channel_type4);
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                alarmText = context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
                break;
            case 11:
                alarmText = context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
                break;
            case 12:
                alarmText = context.getString(R.string.alarm_type_in);
                break;
            case 13:
                alarmText = context.getString(R.string.alarm_type_out);
                break;
            case 14:
                alarmText = context.getString(R.string.alarm_type_foget);
                break;
            case 15:
                alarmText = context.getString(R.string.alarm_type_pickup);
                break;
            case 16:
                alarmText = context.getString(R.string.alarm_type_move);
                break;
            case 17:
                alarmText = context.getString(R.string.alarm_type_face);
                break;
            case 19:
                alarmText = context.getString(R.string.alarm_type_loitering);
                break;
            case 20:
                alarmText = context.getString(R.string.alarm_type_forbidden_parking);
                break;
            case 21:
                alarmText = context.getString(R.string.alarm_type_gathering);
                break;
            case 31:
                break;
            case 33:
                alarmText = context.getString(R.string.channel_type4);
                break;
            case 34:
                alarmText = context.getString(R.string.alarm_type_human);
                break;
            case 35:
                alarmText = context.getString(R.string.alarm_type_license_plate);
                break;
            case 36:
                alarmText = context.getString(R.string.alarm_type_vehicle);
                break;
            default:
                break;
        }
        // The label is passed on even when empty; buildNotification only uses it when the message
        // lacks a title or content.
        postNotification(context,bean,alarmText);
    }

    private void postNotification(Context context, AlarmMessageInfo bean, String alarmText){
        Logger.debug("notifyId :" + notifyId);
        // All three conditions must hold: notifications enabled, not muted and not blocked.
        // Otherwise nothing is shown and no event is posted.
        if (AppSettings.from(context).isAlarmNotifyEnabled() && !AppSettings.from(context).isAlarmNotifyMuted() && !AppSettings.from(context).isAlarmNotifyBlocked()) {
            Notification mNotification = buildNotification(context,bean,alarmText);
            // Because the id is always 1, a new alarm replaces the one already shown. After two
            // alarms in a row, only the second is visible.
            notificationManager.notify(1, mNotification);
            // The flag event is posted only after a notification has actually been issued.
            EventBus.getDefault().post(new BooleanFlag(true));
        }
    }

    private Notification buildNotification(Context context, AlarmMessageInfo bean, String alarmText){
        String title, content, ticker;
        // Tapping opens MainActivity when the lifecycle tracker reports it active, otherwise
        // StartActivity.
        Class mainActivityClass = AppLifecycle.getInstance().isMainActive() ? MainActivity.class : StartActivity.class;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so only the latest target activity counts.
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, mainActivityClass), PendingIntent.FLAG_UPDATE_CURRENT);
        int defaults = 0;
        String channelId = "channel_alarm";
        // On O and later, sound and vibration come from the channel, so defaults is DEFAULT_ALL
        // and the user's vibrate and sound preferences are read only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaults = Notification.DEFAULT_ALL;
            // Runs on every build. Any "subscribe" channel is removed before alarms go to
            // "channel_alarm".
            if (notificationManager.getNotificationChannel("subscribe")!=null){
                notificationManager.deleteNotificationChannel("subscribe");
            }
            // Does nothing when the channel already exists, so calling it on every alarm costs one
            // lookup.
            createChannel(channelId,"Alarm Notification", NotificationManager.IMPORTANCE_DEFAULT);

        } else {
            //获取Notification默认音效、震动等属性
            if (AppSettings.from(context).isVibrateEnabled()) {
                //震动
                defaults = defaults | Notification.DEFAULT_VIBRATE;
            }
            if (AppSettings.from(context).isSoundEnabled()) {
                //音效
                defaults = defaults | Notification.DEFAULT_SOUND;
            }
        }
        // The message's own title and content are used only when both are non-empty. Otherwise the
        // device name becomes the title and content becomes alarmText + "," + detail. For example,
        // type 4 with detail "cam2" gives "<video loss label>,cam2". An empty label gives ",cam2".
        if (!TextUtils.isEmpty(bean.title) && !TextUtils.isEmpty(bean.content)) {
            title = bean.title;
            content = bean.content;
        } else {
            title = bean.name;
            content = alarmText + "," + bean.detail;
        }

        ticker = context.getString(R.string.new_alarm_info);
        // The big-text style lets the full content show when the notification is expanded, instead
        // of one truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(content);
        // The channel id passed here is ignored below O. setAutoCancel removes the notification
        // once it is tapped.
        Notification mNotification =
                new NotificationCompat.Builder(context,channelId)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setTicker(ticker)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(mContentIntent)
                        .setAutoCancel(true)
                        .setDefaults(defaults)
                        .setStyle(style)
                        .build();
        return mNotification;
    }


    /**
     * Creates the notification channel when it does not exist yet.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannel(String channelId, String channelName, int importance) {
        // The manager may still be null here because this public method can run before any alarm
        // has been dispatched.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        /** 设置Notification Channel对象*/
        NotificationChannel notificationChannel = null;
        // An existing channel is left untouched, since Android ignores most setting changes on a
        // channel after it has been created. Changing lights, badge or vibration therefore needs a
        // new channel id.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            /**  是否在久按桌面图标时显示此渠道的通知*/
            notificationChannel.setShowBadge(true);
            /** 设置在屏幕在显示，锁屏显示私密*/
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            /** 设置是否启用震动。*/
            notificationChannel.enableVibration(true);
            /** 创建Notification Channel对象*/
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }



    /**
     * Performs the same channel cleanup and creation as buildNotification, but without posting
     * anything. PushRegistrar.switchPlatform calls it on O and later.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void resetChannel(){
        /** 获取通知栏管理对象*/
        if (notificationManager == null) {
            notificationManager = (NotificationManager)App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        /** 获取对应于channelId的Notification Channel对象*/
        if (notificationManager.getNotificationChannel("subscribe")!=null){
            notificationManager.deleteNotificationChannel("subscribe");
        }
        createChannel("channel_alarm","Alarm Notification", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Private so that the holder's instance is the only one.
     */
    private AlarmNotifier() {
    }

    /**
     * Shared by every method and filled lazily; it is null until the first dispatch, createChannel
     * or resetChannel.
     */
    private NotificationManager notificationManager;

    /**
     * Nested holder class, so the instance is created the first time getInstance touches it.
     */
    private static class AlarmNotifierHolder {
        private static final AlarmNotifier instance = new AlarmNotifier();
    }
}
