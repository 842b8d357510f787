/*
 * Receives Firebase Cloud Messaging callbacks and turns data messages into alarm notifications.
 * Each data message is copied into an AlarmMessageInfo from the keys AlarmEvent, CameraName and
 * AlarmTime, plus an optional JSON "aps" string parsed into ApsInfo for the title and body. The
 * result is passed to AlarmNotifier. A refreshed token goes to PushRegistrar as channel 1, the
 * same call the GeTui service makes with channel 0. Send errors are only logged.
 */
package com.taltalia.eye.push.fcm;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.pushalarm.AlarmNotifier;
import com.taltalia.eye.pushalarm.PushRegistrar;
import com.taltalia.eye.push.entity.AlarmMessageInfo;
import com.taltalia.eye.push.getui.ApsInfo;

import java.util.Map;

/**
 * @describe fcm推送消息接收服务
 */
public class FcmPushMessageService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        //收到推送 Message
        if (remoteMessage == null || remoteMessage.getData() == null) {
            Logger.error("Push_Fcm","receive message = null or message.getData() = null");
            return;
        }
        Logger.info("Push_Fcm","收到推送 Message ID: " + remoteMessage.getMessageId());
        if (remoteMessage.getData().size() > 0) {
            Logger.info("Push_Fcm","收到推送 Message data payload: " + remoteMessage.getData());
        }
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            //收到通知
            Logger.info("Push_Fcm","收到通知 Message Notification Body: " + notification.getBody());
        }
        AlarmMessageInfo messageInfo = new AlarmMessageInfo();
        Map<String, String> data = remoteMessage.getData();

        //遍历
        for (String key : data.keySet()) {
            // Every data entry is logged at error level, whatever its content.
            Logger.error("Push_Fcm",key + " = " + data.get(key));
        }
        try {
            // The chained assignment stores the event in both type and alarmEvent. For example,
            // "3" gives 3 in both. A missing or non-numeric AlarmEvent makes parseInt throw, which
            // drops the whole message in the catch below.
            messageInfo.type = messageInfo.alarmEvent = Integer.parseInt(data.get("AlarmEvent"));
            messageInfo.name = messageInfo.cameraName = data.get("CameraName");
            // The time is kept as the raw string in both detail and alarmTime and is not parsed.
            messageInfo.detail = messageInfo.alarmTime = data.get("AlarmTime");

            // A missing or empty aps still lets the alarm through, but title, content and body
            // stay unset.
            String aps = data.get("aps");
            if (!TextUtils.isEmpty(aps)) {
                // A malformed aps string throws into the same catch, so it discards the alarm even
                // when the event fields parsed.
                ApsInfo apsInfo = JSON.parseObject(aps, ApsInfo.class);
                if (apsInfo != null && apsInfo.alert != null) {
                    messageInfo.title = apsInfo.alert.title;
                    messageInfo.content = messageInfo.body = apsInfo.alert.body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Null marks a failed parse so that the notifier call below is skipped.
            messageInfo = null;
        }
        if (messageInfo == null) return;
        AlarmNotifier.getInstance().notifyAlarm(messageInfo);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.debug("Push_Fcm","onNewToken: " + token);
        // 1: FCM channel
        PushRegistrar.getInstance().openAlarmPush(1, token);
    }

    @Override
    public void onSendError(String msgId, Exception e) {
        super.onSendError(msgId, e);
        Logger.error("Push_Fcm", "onSendError: " + msgId);
        e.printStackTrace();
    }
}
