package com.obterex.sdk.webView.bean;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.widget.FunH5Layout;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The JavaScript object a page of {@link FunH5Layout} calls: {@code callSdk(func, json)} reaches
 * the view's callback as an fp_commonProtocol URL would, {@code close()} closes the view.
 */
public class JSObject {
    private final FunH5Layout layout;
    private final WebViewCallback callback;

    public JSObject(Context context, FunH5Layout layout, WebViewCallback callback) {
        this.layout = layout;
        this.callback = callback;
    }

    @JavascriptInterface
    public void callSdk(String func, String json) {
        Map<String, Object> params = new HashMap<>();
        JSONObject obj = FunJson.toJObject(json);
        for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
            String key = it.next();
            params.put(key, obj.opt(key));
        }
        if (callback != null) {
            ThreadUtil.runOnUI(() -> callback.callback(func, params));
        }
    }

    @JavascriptInterface
    public void close() {
        ThreadUtil.runOnUI(layout::close);
    }
}
