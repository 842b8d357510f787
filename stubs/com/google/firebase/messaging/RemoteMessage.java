// Stand-in for Firebase's RemoteMessage (not the library's own code): see the class comment.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: a data map, a message id and an optional notification
 * (FirebaseStandIn.deliver sends data messages).
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final String messageId;
    private final Notification notification;

    RemoteMessage(Map<String, String> data, String messageId, Notification notification) {
        this.data = data;
        this.messageId = messageId;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
