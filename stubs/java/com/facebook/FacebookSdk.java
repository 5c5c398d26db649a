package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's FacebookSdk switches (the real one comes with
 * com.facebook.android:facebook-core and talks to Facebook's servers). Each switch it is given is
 * recorded in calls, in order, and printed.
 */
public final class FacebookSdk {
    public static final List<String> calls = new ArrayList<>();

    private FacebookSdk() {
    }

    private static void record(String call) {
        calls.add(call);
        System.out.println("[Facebook] " + call);
    }

    public static void setIsDebugEnabled(boolean enabled) {
        record("setIsDebugEnabled(" + enabled + ")");
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        record("addLoggingBehavior(" + behavior + ")");
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        record("setAutoLogAppEventsEnabled(" + enabled + ")");
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        record("setAdvertiserIDCollectionEnabled(" + enabled + ")");
    }
}
