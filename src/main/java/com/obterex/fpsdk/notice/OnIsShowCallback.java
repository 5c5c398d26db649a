package com.obterex.fpsdk.notice;

/**
 * The answer of a notice query: whether there is a notice to show (or new content).
 */
public interface OnIsShowCallback {
    void callback(boolean isShow);
}
