/*
 * Wraps Google Sign-In and reports the signed-in account as a SocialInfo whose token is the Google
 * ID token. init builds sign-in options for the configured client id and registers a lifecycle
 * callback that receives the sign-in activity result. auth either uses a cached unexpired account
 * or launches the sign-in intent with RC_SIGN_IN. The result then flows through onActivityResult,
 * handleSignInResult and parseGoogleAuthResult, ending at handleCallback. The
 * mIsGoogleLoginProcess flag rejects overlapping auth calls; handleCallback clears it and calls
 * the callback stored by the latest auth. Codes are 0 for success, 1 for failure and 2 for cancel.
 */
package com.obterex.sdk.plugin.social.platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunException
import com.`milavia`.sdk.base.interfaces.IFPCallback
import com.`milavia`.sdk.base.lifecycle.FunLifecycle
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.plugin.social.Constant
import com.obterex.sdk.plugin.social.base.SocialInfo
import com.obterex.sdk.plugin.social.login.AuthCallback
import com.obterex.sdk.plugin.social.login.LoginCallback
import com.obterex.sdk.plugin.social.login.LoginImp
import com.obterex.sdk.plugin.social.util.Util
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

class GoogleSocialHelper : LoginImp() {
    companion object {
        init {
            FunLog.logVersion(
                "fp.plugins.social.social-google",
                "25.9.0",
                "25.9.0",
                "13fade2c97da654c64522599129d85a4961bee63"
            )
        }

        private var helper: GoogleSocialHelper? = null

        /**
         * Request code for the sign-in intent; onActivityResult ignores every other code.
         */
        const val RC_SIGN_IN = 9001

        @JvmStatic
        @Synchronized
        fun getInstance(): GoogleSocialHelper {
            if (helper == null) {
                try {
                    // The returned account is unused. Any exception is only logged, and the
                    // instance is still created.
                    GoogleSignIn.getLastSignedInAccount(FunSdk.getActivity() as Context)
                } catch (e: Exception) {
                    FunLog.e("GoogleHelper google auth sdk not exit")
                }
                helper = GoogleSocialHelper()
            }
            return helper!!
        }
    }

    private var mSignInClient: GoogleSignInClient? = null
    private var mGoogleSignInOptions: GoogleSignInOptions? = null
    /**
     * Set at the start of auth and cleared only in handleCallback. While it is set, further auth
     * calls return without calling back.
     */
    private var mIsGoogleLoginProcess = AtomicBoolean(false)
    /**
     * Holds the callback of the latest auth, which receives whatever result arrives next.
     */
    private var loginCallback: AuthCallback? = null

    override fun init(config: JSONObject?, iCommonCallback: IFPCallback<JSONObject, Int>?) {
        // A "clientId" key takes precedence. Otherwise client_id is read through Util under
        // "google", with an empty default.
        val googleClientId = FunJson.optString(
            config, "clientId", Util.getInitParameter(
                config,
                "client_id",
                "google",
                ""
            )
        )
        if (TextUtils.isEmpty(googleClientId)) {
            iCommonCallback?.onFail(1, FunException("Google: init failed, clientId is empty"))
            return
        }
        // Success is reported before the options are built, so a repeated init also reports
        // success.
        iCommonCallback?.onSuccess(null)
        FunLog.i("[FPGoogleHelper] serverClientId:[{0}]", googleClientId)
        // Empty ids already returned above, so this branch is taken only on a repeated init. The
        // first options and the single lifecycle registration are kept.
        if (mGoogleSignInOptions != null || TextUtils.isEmpty(googleClientId)) {
            FunLog.e("[FPGoogleHelper|init] Google signIn init failed: googleClientId is empty")
            return
        }
        // requestIdToken with the client id is what makes account.idToken available, and that
        // value later becomes socialToken.
        mGoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .requestId()
            .requestIdToken(googleClientId)
            .build()
        registerLifecycleCallback()
        FunLog.i("[FPGoogleHelper|init] Google signIn init success")
    }

    override fun getSocialPlatform(): Constant.SocialPlatform {
        return Constant.SocialPlatform.Google
    }

    @Deprecated(message = "Use auth(AuthCallback?) instead", ReplaceWith("auth(AuthCallback?)"))
    override fun login(callback: LoginCallback?) {
        Util.callAuth(this, callback)
    }

    override fun auth(callback: AuthCallback?) {
        // While a sign-in is pending, this call is dropped and its callback is never invoked.
        if (mIsGoogleLoginProcess.get()) {
            FunLog.i("[FPGoogleHelper|auth] Google login in is processing, please try again later");
            return;
        }
        mIsGoogleLoginProcess.set(true)
        loginCallback = callback
        val account = GoogleSignIn.getLastSignedInAccount(FunSdk.getActivity() as Context)
        // An unexpired cached account skips the sign-in UI, and the result is delivered before
        // auth returns.
        if (account != null && !account.isExpired) {
            parseGoogleAuthResult(account)
            return
        }
        if (mGoogleSignInOptions != null) {
            // A fresh client is built for each interactive sign-in and kept for logout.
            mSignInClient = GoogleSignIn.getClient(FunSdk.getActivity(), mGoogleSignInOptions!!)
            val signInIntent: Intent = mSignInClient!!.signInIntent
            FunSdk.getActivity().startActivityForResult(signInIntent, RC_SIGN_IN)
            return
        }
        FunLog.w("[FPGoogleHelper|auth] Login by google failed:init failed")
        // No options means init never succeeded, so the caller gets code 1.
        handleCallback(1, "Google SignIn init failed", null);
    }

