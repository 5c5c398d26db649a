package com.obterex.sdk.h5;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.fun_view.FunWebView;

import java.util.Map;

/**
 * The shared H5 service: web views for the SDK's pages, with the fp_* URL protocol and the
 * safe-area params of {@link H5Util}.
 */
public final class FunH5SDK {

    private static final FunH5SDK INSTANCE = new FunH5SDK();

    private Context context;

    private FunH5SDK() {
    }

    public static FunH5SDK getInstance() {
        return INSTANCE;
    }

    /** Keeps the context that {@link #create()} builds on when no activity is showing. */
    public void init(Context context) {
        this.context = context;
    }

    public FunWebView create() {
        return H5Util.create(FunSdk.getActivity() != null ? null : context);
    }

    public void setWebViewClient(WebView webView, FunWebViewClient client) {
        H5Util.setWebClient(webView, client);
    }

    public void loadUrl(WebView webView, String url) {
        H5Util.loadUrl(webView, url);
    }

    /** What a page does, as {@link H5Util#setWebClient} hands it on. */
    public interface FunWebViewClient {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        default void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        }

        default void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        }

        boolean shouldOverrideUrlLoading(WebView view, String url);

        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);

        /** An fp_commonProtocol URL: its fp_func (or "commonCallBack") and its other params. */
        void onJavaScriptCall(String functionName, Map<String, String> params);
    }
}
