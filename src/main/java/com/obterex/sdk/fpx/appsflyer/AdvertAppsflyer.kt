/*
 * Connects the SDK's advert layer to the AppsFlyer library. attachBaseContext reads the "extr"
 * object of the config JSON into the fields. init needs the dev key from those fields; it starts
 * AppsFlyer through AFHelper with two callbacks, stores the AppsFlyer UID on FunDevice and
 * subscribes to platform events. track renames event ids through the configured mapping before
 * logging them. Login and new-user events go straight to AppsFlyer, while invite links, invite
 * data and conversion data are reported back through fpxCallback. If init runs before
 * attachBaseContext has stored a key, it stops early and nothing is started.
 */
package com.obterex.sdk.fpx.appsflyer

import android.content.Context

import com.appsflyer.AppsFlyerLib
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.event_dispatch.FunEventHandler
import com.`milavia`.sdk.base.log.DLog
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunDevice
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.advert.AdsPlatform
import com.obterex.sdk.fpx.advert.AdvertTemplate
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal
import com.obterex.sdk.fpx.advert.appsflyer.SdkInfo
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.core.data.FPXUserData
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager

import org.json.JSONObject

class AdvertAppsflyer private constructor() : AdvertTemplate() {
    companion object {
        const val TAG = "[fpxAdsAf]"

        /**
         * The init block comes before the instance declaration, so SdkInfo.print runs when the
         * companion is first initialized, before the singleton is constructed.
         */
        init {
            SdkInfo.print()
        }

        @JvmStatic
        val instance: AdvertAppsflyer = AdvertAppsflyer()
    }

    private var mDevKey: String? = null
    private var mOutOfStore: String? = null
    private var mInviteLinkId: String? = null
    private var mExtParams: String? = null
    private var mEventMapping: Map<String, String>? = null

    override fun getAdvertName(): String = SdkInfo.name()
    override fun getAdvertVersion(): String = SdkInfo.sdkVersion()
    override fun getAdsPlatform(): AdsPlatform = AdsPlatform.AppsFlyer

    override fun attachBaseContext(context: Context, config: String?) {
        FunLog.d("$TAG >> AdvertAppsflyer::attachBaseContext > config: {0}", config)
        // A null or blank config returns here and leaves every field as it was, so a later init
        // finds no dev key and does nothing.
        if (config.isNullOrBlank()) {
            FunLog.e("$TAG >> AdvertAppsflyer::attachBaseContext > 配置参数获取失败!")
            return
        }

        // For example, config {"extr":{"appsflyers_key":"k"}} sets mDevKey to "k" and leaves the
        // three optional values null.
        val extra = FunJson.optJObject(FunJson.toJObject(config), "extr")

        mDevKey = FunJson.optString(extra, "appsflyers_key")
        mOutOfStore = FunJson.optString(extra, "out_store", null)
        mInviteLinkId = FunJson.optString(extra, "invite_link_id", null)
        mExtParams = FunJson.optString(extra, "ext_params", null)
        // The mapping turns incoming event ids into AppsFlyer event names, and track relies on it;
        // when it is null, every tracked event is dropped.
        mEventMapping = AdvertWrapperInternal.getInstance().getMapping(extra)
    }

    override fun init() {
        super.init()
        val key = mDevKey
        // Without a key, init returns after super.init(), so AppsFlyer is not started and
        // handleFpxEvent is never registered.
        if (key.isNullOrBlank()) {
            FunLog.e("$TAG >> AdvertAppsflyer::onCreate > mKey is null")
            return
        }
        // 初始化 Appsflyer
        val activity = FunSdk.getActivity()!!
        val context: Context = activity
        // The EU decision is made once, at start, and passed into the AppsFlyer config.
        val isEU = Util.isEuropeanUnion(context)
        val afConfig = AFHelper.InitConfig(key, isEU, mOutOfStore, mInviteLinkId)
        // Invite data and conversion data from AppsFlyer arrive later through these two method
        // references and are forwarded as fpxCallback results.
        AFHelper.initAndStart(activity, afConfig, this::handleInviteInfo, this::handleConversionData)
        // The UID is read right after start and shared through FunDevice for other modules.
        val afId = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
        FunLog.d("$TAG >> AdvertAppsflyer::init > afId: {0}", afId)

        FunDevice.setAppsflyerId(afId)
        // 订阅 ObteRexX 相关事件
        FPXEventHandler.register(this::handleFpxEvent)
    }

