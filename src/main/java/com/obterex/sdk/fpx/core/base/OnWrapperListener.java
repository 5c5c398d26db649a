/*
 * One callback for each module result, identified by the module and function names.
 */
package com.obterex.sdk.fpx.core.base;

import org.json.JSONObject;

/**
 * 模块结果回传 (module, func, {"code","msg","data"})
 */
public interface OnWrapperListener {
    void onModule(String module, String func, JSONObject result);
}
