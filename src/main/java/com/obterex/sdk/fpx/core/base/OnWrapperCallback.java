/*
 * Receives a module's result for one function as a single JSON object.
 */
package com.obterex.sdk.fpx.core.base;

import org.json.JSONObject;

public interface OnWrapperCallback {
    void callback(String module, String func, JSONObject result);
}
