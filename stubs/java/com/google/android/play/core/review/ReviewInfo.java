package com.google.android.play.core.review;

/**
 * Stand-in for Play In-App Review's ReviewInfo (see ReviewManager): the app a review flow is for.
 */
public class ReviewInfo {

    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
