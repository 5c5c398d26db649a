/*
 * Adapts the Unity Ads SDK to the shared AdvertTemplate contract through one eagerly created
 * instance. attachBaseContext must run before init: it parses the JSON config and stores the
 * gameId and event mapping, and init reads the gameId. If the config is blank nothing is stored,
 * so init logs and returns without starting Unity Ads. Event tracking only logs.
 */
package com.obterex.sdk.fpx.unity

import android.content.Context
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.advert.AdsPlatform
import com.obterex.sdk.fpx.advert.AdvertTemplate
import com.obterex.sdk.fpx.advert.AdvertWrapperInternal
import com.obterex.sdk.fpx.advert.unity.SdkInfo
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

class AdvertUnity private constructor() : AdvertTemplate() {
    companion object {
        const val TAG = "[fpxAdsUnity]"

        /**
         * This block comes before sInstance, so the SDK info is printed before the instance is
         * built, on first use of the companion.
         */
        init {
            SdkInfo.print()
        }

        private val sInstance: AdvertUnity = AdvertUnity()

        @JvmStatic
        fun getInstance(): AdvertUnity {
            return sInstance
        }
    }

    override fun getAdvertName(): String? {
        return SdkInfo.name();
    }

    override fun getAdvertVersion(): String? {
        return SdkInfo.sdkVersion();
    }

    override fun getAdsPlatform(): AdsPlatform? {
        return AdsPlatform.Unity
    }

    /**
     * Set only by attachBaseContext, from the config's "extr" object.
     */
    private var mEventMapping: Map<String?, String?>? = null
    private var gameId: String? = null

    override fun attachBaseContext(context: Context?, config: String?) {
        FunLog.d("$TAG >> AdvertUnity::attachBaseContext > config: {0}", config)
        if (config.isNullOrBlank()) {
            FunLog.e("$TAG >> AdvertUnity::attachBaseContext > 配置参数获取失败!")
            return
        }
        // The config is expected as JSON like {"extr":{"gameId":"..."}}; init goes on only when
        // the gameId read here is non-blank.
        val data = FunJson.toJObject(config)
        val jExtr = FunJson.optJObject(data, "extr")
        gameId = FunJson.optString(jExtr, "gameId")
        mEventMapping = AdvertWrapperInternal.getInstance().getMapping(jExtr)
    }

    override fun init() {
        // The base init runs even when gameId is missing.
        super.init()
        if (gameId.isNullOrBlank()) {
            FunLog.e("$TAG >> AdvertUnity::init > mKey is null")
            return
        }
        val activity = FunSdk.getActivity()
        try {
            // Initialization is asynchronous and both outcomes are only logged, so nothing here
            // records success. An exception thrown synchronously is caught below.
            UnityAds.initialize(
                activity.applicationContext,
                gameId,
                ConfigTools.isSandbox,
                object : IUnityAdsInitializationListener {
                    override fun onInitializationComplete() {
                        FunLog.i("$TAG >> AdvertUnity:UnityAds.initialize> onInitializationComplete")
                    }

                    override fun onInitializationFailed(
                        error: UnityAds.UnityAdsInitializationError?,
                        message: String?
                    ) {
                        FunLog.i(
                            "$TAG >> AdvertUnity:UnityAds.initialize> onInitializationFailed code{0} msg: {1}",
                            error?.name, message
                        )
                    }

                })
        } catch (e: Exception) {
            FunLog.e("$TAG >> AdvertUnity::init > exception", e)
        }

    }

    /**
     * Events are never forwarded to Unity Ads; eventInfo is ignored.
     */
    override fun track(eventId: String?, eventInfo: Map<String, Any>?) {
        FunLog.d("AdvertUnity.track not support, eventId: {0}", eventId)
    }
}
