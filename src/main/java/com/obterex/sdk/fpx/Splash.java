package com.obterex.sdk.fpx;

import android.app.Activity;

import com.obterex.sdk.fpx.platform.splash.SplashManager;

/**
 * The splash screen, loaded by name by FPX.callGoogleSplash(activity) from the game's onCreate.
 */
public class Splash {

    public void onCreated(Activity activity) {
        SplashManager.getInstance().showSplash(activity);
    }
}
