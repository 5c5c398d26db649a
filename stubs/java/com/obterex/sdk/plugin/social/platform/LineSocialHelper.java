package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the LINE SDK's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "channel_id" (extr "line_channel_id"); auth answers the setting stub.social.line's identity.
 */
public class LineSocialHelper extends StandInSocialHelper {

    private static final LineSocialHelper sInstance = new LineSocialHelper();

    public static LineSocialHelper getInstance() {
        return sInstance;
    }

    private LineSocialHelper() {
        super(Constant.SocialPlatform.Line, "line", "channel_id");
    }
}
