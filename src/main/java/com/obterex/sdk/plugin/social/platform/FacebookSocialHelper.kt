/*
 * Connects the Facebook Android SDK to the plugin's login, share and friend interfaces through one
 * lazily created singleton. Login and friend lookups both go through getAccessToken. It reuses a
 * valid current token or starts a read-permission login, then fetches the user's profile with a
 * Graph /me request before answering. Share calls check which content type ShareDialog can show
 * and build link, photo, video or mixed media content from ShareInfo. Login and share dialogs
 * report through one CallbackManager, which gets results only after init has registered the
 * activity-result hook. Result codes are 0 success, 1 failure, 2 cancel, 3 unsupported and 4
 * authorization needed.
 */
package com.obterex.sdk.plugin.social.platform

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookRequestError
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareHashtag
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.ShareMediaContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunException
import com.`milavia`.sdk.base.interfaces.IFPCallback
import com.`milavia`.sdk.base.lifecycle.FunLifecycle
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.plugin.social.Constant
import com.obterex.sdk.plugin.social.base.SocialInfo
import com.obterex.sdk.plugin.social.friend.IFriend
import com.obterex.sdk.plugin.social.login.AuthCallback
import com.obterex.sdk.plugin.social.login.LoginCallback
import com.obterex.sdk.plugin.social.login.LoginImp
import com.obterex.sdk.plugin.social.share.IShare
import com.obterex.sdk.plugin.social.share.ShareCallback
import com.obterex.sdk.plugin.social.share.ShareInfo
import com.obterex.sdk.plugin.social.util.Util
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Get instances through getInstance. The companion's permission set is shared state that init and
 * useFriend change and that every login reads.
 */
class FacebookSocialHelper : LoginImp(), IShare, IFriend {

