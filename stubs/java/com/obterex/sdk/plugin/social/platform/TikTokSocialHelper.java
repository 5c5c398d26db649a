package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the TikTok Login Kit's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "client_key" (extr "tiktok_client_key"); auth answers the setting stub.social.tiktok's identity.
 */
public class TikTokSocialHelper extends StandInSocialHelper {

    private static final TikTokSocialHelper sInstance = new TikTokSocialHelper();

    public static TikTokSocialHelper getInstance() {
        return sInstance;
    }

    private TikTokSocialHelper() {
        super(Constant.SocialPlatform.TikTok, "tiktok", "client_key");
    }
}
