/*
 * Logs the given version string through FunLog at info level.
 */
package com.obterex.sdk.fpx.core.utils;

import com.milavia.sdk.base.log.FunLog;

public final class FPXUtil {

    private FPXUtil() {
    }

    public static void printFPXVersion(String version) {
        FunLog.i("FPX version: {0}", version);
    }
}
