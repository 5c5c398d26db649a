/*
 * Every getter reads the extras bundle, which is empty when none was given.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's message: the data payload, and the notification part when the message
 * has one (extras "gcm.notification.title" and "gcm.notification.android_channel_id").
 */
public class RemoteMessage {

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    /** Every extra that is no "google." or "gcm." key. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !"from".equals(key)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        return data;
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public String getCollapseKey() {
        return extras.getString("collapse_key");
    }

    public String getMessageId() {
        return extras.getString("google.message_id");
    }

    public String getMessageType() {
        return extras.getString("message_type");
    }

    public String getSenderId() {
        return extras.getString("google.c.sender.id");
    }

    public String getTo() {
        return extras.getString("google.to");
    }

    public Notification getNotification() {
        return extras.containsKey("gcm.notification.title") ? new Notification() : null;
    }

    /**
     * Always 0 here, whatever priority the message was sent with.
     */
    public int getOriginalPriority() {
        return 0;
    }

    public int getPriority() {
        return 0;
    }

    public long getSentTime() {
        return extras.getLong("google.sent_time");
    }

    public int getTtl() {
        return extras.getInt("google.ttl");
    }

    public class Notification {
        public String getTitle() {
            return extras.getString("gcm.notification.title");
        }

        public String getChannelId() {
            return extras.getString("gcm.notification.android_channel_id");
        }
    }
}
