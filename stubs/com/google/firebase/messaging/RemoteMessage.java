// Stand-in for Firebase's RemoteMessage (not the library's own code): see the class comment.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: a data map, a message id and an optional notification.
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

    /**
     * Builds a data message, e.g. for a test that calls onMessageReceived.
     */
    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String messageId;

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data), messageId, null);
        }
    }
}
