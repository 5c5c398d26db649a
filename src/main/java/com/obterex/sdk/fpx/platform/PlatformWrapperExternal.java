package com.obterex.sdk.fpx.platform;

import java.util.Map;

/**
 * The platform module's login and logout for the SDK's own views (tips banner, activation view)
 * and the wrapper: run by the account plugin on the game activity's UI thread.
 */
public class PlatformWrapperExternal {

    private static final PlatformWrapperExternal sInstance = new PlatformWrapperExternal();

    private PlatformWrapperExternal() {
    }

    public static PlatformWrapperExternal getInstance() {
        return sInstance;
    }

    public void login(Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((account, pay) -> account.login(params), true);
    }

    public void logout(Map<String, Object> params) {
        PlatformDistribution.getInstance().distribute((account, pay) -> account.logout(), true);
    }
}
