/*
 * Runs Discord's OAuth authorization-code flow inside an in-app web view and hands back the
 * returned code as the social token. init stores the client id, redirect and optional host. auth
 * opens the view at the URL from getUrl, which stamps lastTime as the OAuth state. The view's URL
 * callback then catches the redirect, checks state, error and code in that order, reports once and
 * closes the view. Callers get one shared instance from getInstance, and callbacks use 0 for
 * success, 1 for failure and 2 for cancel.
 */
package com.obterex.sdk.plugin.social.platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunException
import com.`milavia`.sdk.base.interfaces.IFPCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.widget.fun_view.FPWebLayoutView
import com.obterex.sdk.plugin.social.Constant
import com.obterex.sdk.plugin.social.base.SocialInfo
import com.obterex.sdk.plugin.social.login.AuthCallback
import com.obterex.sdk.plugin.social.login.LoginCallback
import com.obterex.sdk.plugin.social.login.LoginImp
import com.obterex.sdk.plugin.social.util.Util
import org.json.JSONObject

class DiscordSocialHelper : LoginImp() {
    companion object {
        init {
            FunLog.logVersion(
                "fp.plugins.social.social-discord",
                "25.9.0",
                "25.9.0",
                "13fade2c97da654c64522599129d85a4961bee63"
            )
        }

        /**
         * Space-separated scopes; getUrl passes them through Uri.encode before putting them in the
         * query.
         */
        const val SCOPE: String = "identify email guilds guilds.join"

        private var helper: DiscordSocialHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): DiscordSocialHelper {
            // Created lazily; @Synchronized keeps concurrent callers from building two instances.
            if (helper == null) {
                helper = DiscordSocialHelper()
            }
            return helper!!
        }
    }

    /**
     * Doubles as the OAuth state, and getUrl overwrites it on each auth. The redirect check
     * compares its decimal string with the returned state, so lastTime 12345 must come back as
     * state=12345.
     */
    private var lastTime: Long = System.currentTimeMillis()

    private var clientId: String? = null
    private var redirect: String? = null
    // the OAuth page's host, a setting (extr discord_oauth_host)
    private var oauthHost: String = "https://discord.com"


    /**
     * Holds the view shown by the latest auth so closeView can dismiss it.
     */
    private var fpWebLayoutView: FPWebLayoutView? = null


    override fun init(json: JSONObject?, iCommonCallback: IFPCallback<JSONObject, Int>?) {
        // Empty defaults mean a missing client_id or redirect fails the check below, while
        // oauth_host keeps its current value when absent.
        clientId = Util.getInitParameter(json, "client_id", getSocialPlatform(), "")
        redirect = Util.getInitParameter(json, "redirect", getSocialPlatform(), "")
        oauthHost = Util.getInitParameter(json, "oauth_host", getSocialPlatform(), oauthHost)
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirect)) {
            iCommonCallback?.onFail(1, FunException("Discord: init failed, clientId or redirect is empty"))
            return
        } else {
            iCommonCallback?.onSuccess(null)
        }
    }

    override fun getSocialPlatform(): Constant.SocialPlatform {
        return Constant.SocialPlatform.Discord
    }

    @Deprecated(message = "Use auth(AuthCallback?) instead", ReplaceWith("auth(AuthCallback?)"))
    override fun login(callback: LoginCallback?) {
        Util.callAuth(this, callback)
    }

    override fun auth(callback: AuthCallback?) {
        // Calling auth before a successful init reports code 1 and shows no view.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirect)) {
            // 未初始化
            callback?.callback(1, "Discord: init failed", null)
            return
        }
        // The lambdas reach fields through helper. getUrl runs when show is called, so lastTime is
        // refreshed before the page opens.
        val helper = this
        val builder = FPWebLayoutView.Builder(FunSdk.getActivity() as Context)
        fpWebLayoutView = builder.setCloseClickListener { fpWebLayoutView ->
            callback?.callback(2, "Discord: auth canceled", null)
        }.setUrlLoadingCallback { fpWebLayoutView, webView, uri, url ->
            if (helper.redirect != null && url.startsWith(helper.redirect!!)) {
                val state = uri?.getQueryParameter("state")
                val error = uri?.getQueryParameter("error")
                val token = uri?.getQueryParameter("code")
                // State is checked first, so a mismatched state is reported as a failure even when
                // a code is present.
                if (helper.lastTime.toString() != state) {
                    // state不一致
                    callback?.callback(1, "Discord: state invalid | $lastTime & $state", null)
                } else if (!TextUtils.isEmpty(error)) {
                    // 授权失败
                    callback?.callback(1, "Discord: auth fail | $error", null)
                } else if (TextUtils.isEmpty(token)) {
                    // 没有token
                    callback?.callback(1, "Discord: auth invalid | $token", null)
                } else {
                    val info = SocialInfo<JSONObject>()
                    info.socialToken = token
                    info.socialPlatform = helper.getSocialPlatform()

                    // 授权成功
                    callback?.callback(0, "Discord: auth success", info)
                }
                // Reached after every outcome of a redirect URL, so each redirect ends the view.
                fpWebLayoutView.closeCurrentView()
                true
            } else {
                false
            }
        }.show(getUrl(), null)
    }

    fun closeView() {
        fpWebLayoutView?.closeCurrentView()
    }

    /**
     * Nothing is stored per user, so logout always reports success.
     */
    override fun logout(callback: LoginCallback?) {
        callback?.callback(0, "success", null)
    }

    private fun getUrl(): String {
        lastTime = System.currentTimeMillis()
        // Builds
        // "<host>/oauth2/authorize?response_type=code&client_id=…&scope=…&state=<lastTime>&redirect_uri=…&prompt=consent";
        // only scope and redirect are URL-encoded.
        val url = StringBuilder("$oauthHost/oauth2/authorize")
            .append("?response_type=code")
            .append("&client_id=").append(clientId)
            .append("&scope=").append(Uri.encode(SCOPE))
            .append("&state=").append(lastTime)
            .append("&redirect_uri=").append(Uri.encode(redirect))
            .append("&prompt=consent")
        FunLog.i("DiscordSocialHelper::getUrl > url: {0}", url)
        return url.toString()
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. A failure such as no matching activity is
     * logged, not thrown.
     */
    fun openApp(activity: Activity, url: String = "https://discord.com/app") {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        } catch (e: Throwable) {
            FunLog.e("DiscordSocialHelper::openApp > open app fail: {0}", url, e)
        }
    }
}
