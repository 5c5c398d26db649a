/*
 * Builds tracking events for the store and passes them to the host app. Each public method puts
 * its own fields into a new JSONObject and then calls sendEagle. sendEagle adds the event name,
 * the tag, a trace id shared by all events and the SDK version. It then hands the object to
 * FunStore's backHandler, and if no handler is set the event is quietly dropped.
 */
package com.obterex.sdk.pay.fun_store.utils

import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.pay.fun_store.FunStore
import com.obterex.sdk.pay.fun_store.SdkInfo
import com.obterex.sdk.pay.fun_store.data.PayInfo
import org.json.JSONObject
import java.util.UUID

object Eagle {
    /**
     * This value is created once, when the object is first used, so every event in one process has
     * the same trace_id and can be matched up.
     */
    private val traceId = UUID.randomUUID().toString()

    /**
     * enable receives askInit's status string, not a boolean. Error fields are added only on
     * failure.
     */
    fun initApi(success: Boolean, errCode: Int, errMsg: String, url: String, enable: String? = null, openType: String? = null) {
        val json = JSONObject()
        json.put("url", url)
        json.put("enable", enable ?: "")
        json.put("openType", openType ?: "")
        if (success) {
            json.put("status", "success")
        } else {
            json.put("status", "fail")
            json.put("error_code", errCode)
            json.put("error_message", errMsg)
        }
        sendEagle("funstore_init", json)
    }

    fun showView(payInfo: PayInfo) {
        val json = JSONObject()
        json.put("product_id", payInfo.productId)
        json.put("order_id", payInfo.orderId)
        json.put("display_price_1", payInfo.iapPrice)
        // display_price_1 is the in-app price and display_price_2 is the store price, which
        // askProductInfo fills from the server's display_price.
        json.put("display_price_2", payInfo.funStorePrice)
        sendEagle("funstore_show", json)
    }

    fun payType(payInfo: PayInfo, payType: Int, dontTips: Boolean) {
        val json = JSONObject()
        json.put("product_id", payInfo.productId)
        json.put("order_id", payInfo.orderId)
        json.put("display_price_1", payInfo.iapPrice)
        json.put("display_price_2", payInfo.funStorePrice)
        json.put("pay_type", payType)
        json.put("not_show_again", dontTips)
        sendEagle("funstore_pay_type", json)
    }

    fun productInfoApi(success: Boolean, errCode: Int, errMsg: String, url: String, payInfo: PayInfo) {
        val json = JSONObject()
        json.put("url", url)
        json.put("product_id", payInfo.productId)
        json.put("order_id", payInfo.orderId)
        json.put("display_price_1", payInfo.iapPrice)
        json.put("display_price_2", payInfo.funStorePrice)
        if (success) {
            json.put("status", "success")
        } else {
            json.put("status", "fail")
            json.put("error_code", errCode)
            json.put("error_message", errMsg)
        }
        sendEagle("funstore_product_info", json)
    }

    fun downloadImageFail(key: String, url: String) {
        val json = JSONObject()
        // The key and url are joined with "||" into one field.
        json.put("url", "$key||$url")
        sendEagle("funstore_download_image", json)
    }

    private fun sendEagle(event: String, dataJo: JSONObject) {
        FunJson.put(dataJo, "event", event)
        FunJson.put(dataJo, "bi_tag", "eagle")
        FunJson.put(dataJo, "trace_id", traceId)
        FunJson.put(dataJo, "lib_version", SdkInfo.sdkVersion())
        // The fixed values 1, "ok" and "eagle" let the host tell these events apart from other
        // callbacks on the same handler.
        FunStore.get().backHandler?.invoke(1, "ok", "eagle", dataJo)
    }
}
