package com.obterex.fpsdk.notice;

import java.util.Map;

/**
 * What the notice page does: its JS messages and its close.
 */
public interface FPNoticeCallback {
    void onJavaScriptCallback(String eventName, Map<String, String> data);

    void onClosed();
}
