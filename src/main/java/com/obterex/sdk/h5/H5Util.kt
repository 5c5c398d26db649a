/*
 * Wraps WebView setup for H5 pages. It creates a FunWebView, appends safe-area query parameters to
 * http URLs, and installs a WebViewClient that logs each event and delegates to a
 * FunH5SDK.FunWebViewClient. Before delegating navigation, the client checks reserved paths:
 * /fp_systemBrowser opens an external browser, while /fp_commonProtocol_encode and
 * /fp_commonProtocol become onJavaScriptCall invocations. Requests whose URL contains FONT_TOKEN
 * are served from the app's assets.
 */
package com.obterex.sdk.h5

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.widget.fun_view.FunWebView
import java.util.LinkedHashMap
import kotlin.jvm.JvmStatic

object H5Util {
    const val TAG = "[H5Util]"

    const val FONT_MIME_TYPE = "application/octet-stream"
    const val FONT_TOKEN = "android_asset_font/"

    /**
     * Runs on first use of H5Util and prints this package's SdkInfo.
     */
    init {
        SdkInfo.print()
    }

    @JvmStatic
    fun create(context: Context?): FunWebView {
        // A null context falls back to the SDK's current activity.
        val ctx = context ?: FunSdk.getActivity()
        return FunWebView(ctx)
    }

    @JvmStatic
    fun loadUrl(webView: WebView?, url: String) {
        // A null view is ignored; the URL is rewritten by addCommonParams before loading.
        webView?.loadUrl(addCommonParams(url))
    }

    @JvmStatic
    fun setWebClient(webView: WebView?, client: FunH5SDK.FunWebViewClient) {
        // This replaces any client already set on the view.
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                FunLog.d("$TAG >> H5Util::setWebClient > onPageStarted: {0}", url)
                client.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                FunLog.v("$TAG >> H5Util::setWebClient > onPageFinished: {0}", url)
                client.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                FunLog.w(
                    "$TAG >> H5Util::setWebClient > onReceivedError: {0}|{1}", description,
                    failingUrl
                )
                client.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                FunLog.w("$TAG >> H5Util::setWebClient > onReceivedHttpError: {0}", request?.url)
                // The HTTP and SSL error delegates are wrapped so that a throwing delegate is only
                // logged; the other delegates let exceptions propagate.
                try {
                    client.onReceivedHttpError(view, request, errorResponse)
                } catch (e: Throwable) {
                    FunLog.e("$TAG >> H5Util::setWebClient > onReceivedHttpError", e)
                }
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                FunLog.w("$TAG >> H5Util::setWebClient > onReceivedSslError: {0}", error)
                try {
                    client.onReceivedSslError(view, handler, error)
                } catch (e: Throwable) {
                    FunLog.e("$TAG >> H5Util::setWebClient > onReceivedSslError", e)
                }
            }

            override fun onRenderProcessGone(
                view: WebView?,
                detail: RenderProcessGoneDetail?
            ): Boolean {
                return client.onRenderProcessGone(view, detail)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                FunLog.d("$TAG >> H5Util::setWebClient > shouldOverrideUrlLoading: {0}", url)
                // Reserved protocol paths are checked first, so a matching URL never reaches the
                // delegate; the WebView default applies only if neither handles it.
                if (overrideUrlLoading(client, null, url)) {
                    return true
                }
                if (client.shouldOverrideUrlLoading(view, url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                req: WebResourceRequest?
            ): Boolean {
                FunLog.v(
                    "$TAG >> H5Util::setWebClient > shouldOverrideUrlLoading: {0}", req?.url
                )
                // A request with no URL skips the protocol check and goes straight to the
                // delegate.
                req?.url?.let { uri ->
                    if (overrideUrlLoading(client, uri, uri.toString())) {
                        return true
                    }
                }
                if (client.shouldOverrideUrlLoading(view, req)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, req)
            }

            override fun shouldInterceptRequest(
                view: WebView?, url: String?
            ): WebResourceResponse? {
                try {
                    // The asset open is inside the try, so a missing asset is logged and the
                    // request falls back to normal loading. A query after the token stays in the
                    // name, e.g. "a.ttf?v=1".
                    if (url?.isNotEmpty() == true && url.contains(FONT_TOKEN)) {
                        val assetsName = url.substring(url.indexOf(FONT_TOKEN) + FONT_TOKEN.length)
                        val inputStream = view?.context?.assets?.open(assetsName)
                        return WebResourceResponse(FONT_MIME_TYPE, "UTF8", inputStream)
                    }
                } catch (e: Throwable) {
                    FunLog.e("$TAG >> H5Util::setWebClient > shouldInterceptRequest", e)
                }
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // This uses the same font lookup as the string overload; only the substring and
                // the asset open are guarded.
                val url = request?.url?.toString()
                if (!url.isNullOrEmpty() && url.contains(FONT_TOKEN)) {
                    try {
                        val assetsName = url.substring(
                            url.indexOf(
                                FONT_TOKEN
                            ) + FONT_TOKEN.length
                        )
                        val inputStream = view?.context?.assets?.open(assetsName)
                        return WebResourceResponse(FONT_MIME_TYPE, "UTF8", inputStream)
                    } catch (e: Throwable) {
                        FunLog.e("$TAG >> H5Util::setWebClient > shouldInterceptRequest", e)
                    }
                }
                return super.shouldInterceptRequest(view, request)
            }

        }
    }

