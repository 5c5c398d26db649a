package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for Firebase Messaging (its servers can't be had here). getToken builds the device's
 * token from the app's package and the sender id, system property fcm.sender_id ("stub-sender"):
 * the same app on the same sender always gets the same token.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        return instance;
    }

    public Task<String> getToken() {
        try {
            String sender = System.getProperty("fcm.sender_id", "stub-sender");
            String pkg = FirebaseApp.getInstance().getApplicationContext().getPackageName();
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((pkg + ":" + sender).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return Task.forResult(sender + ":" + hex);
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}
