package com.appsflyer.share;

import android.content.Context;

/**
 * Stand-in for AppsFlyer's user invite helper (see com.appsflyer.AppsFlyerLib).
 */
public final class ShareInviteHelper {
    private ShareInviteHelper() {
    }

    public static LinkGenerator generateInviteUrl(Context context) {
        return new LinkGenerator("af_app_invites");
    }
}
