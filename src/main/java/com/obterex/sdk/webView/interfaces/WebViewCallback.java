package com.obterex.sdk.webView.interfaces;

import java.util.Map;

/**
 * What a web view of {@link com.obterex.sdk.webView.FunWebSDK} reports: its page's
 * fp_commonProtocol calls, and its closing. The key names the view.
 */
public interface WebViewCallback {
    void callback(String func, Map<String, Object> params);

    void onClosed();

    String getViewKey();
}
