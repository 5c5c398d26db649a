package com.appsflyer;

import android.content.Context;

/**
 * Stand-in for AppsFlyer (an attribution service, not rebuilt): prints the uninstall-tracking
 * token it is given.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void updateServerUninstallToken(Context context, String token) {
        System.out.println("AppsFlyer uninstall token " + token);
    }
}
