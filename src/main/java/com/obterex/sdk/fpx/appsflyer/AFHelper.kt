/*
 * Wraps the AppsFlyer SDK in one app-wide object. initAndStart stores two observers, sets consent,
 * optional out-of-store and invite link settings, then initializes and starts the SDK with this
 * object as its listener. createInviteLink builds invite links that carry a marker value and four
 * sub-values. The conversion callback and the deep link callback each check for that marker and
 * rebuild an Info that goes to the invite observer. Both observers are shared fields, so
 * initAndStart must run before any callback can report anything.
 */
package com.obterex.sdk.fpx.appsflyer

import android.app.Activity
import android.content.Context
import com.appsflyer.AppsFlyerConsent
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.appsflyer.share.LinkGenerator
import com.appsflyer.share.ShareInviteHelper
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Implements both listener interfaces so the same instance can be passed to init and to
 * subscribeForDeepLink.
 */
object AFHelper : AppsFlyerConversionListener, DeepLinkListener {
    /**
     * Marker written into deep_link_value when a link is created and matched on receipt, which
     * separates invites from other deep links.
     */
    private const val K_USER_INVITE = "sdk_user_invite"

    /**
     * A null or blank outStore or inviteLinkId is treated as absent and skips the matching SDK
     * setting.
     */
    data class InitConfig(
        val devKey: String,
        val isEU: Boolean,
        val outStore: String?,
        val inviteLinkId: String?,
    )

    /**
     * On receipt, clickTime is epoch milliseconds, or -1 when the timestamp is missing or
     * unparsable. extParams is only read when creating a link and is never filled in received
     * invites.
     */
    data class Info(
        val roleId: String?,
        val accountId: String?,
        val packageId: String?,
        val serverId: String?,
        val clickTime: Long = 0L,
        val extParams: String? = null,
    )

    /**
     * Receives the full conversion map on every successful conversion callback. It is replaced on
     * each initAndStart call.
     */
    private var mConversionDataObserver: ((Map<String, Any>) -> Unit)? = null

    /**
     * Receives invite data from both the conversion and the deep link paths. When null, deep links
     * are skipped.
     */
    private var mInviteObserver: ((Info) -> Unit)? = null

    fun initAndStart(activity: Activity, config: InitConfig, observer: ((Info) -> Unit)?, conversionDateObserver: (Map<String, Any>) -> Unit) {
        mInviteObserver = observer
        mConversionDataObserver = conversionDateObserver
        val af: AppsFlyerLib = AppsFlyerLib.getInstance()
        af.setDebugLog(FunLog.getLogEnable())
        // EU users get GDPR consent with both flags set to true. Everyone else gets non-GDPR
        // consent.
        af.setConsentData(if (config.isEU) {
            AppsFlyerConsent.forGDPRUser(true, true)
        } else {
            AppsFlyerConsent.forNonGDPRUser()
        })
        if (!config.outStore.isNullOrBlank()) {
            FunLog.d("[fpxAdsAf] >> AFHelper::initAndStart > outStore: {0}", config.outStore)
            af.setOutOfStore(config.outStore)
        }

        // Deep link subscription happens only when an invite link id is given, so onDeepLinking
        // fires only in that case.
        if (!config.inviteLinkId.isNullOrBlank()) {
            FunLog.d("[fpxAdsAf] >> AFHelper::initAndStart > inviteLinkId: {0}", config.inviteLinkId)
            af.setAppInviteOneLink(config.inviteLinkId)
            af.subscribeForDeepLink(this)
        }

        // init registers this object for conversion callbacks and must come before start.
        af.init(config.devKey, this, activity)
        af.start(activity)
        FunLog.d("[fpxAdsAf] >> AFHelper::initAndStart > af sdk started...")

        af.setCollectIMEI(true)
        af.setCollectAndroidID(true)
    }

