package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.log.FunLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe org.json helpers: none of them throws.
 */
public final class FunJson {

	private FunJson() { }

	/** An object that can be written to and read from JSON. */
	public interface JsonSerialization<T> {

		JSONObject toJson();

		T fromJson(JSONObject jo);

		boolean isLegal();
	}

	///////////////// read JSONObject ///////////////

	/** "" when the object is null or the key is missing or JSON null. */
	public static String optString(JSONObject json, String key) {
		return optString(json, key, "");
	}

	public static String optString(JSONObject json, String key, String def) {
		if (json == null || json.isNull(key)) return def;
		return json.optString(key, def);
	}

	public static int optInt(JSONObject json, String key) {
		return optInt(json, key, 0);
	}

	public static int optInt(JSONObject json, String key, int def) {
		return json == null ? def : json.optInt(key, def);
	}

	public static long optLong(JSONObject json, String key) {
		return optLong(json, key, 0L);
	}

	public static long optLong(JSONObject json, String key, long def) {
		return json == null ? def : json.optLong(key, def);
	}

	public static boolean optBool(JSONObject json, String key) {
		return optBool(json, key, false);
	}

	public static boolean optBool(JSONObject json, String key, boolean def) {
		return json == null ? def : json.optBoolean(key, def);
	}

	/** Never null: a new empty object when missing. */
	public static JSONObject optJObject(JSONObject json, String key) {
		return optJObject(json, key, new JSONObject());
	}

	public static JSONObject optJObject(JSONObject json, String key, JSONObject def) {
		JSONObject value = json == null ? null : json.optJSONObject(key);
		return value == null ? def : value;
	}

	/** Never null: a new empty array when missing. */
	public static JSONArray optJArray(JSONObject json, String key) {
		return optJArray(json, key, new JSONArray());
	}

	public static JSONArray optJArray(JSONObject json, String key, JSONArray def) {
		JSONArray value = json == null ? null : json.optJSONArray(key);
		return value == null ? def : value;
	}

	///////////////// read JSONArray ///////////////

	public static Object opt(JSONArray array, int index) {
		return array == null ? null : array.opt(index);
	}

	///////////////// write ///////////////

	/**
	 * Puts the value; a null object is ignored. Collections, maps and arrays are wrapped as
	 * JSONArray / JSONObject.
	 */
	public static void put(JSONObject json, String key, Object value) {
		if (json == null) return;
		if (value instanceof Collection || value instanceof Map
				|| (value != null && value.getClass().isArray())) {
			value = JSONObject.wrap(value);
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			FunLog.w("[FunJson|put] key: {0}", key, e);
		}
	}

	///////////////// convert ///////////////

	/** Never null: an empty object for null, empty or invalid text. */
	public static JSONObject toJObject(String text) {
		if (text == null || text.isEmpty()) return new JSONObject();
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			FunLog.w("[FunJson|toJObject] invalid: {0}", text, e);
			return new JSONObject();
		}
	}

	/** Never null: an empty array for null, empty or invalid text. */
	public static JSONArray toJArray(String text) {
		if (text == null || text.isEmpty()) return new JSONArray();
		try {
			return new JSONArray(text);
		} catch (JSONException e) {
			FunLog.w("[FunJson|toJArray] invalid: {0}", text, e);
			return new JSONArray();
		}
	}

	/** Never null: an empty array for null. */
	public static JSONArray toJArray(Collection<?> collection) {
		return collection == null ? new JSONArray() : new JSONArray(collection);
	}

	/** The elements of a JSON array text (JSONObject, String, Number...); empty when invalid. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> toArrayList(String jsonArray) {
		JSONArray array = toJArray(jsonArray);
		List<T> list = new ArrayList<>(array.length());
		for (int i = 0; i < array.length(); i++) {
			list.add((T) array.opt(i));
		}
		return list;
	}

	/** The JSON array text of the items' {@code toJson()}. */
	public static String toString(List<? extends JsonSerialization<?>> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (JsonSerialization<?> item : list) {
				if (item != null) array.put(item.toJson());
			}
		}
		return array.toString();
	}

	/** A new object with the keys of {@code a}, then those of {@code b} (overriding). */
	public static JSONObject mergeNewJObject(JSONObject a, JSONObject b) {
		JSONObject merged = new JSONObject();
		copy(a, merged);
		copy(b, merged);
		return merged;
	}

	private static void copy(JSONObject from, JSONObject to) {
		if (from == null) return;
		Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			put(to, key, from.opt(key));
		}
	}
}
