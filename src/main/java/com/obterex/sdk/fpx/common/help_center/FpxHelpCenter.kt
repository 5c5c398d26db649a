/*
 * Connects the KGHelpCenter help desk and ticket SDK to the wrapper layer. init builds the SDK
 * config from the help_center HTTP domain settings and the FPX app and channel ids. It marks the
 * module ready (isInit) only once both the app id and the secret key are present. Until then,
 * openHelpCenter refuses to run and getHelpCenterUnread reports a failure callback instead. All
 * SDK results arrive through the single callback registered in init, which turns unread results
 * into getHelpCenterUnread wrapper callbacks and bi events into FPXLogAgent traces. Requests share
 * callbackWrapper, so an unread result goes to whichever wrapper the most recent open or unread
 * request named.
 */
package com.obterex.sdk.fpx.common.help_center

import android.content.Context
import android.text.TextUtils
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.`milavia`.sdk.base.utils.FunMapUtil
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.obterex.fptickets.KGHelpCenter
import com.obterex.sdk.fpx.common.CommonTemplate
import com.obterex.sdk.fpx.core.base.OnWrapperListener
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.core.data.FPXGameData
import com.obterex.sdk.fpx.core.data.FPXUserData
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools
import java.util.HashMap
import org.json.JSONObject

class FpxHelpCenter : CommonTemplate() {
    /**
     * Holds the wrapper name for getHelpCenterUnread callbacks. Each openHelpCenter and
     * getHelpCenterUnread call overwrites it, and the init callback reads it later, so only the
     * latest caller's value is used.
     */
    private var callbackWrapper = "common"
    private var helpCenterUrl: String? = null
    private var helpCenterAppId: String? = null
    private var helpCenterSecretKey: String? = null
    /**
     * Set true only at the end of a successful init. Both early returns leave it false.
     */
    private var isInit = false
    override fun getName(): String {
        return "help-center"
    }

    override fun getVersion(): String {
        return "25.9.0"
    }

