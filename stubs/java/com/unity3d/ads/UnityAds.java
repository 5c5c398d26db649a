package com.unity3d.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity Ads (com.unity3d.ads:unity-ads, which talks to Unity's ad servers): it
 * records and prints the initialization it is given, and answers complete for a game id, failed
 * without one.
 */
public final class UnityAds {
    public enum UnityAdsInitializationError {
        INTERNAL_ERROR,
        INVALID_ARGUMENT,
        AD_BLOCKER_DETECTED
    }

    public static final List<String> calls = new ArrayList<>();

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        String call = "initialize(" + gameId + ", testMode " + testMode + ")";
        calls.add(call);
        System.out.println("[Unity Ads] " + call);
        if (listener == null) return;
        if (gameId == null || gameId.isEmpty()) {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "no game id");
        } else {
            listener.onInitializationComplete();
        }
    }
}
