/*
 * Builds JSON events for each stage of a payment flow and hands them to FunLogAgent's trackEagle.
 * Every public method builds a details object and passes it to report. report adds a shared trace
 * id, a running index and the Android SDK level before sending. The trace id is created on the
 * first report, or explicitly by createTraceId, and is reused until createTraceId replaces it.
 * Order-related stages start from PayInfo.toJObject, then add a status and, only on failure, the
 * error fields.
 */
package com.obterex.sdk.fpx.core.eagle

import android.os.Build
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.bi.FunLogAgent
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

object FpxPayEagle {
    /**
     * 全局唯一，所有event上报需要携带trace_id
     */
    private var mTraceId: String? = null

    /**
     * 上报index，每次上报+1
     */
    private var mIndex = 0

    /**
     * Replaces any current trace id, so later events are grouped under the new one; mIndex is not
     * reset, so the index keeps counting across traces.
     */
    @JvmStatic
    fun createTraceId(): String {
        mTraceId = UUID.randomUUID().toString()
        return mTraceId!!
    }

    /**
     * 获取商品列表
     */
    @JvmStatic
    fun payList(success: Boolean, httpCode: Int, errCode: Int, msg: String, url: String?) {
        val details = JSONObject()
        details.put("status", status(success))
        details.put("url", fixNull(url))
        // On success only status and url are sent; http_code, error_code and error_message are
        // added only when success is false, and payOrder, payVerify and consumeByServer follow the
        // same shape.
        if (!success) {
            details.put("http_code", httpCode)
            details.put("error_code", errCode)
            details.put("error_message", fixNull(msg))
        }
        report("pay_list", details)
    }


    /**
     * 商品刷新
     */
    @JvmStatic
    fun payProductRefresh() {
        // Sends an empty object, so the event carries only the trace_id, index and os_version that
        // report adds.
        val details = JSONObject()
        report("pay_product_refresh", details)
    }

    /**
     * IAP初始化
     */
    @JvmStatic
    fun payInit(
        payChannel: String,
        type: String?,
        success: Boolean,
        msg: String?
    ) {
        val details = JSONObject()
        details.put("status", status(success))
        details.put("channel", payChannel)
        details.put("product_type", fixNull(type))
        // Unlike the other stages, error_message is sent even on success, as "Null" when msg is
        // null.
        details.put("error_message", fixNull(msg))
        report("pay_init", details)
    }

    /**
     * IAP初始化商品池失败
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun payInitProductError(payChannel: String, type: String?, msg: String) {
        // No status field is written; the event name alone marks this as a failure.
        val details = JSONObject()
        details.put("channel", payChannel)
        details.put("product_type", fixNull(type))
        details.put("error_message", fixNull(msg))
        report("pay_init_product_error", details)
    }

    /**
     * 开始订单流程
     */
    @JvmStatic
    fun payStart(info: PayInfo) {
        val details = info.toJObject()
        report("pay_start", details)
    }


    /**
     * 创建并校验订单
     */
    @JvmStatic
    fun payOrder(
        info: PayInfo,
        success: Boolean,
        httpCode: Int,
        errCode: Int,
        msg: String,
        url: String?
    ) {
        val details = info.toJObject()
        details.put("status", status(success))
        details.put("url", fixNull(url))
        if (!success) {
            details.put("http_code", httpCode)
            details.put("error_code", errCode)
            details.put("error_message", fixNull(msg))
        }
        report("pay_order", details)
    }

    /**
     * IAP结果
     */
    @JvmStatic
    fun payPurchase(info: PayInfo, success: Boolean, code: Int, msg: String) {
        val details = info.toJObject()
        details.put("status", status(success))
        // Purchase, consume and end results have no url or http_code; the single code goes into
        // error_code.
        if (!success) {
            details.put("error_code", code)
            details.put("error_message", fixNull(msg))
        }
        report("pay_purchase", details)
    }