    override fun init(outParams: Map<String, String>?, listener: OnWrapperListener?) {
        super.init(outParams, listener)

        val apiDomainConfig = ConfigTools.getHttpDomainConfig("help_center")
        helpCenterUrl = ConfigTools.getHttpDomainUrl("help_center")
        helpCenterAppId = FunJson.optString(apiDomainConfig, "api_app_id")
        helpCenterSecretKey = FunJson.optString(apiDomainConfig, "api_secret_key")

        // baseUrl is added before the required-field checks, but configJson is discarded if either
        // check fails.
        val configJson = JSONObject()
        FunJson.put(configJson, "baseUrl", helpCenterUrl)
        //必填参数
        if (TextUtils.isEmpty(helpCenterAppId)) {
            FunLog.e("[FpxHelpCenter|init] apiAppId is empty")
            isInit = false
            return
        }
        FunJson.put(configJson, "apiAppId", helpCenterAppId)
        //必填参数
        if (TextUtils.isEmpty(helpCenterSecretKey)) {
            FunLog.e("[FpxHelpCenter|init] apiSecretKey is empty")
            isInit = false
            return
        }
        FunJson.put(configJson, "apiSecretKey", helpCenterSecretKey)

        FunJson.put(configJson, "appId", ConfigTools.getFpxConfigByKey("app_id").toString())
        FunJson.put(configJson, "channel", ConfigTools.getFpxConfigByKey("channel_id").toString())
        FunJson.put(configJson, "subchannel", ConfigTools.getFpxConfigByKey("sub_channel_id").toString())
        FunJson.put(configJson, "packageId", ConfigTools.getFpxConfigByKey("package_id").toString())

        // The starting language is read once here. Later changes reach the SDK through the
        // callback registered after initWithConfig.
        FunJson.put(configJson, "lang", FunLanguageUtils.getLocaleLang())
        KGHelpCenter.Instance().initWithConfig(configJson) { result: JSONObject ->
            val code = result.optInt("code") //0-调用成功 other-调用失败，
            val type = result.optString("type")
            val data = result.optJSONObject("data")
            // Results are dispatched by type, and types other than unread, action and bi are
            // ignored.
            when (type) {
                "unread" -> {
                    // 拉取未读消息
                    val argsJson: JSONObject = JSONObject()
                    // The SDK outcome is folded into the unread field: code 0 gives "1" and any
                    // other code gives "2". The wrapper callback itself always reports status 1,
                    // so callers must read unread rather than the status.
                    if (code == 0) {
                        FunJson.put(argsJson, "unread", "1")
                    } else {
                        FunJson.put(argsJson, "unread", "2")
                    }

                    // scene is echoed back only when the SDK supplied data.
                    if (data != null) {
                        val scene = data.optString("scene")
                        FunJson.put(argsJson, "scene", scene)
                    }

                    BaseWrapperManager.getInstance().wrapperCallback(
                        callbackWrapper,
                        "getHelpCenterUnread",
                        1,
                        "get unread success",
                        argsJson
                    )
                }
                "action" -> {
                    if (code == 0 && data != null) {
                        val sdkEvent = data.optString("sdkEvent")
                        if (sdkEvent == "closeView") {
                        }
                    }
                }
                "bi" -> {
                    if (code == 0 && data != null) {
                        // event：事件名 detail：事件参数
                        val event = data.optString("event")
                        // detail arrives as a JSON string and is parsed, then its entries are
                        // copied into a map. Keys whose opt value is null are skipped, and the
                        // event is traced with "custom" as the second argument.
                        val detail = FunJson.toJObject(data.optString("detail"))
                        val params: MutableMap<String, Any> = HashMap()
                        val iterator = detail.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            detail.opt(key)?.let {
                                params[key] = it
                            }
                        }
                        FPXLogAgent.getInstance().traceEvent(
                            event,
                            "custom",
                            params
                        )
                    }
                }
                else -> {

                }
            }
        }
        // Keeps the SDK language in step with app language changes under the "help-center" key.
        // This is registered only on the successful init path.
        FunLanguageUtils.registerCallback("help-center") { _, lang -> KGHelpCenter.Instance().updateLang(lang) }
        isInit = true
    }

    override fun attachBaseContext(context: Context?, appConfigString: String?) {
    }

    /**
     * Answers true for any outParams, whether or not init succeeded.
     */
    fun hasHelpCenter(outParams: Map<String, Any>?): Boolean {
        return true
    }

    fun openHelpCenter(outParams: Map<String, Any>?) {
        if (!isInit) {
            FunLog.e("[FpxHelpCenter|openHelpCenter] init failed")
            return
        }
        // The wrapper is recorded before the UI hop, so an unread result arriving later goes to
        // this caller's wrapper.
        callbackWrapper = FunMapUtil.getString(outParams, "callbackWrapper", "common")

        // The request body is built on the UI thread, so makeDate reads user and game data when
        // the Runnable runs, not when this method is called.
        ThreadUtil.runOnUI(Runnable {
            val jsonObject = makeDate(outParams)
            // entrance 1 opens the help center. The default 0, or any other value such as 2, opens
            // tickets.
            val type = FunMapUtil.getInt(outParams, "entrance", 0)
            FunJson.put(jsonObject, "entrance", type)
            openHelpCenter(type!!, jsonObject)
        })
    }

    fun getHelpCenterUnread(outParams: Map<String, Any>?) {
        // This is set before the init check, so the failure callback (status 0, "init failed")
        // also goes to the caller's wrapper.
        callbackWrapper = FunMapUtil.getString(outParams, "callbackWrapper", "common")
        if (!isInit) {
            FunLog.e("[FpxHelpCenter|openHelpCenter] init failed")
            BaseWrapperManager.getInstance().wrapperCallback(
                callbackWrapper,
                "getHelpCenterUnread",
                0,
                "init failed",
                null
            )

            return
        }
        val jsonObject = makeDate(outParams)
        // The answer comes back through the init callback's "unread" branch, not as a return
        // value.
        KGHelpCenter.Instance().requestUnreadMessage(jsonObject)
    }

    /**
     * Builds the request body shared by the open and unread calls. Login is judged only by a
     * non-empty accountId. When logged out, every identity field is sent as an empty string and
     * the default scene is "1". When logged in, the fields carry the stored user and game data and
     * the default scene is "3". json_data defaults to an empty object.
     */
    private fun makeDate(outParams: Map<String, Any>?): JSONObject {
        val jsonObject = JSONObject()
        val userData: FPXUserData = FPXData.getInstance().userData
        val gameData: FPXGameData = FPXData.getInstance().gameData

        val accountId = userData.accountId
        val userId = userData.userId
        val serverId = gameData.serverId
        val fpId = gameData.fpId
        val roleId = gameData.roleId
        val roleName = gameData.roleName


        val isLogin = !TextUtils.isEmpty(accountId)
        var scene = "1"
        if (isLogin) {
            scene = "3"
        }

        // The login-based scene is passed as the default for the caller's own "scene" entry.
        FunJson.put(jsonObject, "scene", FunMapUtil.getData(outParams, "scene", scene))
        FunJson.put(jsonObject, "accountId", if (isLogin) accountId else "")
        FunJson.put(jsonObject, "fp_uid", if (isLogin) userId else "")
        FunJson.put(jsonObject, "serverId", if (isLogin) serverId else "")
        FunJson.put(jsonObject, "fpid", if (isLogin) fpId else "")
        FunJson.put(jsonObject, "role_id", if (isLogin) roleId else "")
        FunJson.put(jsonObject, "role_name", if (isLogin) roleName else "")
        FunJson.put(jsonObject, "json_data", FunMapUtil.getJSONObject(outParams, "json_data", JSONObject()))
        return jsonObject
    }

    /**
     * Runs on the UI thread, since it is only called from the Runnable in the public
     * openHelpCenter.
     */
    private fun openHelpCenter(type: Int, jsonObject: JSONObject) {
        if (type == 1) {
            KGHelpCenter.Instance().openHelpCenter(jsonObject)
        } else {
            KGHelpCenter.Instance().openTickets(jsonObject)
        }
    }
    companion object {
        private var sInstance: FpxHelpCenter? = null

        //获取单例对象
        @JvmStatic
        @Synchronized
        fun getInstance(): FpxHelpCenter {
            // Creates the instance once under the class lock and logs the module version only on
            // that first creation. Later calls return the same object.
            if (sInstance == null) {
                sInstance = FpxHelpCenter()
                FunLog.logVersion(
                    "fpx.common.help-center",
                    "25.9.0",
                    "25.9.0",
                    "13fade2c97da654c64522599129d85a4961bee63"
                )
            }
            return sInstance!!
        }
    }
}