    companion object {
        /**
         * Single cached instance, created on the first getInstance call.
         */
        private var helper: FacebookSocialHelper? = null

        init {
            // Runs once when the companion is initialised, before any instance exists.
            FunLog.logVersion(
                "fp.plugins.social.social-facebook", "25.9.0", "25.9.0",
                "13fade2c97da654c64522599129d85a4961bee63"
            )
        }

        /**
         * Read permissions requested by every login. It grows through the init "permissions"
         * parameter and through useFriend, and as a set it ignores duplicates.
         */
        private val authPermissions = mutableSetOf("public_profile", "email")
        /**
         * Profile fields requested by both the /me request and the friends request. parseSocial
         * reads name, email and picture, and the callers read id.
         */
        const val GRAPH_FIELDS = "id,name,email,picture"

        /**
         * Returns the live mutable set typed as read-only, so later additions show through to any
         * caller holding it.
         */
        fun getAuthPermissions(): Set<String> {
            return authPermissions
        }

        /**
         * Synchronized so that concurrent first calls create only one helper.
         * LoginManager.getInstance is called only so that an Exception from it can be logged; the
         * helper is created either way.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FacebookSocialHelper {
            if (null == helper) {
                try {
                    LoginManager.getInstance()
                } catch (e: java.lang.Exception) {
                    FunLog.e("FacebookSocialHelper Facebook sdk not exit")
                }
                helper = FacebookSocialHelper()
            }
            return helper!!
        }
    }

    /**
     * Shared by the login callback and every share dialog. It receives results only through the
     * onActivityResult hook that init registers.
     */
    private val mCallbackManager = CallbackManager.Factory.create()

    /**
     * Filled on the first getSupportShareType call and kept for later calls.
     */
    private var supportShareType: ArrayList<Constant.ShareType>? = null

    override fun init(initParams: JSONObject?, initCallback: IFPCallback<JSONObject, Int>?) {
        // check config
        val appId = Util.getInitParameter(initParams, "app_id", socialPlatform, null)
        val clientToken = Util.getInitParameter(initParams, "client_token", socialPlatform, null)
        // The callback fires here, before permissions are parsed and the lifecycle hook is
        // registered. A failed check does not stop those later steps.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(clientToken)) {
            initCallback?.onFail(1, FunException("Facebook: init failed, appId or clientToken is empty"))
        } else {
            initCallback?.onSuccess(null)
        }

        // Comma-separated extra permissions, each one trimmed. For example, "user_friends,
        // user_gender" adds user_friends and user_gender to authPermissions.
        val key = Util.getInitParameter(initParams, "permissions", socialPlatform.lowerName, null)
        if (!TextUtils.isEmpty(key) && null != key) {
            key.split(",").forEach { authPermissions.add(it.trim()) }
        }

        // Forwards activity results to mCallbackManager so the Facebook login and share callbacks
        // can fire. It is registered under the fixed name "FacebookSocialHelper".
        FunSdk.registerLifecycleCallback("FacebookSocialHelper", object : FunLifecycle.LifecycleCallback() {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(requestCode, resultCode, data)
                FunLog.i("[FacebookSocialHelper] onActivityResult")
                mCallbackManager.onActivityResult(requestCode, resultCode, data)
            }
        })
    }

    override fun getSocialPlatform(): Constant.SocialPlatform = Constant.SocialPlatform.Facebook

    @Deprecated("Use auth(AuthCallback?) instead", ReplaceWith("auth(AuthCallback?)"))
    override fun login(callback: LoginCallback?) {
        // Hands this helper and the old-style callback to Util.callAuth.
        Util.callAuth(this, callback)
    }

    override fun auth(callback: AuthCallback?) {
        try {
            // first logout
            val oldToken = AccessToken.getCurrentAccessToken()
            if (null != oldToken && !oldToken.isExpired) {
                LoginManager.getInstance().logOut()
            }
            // No extra permissions are passed, so any valid token would pass the reuse check. The
            // logout above is what forces the login dialog.
            getAccessToken(true, object : IFPCallback<SocialInfo<AccessToken>, Int> {
                override fun onFail(i: Int, error: FunException) {
                    callback?.callback(i, error.message, null)
                }

                override fun onSuccess(data: SocialInfo<AccessToken>) {
                    // Wraps the profile result in a new SocialInfo built from it and reports code
                    // 0.
                    callback?.callback(0, "Facebook: auth success", SocialInfo(data))
                }
            }, )
        } catch (throwable: Throwable) {
            // Covers anything thrown while starting the login. Later outcomes arrive through the
            // callback object instead.
            FunLog.e("Facebook: auth err", throwable)
            callback?.callback(1, "Facebook: auth err ${throwable.message}", null)
        }
    }

    /**
     * Fills in platform, name, email and avatar from a Graph user object. The avatar comes from
     * the nested picture, then data, then url path, and stays null when picture is absent.
     */
    fun <T> parseSocial(socialInfo: SocialInfo<T>, jsonObject: JSONObject?) {
        socialInfo.socialPlatform = socialPlatform
        socialInfo.socialName = FunJson.optString(jsonObject, "name")
        socialInfo.socialEmail = FunJson.optString(jsonObject, "email")
        val picture = FunJson.optJObject(jsonObject, "picture")
        val avatar =
            if (picture != null) FunJson.optString(FunJson.optJObject(picture, "data"), "url") else null
        socialInfo.socialAvatar = avatar
    }

    override fun logout(callback: LoginCallback?) {
        // Only expires the current token and reports code 0 at once. It does not call
        // LoginManager.logOut.
        AccessToken.expireCurrentAccessToken()
        callback?.callback(0, "success", null)
    }

    override fun shareText(shareInfo: ShareInfo, callback: ShareCallback?) {
        // Text-only posts are reported as unsupported with code 3 on every call.
        callback?.callback(3, "not support share type")
    }

    override fun shareUrl(shareInfo: ShareInfo, callback: ShareCallback?) {
        // Missing input gives code 1. Code 3 means the dialog cannot show link content.
        if (TextUtils.isEmpty(shareInfo.url)) {
            callback?.callback(1, "url is empty")
            return
        }
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            shareDialog(
                ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareInfo.url))
                    .setShareHashtag(getShareHashtag(shareInfo))
                    .build(), callback
            )
        } else {
            callback?.callback(3, "not support share type")
        }
    }

    override fun shareImages(shareInfo: ShareInfo, callback: ShareCallback?) {
        if (shareInfo.images.isNullOrEmpty()) {
            callback?.callback(1, "images is empty")
            return
        }
        // Mixed media content is preferred when it can be shown. In that case shareMedia also adds
        // any videos present in the same ShareInfo.
        if (ShareDialog.canShow(ShareMediaContent::class.java)) {
            shareMedia(shareInfo, callback)
        } else if (ShareDialog.canShow(SharePhotoContent::class.java)) {
            val builder = SharePhotoContent.Builder()
            // Util.getFileUri turns each path into a URI against the current activity before it is
            // attached as a photo.
            shareInfo.images!!.forEach {
                builder.addPhoto(SharePhoto.Builder().setImageUrl(Util.getFileUri(FunSdk.getActivity(), File(it), "")).build())
            }
            shareDialog(builder.setShareHashtag(getShareHashtag(shareInfo)).build(), callback)
        } else {
            callback?.callback(3, "not support share type")
        }
    }

    override fun shareVideo(shareInfo: ShareInfo, callback: ShareCallback?) {
        if (shareInfo.videos.isNullOrEmpty()) {
            callback?.callback(1, "videos is empty")
            return
        }
        if (ShareDialog.canShow(ShareMediaContent::class.java)) {
            shareMedia(shareInfo, callback)
        } else if (ShareDialog.canShow(ShareVideoContent::class.java)) {
            shareDialog(
                ShareVideoContent.Builder()
                    .setVideo(ShareVideo.Builder().setLocalUrl(Util.getFileUri(FunSdk.getActivity(), File(shareInfo.videos!![0]), "")).build())
                    .setShareHashtag(getShareHashtag(shareInfo)).build(), callback
            )
        } else {
            callback?.callback(3, "not support share type")
        }
    }

    override fun getSupportShareType(): List<Constant.ShareType> {
        // Computed once and cached, in the order IMAGE, VIDEO, URL. For example, if mixed media
        // cannot be shown but photo and link content can, the result is [IMAGE, URL].
        if (null == supportShareType) {
            supportShareType = ArrayList()
            try {
                if (ShareDialog.canShow(ShareMediaContent::class.java)) {
                    supportShareType!!.add(Constant.ShareType.IMAGE)
                    supportShareType!!.add(Constant.ShareType.VIDEO)
                } else {
                    if (ShareDialog.canShow(SharePhotoContent::class.java)) {
                        supportShareType!!.add(Constant.ShareType.IMAGE)
                    }
                    if (ShareDialog.canShow(ShareVideoContent::class.java)) {
                        supportShareType!!.add(Constant.ShareType.VIDEO)
                    }
                }
                if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                    supportShareType!!.add(Constant.ShareType.URL)
                }
            } catch (throwable: Throwable) {
                // Whatever was added before the throw stays cached and is returned on later calls.
                FunLog.e("FacebookSocialHelper get support error", throwable)
            }
        }
        return supportShareType!!
    }

    private fun shareMedia(shareInfo: ShareInfo, callback: ShareCallback?) {
        val builder = ShareMediaContent.Builder()
        // Videos are added before images, so the dialog receives them in that order.
        shareInfo.videos?.forEach {
            builder.addMedium(ShareVideo.Builder()
                .setLocalUrl(Util.getFileUri(FunSdk.getActivity(), File(it), "")).build())
        }

        shareInfo.images?.forEach {
            builder.addMedium(SharePhoto.Builder()
                .setImageUrl(Util.getFileUri(FunSdk.getActivity(), File(it), "")).build())
        }
        shareDialog(builder.setShareHashtag(getShareHashtag(shareInfo)).build(), callback)
    }

    private fun getShareHashtag(info: ShareInfo): ShareHashtag? {
        // Only the first hashtag is used. A null or empty list gives null.
        if (!info.hashTagList.isNullOrEmpty()) {
            val builder = ShareHashtag.Builder()
            builder.setHashtag(info.hashTagList!![0])
            return builder.build()
        }
        return null
    }

    private fun getLoginData(accessToken: AccessToken, jsonObject: JSONObject): JSONObject? {

        val loginData = Util.getLoginData(accessToken.userId, accessToken.token, FunJson.optString(jsonObject, "name"))
        if (null != loginData) {
            FunJson.put(loginData, "email", FunJson.optString(jsonObject, "email"))
            return loginData
        }
        return null
    }

    override fun useFriend() {
        // Adds user_friends to the shared set so that later logins request it.
        authPermissions.add("user_friends")
    }

    override fun getFriends(needAuth: Boolean, callback: IFPCallback<SocialInfo<List<SocialInfo<Void>>>, Int>?) {
        // Asks for a token that holds user_friends. With needAuth false, a missing or insufficient
        // token fails with code 4.
        getAccessToken(needAuth, object : IFPCallback<SocialInfo<AccessToken>, Int> {
            override fun onFail(i: Int, error: FunException) {
                callback?.onFail(i, error)
            }

            override fun onSuccess(data: SocialInfo<AccessToken>) {
                val token = data.socialData
                val request = GraphRequest.newMyFriendsRequest(token) { jsonArray: JSONArray?, response: GraphResponse? ->
                    run {
                        FunLog.i("facebook getFriends success :$jsonArray")
                        // A null array, a null response or any Graph error ends in failure. Error
                        // codes 190 and 200 map to code 4, matching getAccessToken's "need auth"
                        // code; every other error maps to 1.
                        if (jsonArray == null || response == null || response.error != null) {
                            val current: FacebookRequestError? = response?.error

                            if ((current != null && current.errorCode == 190) ||
                                (current != null && current.errorCode == 200)
                            ) {
                                callback?.onFail(4, FunException("Facebook need auth"))
                            } else {
                                callback?.onFail(1, FunException("Facebook getFriends failed"))
                            }
                        } else {
                            // The list is built only when there is a callback to receive it. Each
                            // entry gets its id, then the same profile fields as the signed-in
                            // user.
                            if (callback != null) {
                                val result: SocialInfo<List<SocialInfo<Void>>> = SocialInfo(data)
                                result.socialPlatform = socialPlatform
                                val fbFriends = ArrayList<SocialInfo<Void>>()
                                for (index in 0 until jsonArray.length()) {
                                    val info = SocialInfo<Void>()
                                    info.socialId = jsonArray.getJSONObject(index).getString("id")
                                    parseSocial(info, jsonArray.getJSONObject(index))
                                    fbFriends.add(info)
                                }
                                result.socialData = fbFriends
                                callback.onSuccess(result)
                            }
                        }
                    }
                }
                // Requests the same fields as the /me request plus a limit of 1000. Only this
                // single response is read.
                request.parameters = Bundle().apply {
                    this.putString("fields", GRAPH_FIELDS)
                    this.putString("limit", "1000")
                }
                request.executeAsync()
            }

        }, "user_friends")
    }

    /**
     * Produces a SocialInfo that carries the token and the user's profile. A current token is
     * reused when it is unexpired and holds every requested permission; an empty list always
     * passes. Otherwise needAuth decides between starting a login and failing with code 4. Both
     * token sources end in accessCallback, which asks Graph /me for GRAPH_FIELDS and answers
     * asynchronously.
     */
    private fun getAccessToken(
        needAuth: Boolean,
        call: IFPCallback<SocialInfo<AccessToken>, Int>,
        vararg permissions: String
    ) {
        val accessCallback = object : IFPCallback<Any, Int> {
            override fun onFail(i: Int, error: FunException) {
                call.onFail(i, error)
            }

            override fun onSuccess(data: Any) {
                // The cast holds because every shown call to accessCallback.onSuccess passes an
                // AccessToken.
                data as AccessToken

                // id,name,email,picture
                val request = GraphRequest.newMeRequest(data) { jsonObject, response ->
                    if (response?.error != null) {
                        // A Graph error fails with code 1 even though a token was obtained.
                        FunLog.e("********* facebook auth error ********* ${response.error?.errorCode}")
                        call.onFail(1, FunException("Facebook: get profile failed ${response.error?.errorCode}"))
                        return@newMeRequest
                    }
                    FunLog.i("********* facebook auth success *********")
                    val info = SocialInfo<AccessToken>()
                    // The token and id come from the AccessToken itself, not from the profile
                    // response.
                    info.socialToken = data.token
                    info.socialId = data.userId
                    parseSocial(info, jsonObject)
                    info.socialData = data
                    call.onSuccess(info)
                }
                request.parameters = Bundle().apply {
                    this.putString("fields", GRAPH_FIELDS)
                }
                request.executeAsync()
            }
        }
        val tokens = AccessToken.getCurrentAccessToken()
        // Example: getFriends asks for user_friends. A live token granted only public_profile and
        // email fails containsAll, so the login path runs.
        var isPermissionsSatisfy =
            (null != tokens && !tokens.isExpired && if (permissions.isEmpty()) true else {
                tokens.permissions.containsAll(permissions.toList())
            })
        // reuse a valid token that already holds the requested permissions
        if (isPermissionsSatisfy && null != tokens) {
            accessCallback.onSuccess(tokens)
        } else if (needAuth) {
            try {
                // The login callback is registered on the shared manager before the dialog starts.
                // Its result arrives through the lifecycle hook registered in init.
                LoginManager.getInstance().registerCallback(mCallbackManager,
                    object : FacebookCallback<LoginResult> {
                        override fun onSuccess(result: LoginResult) {
                            accessCallback.onSuccess(result.accessToken)
                        }

                        override fun onCancel() {
                            FunLog.i("********* facebook auth cancel *********")
                            accessCallback.onFail(
                                2,
                                FunException("Facebook authorize canceled")
                            )
                        }

                        override fun onError(error: FacebookException) {
                            FunLog.e("********* facebook auth error *********", error)
                            accessCallback.onFail(
                                1,
                                FunException("Facebook authorize failed: ${error.localizedMessage}")
                            )
                        }
                    })
                // The login requests authPermissions, not the vararg list. A requested permission
                // therefore reaches the dialog only if it is also in that set.
                LoginManager.getInstance()
                    .logInWithReadPermissions(FunSdk.getActivity(), authPermissions)
            } catch (throwable: Throwable) {
                FunLog.e("Facebook: auth err", throwable)
                accessCallback.onFail(
                    1,
                    FunException("Facebook: auth err ${throwable.message}")
                )
            }
        } else {
            accessCallback.onFail(4, FunException("Facebook: need auth"))
        }
    }

    private fun shareDialog(content: ShareContent<*, *>, callback: ShareCallback?) {
        // A new dialog is built for each share, on the current activity. Its callback is
        // registered on the shared manager, so the result comes back through onActivityResult.
        ShareDialog(FunSdk.getActivity()).apply {
            registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    FunLog.i("Facebook share success")
                    callback?.callback(0, "Facebook share success")
                }

                override fun onCancel() {
                    FunLog.i("Facebook share cancel")
                    callback?.callback(2, "Facebook share cancel")
                }

                override fun onError(error: FacebookException) {
                    FunLog.i("Facebook share onError ${error.message}")
                    // The Facebook error text is only logged. The caller receives a fixed message
                    // with code 1.
                    callback?.callback(1, "Facebook share failed")
                }
            })
            show(content)
        }
    }
}
