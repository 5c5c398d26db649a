/*
 * Bridges two payment SDKs, FunPay and FunStore, to the wrapper layer. Requests come in through
 * the public methods, and results go back through BaseWrapperManager.wrapperCallback under the
 * "common" wrapper. Analytics and risk events are routed to FPXLogAgent. attachBaseContext
 * captures the game project name and init reads it later, so attachBaseContext has to run first or
 * FunPay is configured with a null project. FunPay's product list comes back in the callback that
 * init registers, so getFunPayProducts only produces a wrapper callback after init has found a
 * "funpay" server entry. FunStore is set up separately by initFunStore, whose single callback
 * dispatches FunStore events by their type.
 */
package com.obterex.sdk.fpx.common.funpay

import android.content.Context
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.common.CommonTemplate
import com.obterex.sdk.fpx.core.base.OnWrapperListener
import com.obterex.sdk.fpx.core.data.FPXProductData
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager
import com.obterex.sdk.funpay.Config
import com.obterex.sdk.funpay.FunPay
import com.obterex.sdk.funpay.FunPayCallback
import com.obterex.sdk.pay.fun_store.FunStore
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class FpxFunPay : CommonTemplate() {
    override fun getName(): String {
        return "fpx.common.funpay"
    }

    override fun getVersion(): String {
        return "25.12.0"
    }

    /**
     * Stays null until attachBaseContext reads extr.game_project. init then copies it into the
     * FunPay Config.
     */
    private var gameProject: String? = null


    override fun attachBaseContext(
        context: Context?,
        appConfigString: String?
    ) {
        val appConfig: JSONObject = FunJson.toJObject(appConfigString)

        val extrObject: JSONObject = FunJson.optJObject(appConfig, "extr")
        //项目名称
        gameProject = extrObject.optString("game_project")
    }

    override fun init(outParams: Map<String, String>?, listener: OnWrapperListener?) {
        // FunPay is configured only when the "servers" entry is a JSON object containing a
        // "funpay" key. In any other case init returns without touching FunPay.
        val serversObject = BaseWrapperManager.getInstance().getFpxConfig("servers")
        if (serversObject is JSONObject){
            if (serversObject.has("funpay")){
                val funPayObject = serversObject.optJSONObject("funpay")
                val configsObject = funPayObject?.optJSONObject("configs")

                // 接口地址
                val payUrl: String? = FunJson.optString(configsObject, "pay_url")
                // 获取地址
                val productsUrl = FunJson.optString(configsObject, "products_url")
                // 加密IV
                val apiIV = FunJson.optString(configsObject, "api_iv")
                // 加密KEY
                val apiKey = FunJson.optString(configsObject, "api_key")
                // 项目名称
                val gamePro = gameProject

                // The Config setters chain, each returning the Config. The finished config and
                // this callback are handed to FunPay together, and the callback is where
                // getFunPayProducts results arrive.
                val config = Config()
                    .setPayUrl(payUrl)
                    .setProductUrl(productsUrl)
                    .setApiIV(apiIV)
                    .setApiKey(apiKey)
                    .setGameProject(gamePro)
                FunPay.getInstance().init(config, object : FunPayCallback {
                    override fun onGetProductList(
                        code: Int,
                        errorMsg: String?,
                        productJson: JSONArray?
                    ) {
                        // An empty array counts as failure. For example, code 0 with zero products
                        // and a null errorMsg reports status -1 with the message "null|0".
                        if (code == 0 && productJson != null && productJson.length() > 0) {
                            val arrayList: ArrayList<FPXProductData> = arrayListOf()
                            for (i in 0 until productJson.length()) {
                                val item = productJson.getJSONObject(i)
                                // Entries that toFpxProduct rejects are dropped, so the reported
                                // list can be shorter than productJson.
                                val fpxProduct: FPXProductData? = toFpxProduct(item)
                                if (fpxProduct != null) {
                                    arrayList.add(fpxProduct)
                                }
                            }
                            val argsJson: JSONObject = JSONObject()
                            val productArray: JSONArray = JSONArray()
                            // Products are re-serialized through FPXProductData.toJson, so callers
                            // see FPX field names rather than FunPay's product_id and price keys.
                            for (data in arrayList) {
                                productArray.put(data.toJson())
                            }
                            FunJson.put(argsJson, "products", productArray)
                            // Success is signalled with status 1 and the list under "products".
                            // Failure uses status -1 with no arguments.
                            BaseWrapperManager.getInstance().wrapperCallback("common", "getFunPayProducts", 1, "get product list success", argsJson)

                        } else {
                            BaseWrapperManager.getInstance().wrapperCallback("common", "getFunPayProducts", -1, "$errorMsg|$code", null)
                        }
                    }

                    override fun onEagleBi(event: String?, args: MutableMap<String, Any>?) {
                        // FunPay's risk events are passed to the risk trace with the event name
                        // and args unchanged.
                        FPXLogAgent.getInstance().traceRisk(event, args)
                    }
                })
            }
        }
    }

    /**
     * Maps one FunPay product. product_id fills both outProductId and productId. The display price
     * is the currency symbol prefixed to the price string, so "$" and "0.99" give "$0.99".
     * amountFen is always set to 0. A null item yields null.
     */
    private fun toFpxProduct(item: JSONObject?): FPXProductData? {
        if (item == null){
            return null
        }
        val productData = FPXProductData()
        productData.outProductId = item.optString("product_id")
        productData.amount = item.optString("price")
        productData.currency = item.optString("currency")
        productData.price = item.optString("currency_symbol") + productData.amount
        productData.productId = item.optString("product_id")
        productData.amountFen = 0
        return productData
    }


    /**
     * 接口名称：调用pay端提供的原生接口-获取商品列表
     */
    fun getFunPayProducts(outParams: Map<String, Any>) {
        // outParams is ignored. The list is delivered to onGetProductList registered in init,
        // which emits the getFunPayProducts wrapper callback.
        FunPay.getInstance().getProductList()
    }

    /**
     * 接口名称：通过商品列表拉起FunPay
     *
     * @param outParams 内容包括：
     * order_id;     orderId       string
     * uid;          accountId     string
     * through_cargo;throughCargo   string
     */
    fun funPayWithParams(outParams: Map<String, Any>) {
        // order_id, uid and through_cargo must each be present and hold a String, otherwise the
        // cast throws before pay is called.
        val orderId: String = outParams["order_id"] as String
        val accountId: String = outParams["uid"] as String
        val throughCargo: String = outParams["through_cargo"] as String
        // The argument order differs from the map order: accountId comes first, then orderId, then
        // throughCargo.
        FunPay.getInstance().pay(accountId, orderId, throughCargo)
    }

    // ==================== FunStore ====================

    /**
     * 初始化 FunStore
     */
    fun initFunStore(params: Map<String, Any>?) {
        // A null or empty map skips FunStore initialization entirely, so no initFunStore callback
        // is sent.
        if (!params.isNullOrEmpty()) {
            FunStore.get().initSdk(JSONObject(params)) { code, msg, type, data ->
                FunLog.i("FpxFunPay.FunStore.callback code=${code.toInt()},msg=$msg,type=$type,data=${data}")
                // "init" answers the initFunStore call. "bi" and "eagle" go to the event and risk
                // traces, keyed by data's "event" field. Any other type is forwarded as a wrapper
                // callback whose method name is the type itself, with the message built as
                // "msg|code".
                when (type) {
                    "init" -> {
                        BaseWrapperManager.getInstance().wrapperCallback(
                            "common",
                            "initFunStore",
                            code.toInt(),
                            "$msg|${code.toInt()}",
                            data
                        )
                    }

                    "bi" -> {
                        FPXLogAgent.getInstance().traceEvent(FunJson.optString(data, "event"), data)
                    }

                    "eagle" -> {
                        FPXLogAgent.getInstance().traceRisk(FunJson.optString(data, "event"), data)
                    }

                    else -> {
                        /** 其他类型直接按type回调 */
                        BaseWrapperManager.getInstance().wrapperCallback(
                            "common",
                            "$type",
                            code.toInt(),
                            "$msg|${code.toInt()}",
                            data
                        )
                    }
                }
            }
        }
    }

    /**
     * 打开 FunStore
     */
    fun openFunStore(params: Map<String, Any>?) {
        if (!params.isNullOrEmpty()) {
            // Null or empty params make this do nothing. Otherwise the map is converted to JSON
            // and passed to FunStore under the action name "openFunStore".
            FunStore.get().callSdk("openFunStore", JSONObject(params))
        }
    }

    /**
     * 获取商品信息
     */
    fun getFunStoreProductInfo(params: Map<String, Any>?) {
        if (!params.isNullOrEmpty()) {
            // Uses the same guard and forwarding as openFunStore, under the action name
            // "getFunStoreProductInfo".
            FunStore.get().callSdk("getFunStoreProductInfo", JSONObject(params))
        }
    }

    companion object {
        private var sInstance: FpxFunPay? = null

        /**
         * Creates the shared instance lazily under the class lock, so concurrent first calls build
         * a single object. The module version is logged only on that first creation.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FpxFunPay {
            return sInstance ?: run {
                FunLog.logVersion(
                    "fpx.common.funpay",
                    "25.12.1",
                    "25.12.0",
                    "b3cad12c5f4fd92045b89d216fba2810ab4d8117"
                )
                FpxFunPay().also { sInstance = it }
            }
        }
    }

}
