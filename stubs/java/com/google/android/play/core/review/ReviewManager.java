package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play In-App Review's ReviewManager (the Play Store can't be had here): a review
 * flow is granted for the app, and launching it completes at once and prints that it ran.
 */
public class ReviewManager {

    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo(context.getPackageName()));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        System.out.println("In-App Review stand-in: review flow ran for " + reviewInfo.packageName
                + " over " + activity.getClass().getSimpleName());
        return Task.forResult(null);
    }
}
