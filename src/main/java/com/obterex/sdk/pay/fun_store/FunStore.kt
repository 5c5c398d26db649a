/*
 * Serves as a single entry point through which a host app opens a payment store, looks up product
 * info or closes the SDK's views, and every outcome is returned through one callback. initSdk
 * stores that callback and asks ApiUtil to initialize, and handleInitApiRet keeps the returned
 * Config. callSdk sends each method name to a private handler. openFunStore answers at once when
 * defPayType is preset, and otherwise asks the server before it shows the store view or falls back
 * to IAP. initSdk must run before callSdk, because while backHandler is null, results are dropped
 * without notice.
 */
package com.obterex.sdk.pay.fun_store

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.FunViewManager
import com.obterex.sdk.pay.fun_store.data.Config
import com.obterex.sdk.pay.fun_store.data.PayInfo
import com.obterex.sdk.pay.fun_store.utils.ApiUtil
import com.obterex.sdk.pay.fun_store.utils.Eagle
import com.obterex.sdk.pay.fun_store.views.FunStoreView

import org.json.JSONObject

/**
 * The private constructor and the companion's sInstance keep one shared instance, which get()
 * returns.
 */
class FunStore private constructor() {
    companion object {
        const val TAG = "[funStore]"
        const val METHOD_OPEN = "openFunStore"
        const val METHOD_PRODUCT = "getFunStoreProductInfo"
        const val METHOD_CLOSE = "cleanAllView"

        const val TYPE_INIT = "init"
        const val TYPE_EAGLE = "eagle"
        const val TYPE_OPEN_STORE = "openFunStore"
        const val TYPE_GET_PRODUCTS = "getFunStoreProductInfo"
        const val TYPE_BI = "bi"

        const val PAY_CANCEL = 0
        const val PAY_IAP = 1
        const val PAY_FUNSTORE = 2

        @JvmStatic
        fun get(): FunStore {
            return sInstance
        }

        /**
         * Runs once when the class is first loaded, so the version is logged before any instance
         * is used.
         */
        init {
            SdkInfo.print()
        }

        private val sInstance = FunStore()
    }

    /**
     * Set by handleInitApiRet even when init fails, so it can stay null; openFunStore then uses
     * "external" as the open type.
     */
    internal var config: Config? = null
    /**
     * Receives code (1 or 0), message, a type tag such as TYPE_INIT or TYPE_BI, and data.
     */
    internal var backHandler: ((Int, String, String, JSONObject) -> Unit)? = null
    /**
     * Only PAY_IAP (1) and PAY_FUNSTORE (2) skip the server query; -1, PAY_CANCEL or any other
     * value goes to askProductInfo.
     */
    internal var defPayType = -1

    /**
     * Flattens the four-argument callback into one JSON object, e.g. (1, "ok", "init", data)
     * becomes {"code":1,"message":"ok","type":"init","data":data}; with a null handler, results
     * are discarded.
     */
    fun initSdk(configJson: JSONObject, handler: ((JSONObject) -> Unit)?) {
        val backHandle: (Int, String, String, JSONObject) -> Unit = { code, msg, type, data ->
            handler?.let {
                val ret = JSONObject()
                ret.put("code", code)
                ret.put("message", msg)
                ret.put("type", type)
                ret.put("data", data)
                it.invoke(ret)
            }
        }
        initSdk(configJson, backHandle)
    }

    /**
     * Each call replaces backHandler, so only the latest handler receives results.
     */
    fun initSdk(configJson: JSONObject, handler: ((Int, String, String, JSONObject) -> Unit)?) {
        FunLog.d("$TAG >> FunStore::initSdk > config: {0}", configJson)
        backHandler = handler
        ApiUtil.askInit(configJson, this::handleInitApiRet)
    }

    fun callSdk(msgJson: JSONObject) {
        // The !! throws NullPointerException when optString yields null for a missing "method".
        val method = FunJson.optString(msgJson, "method")!!
        callSdk(method, msgJson)
    }

    fun callSdk(method: String, msgJson: JSONObject) {
        FunLog.d("$TAG >> FunStore::callSdk > method: {0} ,msgJson: {1}", method, msgJson)
        // An unrecognised method is ignored and sends no callback.
        when (method) {
            METHOD_OPEN -> openFunStore(msgJson)
            METHOD_PRODUCT -> getFunStoreProductInfo(msgJson)
            METHOD_CLOSE -> closeAllView()
            else -> {}
        }
    }

