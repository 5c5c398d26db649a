/*
 * Parses JSON text into a JSONObject without throwing, and forwards puts to FunJson.put.
 */
package com.obterex.sdk.fpx.core.utils;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * @return the object, or null for empty or invalid text
     */
    public static JSONObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static void put(JSONObject json, String key, Object value) {
        FunJson.put(json, key, value);
    }
}
