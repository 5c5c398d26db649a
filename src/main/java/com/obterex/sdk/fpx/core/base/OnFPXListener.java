package com.obterex.sdk.fpx.core.base;

/**
 * 游戏接收 FPX 结果: result is the {"code","msg","data"} JSON text
 */
public interface OnFPXListener {
    void callback(String module, String func, String result);
}
