/*
 * Base class for a full-screen view that shows a web page with a title. The constructor runs the
 * subclass's size and background hooks, creates the web view, then hands it to the subclass's
 * initView for layout and loading. Page navigations pass through processOverrideUrlLoading, where
 * two marker strings in the URL either record a successful account deletion or close the view.
 * Each close fires the deletion callback, and a static flag tracks whether such a view is
 * attached.
 */
package com.obterex.sdk.privacy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;

import java.util.Map;

abstract public class ShowHtmlView extends FunViewGroup<ShowHtmlView> {
    private static final String GID = FPPrivacy.VIEW_GROUP;
    private static final String VID = ShowHtmlView.class.getName();
    private FunWebView webView;
    protected final String mTitleText;
    protected final String mHtmlPath;
    /**
     * Static, so it is shared by all instances; it is set on attach and cleared on detach.
     */
    protected static boolean isShow = false;

    public static void show(Activity activity, String title, String htmlPath) {
        // Construction is delegated to UIManager, which receives the title and path.
        UIManager.showHtmlView(activity, title, htmlPath);
    }

    abstract protected void setSizeAdapter();

    protected ShowHtmlView(Context context, Object[] args) {
        super(context);
        // args must hold the title at index 0 and the page path at index 1, both Strings, or the
        // cast or the index throws.
        mTitleText = (String) args[0];
        mHtmlPath = (String) args[1];
        setSupportLayoutRtl(true);
        setCancelable(true);
        setGroupAndViewId(GID, VID);
        // These hooks run inside the superclass constructor, so a subclass's field initializers
        // have not run yet when they are called.
        setSizeAdapter();
        setRootBackground(this);
        initWebView();
        // initWebView must run first, since initView receives the web view it creates.
        initView(context, webView);
    }

    private void initWebView() {
        webView = FunH5SDK.getInstance().create();
        FunH5SDK.getInstance().setWebViewClient(webView, new FunH5SDK.FunWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads share one handler; returning true stops the WebView from loading
                // the URL itself.
                return processOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (url != null) {
                    String uri = url.toString();
                    return processOverrideUrlLoading(view, uri);
                }
                // With no URL to inspect, the WebView is left to load normally.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {

            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return false;
            }

            @Override
            public void onJavaScriptCall(String functionName, Map<String, String> params) {

            }
        });
    }

    private boolean processOverrideUrlLoading(WebView view, String url) {
        // Matching is by substring anywhere in the URL, and the deletion marker is checked first.
        if (url.contains("deleteAccountSuccess")) {
            DeleteCallbackManager.getInstance().setDeleteAccountSuccess();
            return true;
        } else if (url.contains("fp_closeH5View")) {
            closeCurrentView();
            return true;
        }
        return false;
    }

    protected void initView(Context context, FunWebView webview) {
    }

    protected void setRootBackground(View rootView) {
    }

    @Override
    public void closeCurrentView() {
        super.closeCurrentView();
        // Runs the deletion callback on every close, whatever triggered it.
        DeleteCallbackManager.getInstance().callback();
    }

    @Override
    final protected void onAttached() {
        isShow = true;
        super.onAttached();
    }

    @Override
    protected void onDetached() {
        isShow = false;
        super.onDetached();
        webView = FunWebView.destroyWebView(this, webView);
    }

    public static boolean isShow() {
        return isShow;
    }
}
