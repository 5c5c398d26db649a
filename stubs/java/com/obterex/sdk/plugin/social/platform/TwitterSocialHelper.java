package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the Twitter (X) login SDK's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "consumer_key" (extr "twitter_consumer_key"); auth answers the setting stub.social.twitter's identity.
 */
public class TwitterSocialHelper extends StandInSocialHelper {

    private static final TwitterSocialHelper sInstance = new TwitterSocialHelper();

    public static TwitterSocialHelper getInstance() {
        return sInstance;
    }

    private TwitterSocialHelper() {
        super(Constant.SocialPlatform.Twitter, "twitter", "consumer_key");
    }
}
