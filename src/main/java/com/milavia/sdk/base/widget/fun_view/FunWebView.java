/*
 * A WebView preconfigured at construction with JavaScript, DOM storage and zoom settings, plus a
 * two-way bridge. Page script calls JsHandler.callSdk, which hops to the UI thread and reaches the
 * registered DataCallback as a JSON string tagged "from js". callJSApi evaluates a named page
 * function with one quoted string argument. The static destroyWebView helpers tear a WebView down
 * on the UI thread and always return null.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import org.json.JSONObject;

/**
 * 内置默认 WebViewSettings 设置的 JavaScript 交互支持
 */
public class FunWebView extends WebView {

    private DataCallback mDataCallback;

    public FunWebView(Context context) {
        super(context);
        setClickable(true);
        initWebViewSettings();
    }

    /**
     * 设置 JS 数据回调
     */
    public void setDataCallback(DataCallback callback) {
        if (null != callback) {
            mDataCallback = callback;
            // A null callback is ignored and leaves any earlier one in place. Each non-null call
            // registers another JsInterface under the same name, JsHandler; its method reference
            // reads mDataCallback at call time.
            addJavascriptInterface(new JsInterface(this::handleJSEvents),
                    "JsHandler");
        }
    }

    public void setJsInterface(Object obj, String interfaceName) {
        // Enables JavaScript before registering, since a page can only reach the object with
        // scripting on.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(obj, interfaceName);
    }

    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置 默认自适应可用缓存(本地如有则从本地加载)
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // for debugging
        if (FunLog.isConfigDebug()) {
            Log.w("F+Sdk", "[FunWebView] open sdk webView debugging");
            setWebContentsDebuggingEnabled(true);
        }
    }

    private void handleJSEvents(String data) {
        callbackJsData(data);
    }

    private void callbackJsData(String data) {
        if (null == mDataCallback) return;
        // For example, data abc is delivered as {"from":"js","data":"abc"}.
        JSONObject js = new JSONObject();
        FunJson.put(js, "from", "js");
        FunJson.put(js, "data", data);
        mDataCallback.onPostData(js.toString());
    }

    /**
     * 调用 js 接口
     * @param name      方法名
     * @param params    参数
     */
    public void callJSApi(String name, String params) {
        // The 64 extra characters cover the fixed log and script text, so the builder rarely has
        // to grow.
        int capacity = FunStrUtil.length(getUrl())
                + FunStrUtil.length(name) + FunStrUtil.length(params) + 64;
        StringBuilder builder = new StringBuilder(capacity)
                .append("FunWebView::callJSApi > url: ").append(getUrl()).append('\n')
                .append("[Call_JS]").append(" --> ");
        // start marks where the script begins, so one builder yields both the full log line and,
        // through substring, just the script. For example, name show with params {"a":1} gives
        // javascript:show("{\"a\":1}"), passing the JSON as a JS string literal. Empty params give
        // javascript:show().
        int start = builder.length();
        builder.append("javascript:").append(name).append('(');
        if (!TextUtils.isEmpty(params)) builder.append(JSONObject.quote(params));
        builder.append(')');
        String jsApi = builder.substring(start);
        FunLog.i("F+Sdk", builder.toString());
        // A null result callback means any value returned by the page is discarded.
        evaluateJavascript(jsApi, null);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // Any throwable from the superclass is logged and swallowed instead of propagating.
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            FunLog.w("F+Sdk", "FunWebView::setOverScrollMode > an error occurred", t);
        }
    }

    /**
     * 销毁 WebView
     */
    public static <T extends WebView> T destroyWebView(final WebView webView) {
        if (null != webView) {
            // Each of the three steps has its own try, so a failure while clearing still lets
            // removal from the parent and destroy run. destroy comes last, after the view is
            // detached.
            ThreadUtil.runOnUI(() -> {
                try {
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.freeMemory();
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > clear webView fail", t);
                }
                try {
                    ViewParent owner = webView.getParent();
                    if (owner instanceof ViewGroup) {
                        FunLog.d("FunWebView::destroyWebView > remove webView");
                        ((ViewGroup) owner).removeView(webView);
                    }
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > remove webView fail", t);
                }
                try {
                    webView.destroy();
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > destroy webView fail", t);
                }
            });
        }
        // Returns null for every input; the generic type lets the caller assign it to any
        // WebView-typed variable.
        return null;
    }

    @Deprecated
    public static FunWebView destroyWebView(ViewGroup parent, final FunWebView webView) {
        if (null != parent) {
            // Removal from the given parent and teardown are posted as separate tasks, in that
            // order. If called on the UI thread, both run synchronously instead.
            ThreadUtil.runOnUI(() -> {
                try {
                    parent.removeView(webView);
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > remove WebView fail", t);
                }
            });
        }
        if (webView != null) {
            ThreadUtil.runOnUI(() -> {
                // Unlike the generic overload, one try covers every step, so an early failure
                // skips destroy.
                try {
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    webView.freeMemory();
                    webView.stopLoading();
                    webView.onPause();
                    webView.clearHistory();
                    webView.destroyDrawingCache();
                    webView.removeAllViews();
                    ViewParent owner = webView.getParent();
                    if (owner instanceof ViewGroup) ((ViewGroup)owner).removeView(webView);
                    webView.destroy();
                } catch (Throwable t) {
                    FunLog.w("FunWebView::destroyWebView > destroy WebView fail", t);
                }
            });
        }
        return null;
    }

    private static class JsInterface {

        private final DataCallback mCallback;

        private JsInterface(DataCallback callback) {
            mCallback = callback;
        }

        @JavascriptInterface
        public void callSdk(String data) {
            FunLog.d("JsInterface.callSdk: " + data);
            if (null == mCallback) return;
            // Methods marked @JavascriptInterface are called on a WebView background thread, so
            // the callback is moved to the UI thread.
            ThreadUtil.runOnUI(() -> mCallback.onPostData(data));
        }
    }

    public interface DataCallback {
        void onPostData(String data);
    }
}
