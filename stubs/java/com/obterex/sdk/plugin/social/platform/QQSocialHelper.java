package com.obterex.sdk.plugin.social.platform;

import com.obterex.sdk.plugin.social.Constant;

/**
 * Stand-in for the QQ (Tencent) SDK's login (the SDK is not in this build), see StandInSocialHelper: init needs
 * "app_id" (extr "qq_app_id"); auth answers the setting stub.social.qq's identity.
 */
public class QQSocialHelper extends StandInSocialHelper {

    private static final QQSocialHelper sInstance = new QQSocialHelper();

    public static QQSocialHelper getInstance() {
        return sInstance;
    }

    private QQSocialHelper() {
        super(Constant.SocialPlatform.QQSession, "qq", "app_id");
    }

    /**
     * The QQ app: the stand-in counts it as installed.
     */
    public boolean isInstallQQ() {
        return true;
    }
}
