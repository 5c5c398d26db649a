package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the Huawei account SDK's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "app_id" (extr "huawei_app_id"); auth answers the setting stub.social.huawei's identity.
 */
public class HuaWeiSocialHelper extends StandInSocialHelper {

    private static final HuaWeiSocialHelper sInstance = new HuaWeiSocialHelper();

    public static HuaWeiSocialHelper getInstance() {
        return sInstance;
    }

    private HuaWeiSocialHelper() {
        super(Constant.SocialPlatform.HuaWei, "huawei", "app_id");
    }
}