    private fun handleCallback(code: Int, msg: String?, data: SocialInfo<JSONObject>?) {
        // The flag is cleared before the callback runs, so the callback may start a new auth.
        mIsGoogleLoginProcess.set(false)
        loginCallback?.callback(code, msg, data)
    }


    override fun logout(callback: LoginCallback?) {
        // Without options no client was ever built, so success is reported directly.
        if (mGoogleSignInOptions != null) {
            try {
                // The client is created here when auth() never built one, for example when only
                // the cached account was used. The outcome of the sign-out task is reported to the
                // callback.
                if (mSignInClient == null) {
                    mSignInClient = GoogleSignIn.getClient(FunSdk.getActivity(), mGoogleSignInOptions!!)
                }
                // The sign-out result arrives asynchronously; logout returns before the callback
                // runs.
                mSignInClient!!.signOut().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        callback?.callback(0, "success", null)
                    } else {
                        callback?.callback(1, "Google: sign out failed", null)
                    }
                }
                return
            } catch (throwable: Throwable) {
                // Covers a throw from getClient or signOut itself, which is reported as code 1.
                throwable.printStackTrace()
                callback?.callback(1, "Google: sign out failed", null)
                return
            }
        }
        callback?.callback(0, "success", null)
    }

    private fun registerLifecycleCallback() {
        FunSdk.registerLifecycleCallback("FPAccountGoogle", object : FunLifecycle.LifecycleCallback() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
                super.onActivityResult(requestCode, resultCode, intent)
                FunLog.i("[FPGoogleHelper|init] onActivityResult: requestCode:" + requestCode + "   resultCode:" + resultCode)
                if (requestCode == RC_SIGN_IN) {
                    when (resultCode) {
                        // Any result code with an intent, errors included, is decoded from the
                        // intent; failures surface as ApiException.
                        Activity.RESULT_CANCELED -> {
                            // A cancel with no intent carries no account data, so it maps directly
                            // to code 2.
                            if (intent == null) {
                                handleCallback(2, "Google: user cancel", null);
                            } else {
                                handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent))
                            }
                        }
                        else -> {
                            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(intent))
                        }
                    }
                }
            }
        })
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        try {
            if (completedTask != null) {
                // getResult throws ApiException when the task failed, and the catch below turns
                // that into code 1 or 2.
                val account = completedTask.getResult(ApiException::class.java)
                parseGoogleAuthResult(account)
            } else {
                handleCallback(1, "Google: Authorization result not obtained", null);
            }
        } catch (e: ApiException) {
            FunLog.w("[FPGoogleHelper|handleSignInResult] Google SignIn failed, error code = {0}", e.statusCode, e)
            // The API cancel statuses, the sign-in page's included, map to the same code 2 as
            // RESULT_CANCELED.
            if (e.statusCode == CommonStatusCodes.CANCELED || e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                handleCallback(2, "Google: ApiException Google Sign in cancel.", null);
            } else {
                // Any other status code becomes a generic failure; the code itself appears only in
                // the log.
                handleCallback(1, "Google Sign in Exception", null);
            }
        }
    }

    /**
     * Copies account fields into SocialInfo. A missing photo URL leaves socialAvatar null, and
     * idToken is the token requested in init.
     */
    private fun parseGoogleAuthResult(account: GoogleSignInAccount) {
        val info = SocialInfo<JSONObject>()
        info.socialId = account.id
        info.socialToken = account.idToken
        info.socialName = account.displayName
        info.socialEmail = account.email
        info.socialPlatform = getSocialPlatform()
        info.socialAvatar = account.photoUrl?.toString()
        handleCallback(0, "ok", info)
    }

    fun showInstall() {
        val googleApi = GoogleApiAvailability.getInstance()
        val result = googleApi.isGooglePlayServicesAvailable(FunSdk.getActivity() as Context)
        // A dialog is shown only when Play services are not ready; it uses request code 1000, and
        // a null dialog is skipped.
        if (result != ConnectionResult.SUCCESS) {
            val dialog = googleApi.getErrorDialog(FunSdk.getActivity(), result, 1000)
            dialog?.show()
        }
    }

    fun isAvailable(): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        // Uses the application context, so no foreground activity is needed.
        val result = googleApi.isGooglePlayServicesAvailable(FunSdk.getAppContext())
        return result == ConnectionResult.SUCCESS
    }
}
