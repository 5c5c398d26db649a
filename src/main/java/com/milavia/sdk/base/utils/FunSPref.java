/*
 * Reads and writes typed values in one private SharedPreferences file, opened through sp() on each
 * call. Writes use apply(), so the new value is visible to reads at once while the disk write
 * happens in the background.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's SharedPreferences (one file).
 */
public final class FunSPref {

	/**
	 * Every caller shares this one file, so keys must be unique across the SDK; FunTools stores
	 * its Base64 objects here as well.
	 */
	private static final String SP_NAME = "fun_sdk_sp";

	private FunSPref() { }

	/**
	 * Context.getSharedPreferences returns the same cached instance for a name within a process,
	 * so calling it on every access does not reread the file.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBool(Context context, String key) {
		return getBool(context, key, false);
	}

	public static boolean getBool(Context context, String key, boolean def) {
		// The stored type must match the getter: reading a key written by putInt with getBool
		// throws ClassCastException.
		return sp(context).getBoolean(key, def);
	}

	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int def) {
		return sp(context).getInt(key, def);
	}

	public static long getLong(Context context, String key, long def) {
		return sp(context).getLong(key, def);
	}

	/** "" when absent. */
	public static String getStr(Context context, String key) {
		return getStr(context, key, "");
	}

	/**
	 * Passing null as def lets a caller tell an absent key from a stored empty string;
	 * FunTools.readObject relies on this.
	 */
	public static String getStr(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static void putBool(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value) {
		sp(context).edit().putLong(key, value).apply();
	}

	public static void putStr(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).apply();
	}
}
