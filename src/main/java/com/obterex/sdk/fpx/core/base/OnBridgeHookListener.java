/*
 * A deprecated callback that receives a module, an action and parameters, all as text.
 */
package com.obterex.sdk.fpx.core.base;

@Deprecated
public interface OnBridgeHookListener {
    void callback(String module, String action, String params);
}
