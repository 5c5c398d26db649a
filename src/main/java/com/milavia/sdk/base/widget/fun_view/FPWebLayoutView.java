/*
 * Builder.show constructs the view on the caller's thread, then posts load to the UI thread. load
 * creates the web view and a round close button, starts the request and asks FunViewManager to
 * attach the view. Every navigation the page starts passes through handleUrl, so the builder's
 * UrlLoadingCallback can take it over; otherwise the WebView loads the url itself. The close
 * button closes the view and then informs the close listener. On detach, by any path, the web view
 * is destroyed and the field is cleared.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Map;

/**
 * A full-screen web page with a close button, built with {@link Builder}.
 */
public class FPWebLayoutView extends FunViewGroup<FPWebLayoutView> {

	public interface OnCloseClickListener {
		void onClose(FPWebLayoutView view);
	}

	public interface UrlLoadingCallback {
		/**
		 * @return true to stop loading the url (the page handled it)
		 */
		boolean shouldOverrideUrlLoading(FPWebLayoutView view, WebView webView, Uri uri, String url);
	}

	/**
	 * Both listeners are copied from the builder at construction. mWebView is set only in load, on
	 * the UI thread, and is null again after detach.
	 */
	private final OnCloseClickListener mCloseClickListener;
	private final UrlLoadingCallback mUrlLoadingCallback;
	private FunWebView mWebView;

	private FPWebLayoutView(Context context, Builder builder) {
		super(context);
		mCloseClickListener = builder.mCloseClickListener;
		mUrlLoadingCallback = builder.mUrlLoadingCallback;
		// The design size follows the orientation: 1332 x 750 when isLandscape, 750 x 1332
		// otherwise. The realSize values in load scale from it.
		setAxureSize(isLandscape ? 1332 : 750, isLandscape ? 750 : 1332);
	}

	// on the UI thread: a WebView must be created there
	private void load(String url, Map<String, String> headers) {
		mWebView = new FunWebView(getContext());
		// Both overloads go to handleUrl; the WebResourceRequest form is called on newer API
		// levels, the string form on older ones.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return handleUrl(view, request.getUrl(), request.getUrl().toString());
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleUrl(view, Uri.parse(url), url);
			}
		});
		// The web view is added first, so the close button added after it draws on top.
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView close = new TextView(getContext());
		close.setText("\u2715");
		close.setTextColor(Color.WHITE);
		close.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(40));
		close.setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(Color.argb(128, 0, 0, 0));
		close.setBackground(bg);
		// The view is closed before the listener runs, so the listener sees it already removed.
		close.setOnClickListener(v -> {
			closeCurrentView();
			if (mCloseClickListener != null) mCloseClickListener.onClose(this);
		});
		// An 80 x 80 design button at a scale of 1.44 becomes 115 x 115 px; the 30 design-unit
		// margins scale the same way.
		LayoutParams lp = new LayoutParams(realSize(80), realSize(80));
		lp.addRule(ALIGN_PARENT_TOP);
		lp.addRule(ALIGN_PARENT_END);
		lp.topMargin = realSize(30);
		lp.setMarginEnd(realSize(30));
		addView(close, lp);

		// Null headers select the one-argument loadUrl.
		if (headers == null) mWebView.loadUrl(url);
		else mWebView.loadUrl(url, headers);
		// showView posts to the UI thread again, so the view is attached after loading has
		// started.
		FunViewManager.showView(this);
	}

	private boolean handleUrl(WebView webView, Uri uri, String url) {
		// With no callback, or a callback that returns false, the WebView loads the url itself.
		return mUrlLoadingCallback != null && mUrlLoadingCallback.shouldOverrideUrlLoading(this, webView, uri, url);
	}

	@Override
	protected void onDetached() {
		super.onDetached();
		// The check covers a detach before load has run, and a second detach, once the field has
		// been cleared.
		if (mWebView != null) {
			FunWebView.destroyWebView(mWebView);
			mWebView = null;
		}
	}

	public static class Builder {
		private final Context mContext;
		private OnCloseClickListener mCloseClickListener;
		private UrlLoadingCallback mUrlLoadingCallback;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * Called when the user closes the page with the close button.
		 */
		public Builder setCloseClickListener(OnCloseClickListener listener) {
			mCloseClickListener = listener;
			return this;
		}

		public Builder setUrlLoadingCallback(UrlLoadingCallback callback) {
			mUrlLoadingCallback = callback;
			return this;
		}

		/**
		 * Shows the page over the activity and loads the url.
		 * @param headers extra HTTP request headers, may be null
		 */
		public FPWebLayoutView show(String url, Map<String, String> headers) {
			// Only construction runs here. The returned view gets its WebView and children later,
			// on the UI thread, so callers should not expect them right away.
			FPWebLayoutView view = new FPWebLayoutView(mContext, this);
			ThreadUtil.runOnUI(() -> view.load(url, headers));
			return view;
		}
	}
}
