package com.obterex.sdk.account.utils;

/**
 * Whether the app ships a social platform's plugin (the account module loads each by name).
 */
public final class FPCheckClass {

    private FPCheckClass() {
    }

    public static boolean isQQExist() {
        return isExist("com.obterex.sdk.plugin.social.platform.QQSocialHelper");
    }

    public static boolean isWeChatExist() {
        return isExist("com.obterex.sdk.plugin.social.platform.WeChatSocialHelper");
    }

    private static boolean isExist(String className) {
        try {
            Class.forName(className, false, FPCheckClass.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
