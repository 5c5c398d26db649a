/*
 * Concrete privacy module, reached through a lazily created singleton. It reports its name and
 * version from BuildConfig instead of the empty base values, and logs its build info once when the
 * class loads.
 */
package com.obterex.sdk.fpx.privacy;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.privacy.privacy_global.BuildConfig;

public final class ObterexPrivacy extends FPXPrivacyBase {

    private static ObterexPrivacy S_INSTANCE;
    static {
        FunLog.logVersion(BuildConfig.SDK_NAME, BuildConfig.SDK_VERSION
                , BuildConfig.FPX_VERSION, BuildConfig.GCID);
    }
    public static ObterexPrivacy getInstance() {
        if (S_INSTANCE == null) {
            S_INSTANCE = new ObterexPrivacy();
        }
        return S_INSTANCE;
    }

    @Override
    public String getName() {
        return BuildConfig.SDK_NAME;
    }

    @Override
    public String getVersion() {
        return BuildConfig.SDK_VERSION;
    }

}