    private fun overrideUrlLoading(
        client: FunH5SDK.FunWebViewClient, uri: Uri?, url: String?
    ): Boolean {
        // A given Uri is preferred; otherwise the url string is parsed, and it stays null when
        // both are null.
        val realUri = uri ?: if (null != url) url.toUri() else null
        // Paths are matched with contains, so "/fp_commonProtocol_encode" must be tested before
        // "/fp_commonProtocol", which would also match it.
        if (realUri?.path?.contains("/fp_systemBrowser") == true) {
            // fp_url is passed on even when absent; openBrowser catches and logs a failed launch.
            val linkUrl = realUri.getQueryParameter("fp_url")
            val activity = FunSdk.getActivity()
            openBrowser(activity, linkUrl)
            return true
        } else if (realUri?.path?.contains("/fp_commonProtocol_encode") == true) {
            // The LinkedHashMap keeps query order. E.g. ?fp_data={"a":"1"}&b=2 gives {a=1, b=2}
            // for "commonCallBack". A later key overwrites an earlier one of the same name.
            val params: MutableMap<String, String?> = LinkedHashMap()
            for (key in realUri.queryParameterNames) {
                if (key == "fp_data") {
                    val data = realUri.getQueryParameter(key)
                    val obj = FunJson.toJObject(data)
                    for (keyData in obj.keys()) {
                        // optString turns non-string JSON values, such as nested objects or
                        // numbers, into their string form.
                        val value = obj.optString(keyData)
                        params[keyData] = value
                    }
                    continue
                }
                params[key] = realUri.getQueryParameter(key)
            }

            client.onJavaScriptCall("commonCallBack", params)
            return true
        } else if (realUri?.path?.contains("/fp_commonProtocol") == true) {
            // Stays "undefined" when there is no fp_func. E.g.
            // /fp_commonProtocol?fp_func=login&id=7 calls onJavaScriptCall("login", {id=7}).
            var func: String? = "undefined"
            val params: MutableMap<String, String?> = LinkedHashMap()
            for (key in realUri.queryParameterNames) {
                if (key == "fp_func") {
                    func = realUri.getQueryParameter(key)
                    continue
                }
                params[key] = realUri.getQueryParameter(key)
            }

            client.onJavaScriptCall(func, params)
            return true
        }
        return false
    }

    @JvmStatic
    fun addCommonParams(url: String): String {
        // Only URLs starting with "http", which includes https, are changed; any other URL is
        // returned as is.
        if (url.startsWith("http")) {
            return buildString {
                // 14 is multiplied by the scale ScreenUtils returns for 1280x720 and truncated,
                // e.g. a scale of 1.5 gives 21, which is added to the notch width for topSafe.
                val sc = ScreenUtils.calculateScale(intArrayOf(1280, 720))
                val letterBoxingW = (14 * sc).toInt()
                append(url)
                if (url.contains("?")) {
                    append("&")
                } else {
                    append("?")
                }
                append("topSafe=").append(ScreenUtils.getMaxNotchWidth() + letterBoxingW)
                    .append("&bottomSafe=0")
            }
        }
        return url
    }

    @JvmStatic
    fun openBrowser(context: Context, url: String?) {
        FunLog.d("$TAG >> H5Util::openBrowser > url: {0}", url)
        try {
            val intent = Intent(Intent.ACTION_VIEW, url?.toUri())
            // NEW_TASK lets this start from a non-activity context; a failed launch is logged, not
            // thrown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            FunLog.w("$TAG >> H5Util::openBrowser > startActivity fail", e)
        }
    }

    /**
     * A base class with empty callbacks and false returns, so subclasses override only what they
     * need. A false from shouldOverrideUrlLoading lets setWebClient fall through to the WebView
     * default.
     */
    open class FunWebClient : FunH5SDK.FunWebViewClient {
        override fun onPageStarted(
            view: WebView?, url: String?, favicon: Bitmap?
        ) {
        }

        override fun onPageFinished(view: WebView?, url: String?) {

        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return false
        }

        override fun onRenderProcessGone(
            view: WebView?,
            detail: RenderProcessGoneDetail?
        ): Boolean {
            // Per WebViewClient's contract, returning false lets the system end the app after the
            // renderer is gone.
            return false
        }

        override fun onJavaScriptCall(funcName: String, params: MutableMap<String, String?>) {

        }

    }


}
