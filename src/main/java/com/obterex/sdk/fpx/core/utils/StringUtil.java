package com.obterex.sdk.fpx.core.utils;

/**
 * Stand-in: getString16 derives the key of the encrypted assets/fun/*.fun config, and that
 * derivation is not part of this build. Ship the plain fpx_config.json and
 * fpx_module_config.json (read when no .fun file exists).
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static String getString16(String packageName) {
        throw new UnsupportedOperationException("encrypted fun/*.fun config is not supported: ship fpx_config.json and fpx_module_config.json");
    }
}