    /**
     * track event
     */
    override fun track(eventId: String, eventInfo: Map<String, Any?>) {
        // Events pass two guards: the id must be a key in the mapping, and the mapped name must be
        // non-empty. Either failure logs a warning and drops the event. For example, with mapping
        // {"pay":"af_purchase"}, track("pay", m) logs "af_purchase" with m, while track("login",
        // m) is dropped.
        val mapping = mEventMapping
        if (mapping == null || !mapping.containsKey(eventId)) {
            DLog.logger().module("fpxAds").clazz(this).func("track", 2)
                .msgAppend("sdk-tracking: advert(AppsFlyer) log, not found【event_id】in mapping")
                .addArg("params", eventInfo)
                .logWarn()
            return
        }
        val finalEventName = mapping[eventId]
        if (finalEventName.isNullOrEmpty()) {
            DLog.logger().module("fpxAds").clazz(this).func("track", 2)
                .msgAppend("sdk-tracking: advert(AppsFlyer), not found【event_name】in mapping")
                .addArg("params", eventInfo)
                .logWarn()
            return
        }
        DLog.logger().module("fpxAds").clazz(this).func("track", 2)
            .msgAppend("sdk-tracking: advert(AppsFlyer) log")
            .addArg("eventName", finalEventName)
            .addArg("params", eventInfo)
            .logDebug()
        val context = FunSdk.getAppContext()
        // eventInfo is sent unchanged as the event values; only the name is mapped.
        AppsFlyerLib.getInstance().logEvent(context, finalEventName, eventInfo)

        DLog.logger().module("fpxAds").clazz(this).func("track", 2)
            .msgAppend("sdk-tracking: advert(AppsFlyer) log finish, eventName: ")
            .msgAppend(finalEventName)
            .logDebug()
    }

    override fun createInviteLink(params: Map<String, Any?>) {
        FunLog.d("$TAG >> AdvertAppsflyer::createInviteLink > params: {0}", params)
        // Account, role, server and package ids may each be null here, and they are passed on as
        // they are.
        val accountId = FPXData.getInstance().userData?.accountId
        val roleId = FPXData.getInstance().gameData?.roleId
        val serverId = FPXData.getInstance().gameData?.serverId
        val packageId = BaseWrapperManager.getInstance().getFpxConfig("package_id")?.toString()
        val info = AFHelper.Info(roleId, accountId, packageId, serverId, extParams = mExtParams)
        // The result arrives in a callback. On success the caller gets code 1 with platform
        // "appsflyer" and the link; on failure it gets code 0 with result as the message.
        AFHelper.createInviteLink(FunSdk.getAppContext()!!, info) { success, result ->
            if (success) {
                val data = JSONObject()
                FunJson.put(data, "platform", "AppsFlyer".lowercase())
                FunJson.put(data, "invite_link", result)
                fpxCallback("createInviteLink", 1, "success", data)
            } else {
                fpxCallback("createInviteLink", 0, result)
            }
        }
    }

    /**
     * 监听平台事件
     */
    private fun handleFpxEvent(event: FunEventHandler.FunEvent) {
        // On login, the customer user id is set before the events are logged, so "Login" and any
        // "App First Launch" carry that account.
        if (event.tag() == "platform_login") {
            val context = FunSdk.getAppContext()
            val afInst = AppsFlyerLib.getInstance()
            afInst.setCustomerUserId(FPXData.getInstance().userData?.accountId)

            afInst.logEvent(context, "Login", mutableMapOf<String, Any>())

            if (FPXData.getInstance().userData.isNew) {
                // 首次登陆事件 | 用户注册事件
                FunLog.d("$TAG >> AdvertAppsflyer::handleFpxEvent > eventName:App First Launch")
                afInst.logEvent(context, "App First Launch", mutableMapOf<String, Any>())
            }
        } else if (event.tag() == "new_user") {
            //限定首次登陆事件
            val newUser = event.getVal("new_user") as? FPXUserData
            if (newUser?.isNew == true) {
                val accountId = newUser.accountId
                if (accountId.isNullOrEmpty()) return
                // 首次登陆事件 | 用户注册事件
                val afInst = AppsFlyerLib.getInstance()
                afInst.setCustomerUserId(newUser.accountId)
                FunLog.d("$TAG >> AdvertAppsflyer::handleFpxEvent > eventName:App First Launch")
                afInst.logEvent(FunSdk.getAppContext(), "App First Launch", mutableMapOf<String, Any>())
            }
        }
    }

    internal fun handleInviteInfo(info: AFHelper.Info) {
        // Each field of the decoded invite is copied into a getInviteData result with code 1.
        val data = JSONObject()
        FunJson.put(data, "platform", "AppsFlyer".lowercase())
        FunJson.put(data, "role_id", info.roleId)
        FunJson.put(data, "account_id", info.accountId)
        FunJson.put(data, "package_id", info.packageId)
        FunJson.put(data, "server_id", info.serverId)
        FunJson.put(data, "click_time", info.clickTime)
        fpxCallback("getInviteData", 1, "success", data)
    }

    internal fun handleConversionData(convData: Map<String, Any?>?) {
        // Null or empty conversion data sends no callback at all.
        if (convData.isNullOrEmpty()) return

        val data = JSONObject()
        // Every entry is copied as it is, so the caller sees AppsFlyer's own keys nested under
        // "conversion_data".
        for ((key, value) in convData) {
            FunJson.put(data, key, value)
        }
        val resultSuc = JSONObject()
        resultSuc.put("platform", "appsflyer")
        resultSuc.put("conversion_data", data)
        fpxCallback("getConversionData", 1, "success", resultSuc)
    }

    /**
     * The lifecycle overrides add only a log line to the base behaviour.
     */
    override fun onStart() {
        super.onStart()
        FunLog.v("$TAG >> AdvertAppsflyer::onStart...")
    }

    override fun onResume() {
        super.onResume()
        FunLog.v("$TAG >> AdvertAppsflyer::onResume...")
    }

}
