/*
 * Tracks the app's live activities by registering itself for the Application's activity lifecycle
 * callbacks: it adds each created activity and removes it when destroyed. getGameActivity walks
 * that list from newest to oldest and returns the first activity whose class lies outside the two
 * SDK package prefixes. Every access to the list is synchronized on the singleton.
 */
package com.obterex.sdk.fpx.core.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈: the live activities of the app, to find the game's own (not an SDK screen).
 */
public class ActivityStackManager implements Application.ActivityLifecycleCallbacks {

    private static final ActivityStackManager sInstance = new ActivityStackManager();

    private final List<Activity> mActivities = new ArrayList<>();
    private boolean mRegistered;

    public static ActivityStackManager getInstance() {
        return sInstance;
    }

    private ActivityStackManager() {
    }

    public synchronized void register(Application application) {
        // The flag makes repeated register calls add the callbacks only once. Activities created
        // before registration never enter the list.
        if (application == null || mRegistered) return;
        mRegistered = true;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The newest live activity that is not one of the SDK's own screens, or null.
     */
    public synchronized Activity getGameActivity() {
        // The scan runs from the end: if an SDK login screen was created after the game activity,
        // the login screen is skipped and the game activity is returned.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            String name = activity.getClass().getName();
            if (!name.startsWith("com.milavia.sdk.") && !name.startsWith("com.obterex.sdk.")) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        // Removal is by equality, so the list holds only activities that have not yet been
        // destroyed.
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
