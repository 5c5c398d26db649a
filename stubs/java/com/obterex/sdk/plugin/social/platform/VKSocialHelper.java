package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the VK ID SDK's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "app_id" (extr "vk_app_id"); auth answers the setting stub.social.vk's identity.
 */
public class VKSocialHelper extends StandInSocialHelper {

    private static final VKSocialHelper sInstance = new VKSocialHelper();

    public static VKSocialHelper getInstance() {
        return sInstance;
    }

    private VKSocialHelper() {
        super(Constant.SocialPlatform.VK, "vk", "app_id");
    }

    /**
     * Whether VK sign-in runs on this device: always, for the stand-in.
     */
    public boolean isSupport() {
        return true;
    }
}
