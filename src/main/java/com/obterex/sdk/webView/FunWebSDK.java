package com.obterex.sdk.webView;

import android.app.Activity;

import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.widget.FunH5Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The old H5 container: shows a {@link FunH5Layout} over the game, full screen or in a frame, and
 * keeps it under its callback's key until it closes. The params are the layout's config
 * (backgroundColor, navigationType).
 */
public final class FunWebSDK {

    private static final Map<String, FunH5Layout> LAYOUTS = new LinkedHashMap<>();

    private FunWebSDK() {
    }

    public static void showWebView(Activity activity, String url, Map<String, String> params, WebViewCallback callback) {
        open(activity, callback).show(url, config(params));
    }

    public static void showWebView(Activity activity, String url, Map<String, String> params,
                                   int x, int y, int width, int height, WebViewCallback callback) {
        open(activity, callback).showFloat(url, config(params), x, y, width, height);
    }

    /** Closes every web view shown. */
    public static void cleanFunH5Web() {
        for (FunH5Layout layout : new ArrayList<>(LAYOUTS.values())) {
            layout.close();
        }
        LAYOUTS.clear();
    }

    public static void closeWebView(String key) {
        FunH5Layout layout = LAYOUTS.remove(key);
        if (layout != null) {
            layout.close();
        }
    }

    private static FunH5Layout open(Activity activity, WebViewCallback callback) {
        String key = callback.getViewKey();
        closeWebView(key);
        // forgets the layout when it closes, the back key included
        FunH5Layout[] self = new FunH5Layout[1];
        self[0] = new FunH5Layout(activity, new WebViewCallback() {
            @Override
            public void callback(String func, Map<String, Object> params) {
                callback.callback(func, params);
            }

            @Override
            public void onClosed() {
                LAYOUTS.remove(key, self[0]);
                callback.onClosed();
            }

            @Override
            public String getViewKey() {
                return key;
            }
        });
        LAYOUTS.put(key, self[0]);
        return self[0];
    }

    private static Map<String, Object> config(Map<String, String> params) {
        return params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
