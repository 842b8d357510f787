/*
 * Handles GeTui SDK callbacks. A new client id goes to PushRegistrar as channel 0, and the online
 * state is written into the static PushRegistrar.pushEnabled flag. For a transparent message, a
 * feedback message is sent first. The payload bytes are then decoded to text, parsed into
 * AlarmPushPayload, checked for a non-empty aps.alert.body, and wrapped in AlarmMessageInfo for
 * AlarmNotifier. Command results are routed by action code to the set-tag or feedback loggers, and
 * notification arrival and clicks are only logged.
 */
package com.taltalia.eye.push.getui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.pushalarm.AlarmNotifier;
import com.taltalia.eye.pushalarm.PushRegistrar;
import com.taltalia.eye.push.entity.AlarmMessageInfo;

public class GTPushMessageService extends GTIntentService {

    /**
     * Only logs the fields of a feedback command result; it changes no state.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();
        Logger.info("Push_GT","onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid
                + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // This default is kept for any code outside the listed cases and matches the text for
        // 20005.
        String text = "设置标签失败, 未知异常";
        // The code string is parsed to an int to pick the message. For example, "20003" selects
        // the duplicate-tag text and "0" the success text.
        switch (Integer.valueOf(code)) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }
        Logger.info("Push_GT","setTagResult  sn = " + sn + ", code = " + code + ", text = " + text);
    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only logs; no alarm is raised when a notification arrives.
        Logger.debug("Push_GT","onNotificationMessageArrived: taskId = " + gtNotificationMessage.getTaskId() + " messageId = " + gtNotificationMessage.getMessageId()
                + " title = " + gtNotificationMessage.getTitle() + " content = " + gtNotificationMessage.getContent());
    }

    /**
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only logs; a click triggers no navigation here.
        Logger.debug("Push_GT","onNotificationMessageClicked: taskId = " + gtNotificationMessage.getTaskId() + " messageId = " + gtNotificationMessage.getMessageId()
                + " title = " + gtNotificationMessage.getTitle() + " content = " + gtNotificationMessage.getContent());
    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        // The GeTui client id plays the role the FCM token plays in the other service.
        Logger.debug("Push_GT","onReceiveClientId -> " + "clientId = " + cid);
        // 0: GeTui channel
        PushRegistrar.getInstance().openAlarmPush(0, cid);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {
        // The whole command message is logged before the dispatch below, including actions that
        // match neither branch.
        Logger.debug("Push_GT","onReceiveCommandResult -> " + message);
        int action = message.getAction();
        // The casts depend on the SDK delivering a SetTagCmdMessage for action 10009 and a
        // FeedbackCmdMessage for 10006. Other actions are only logged above.
        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) message);
        } else if ((action == 10006)) {
            handleFeedbackResult((FeedbackCmdMessage) message);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        String appid = message.getAppid();
        String taskid = message.getTaskId();
        String messageid = message.getMessageId();
        byte[] payload = message.getPayload();
        String pkg = message.getPkgName();
        String cid = message.getClientId();

        Logger.info("Push_GT","onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        // Feedback is sent before the payload is checked, so it goes out even for null or rejected
        // payloads. 90001 is passed as the action id, and the returned result is only logged.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("Push_GT","call sendFeedbackMessage = " + (result ? "SUCCESS" : "FAILED"));

        if (payload == null) {
            Logger.error("Push_GT","receiver payload = null");
            return;
        }
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);
        Logger.info("Push_GT","receiver payload = " + data);

        if (TextUtils.isEmpty(data)) {
            return;
        }
        // fastjson maps the payload keys onto AlarmPushPayload's public fields by name.
        AlarmPushPayload alarmPayload = JSON.parseObject(data, AlarmPushPayload.class);

        // Only the alert body is required. For example, a payload with an alert title but an empty
        // body is dropped, while AlarmEvent and CameraName are not checked here.
        if (alarmPayload == null || alarmPayload.aps == null || alarmPayload.aps.alert == null
                || TextUtils.isEmpty(alarmPayload.aps.alert.body)) {
            Logger.error("Push_GT","receive alarmMessage has error!");
            return;
        }

        // Unlike the FCM path, the field mapping happens in the AlarmMessageInfo constructor,
        // which receives the whole payload.
        AlarmNotifier.getInstance().notifyAlarm(new AlarmMessageInfo(alarmPayload));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.debug("Push_GT","onReceiveOnlineState -> " + (online ? "online" : "offline"));

        // The static flag is shared across the process, and each online or offline report
        // overwrites it.
        PushRegistrar.pushEnabled = online;
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // Only logs the service process id.
        Logger.info("Push_GT","onReceiveServicePid -> " + pid);
    }
}
