package com.obterex.sdk.privacy;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSPref;

/**
 * For the tests of the jobs after FPX.init: the player agreed before to the privacy version that
 * the stand-in server serves (stub.privacy.version, "2"), so init asks nothing. The game's init
 * must then point servers.privacy at the stand-in.
 */
public final class PrivacyAgreed {

    private PrivacyAgreed() {
    }

    public static void before() {
        FunSPref.putStr(FunSdk.getAppContext(), PrivacyInternal.KEY_AGREED_VERSION, System.getProperty("stub.privacy.version", "2"));
    }
}