    /**
     * 确认订单信息
     */
    @JvmStatic
    fun payVerify(
        info: PayInfo,
        success: Boolean,
        httpCode: Int,
        errCode: Int,
        msg: String,
        url: String?
    ) {
        val details = info.toJObject()
        details.put("status", status(success))
        details.put("url", fixNull(url))
        if (!success) {
            details.put("http_code", httpCode)
            details.put("error_code", errCode)
            details.put("error_message", fixNull(msg))
        }
        report("pay_verify", details)
    }

    /**
     * 消耗
     */
    @JvmStatic
    fun payConsume(info: PayInfo, success: Boolean, code: Int, msg: String) {
        val details = info.toJObject()
        details.put("status", status(success))
        if (!success) {
            details.put("error_code", code)
            details.put("error_message", fixNull(msg))
        }
        report("pay_consume", details)
    }


    /**
     * 消耗通知服务器
     */
    @JvmStatic
    fun consumeByServer(
        info: PayInfo,
        success: Boolean,
        httpCode: Int,
        errCode: Int,
        msg: String,
        url: String?
    ) {
        val details = info.toJObject()
        details.put("status", status(success))
        details.put("url", fixNull(url))
        if (!success) {
            details.put("http_code", httpCode)
            details.put("error_code", errCode)
            details.put("error_message", fixNull(msg))
        }
        report("pay_consume_server", details)
    }

    /**
     * 结束一次支付
     */
    @JvmStatic
    fun payEnd(info: PayInfo, success: Boolean, code: Int, msg: String?) {
        val details = info.toJObject()
        details.put("status", status(success))
        if (!success) {
            details.put("error_code", code)
            details.put("error_message", fixNull(msg))
        }
        report("pay_end", details)
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun payUserConfig(payChannel: String, config: JSONObject) {
        // Writes into the caller's own config object, so channel, and later trace_id, index and
        // os_version, overwrite any same-named keys the caller had put there.
        config.put("channel", payChannel)
        report("pay_user_config", config)
    }

    /**
     * Null becomes the text "Null" so the key is still present in the JSON, since JSONObject.put
     * with a null value would drop the key instead.
     */
    private fun fixNull(str: String?): String {
        return str ?: "Null"
    }

    private fun status(success: Boolean): String {
        return if (success) "success" else "fail"
    }

    /**
     * Creates a trace id on first use, so events sent before any createTraceId call still share
     * one id.
     */
    private fun traceID(): String {
        return mTraceId ?: createTraceId()
    }

    private fun report(eventName: String, details: JSONObject) {
        FunJson.put(details, "trace_id", traceID())
        // Post-increment: the first event sends index 0, the next 1, and so on for every event.
        FunJson.put(details, "index", mIndex++)
        FunJson.put(details, "os_version", Build.VERSION.SDK_INT)
        // reporting failures are swallowed
        runCatching {
            FunLogAgent.getInstance().trackEagle(eventName, details, null)
        }
    }

    /**
     * Carries one order's fields through the stages; the order id, currency and other vars are
     * filled in later as the flow learns them, and every stage reads whatever is set at the time
     * it reports.
     */
    data class PayInfo(
        val payChannel: String?,
        var storeProductId //product_id
                : String?,
        var price //product_amount
                : String?
    ) {
        var orderId: String? = null
        var currency: String? = null
        var fpxProductId: String? = null
        var iapOrderInfo: String? = null

        /**
         * Product id and price start as null and are reported as "Null" until assigned.
         */
        constructor(payChannel: String?) : this(payChannel, null, null)

        /**
         * Builds a new object on each call, so a stage can add its own fields without affecting
         * the others; all seven keys are always present.
         */
        fun toJObject(): JSONObject {
            val details = JSONObject()
            details.put("channel", fixNull(payChannel))
            details.put("order_id", fixNull(orderId))
            details.put("product_id", fixNull(storeProductId))
            details.put("product_amount", fixNull(price))
            details.put("product_currency", fixNull(currency))
            details.put("fpx_product_id", fixNull(fpxProductId))
            details.put("iap_order_info", fixNull(iapOrderInfo))
            return details
        }
    }

}
