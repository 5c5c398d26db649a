package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, on Google's own
 * repository, needing the app's google-services setup): nothing is sent; each log, user id,
 * custom key (with its type) and exception (with its first stack frames) is recorded in calls and printed.
 */
public class FirebaseCrashlytics {
    public static final List<String> calls = new ArrayList<>();
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
        record("log(" + message + ")");
    }

    public void setUserId(String identifier) {
        record("setUserId(" + identifier + ")");
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : keysAndValues.keysAndValues.entrySet()) {
            if (text.length() > 0) text.append(", ");
            text.append(entry.getKey()).append('=').append(entry.getValue())
                    .append(" (").append(entry.getValue().getClass().getSimpleName()).append(')');
        }
        record("setCustomKeys(" + text + ")");
    }

    public void recordException(Throwable throwable) {
        StackTraceElement[] stack = throwable.getStackTrace();
        String frames = Arrays.toString(Arrays.copyOf(stack, Math.min(stack.length, 3)));
        record("recordException(" + throwable + " at " + frames + (stack.length > 3 ? " +" + (stack.length - 3) + " frames" : "") + ")");
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("[Crashlytics] " + call);
    }
}
