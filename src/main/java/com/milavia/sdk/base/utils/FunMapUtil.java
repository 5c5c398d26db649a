package com.milavia.sdk.base.utils;

import org.json.JSONObject;

import java.util.Map;

/**
 * Typed reads from a parameter map; a null map or a missing key gives the default.
 */
public final class FunMapUtil {

	private FunMapUtil() { }

	/** "" when absent. */
	public static String getString(Map<String, ?> map, String key) {
		return getString(map, key, "");
	}

	/** The value as text (String.valueOf for non-strings). */
	public static String getString(Map<String, ?> map, String key, String def) {
		Object value = get(map, key);
		return value == null ? def : String.valueOf(value);
	}

	/** A number, or a numeric string. */
	public static int getInt(Map<String, ?> map, String key, int def) {
		Object value = get(map, key);
		if (value instanceof Number) return ((Number) value).intValue();
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException ignored) { }
		}
		return def;
	}

	/** A Boolean, or the string "true" / "false". */
	public static boolean getBoolean(Map<String, ?> map, String key, boolean def) {
		Object value = get(map, key);
		if (value instanceof Boolean) return (Boolean) value;
		if (value instanceof String) {
			String s = ((String) value).trim();
			if ("true".equalsIgnoreCase(s)) return true;
			if ("false".equalsIgnoreCase(s)) return false;
		}
		return def;
	}

	/** A JSONObject, a Map (a nested object as the bridge passes it), or a JSON object text. */
	public static JSONObject getJSONObject(Map<String, ?> map, String key, JSONObject def) {
		Object value = get(map, key);
		if (value instanceof JSONObject) return (JSONObject) value;
		if (value instanceof Map) return new JSONObject((Map<?, ?>) value);
		if (value instanceof String) {
			try {
				return new JSONObject((String) value);
			} catch (Exception ignored) { }
		}
		return def;
	}

	/** The value itself (unchecked cast to the caller's type). */
	@SuppressWarnings("unchecked")
	public static <T> T getData(Map<String, ?> map, String key, T def) {
		Object value = get(map, key);
		return value == null ? def : (T) value;
	}

	private static Object get(Map<String, ?> map, String key) {
		return map == null ? null : map.get(key);
	}
}
