/*
 * Sends the store's two server requests and turns the replies into the SDK's state. askInit sends
 * the game's identity and device details to the init endpoint and builds the Config that later
 * calls depend on. askProductInfo reuses that Config to ask for one product's store price and
 * text, writing the results into the given PayInfo. Both methods report to their handler first and
 * then log the outcome through Eagle, on success and on failure alike.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunRequestBody
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.`milavia`.sdk.base.utils.FunSizeAdapter
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.data.UIRes
import org.json.JSONObject
import java.util.Locale

object ApiUtil {

    /**
     * Never throws for a failed request: a network failure still calls handler with false, the
     * error text, a Config marked disabled and an empty JSON object.
     */
    fun askInit(config: JSONObject, handler: (success: Boolean, msg: String, cfg: Config, data: JSONObject) -> Unit) {
        val baseUrl = FunJson.optString(config, "base_url")
        val isLandscape = FunSizeAdapter.isLandscape()
        val gameProject = FunJson.optString(config, "game_project")
        val source = FunJson.optString(config, "source", "android_fpstore")
        val openId = FunJson.optString(config, "openid")
        val uid = FunJson.optLong(config, "uid")
        val accountId = FunJson.optString(config, "account_id")
        val lang = FunJson.optString(config, "lang")
        // Passing null as the default lets an absent device_country be detected, so the device
        // locale can fill it in below.
        val deviceCountry = FunJson.optString(config, "device_country", null as String?)

        // Any failure while setting the language is swallowed, so a bad lang value or a missing
        // activity does not stop the init request.
        kotlin.runCatching {
            FunLanguageUtils.init(FunSdk.getActivity(), lang)
        }

        // The caller's extend object is the request body, and the fields below overwrite any of
        // its keys with the same names.
        val jObj = FunJson.optJObject(config, "extend")
        jObj.put("game_project", gameProject)
        jObj.put("source", source)
        jObj.put("openid", openId)
        jObj.put("uid", uid)
        jObj.put("account_id", accountId)
        jObj.put("city_level", FunJson.optInt(config, "city_level"))
        jObj.put("device_country", deviceCountry ?: Locale.getDefault().country)
        jObj.put("register_ip", FunJson.optString(config, "register_ip"))
        jObj.put("server", FunJson.optInt(config, "server"))
        jObj.put("lang", lang)
        // 1 means landscape and 2 means any other orientation.
        jObj.put("orientation",  if (isLandscape) 1 else 2)


        // Up to 3 retries 500 ms apart are requested here.
        val request = FunRequest.Builder()
            .url("$baseUrl/api/direct/init")
            .post(FunRequestBody.createJsonBody(jObj.toString()))
            .retryCount(3)
            .retryIntervalMs(500)
            .build()
        FunHttpHelper.send(request, object : FunCallback {
            override fun onResponse(resp: FunResponse) {
                FunLog.d("[funStore] >> ApiUtil::askInit > {0}", resp)
                val bodyJson = resp.bodyJson()
                FunLog.d("[funStore] >> ApiUtil::askInit > bodyJson: {0}", bodyJson)
                // A body with no code reads as -1, which counts as failure.
                val code = FunJson.optInt(bodyJson, "code", -1)
                val msg = FunJson.optString(bodyJson, "message")
                val data = FunJson.optJObject(bodyJson, "data")
                val images = FunJson.optJObject(data, "images")
                val primaryColor = FunJson.optInt(data, "primary_color")
                val status = FunJson.optString(data, "status")
                val isMJ = FunJson.optInt(data, "is_mj") == 1

                // The store is enabled only when code is 0 and the status is "open"
                val success = code == 0 && status == "open"

                val popupMsg = FunJson.optString(data, "popup_msg")
                val openType = FunJson.optString(data, "open_type")

                val uiRes = UIRes(images, primaryColor, isLandscape, isMJ)
                // Config's enabled flag uses the stricter success test, but the handler's first
                // argument below is only code == 0. So a reply with code 0 and status "closed"
                // reports true while the store stays disabled.
                val newConfig = Config(baseUrl, gameProject, source, openId, uid, accountId, lang, success, popupMsg, openType, primaryColor, uiRes)
                newConfig.storeName = FunJson.optString(data, "store_name")
                handler.invoke(code == 0, msg, newConfig, data)

                // errMsg is the HTTP line plus the raw body. Eagle records it only when code is
                // not 0, for example "200 | {\"code\":5,...}".
                Eagle.initApi(code == 0, code, "200 | " + resp.bodyString(), resp.url() , status, newConfig.openType)
            }

            override fun onFailure(ex: FunHttpException) {
                FunLog.e("[funStore] >> ApiUtil::askInit > fail: {0}", ex.httpInfo())
                // Only the orientation is known here, so the other UI fields keep their defaults.
                val uiRes = UIRes(isLandscape = isLandscape)
                handler(false, ex.httpInfo(), Config(baseUrl, gameProject, source, openId, uid, accountId, lang, false, uiRes = uiRes), JSONObject())

                Eagle.initApi(false, -1, ex.httpInfo(), ex.url(), "", "")
            }

        })
    }

    /**
     * FunStore's config must already be set, or the !! throws before any request is sent.
     * extendJson is changed in place and sent as the body.
     */
    fun askProductInfo(payInfo: PayInfo, extendJson: JSONObject, handler: (success: Boolean, msg: String, pay: PayInfo, data: JSONObject) -> Unit) {
        val config = FunStore.get().config!!
        extendJson.put("game_project", config.project)
        extendJson.put("source", config.source)
        extendJson.put("openid", config.openId)
        extendJson.put("uid", config.uid)
        extendJson.put("account_id", config.accountId)
        extendJson.put("lang", config.lang)

        extendJson.put("product_id", payInfo.productId)
        // The identity fields come from the stored Config, not from the caller, so they overwrite
        // any same-named keys in extendJson.
        extendJson.put("order_id", payInfo.orderId)

        val request = FunRequest.Builder()
            .url("${config.baseUrl}/api/direct/product")
            .post(FunRequestBody.createJsonBody(extendJson.toString()))
            .toUIThread()
            .build()
        FunHttpHelper.send(request, object : FunCallback{
            override fun onResponse(resp: FunResponse) {
                FunLog.d("[funStore] >> ApiUtil::askProductInfo > {0}", resp)
                val bodyJson = resp.bodyJson()
                FunLog.d("[funStore] >> ApiUtil::askProductInfo > bodyJson: {0}", bodyJson)
                val code = FunJson.optInt(bodyJson, "code", -1)
                val msg = FunJson.optString(bodyJson, "message")
                val data = FunJson.optJObject(bodyJson, "data")
                val LangContents = FunJson.optJObject(data, "lang_contents")

                // payInfo is updated before the handler and Eagle run, even when code is not 0, so
                // both see the server's price and the two text lines with their styles.
                payInfo.funStorePrice = FunJson.optString(data, "display_price")
                payInfo.funStoreLine1 = FunJson.optString(LangContents, "content_1")
                payInfo.funStoreLine1Style = FunJson.optString(LangContents, "content_1_style")
                payInfo.funStoreLine2 = FunJson.optString(LangContents, "content_2")
                payInfo.funStoreLine2Style = FunJson.optString(LangContents, "content_2_style")

                handler.invoke(code == 0, msg, payInfo, data)

                Eagle.productInfoApi(code == 0, code, "200 | " + resp.bodyString(), resp.url(), payInfo)
            }

            override fun onFailure(ex: FunHttpException) {
                FunLog.e("[funStore] >> ApiUtil::askProductInfo > fail: {0}", ex.httpInfo())
                // payInfo keeps whatever price and text it held before, because onFailure does not
                // touch them.
                handler.invoke(false, ex.httpInfo(), payInfo, JSONObject())

                Eagle.productInfoApi(false, -1, ex.httpInfo(), ex.url(), payInfo)
            }
        })
    }
}
