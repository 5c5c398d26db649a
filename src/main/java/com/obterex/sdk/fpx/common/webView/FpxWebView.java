/*
 * Exposes a "webview" module that opens and closes an in-app web page through FunWebSDK, driven by
 * loosely typed parameter maps. showWebView reads the URL, optional headers and an optional frame,
 * then picks the positioned or the default overload. closeWebView tears the page down, and both
 * methods move to the UI thread first.
 */
package com.obterex.sdk.fpx.common.webView;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.fpx.common.CommonTemplate;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.interfaces.WebViewCallback;

import java.util.HashMap;
import java.util.Map;

public final class FpxWebView extends CommonTemplate {

    private static FpxWebView sInstance = null;

    /**
     * The single instance is created on the first call and reused afterwards.
     */
    public static FpxWebView getInstance() {
        if (sInstance == null) {
            sInstance = new FpxWebView();
        }
        return sInstance;
    }

    @Override
    public String getName() {
        return "webview";
    }

    @Override
    public String getVersion() {
        return "25.9.0";
    }

    @Override
    public void attachBaseContext(Context context, String permission) {
        FunLog.v("---------- attachBaseContext  FunWebView ----------");
    }

    /**
     * Expects "url" as a String, optional "parameters" as a Map of header names to values, and
     * optional "frame" with integer "x", "y", "width" and "height"; a null or empty map, or an
     * empty url, shows nothing.
     */
    public void showWebView(Map<String, Object> params) {
        ThreadUtil.runOnUI(() -> {
            if (params == null || params.isEmpty()) {
                return;
            }

            String url = getValueByMap(params,"url","");
            Map<String,Object> frame = getValueByMap(params,"frame",new HashMap<>());
            Map<String,String> headers = getValueByMap(params,"parameters",null);

            if (TextUtils.isEmpty(url)) {
                return;
            }

            // Results and close events are ignored; the view key includes this callback's hash
            // code so each opened page gets its own key.
            WebViewCallback callback = new WebViewCallback() {
                @Override
                public void callback(String jsonStr, Map<String, Object> param) {
                }

                @Override
                public void onClosed() {
                }

                @Override
                public String getViewKey() {
                    return "FPX_WebView_" + this.hashCode();
                }
            };

            if (frame == null || frame.isEmpty()) {
                FunWebSDK.showWebView(FunSdk.getActivity(), url, headers, callback);
            } else {
                int x = getValueByMap(frame,"x",0);
                int y = getValueByMap(frame,"y",0);
                int width = getValueByMap(frame,"width",0);
                int height = getValueByMap(frame,"height",0);

                // A frame is used only with a positive size and a non-negative origin; for example
                // width 0 with height 500 falls back to the default overload.
                if (width > 0 && height > 0 && x >= 0 && y >= 0) {
                    FunWebSDK.showWebView(FunSdk.getActivity(), url, headers, x, y, width, height, callback);
                } else {
                    FunWebSDK.showWebView(FunSdk.getActivity(), url, headers, callback);
                }

            }
        });
    }

    public void closeWebView(Map<String, Object> params) {
        ThreadUtil.runOnUI(() -> {
            FunWebSDK.cleanFunH5Web();
        });
    }


    /**
     * Returns the default when the map is null or empty or the key is absent; otherwise the value
     * is cast unchecked, so callers must store values of the requested type.
     */
    private <T> T getValueByMap(Map<String,Object> map, String key, T defaultValue) {
        if (map == null || map.isEmpty()) return defaultValue;
        Object value = map.get(key);
        return value == null ? defaultValue : (T) value;
    }

}
