/*
 * Static pass-throughs to FunSPref that read, write and remove preference values. Each call
 * forwards its Context, key and default or value unchanged, so entries written through either
 * class are seen by the other.
 */
package com.obterex.sdk.fpx.core.utils;

import android.content.Context;

import com.milavia.sdk.base.utils.FunSPref;

/**
 * The SDK's preferences (the same store as FunSPref).
 */
public final class FunSPUtil {

    private FunSPUtil() {
    }

    public static int getInt(Context context, String key, int def) {
        return FunSPref.getInt(context, key, def);
    }

    public static String getStr(Context context, String key, String def) {
        return FunSPref.getStr(context, key, def);
    }

    public static void putStr(Context context, String key, String value) {
        FunSPref.putStr(context, key, value);
    }

    public static void remove(Context context, String key) {
        FunSPref.remove(context, key);
    }
}
