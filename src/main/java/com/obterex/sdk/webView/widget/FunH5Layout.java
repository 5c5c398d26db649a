/*
 * Hosts an H5 page in a layout that holds a web view, an optional bottom toolbar with back,
 * forward, refresh and close buttons, a spinning loading indicator and an error overlay, each
 * created lazily as a child of this layout. show or showFloat install the web view's client, add
 * safe-area query parameters to http URLs and hand the layout to FunViewManager. Page events from
 * the client then switch the loading, error and toolbar state. Navigations whose path contains
 * fp_systemBrowser or fp_commonProtocol are intercepted and turned into a system-browser launch or
 * a WebViewCallback call. Requests carrying the asset token are answered from app assets, and the
 * callback is told when the layout is detached.
 */
package com.obterex.sdk.webView.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.bean.JSObject;
import com.obterex.sdk.webView.interfaces.WebViewCallback;
import com.obterex.sdk.webView.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FunH5Layout extends FunViewGroup<FunH5Layout> implements View.OnClickListener {
    private static final String TAG = "FunH5SDK:{0}";
    /**
     * Marker inside a request URL: everything after its first occurrence is opened as an asset
     * path, so ".../android_asset_font/a.ttf" is served from asset "a.ttf".
     */
    private static final String INJECTION_TOKEN = "android_asset_font/";
    /**
     * Created once in the constructor and reused by every show and showFloat call, so its history
     * and JS interfaces persist between loads.
     */
    private final FunH5WebView webView;
    /**
     * May be null; every use below checks it first.
     */
    private final WebViewCallback callback;

    private ImageButton closeBtn;
    private ImageButton refreshBtn;
    private ImageButton forwardBtn;
    private ImageButton backoffBtn;

    /**
     * Loading, error and toolbar views stay null until first needed; the null checks below rely on
     * that.
     */
    private ImageView loadingView;
    private LinearLayout errorView;
    private ViewGroup tabView;

    public FunH5Layout(Context context, WebViewCallback callback) {
        super(context);
        this.callback = callback;
        webView = new FunH5WebView(context);
        // Zero is fully transparent, so the layout's own configured background shows through the
        // page.
        webView.setBackgroundColor(0); // 透明
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // A generated id is required because the error overlay's RelativeLayout rules refer to the
        // web view by id.
        webView.setId(FunResUtil.generateViewId());

        // The reference size follows orientation: landscape screens keep 1334x750, while a
        // taller-than-wide screen such as 1080x1920 switches to 750x1334.
        setAxureSize(1334, 750);
        if (getSizeAdapter().scHeight() > getSizeAdapter().scWidth()) {
            setAxureSize(750, 1334);
        }
        setCancelable(true);
    }

    /**
     * Registers only for a non-empty name and a non-null object; the WebView exposes the object to
     * pages loaded after this call.
     */
    public void setJSObject(String objectName, JSObject jsObject) {
        if (!TextUtils.isEmpty(objectName) && jsObject != null && webView != null) {
            webView.addJavascriptInterface(jsObject, objectName);
        }
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        if (callback != null) {
            callback.onClosed();
        }
    }

    /**
     * The layout is hidden first; the web view is destroyed and the view closed only while it is
     * still attached to a ViewGroup, otherwise it is just hidden.
     */
    public void close() {
        setVisibility(View.GONE);
        if (getParent() instanceof ViewGroup) {
            FunWebView.destroyWebView(this, webView);
            closeCurrentView();
        }
    }

    public void show(String url, Map<String, Object> configMap) {
        // Setup happens only on the first show; later calls ignore configMap and only load the new
        // URL and make the layout visible.
        if (getParent() == null) { // 避免重复添加
            setBackgroundColor(Tools.getValueInMap(configMap, "backgroundColor", Color.parseColor("#000000")));

            // 0 means no toolbar, 1 a fixed toolbar, 2 a toolbar that hides while the page
            // scrolls.
            int navType = Tools.getValueInMap(configMap, "navigationType", 0);
            if (navType == 1 || navType == 2) { // 导航工具栏
                // The toolbar must exist before initWebView so the web view can be laid out above
                // it by id.
                initTabView(configMap);
            }
            initWebView(configMap);
            if (navType == 2) { // 全屏,自动隐藏导航工具栏
                // The same Runnable instances are posted and removed, so removeCallbacks can
                // cancel a pending show or hide.
                Runnable visible = () -> {
                    if (tabView != null) tabView.setVisibility(VISIBLE);
                };
                Runnable gone = () -> {
                    // INVISIBLE marks a toolbar that onPageEnd is about to bring back, so a queued
                    // hide does not undo that.
                    if (tabView != null && tabView.getVisibility() != View.INVISIBLE)
                        tabView.setVisibility(GONE);
                };
                webView.setScrollChangeListener(new FunH5WebView.OnScrollChangeListener() {
                    @Override
                    public void onPageEnd(int l, int t, int oldl, int oldt) {
                        // At the page end any pending hide is dropped, and the toolbar reappears
                        // after 800 ms.
                        removeCallbacks(gone);
                        if (tabView != null) {
                            int delay = 800;
                            int visibility = tabView.getVisibility();
                            tabView.setVisibility(View.INVISIBLE);
                            if (visibility == View.VISIBLE) // 向下拉一点,免得有一个"被点击延时
                                webView.pageDown(true);
                            postDelayed(visible, delay);
                        }
                    }

                    @Override
                    public void onPageTop(int l, int t, int oldl, int oldt) {

                    }

                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        // Each scroll event cancels the pending show and queues it again, so
                        // during steady scrolling the toolbar stays hidden and returns 400 ms
                        // after the last event.
                        removeCallbacks(visible);
                        postDelayed(gone, 100); // 延时一下,为点击留出属性
                        postDelayed(visible, 400); // 停留一段时间,显示标签栏
                    }
                });
            }
            FunViewManager.showView(this);
        }
        // Runs on every call, including repeat calls on an already attached layout.
        webView.loadUrl(addCommonParams(url));
        setVisibility(VISIBLE);
    }

    /**
     * Shows the page at (x, y) with the given size and no toolbar; unlike show, there is no
     * attached-parent check.
     */
    public void showFloat(String url, Map<String, Object> configMap, int x, int y, int width, int height) {
        initWebView(configMap);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(width, height);
        lp.setMargins(x, y, 0, 0);
        setLayoutParams(lp);
        webView.loadUrl(addCommonParams(url));
        FunViewManager.showView(this);
    }

    @Override
    public void onClick(View view) {
        FunLog.d(TAG, "[onClick]");
        if (view == closeBtn) {
            // Closing goes through FunWebSDK by key rather than calling close directly.
            FunWebSDK.closeWebView(getKey());
        } else if (view == refreshBtn) {
            // The overlay is hidden before reloading so the retried page is not hidden behind it.
            if (errorView != null) errorView.setVisibility(GONE);
            webView.reload();
        } else if (view == forwardBtn) {
            if (webView.canGoForward()) {
                webView.goForward();
            } else {
                // With no forward history the click only disables the button; onPageFinished
                // re-enables it when history allows.
                forwardBtn.setEnabled(false);
            }
        } else if (view == backoffBtn) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                backoffBtn.setEnabled(false);
            }
        }
    }


    /**
     * Fills the layout, above the toolbar when one exists, and reuses an already attached web view
     * by only replacing its layout params; the WebViewClient is replaced on every call.
     */
    private void initWebView(Map<String, Object> configMap) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (tabView != null) {
            params.addRule(RelativeLayout.ABOVE, tabView.getId());
        }

        if (webView.getParent() != null) {
            webView.setLayoutParams(params);
        } else {
            addView(webView, params);
        }
        // The overlay is added after the web view so it draws on top and its alignment rules can
        // find the web view's id.
        initErrorView();
        showLoading();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                FunLog.d(TAG, "[onPageStarted|]" + url);
                super.onPageStarted(webView, url, bitmap);
                // Repeated page starts do not restart the spinner because showLoading returns
                // early while it animates.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                FunLog.d(TAG, "[onPageFinished|]" + url);
                super.onPageFinished(webView, url);
                hideLoading();
                // Passes the finished URL so an error recorded for that same URL is not cleared by
                // this callback.
                hideErrorView(url);
                // Any newly finished page brings the toolbar back, even if scrolling had hidden
                // it.
                if (tabView != null) tabView.setVisibility(VISIBLE); // 跳到新页面显示菜单
                if (forwardBtn != null) {
                    forwardBtn.setEnabled(webView.canGoForward());
                }
                if (backoffBtn != null) {
                    backoffBtn.setEnabled(webView.canGoBack());
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Legacy error callback; it fires for main-frame failures and shows the overlay
                // for the failing URL.
                FunLog.d(TAG, "[onReceivedError old|]" + failingUrl);
                super.onReceivedError(webView, errorCode, description, failingUrl);
                showErrorView(failingUrl);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Subresource failures such as images are ignored; only a main-document failure
                // shows the overlay.
                if (request.isForMainFrame()) {
                    FunLog.d(TAG, "[onReceivedError new|]" + request.getUrl());
                    showErrorView(request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(webView, request, errorResponse);
                if (request.isForMainFrame()) {
                    FunLog.d(TAG, "[onReceivedHttpError new|]" + request.getUrl());
                    showErrorView(request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler,
                                           SslError error) {
                FunLog.d(TAG, "[onReceivedSslError|]");
                // The default WebViewClient behaviour cancels the load, after which the overlay is
                // shown for that URL.
                super.onReceivedSslError(webView, handler, error);
                showErrorView(error.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                FunLog.d(TAG, "[setWebViewClient|shouldOverrideUrlLoading] url:" + url);

                // Special paths are checked first; for example an http link with
                // /fp_commonProtocol never reaches the scheme checks below.
                boolean override = overrideUrlLoading(null, url);
                if (override) {
                    return true;
                }
                // The "http" prefix also covers https; any other scheme is consumed so the WebView
                // never tries to load it.
                if (!url.startsWith("http")) {
                    // Schemes starting with fp are handed to the system as an ACTION_VIEW intent,
                    // and after 300 ms the host activity's task is moved to the back.
                    if (url.startsWith("fp")) { // 打开应用
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            FunSdk.getActivity().startActivity(intent);
                            postDelayed(() -> FunSdk.getActivity().moveTaskToBack(true), 300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(webView, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                FunLog.d(TAG, "[setWebViewClient|new shouldOverrideUrlLoading] url:" + request.getUrl());

                // This overload only applies the special-path check; every other URL, whatever its
                // scheme, goes to the default handling.
                boolean override = overrideUrlLoading(request.getUrl(), request.getUrl().toString());
                if (override) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, request);
            }

            /**
             * 用于处理服务器回调内容
             * 可实现功能：根据不同url 解析后返回webResourceResponse
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // A matching URL is answered with an asset stream typed application/octet-stream;
                // a failed open is logged and the request falls through to normal loading.
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains(INJECTION_TOKEN)) {
                        try {
                            String fileName = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                            InputStream stream = webView.getContext().getAssets().open(fileName);
                            return new WebResourceResponse("application/octet-stream", "UTF8", stream);
                        } catch (Exception e) {
                            FunLog.w("[FPWebViewClient|shouldInterceptRequest]", e);
                        }
                    }
                }
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                String url = webResourceRequest.getUrl().toString();
                // Same asset lookup as the string overload, using the layout's context; only
                // IOException is caught here.
                if (url.contains(INJECTION_TOKEN)) {
                    try {
                        String fileName = url.substring(url.indexOf(INJECTION_TOKEN) + INJECTION_TOKEN.length());
                        AssetManager am = getContext().getAssets();
                        InputStream stream = am.open(fileName);
                        return new WebResourceResponse("application/octet-stream", "UTF8", stream);
                    } catch (IOException e) {
                        FunLog.e("KGNoticeView|shouldInterceptRequest Exception ==> ", "", e);
                    }
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            }

        });
    }

    private boolean overrideUrlLoading(Uri uri, String url) {
        FunLog.i(TAG, "[overrideUrlLoading]==> url: ", url);
        if (uri == null) uri = Uri.parse(url);
        String funcUrl = uri.getPath();
        // Opaque URIs have no path, so they are never treated as special links.
        if (funcUrl == null) { // 非层级结构的链接(如 mailto:)没有路径
            return false;
        }
        // contains() matches the marker anywhere in the path, not only as its last segment.
        if (funcUrl.contains("/fp_systemBrowser")) { // 使用系统默认的浏览器打开
            // If fp_url is absent, null is passed on to openBrowser.
            String newUrl = uri.getQueryParameter("fp_url");
            Tools.openBrowser(getContext(), newUrl);
            return true;
        }
        if (funcUrl.contains("/fp_commonProtocol")) { //fp特定协议,用于客户端操作
            Set<String> keywords = uri.getQueryParameterNames();
            Map<String, Object> parameters = new HashMap<>();
            // Stays empty when the link carries no fp_func parameter.
            String func = "";
            for (String keyword : keywords) {
                if ("fp_func".equals(keyword)) {
                    // For a repeated key, getQueryParameter returns only its first value.
                    func = uri.getQueryParameter(keyword);
                } else {
                    parameters.put(keyword, uri.getQueryParameter(keyword));
                }
            }
            if (callback != null) {
                callback.callback(func, parameters);
            }
            // The URL counts as handled even when no callback is set, so it is never loaded.
            return true;
        }
        return false;
    }

    /**
     * Builds the toolbar once: back at the start edge, forward after it, refresh centered and
     * close at the end edge, all sized by realSize from reference units.
     */
    private void initTabView(Map<String, Object> configMap) {
        if (tabView == null) {
            RelativeLayout relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setId(FunResUtil.generateViewId());
            relativeLayout.setBackgroundColor(Color.parseColor("#232323"));

            int realSize = realSize(50);

            backoffBtn = new ImageButton(getContext());
            backoffBtn.setId(FunResUtil.generateViewId());
            backoffBtn.setOnClickListener(this);
            backoffBtn.setBackground(Tools.getClickDrawable(FunResUtil.getDrawable("fun_h5_backoff"),
                    FunResUtil.getDrawable("fun_h5_backoff_pressed"), FunResUtil.getDrawable("fun_h5_backoff_un_enable")));
            // Back and forward start disabled; onPageFinished enables them from the page history.
            backoffBtn.setEnabled(false);
            RelativeLayout.LayoutParams backlp = new RelativeLayout.LayoutParams(realSize, realSize);
            backlp.addRule(RelativeLayout.CENTER_VERTICAL);
            int offSP = realSize(24);
            backlp.addRule(RelativeLayout.ALIGN_PARENT_START);
            backlp.setMarginStart(offSP);
            relativeLayout.addView(backoffBtn, backlp);

            forwardBtn = new ImageButton(getContext());
            forwardBtn.setId(FunResUtil.generateViewId());
            forwardBtn.setOnClickListener(this);
            forwardBtn.setBackground(Tools.getClickDrawable(FunResUtil.getDrawable("fun_h5_forward"),
                    FunResUtil.getDrawable("fun_h5_forward_pressed"), FunResUtil.getDrawable("fun_h5_forward_un_enable")));
            forwardBtn.setEnabled(false);
            RelativeLayout.LayoutParams forwardlp = new RelativeLayout.LayoutParams(realSize, realSize);
            forwardlp.addRule(RelativeLayout.CENTER_VERTICAL);
            forwardlp.addRule(RelativeLayout.END_OF, backoffBtn.getId());
            forwardlp.setMarginStart(realSize(78));
            relativeLayout.addView(forwardBtn, forwardlp);

            refreshBtn = new ImageButton(getContext());
            refreshBtn.setId(FunResUtil.generateViewId());
            refreshBtn.setOnClickListener(this);
            refreshBtn.setBackground(Tools.getClickDrawable(FunResUtil.getDrawable("fun_h5_refresh"),
                    FunResUtil.getDrawable("fun_h5_refresh_pressed"), 0));
            RelativeLayout.LayoutParams refreshlp = new RelativeLayout.LayoutParams(realSize, realSize);
            refreshlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(refreshBtn, refreshlp);

            closeBtn = new ImageButton(getContext());
            closeBtn.setId(FunResUtil.generateViewId());
            closeBtn.setOnClickListener(this);
            closeBtn.setBackground(Tools.getClickDrawable(FunResUtil.getDrawable("fun_h5_close"),
                    FunResUtil.getDrawable("fun_h5_close_pressed"), 0));
            RelativeLayout.LayoutParams closelp = new RelativeLayout.LayoutParams(realSize, realSize);
            closelp.addRule(RelativeLayout.CENTER_VERTICAL);
            closelp.addRule(RelativeLayout.ALIGN_PARENT_END);
            closelp.setMarginEnd(offSP);
            relativeLayout.addView(closeBtn, closelp);

            tabView = relativeLayout;
            // The toolbar is pinned to the bottom at 72 reference units tall; the web view's ABOVE
            // rule sits against it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(72));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            addView(relativeLayout, lp);
        }
    }

    private void initErrorView() {
        // Created once and kept hidden; its alignment rules make it cover exactly the web view's
        // bounds, whatever they are.
        if (errorView == null) {
            errorView = new LinearLayout(getContext());
            errorView.setVisibility(GONE);
            errorView.setGravity(Gravity.CENTER);
            errorView.setBackgroundColor(Color.parseColor("#30000000"));
            ImageView img = new ImageView(getContext());
            img.setImageResource(FunResUtil.getDrawable("fun_h5_err"));
            errorView.addView(img, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_START, webView.getId());
            params.addRule(RelativeLayout.ALIGN_END, webView.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, webView.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, webView.getId());
            addView(errorView, params);
        }
    }


    /**
     * Adds the spinner on first use; while an animation is attached it returns at once, so
     * repeated calls don't restart it.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = new ImageView(getContext());
            loadingView.setImageResource(FunResUtil.getDrawable("fun_h5_loading"));
            int realSize = realSize(64);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realSize, realSize);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(loadingView, params);
        }
        if (loadingView.getAnimation() != null) {
            return;
        }
        loadingView.setVisibility(VISIBLE);
        // Rotates anticlockwise about its centre, one turn every 2000 ms, until hideLoading clears
        // it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置动画重复次数
        rotateAnimation.setInterpolator(new DecelerateInterpolator());// 设置动画变化速率
        loadingView.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    private void hideLoading() {
        if (loadingView != null) {
            // Clearing the animation lets the next showLoading pass its early-return check and
            // start again.
            loadingView.clearAnimation();
            loadingView.setVisibility(GONE);
        }
    }

    /**
     * The tag records the failing URL for hideErrorView; INVISIBLE keeps the web view's bounds, so
     * the overlay aligned to them stays in place.
     */
    private void showErrorView(String tag) {
        initErrorView();
        errorView.setTag(tag);
        errorView.setVisibility(VISIBLE);
        webView.setVisibility(INVISIBLE);
    }

    /**
     * If URL A fails, the tag becomes A; the following onPageFinished for A only clears the tag
     * and leaves the overlay, and the next finished page then hides it.
     */
    private void hideErrorView(String currentUrl) {
        if (errorView != null) {
            if (currentUrl.equals(errorView.getTag())) {
                errorView.setTag(null);
            } else {
                errorView.setVisibility(GONE);
                webView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public String getGroupId() {
        return "FunH5Layout";
    }

    private String addCommonParams(String url) {
        // Only http and https URLs get safe-area parameters; any other URL is returned unchanged.
        if (url.startsWith("http")) { // 添加公共的安全区域参数,方便H5调整
            String appendParam = "&";
            // Uses "?" when the URL has no query yet, otherwise "&" to extend it.
            if (!url.contains("?")) {
                appendParam = "?";
            }

            Rect rect = Tools.getMaxNotchWidth();
            url = url + appendParam + "topSafe=" + rect.top + "&bottomSafe=" + rect.bottom + "&leftSafe=" + rect.left + "&rightSafe=" + rect.right;
        }
        return url;
    }


    /**
     * Prefers the callback's key and falls back to the view id; the close button passes this key
     * to FunWebSDK.closeWebView.
     */
    public String getKey() {
        if (callback != null) {
            return callback.getViewKey();
        }
        return getViewId();
    }
}
