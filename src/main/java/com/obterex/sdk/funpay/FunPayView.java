/*
 * A full-screen view that hosts the pay web page: a dark title bar with a close button on top, the
 * web view below it, and a spinning loading image centred over both. The web view client and the
 * page's data callback drive its state. Page finish and close_loading hide the spinner, load
 * errors hide it and show the close button, and the page can also ask to close, reload or hide the
 * close button. Links that do not start with http are handed to the system as ACTION_VIEW intents.
 * On detach, the listener set by FunPayInternal.pay runs to restore orientation.
 */
package com.obterex.sdk.funpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.fun_view.FunWebView;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.sdk.h5.FunH5SDK;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FunPayView extends FunViewGroup<FunPayView> {
    private String openUrl;
    private View mLoading;
    private ImageView btnClose;
    private FunWebView funWebView;
    /**
     * Field initialisers run after super(context) and before initView, so this client already
     * exists when initView installs it.
     */
    private FunH5SDK.FunWebViewClient funWebViewClient = new FunH5SDK.FunWebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            FunLog.d(FunPay.TAG, "FunPayView.onPageFinished: " + url);
            hideLoading();
            // Turns automatic image loading on if it is off, so images show once the page has
            // finished.
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells WebView the renderer loss is handled, so the app process is not
            // killed with it. The dead web view is removed and destroyed, and the page is closed.
            funWebView = null;
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.destroy();
            closeCurrentView();
            return true;
        }

        @Override
        public void onJavaScriptCall(String url, Map<String, String> params) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = null;
            if (uri != null) {
                url = uri.toString();
            }
            // Both overloads use one check; the string overload passes no Uri, which fixUri then
            // parses from the URL.
            return handleWebUrlInterceptor(uri, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleWebUrlInterceptor(null, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error kinds end in loadFailed, which keeps the close button as a way out of a
            // broken page.
            loadFailed(view, "1:" + errorCode);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            loadFailed(view, "1:" + error.getPrimaryError());
        }
    };

    public FunPayView(Context context, String openUrl) {
        super(context);
        this.openUrl = openUrl;
        setGroupAndViewId(FunPay.class.getName(), "FunPayView");
        // The reference size swaps width and height in landscape.
        if (isLandscape) {
            setAxureSize(1332, 750);
        } else {
            setAxureSize(750, 1332);
        }
        setBackgroundColor(Color.BLACK);
        this.initView();
    }

    private void initView() {
        LinearLayout llTitle = new LinearLayout(getContext());
        llTitle.setId(FunResUtil.generateViewId());
        llTitle.setOrientation(LinearLayout.HORIZONTAL);
        llTitle.setBackgroundColor(Color.BLACK);
        llTitle.setBackgroundColor(Color.parseColor("#2D2F34"));
        llTitle.setGravity(Gravity.END);//居右
        llTitle.setPaddingRelative(0, 0, realSize(15), 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(llTitle, layoutParams);

        btnClose = new ImageView(getContext());
        btnClose.setId(FunResUtil.generateViewId());
        btnClose.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(realSize(60), realSize(60));
        l1.setMargins(0, realSize(10), realSize(10), 0);
        llTitle.addView(btnClose, l1);
        ImgLoader.load("android_asset://fp_fun_pay/web_close.png")
                .asDrawable()
                .into(btnClose);
        btnClose.setOnClickListener(v -> closeCurrentView());

        // With a notch, landscape pads both sides by the first notch's width and portrait pads the
        // top by its height. Either case replaces the end padding set above.
        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), btnClose, notchScreenInfo -> {
            if (notchScreenInfo.hasNotch) {
                Rect notchRect = notchScreenInfo.notchRects.get(0);
                if (isLandscape) {
                    llTitle.setPadding(notchRect.width(), 0, notchRect.width(), 0);
                } else {
                    llTitle.setPadding(0, notchRect.height(), 0, 0);
                }
            }
        });

        // The web view is added before the loading view, so the spinner, added later, draws on top
        // of it.
        funWebView = FunH5SDK.getInstance().create();
        funWebView.setId(FunResUtil.generateViewId());
        FunH5SDK.getInstance().setWebViewClient(funWebView, funWebViewClient);
        funWebView.setDataCallback(this::dataCallback);
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        l2.addRule(RelativeLayout.BELOW, llTitle.getId());
        addView(funWebView, l2);
        FunH5SDK.getInstance().loadUrl(funWebView, openUrl);

        mLoading = new View(getContext());
        mLoading.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(realSize(60), realSize(60));
        l3.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoading, l3);
        ImgLoader.load("android_asset://fp_fun_pay/loading.png")
                .asDrawable()
                .into(mLoading);
        showLoading();
    }

    private void startLoadingAnim() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(false);
        // One full turn per second around the view's centre, repeated until hideLoading clears it.
        rotateAnimation.setDuration(1000);
        if (mLoading != null) {
            mLoading.startAnimation(rotateAnimation);
        }
    }

    /**
     * Each of these helpers posts its change, so it runs on the UI thread no matter which thread
     * calls it.
     */
    private void showLoading() {
        post(() -> {
            if (mLoading != null) {
                mLoading.setVisibility(View.VISIBLE);
            }
            startLoadingAnim();
        });
    }

    private void hideLoading() {
        post(() -> {
            if (mLoading != null) {
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    private void showCloseButton() {
        post(() -> {
            if (btnClose != null) {
                btnClose.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideCloseButton() {
        post(() -> {
            if (btnClose != null) {
                // INVISIBLE keeps the button's space, so the title bar keeps its height.
                btnClose.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void reload() {
        post(() -> {
            if (funWebView != null) {
                try {
                    // Loading is stopped first, then the original URL is loaded again in a later
                    // message.
                    funWebView.stopLoading();
                } catch (Throwable e) {
                    FunLog.w(FunPay.TAG, "WebViewClient.handleJSEvents exception", e);
                }

                funWebView.post(() -> funWebView.loadUrl(openUrl));
            }
        });
    }

    /**
     * Reads the data field of the page's JSON message and matches it ignoring case; missing or
     * unknown values do nothing.
     */
    public void dataCallback(String json) {
        FunLog.d(FunPay.TAG, "dataCallback = " + json);
        JSONObject jsonObject = FunJson.toJObject(json);
        String data = FunJson.optString(jsonObject, "data");
        if ("close_loading".equalsIgnoreCase(data)) {
            hideLoading();
        } else if ("close_webview".equalsIgnoreCase(data)) {
            closeCurrentView();
        } else if ("reload_page".equalsIgnoreCase(data)) {
            reload();
        } else if ("close_webview_close".equalsIgnoreCase(data)) {
            hideCloseButton();
        }
    }

    /**
     * Hides the spinner and shows the close button again, in case the page had hidden it.
     */
    private void loadFailed(WebView view, String reason) {
        hideLoading();
        showCloseButton();
    }

    /**
     * Prefers the Uri the WebView gave and parses the string only when there is none.
     */
    public Uri fixUri(Uri uri, String url) {
        if (uri == null) {
            uri = Uri.parse(url);
        }
        return uri;
    }

    public boolean handleWebUrlInterceptor(final Uri uri, final String url) {
        // Empty URLs and those starting with http stay in the web view (false). Any other URL,
        // such as an app scheme, is opened with ACTION_VIEW and counted as handled even when no
        // app can open it.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            Activity activity = FunSdk.getActivity();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, fixUri(uri, url)));
            } catch (Throwable e) {
                // On failure the user sees a short toast, and an sdk_web_error event with the
                // failing URL and the page URL goes to the callback's onEagleBi.
                Toast.makeText(activity, "Error: -999", Toast.LENGTH_SHORT).show();
                Map<String, Object> params = new HashMap<>();
                params.put("sdk_module", "funpay");
                params.put("sdk_method", "handleWebUrlInterceptor");
                params.put("sdk_open_url", this.openUrl);
                params.put("sdk_error", (url + " | " + e));
                FunPay.getInstance().getFunPayInternal().onEagleBi("sdk_web_error", params);
            }
            return true;
        }
        return false;
    }

    /**
     * Set by FunPayInternal.pay only when portrait is required; otherwise it stays null.
     */
    private IFunView.OnFunViewCloseListener mDetachedListener;

    public void setOnDetachedListener(IFunView.OnFunViewCloseListener listener) {
        this.mDetachedListener = listener;
    }

    @Override
    protected void onDetached() {
        // The base class's detach handling runs before the listener.
        super.onDetached();
        if (mDetachedListener != null) {
            mDetachedListener.onClosed(this);
        }
    }
}