    fun createInviteLink(context: Context, info: Info,
                         back: (Boolean, String) -> Unit) {
        val httpRefLink: LinkGenerator = ShareInviteHelper.generateInviteUrl(context)
        httpRefLink.let { link ->
            // bind deepLinkValue to distinct invite access from other deep link
            link.addParameter("deep_link_value", K_USER_INVITE)
            // The order sub1 to sub4 (role, account, package, server) must match the reads in
            // handleDeepLink and handleConversionData.
            link.addParameter("deep_link_sub1", info.roleId)
            link.addParameter("deep_link_sub2", info.accountId)
            link.addParameter("deep_link_sub3", info.packageId)
            link.addParameter("deep_link_sub4", info.serverId)
            link.setChannel("social splitting")
            link.setCampaign("invites")
        }
        httpRefLink.generateLink(context.applicationContext, object : LinkGenerator.ResponseListener {
            override fun onResponse(link: String?) {
                FunLog.d("[fpxAdsAf] >> AFHelper::createInviteLink > link: {0}", link)
                if (link != null) {
                    var curLink: String = link
                    // 加入扩展参数
                    if (!info.extParams.isNullOrBlank()) {
                        // extParams is appended unencoded. For example, extParams "a=1" turns a
                        // link without "?" into link?a=1, and a link that already has a query into
                        // link&a=1.
                        curLink = if (curLink.contains("?")) {
                            "$curLink&${info.extParams}"
                        } else {
                            "$curLink?${info.extParams}"
                        }
                    }
                    // Fixed copy of the finished link for the UI-thread lambda.
                    val resultLink = curLink
                    ThreadUtil.runOnUI {
                        back(true, resultLink)
                    }
                } else {
                    // A null link goes through the error path, so the caller still gets false plus
                    // a message.
                    onResponseError("create invite link fail: link is empty")
                }
            }

            override fun onResponseError(msg: String?) {
                FunLog.d("[fpxAdsAf] >> AFHelper::createInviteLink > error: {0}", msg)
                ThreadUtil.runOnUI {
                    back(false, "create invite link fail: $msg")
                }
            }
        })
    }

    /**
     * Only links whose deep_link_value equals the invite marker are turned into Info. All others
     * are ignored.
     */
    private fun handleDeepLink(ret: DeepLinkResult) {
        ret.deepLink?.let { deepLink ->
            if (deepLink.deepLinkValue?.equals(K_USER_INVITE) == true) {
                val roleId = deepLink.getStringValue("deep_link_sub1")
                val accountId = deepLink.getStringValue("deep_link_sub2")
                val packageId = deepLink.getStringValue("deep_link_sub3")
                val serverId = deepLink.getStringValue("deep_link_sub4")
                // A missing timestamp becomes an empty string, which fails to parse and yields -1.
                // This format uses a 'T' separator, unlike the conversion path.
                val clickTime = deepLink.getStringValue("timestamp") ?: ""
                val curClickTime = toTimestamp(clickTime, "yyyy-MM-dd'T'HH:mm:ss.SSS")
                mInviteObserver?.invoke(Info(
                    roleId = roleId,
                    accountId = accountId,
                    packageId = packageId,
                    serverId = serverId,
                    clickTime = curClickTime,
                ))
            }
        }
    }

    /**
     * Parses in UTC with a US locale and returns milliseconds since the epoch. Any exception or
     * null result gives -1.
     */
    private fun toTimestamp(datetime: String, format:String): Long {
        try {
            val sdf = SimpleDateFormat(format, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val d: Date? = sdf.parse(datetime)
            if (d != null) {
                return d.getTime()
            }
        } catch (ex: Throwable) {
            // unparsable dates fall through to -1
        }
        return -1L
    }

    ////////////////////////// callbacks

    override fun onConversionDataSuccess(p0: MutableMap<String, Any>?) {
        FunLog.d("[fpxAdsAf] >> AFHelper::onConversionDataSuccess > {0}", p0)
        p0?.let {
            handleConversionData(it)
        }
    }

    /**
     * Conversion data uses the click_time key and a format with a space instead of 'T'.
     */
    private fun handleConversionData(map: MutableMap<String, Any>) {
        map["deep_link_value"]?.let { deepLinkValue ->
            if (K_USER_INVITE == deepLinkValue.toString()) {
                val roleId: String? = map["deep_link_sub1"]?.toString()
                val accountId: String? = map["deep_link_sub2"]?.toString()
                val packageId: String? = map["deep_link_sub3"]?.toString()
                val serverId: String? = map["deep_link_sub4"]?.toString()
                val clickTime = map["click_time"]?.toString() ?: ""
                val curClickTime = toTimestamp(clickTime, "yyyy-MM-dd HH:mm:ss.SSS")
                mInviteObserver?.invoke(Info(
                    roleId = roleId,
                    accountId = accountId,
                    packageId = packageId,
                    serverId = serverId,
                    clickTime = curClickTime,
                ))
            }
        }
        // The whole map is forwarded whether or not it is an invite, after any invite has been
        // reported.
        mConversionDataObserver?.invoke(map)
    }

    override fun onConversionDataFail(p0: String?) {
        FunLog.d("[fpxAdsAf] >> AFHelper::onConversionDataFail > {0}", p0)
    }

    override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {
        FunLog.d("[fpxAdsAf] >> AFHelper::onAppOpenAttribution > {0}", p0)
    }

    override fun onAttributionFailure(p0: String?) {
        FunLog.d("[fpxAdsAf] >> AFHelper::onAttributionFailure > {0}", p0)
    }

    override fun onDeepLinking(ret: DeepLinkResult) {
        FunLog.d("[fpxAdsAf] >> AFHelper::onDeepLinking > {0}", ret)
        // Without an invite observer the parsed result would go nowhere, so parsing is skipped.
        if (mInviteObserver != null) {
            handleDeepLink(ret)
        }
    }
}
