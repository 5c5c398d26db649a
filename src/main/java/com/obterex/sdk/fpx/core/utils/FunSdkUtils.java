/*
 * Turns a comma-separated domain list into an array of trimmed names.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class FunSdkUtils {

    private FunSdkUtils() {
    }

    /**
     * "a,b" to {"a","b"}; empty parts are dropped.
     */
    public static String[] parseBackupDomains(String domains) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(domains)) {
            for (String domain : domains.split(",")) {
                // Blank pieces are dropped, so " a, ,b," gives {"a","b"}; null or empty input
                // gives an empty array, never null.
                if (!TextUtils.isEmpty(domain.trim())) list.add(domain.trim());
            }
        }
        return list.toArray(new String[0]);
    }
}
