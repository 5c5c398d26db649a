/*
 * Carries a plugin's result for one function: a code, a message and JSON data.
 */
package com.obterex.sdk.fpx.core.base;

import org.json.JSONObject;

/**
 * 插件结果回传
 */
public interface OnPluginCallback {
    void callback(String funName, int code, String msg, JSONObject data);
}
