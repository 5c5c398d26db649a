/*
 * The constructor picks the design size from the screen's shape, creates the web view through the
 * shared H5 service, attaches this client and starts loading the url, all before the view is
 * shown. create hands the callback in at once. createPreLoad leaves it for setFpNoticeCmsCallback,
 * so a page loaded in advance can be given its callback when it opens. FPLoadingView is dismissed
 * when the page finishes, when it fails, or when the view detaches.
 */
package com.obterex.fpsdk.notice.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.fpsdk.notice.FPNoticeCallback;
import com.obterex.sdk.h5.FunH5SDK;

import java.util.Map;

/**
 * The notice page in a FunWebView of the shared H5 service, with a close button. The page's
 * fp_commonProtocol URLs reach the callback as JS messages, a URL with "fp_closeH5View" closes the
 * view, and every close (button, back key, page, FunViewManager) reaches the callback's onClosed.
 */
public final class FPH5View extends FunViewGroup<FPH5View> {
    private FunWebView webView;
    private FPNoticeCallback callback;

    private final FunH5SDK.FunWebViewClient client = new FunH5SDK.FunWebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A finished page removes the loading spinner.
            FPLoadingView.dismissView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // A failed load also removes the spinner, so it does not stay over an error page.
            FPLoadingView.dismissView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating to the close url; the view is
            // closed instead.
            if (url != null && url.contains("fp_closeH5View")) {
                closeCurrentView();
                return true;
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request form delegates to the string form, so both API levels share one rule; a
            // request without a url is left to the WebView.
            return request.getUrl() != null && shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the WebView that the app handled the lost renderer, so the app
            // process is not killed. Closing the view then leads to onDetached, which destroys the
            // web view.
            closeCurrentView();
            return true;
        }

        @Override
        public void onJavaScriptCall(String functionName, Map<String, String> params) {
            // Messages that arrive before a callback is set, as with a preloaded page, are
            // dropped.
            if (callback != null) {
                callback.onJavaScriptCallback(functionName, params);
            }
        }
    };

    private FPH5View(Context context, String url) {
        super(context);
        // Starts with the landscape design 1334 x 750, then switches to 750 x 1334 when the
        // measured screen is taller than it is wide.
        setAxureSize(1334, 750);
        if (getSizeAdapter().scHeight() > getSizeAdapter().scWidth()) {
            setAxureSize(750, 1334);
        }
        webView = FunH5SDK.getInstance().create();
        FunH5SDK.getInstance().setWebViewClient(webView, client);
        addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        // The text and the background share the resource name fp_notice_close. When a resource is
        // missing, the text is "" and id 0 leaves the button without a background.
        close.setText(FunResUtil.getString("fp_notice_close"));
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundResource(FunResUtil.getDrawable("fp_notice_close"));
        close.setOnClickListener(v -> closeCurrentView());
        // A 120 x 56 design button sits 20 design units from the top and end edges.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(120), realSize(56));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        lp.setMargins(0, realSize(20), realSize(20), 0);
        addView(close, lp);

        // Loading starts in the constructor, so a page from createPreLoad is already loading
        // before it is shown.
        webView.loadUrl(url);
    }

    /** The view of the page, loading it, with the callback of the open. */
    public static FPH5View create(Context context, String url, FPNoticeCallback callback) {
        FPH5View view = new FPH5View(context, url);
        view.callback = callback;
        return view;
    }

    /** The view of the page, loading it before it shows; the open hands the callback in. */
    public static FPH5View createPreLoad(Context context, String url) {
        return new FPH5View(context, url);
    }

    public void setFpNoticeCmsCallback(FPNoticeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The field takes whatever destroyWebView returns.
        webView = FunWebView.destroyWebView(this, webView);
        // The spinner is also removed when the view closes before the page has finished loading.
        FPLoadingView.dismissView();
        if (callback != null) {
            // Every way the view can detach ends here, so the callback gets one onClosed for each
            // detach.
            callback.onClosed();
        }
    }
}
