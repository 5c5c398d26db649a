/*
 * Each method returns a new Animation instance, so separate views can run them independently.
 * Slides move by the parent's width along x only and last 300 ms, as do fades. The spinner turns
 * once per second, with no end.
 */
package com.obterex.sdk.account.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The account views' animations: pages slide in from and out to the right, fades, and the
 * loading spinner's endless turn.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    public static Animation inFromRightAnimation() {
        // 1f relative to the parent starts the view one full parent width to the right and ends it
        // at its own place (0f). outToRightAnimation runs the same move in reverse.
        return slide(1f, 0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0f, 1f);
    }

    public static Animation setAlphaAnimation(float from, float to) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(DURATION);
        return animation;
    }

    public static Animation setRotateAnimation() {
        // The pivot is the view's own centre (0.5, 0.5), so it turns in place. Linear
        // interpolation and INFINITE repeats give a steady spin until the animation is cleared.
        Animation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(DURATION);
        return animation;
    }
}
