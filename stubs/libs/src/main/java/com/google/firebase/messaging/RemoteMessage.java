/* Stand-in for Firebase Cloud Messaging's message (not served by any registry here): a data map, or a notification's title and body. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * Takes the sender and data directly, unlike Firebase, whose messages are built from a Bundle
     * or RemoteMessage.Builder.
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
        this.notification = null;
    }

    public RemoteMessage(String from, String title, String body) {
        this.from = from;
        this.data = Collections.emptyMap();
        this.notification = new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return title + " | " + body;
        }
    }
}
