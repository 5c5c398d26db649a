package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the WeChat open SDK's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "app_id" (extr "wechat_app_id"); auth answers the setting stub.social.wechat's identity.
 */
public class WeChatSocialHelper extends StandInSocialHelper {

    private static final WeChatSocialHelper sInstance = new WeChatSocialHelper();

    public static WeChatSocialHelper getInstance() {
        return sInstance;
    }

    private WeChatSocialHelper() {
        super(Constant.SocialPlatform.WeChatSession, "wechat", "app_id");
    }

    /**
     * The WeChat app: the stand-in counts it as installed.
     */
    public boolean isInstallWX() {
        return true;
    }
}