    private fun openFunStore(msgJson: JSONObject) {
        val productId = FunJson.optString(msgJson, "product_id")
        val productInfo = PayInfo(productId)
        productInfo.iapPrice = FunJson.optString(msgJson, "display_price")
        productInfo.orderId = FunJson.optString(msgJson, "order_id")
        // Example: with defPayType 2 and a null config, the host gets payType 2 with openType
        // "external".
        when (defPayType) {
            PAY_IAP -> {
                backOpenFunStoreRet(PAY_IAP, "", productInfo.productId)
                Eagle.payType(productInfo, PAY_IAP, true)
                biReport(
                    "select_payment_method",
                    JSONObject().apply {
                        put("pay_method", "google")
                        put("iap_product", productInfo.productId)
                        put("order_id", productInfo.orderId)
                        put("base_price", productInfo.iapPrice)
                        put("base_price_1", productInfo.funStorePrice)
                        // no_reminder is 1 on both preset paths and 0 on the server-fallback path.
                        put("no_reminder", 1)
                    }
                )
            }
            PAY_FUNSTORE -> {
                val openType = config?.openType ?: "external"
                backOpenFunStoreRet(PAY_FUNSTORE, openType, productInfo.productId)
                Eagle.payType(productInfo, PAY_FUNSTORE, true)
                biReport(
                    "select_payment_method",
                    JSONObject().apply {
                        put("pay_method", "obterex_store")
                        put("iap_product", productInfo.productId)
                        put("order_id", productInfo.orderId)
                        put("base_price", productInfo.iapPrice)
                        put("base_price_1", productInfo.funStorePrice)
                        put("no_reminder", 1)
                    }
                )
            }
            else -> {
                // No preset pay type: ask the server whether the store is available for this product
                val extendJson = FunJson.optJObject(msgJson, "extend")!!
                // On success, this path shows the store view and sends no open-store callback; on
                // failure, it reports IAP and passes false to Eagle.payType instead of true.
                ApiUtil.askProductInfo(productInfo, extendJson) { ok, msg, _productInfo, _ ->
                    if (ok) {
                        FunStoreView.show(FunSdk.getActivity(), _productInfo)
                    } else {
                        backOpenFunStoreRet(PAY_IAP, "", _productInfo.productId)
                        Eagle.payType(productInfo, PAY_IAP, false)
                        biReport(
                            "select_payment_method",
                            JSONObject().apply {
                                put("pay_method", "google")
                                put("iap_product", productInfo.productId)
                                put("order_id", productInfo.orderId)
                                put("base_price", productInfo.iapPrice)
                                put("base_price_1", productInfo.funStorePrice)
                                put("no_reminder", 0)
                            }
                        )
                    }
                }
            }
        }
    }

    private fun getFunStoreProductInfo(msgJson: JSONObject) {
        val productId = FunJson.optString(msgJson, "product_id")
        val productInfo = PayInfo(productId)
        productInfo.iapPrice = FunJson.optString(msgJson, "display_price")
        productInfo.orderId = FunJson.optString(msgJson, "order_id")
        // The "extend" object is required here; the !! throws when it is null.
        val extendJson = FunJson.optJObject(msgJson, "extend")!!
        // Passes the server's result and message straight to the host under TYPE_GET_PRODUCTS,
        // with 1 for success and 0 for failure.
        ApiUtil.askProductInfo(productInfo, extendJson) { ok, msg, _productInfo, dataJson ->
            backHandler?.invoke(if (ok) 1 else 0, msg, TYPE_GET_PRODUCTS, dataJson)
        }
    }

    private fun closeAllView() {
        // Closes the views registered under this SDK's name() key.
        FunViewManager.closeAllView(SdkInfo.name())
    }

    private fun handleInitApiRet(success: Boolean, msg: String, config: Config?, data: JSONObject) {
        this.config = config
        backHandler?.invoke(if (success) 1 else 0, msg, TYPE_INIT, data)
    }

    /**
     * Always reports code 1 and "ok"; the host learns the chosen path from payType.
     */
    internal fun backOpenFunStoreRet(payType: Int, openType: String, productId: String) {
        backHandler?.invoke(1, "ok", TYPE_OPEN_STORE, JSONObject().apply {
            put("payType", payType)
            put("openType", openType)
            put("productId", productId)
        })
    }

    /**
     * Writes the event name into the caller's own JSON object, then sends it as type "bi".
     */
    internal fun biReport(event: String, dataJson: JSONObject) {
        FunJson.put(dataJson, "event", event)
        backHandler?.invoke(1, "ok", TYPE_BI, dataJson)
    }
}
