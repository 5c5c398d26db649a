package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Play services' availability check: available unless the system property
 * play_services is "missing".
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return "missing".equals(System.getProperty("play_services"))
                ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }

    /**
     * No resolution screen in the stand-in.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
