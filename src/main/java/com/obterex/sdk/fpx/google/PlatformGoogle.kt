/*
 * Connects the SDK's pay interface to the Google Play Billing client: it loads store prices into
 * product records, opens the store purchase screen for an order, and sends each purchase the store
 * reports to the server for verification before it is consumed or acknowledged. A live purchase
 * goes pay → payImpl → launchBillingFlow. The store answers in onPurchasesUpdated, which passes
 * the purchase through handleOwnedPurchases → verifyOrder → PlatformApi.verifyOrder →
 * consumePurchase → consumeInApp or consumeSubs, and calls toServerConsume if a local consume
 * fails. checkOwnedPurchases sends purchases the store still lists down the same path. Most
 * billing calls go through execute, which connects first while isConnected is false. init must run
 * first because it creates mClient, and mProductDetailsMap must be filled by a details query
 * before payImpl or consumePurchase can use a product.
 */
package com.obterex.sdk.fpx.google

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult.InAppMessageResponseCode
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunJson
import com.`milavia`.sdk.base.utils.thread.ThreadUtil
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.core.data.FPXGameData
import com.obterex.sdk.fpx.core.data.FPXProductData
import com.obterex.sdk.fpx.core.eagle.FpxPayEagle
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler
import com.obterex.sdk.fpx.platform.PlatformTemplate
import com.obterex.sdk.fpx.platform.api.PlatformApi
import com.obterex.sdk.fpx.platform.google.pay.SdkInfo
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo
import com.obterex.sdk.fpx.platform.pay.IFPXPay
import com.obterex.sdk.fpx.platform.product.ProductManager
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Singleton with a private constructor, reached only through getInstance. It is also the
 * PurchasesUpdatedListener of the billing client it builds, so every purchase result arrives in
 * onPurchasesUpdated.
 */
class PlatformGoogle private constructor(): PlatformTemplate(), IFPXPay, PurchasesUpdatedListener {
    companion object {
        const val TAG = "[fpxPayGoogle]"

        const val PAY_CHANNEL = "Google"

        /**
         * Minimum gap in elapsed-realtime milliseconds between two accepted runs of
         * checkOwnedPurchases.
         */
        const val CHECK_OWNED_PURCHASES_TIME_INTERVAL = 1000L   // 1s

        /**
         * Runs once, when the companion is initialised, so the SDK info is printed before the
         * instance exists.
         */
        init {
            SdkInfo.print()
        }

        /**
         * Created eagerly, so each call of getInstance returns this same object.
         */
        private val _instance = PlatformGoogle()
        @JvmStatic
        fun getInstance(): PlatformGoogle {
            return _instance
        }
    }

    override fun getPlatformName(): String = SdkInfo.name()

    override fun getPlatformVersion(): String = SdkInfo.version()

    override fun payChannel(): String = PAY_CHANNEL

    override fun showPayFailTips(): Boolean = mShowPayFailTips
    /**
     * Default of true holds until attachBaseContext reads the "sdk_show_pay_fail_tips" key.
     */
    private var mShowPayFailTips: Boolean = true

    /**
     * Only the connect callbacks set this. It starts as false, so the first execute call always
     * starts a connection.
     */
    private var isConnected = false

    /**
     * Stays null until init runs. Calls made through mClient?. before init do nothing.
     */
    private var mClient: BillingClient? = null

    /**
     * Store prices arrive in micros, and 1,000,000 micros make one currency unit, so 2500000
     * micros becomes 2.50.
     */
    private val mDivisor = BigDecimal("1000000")

    /**
     * Zero at start, so the first check is normally accepted because elapsedRealtime counts from
     * boot.
     */
    private var mLastCheckOwnedPurchasesTs: Long = 0

    /**
     * Keyed by store product id. Only successful queries in queryProductDetails fill it. payImpl,
     * consumePurchase, sendPurchaseEvent and reportPurchase read it, and it lives only in memory.
     */
    private val mProductDetailsMap = ConcurrentHashMap<String, ProductDetails>()

    /**
     * Keyed by store product id, not by purchase. While one purchase of a product waits for server
     * verification, any other purchase of that product is ignored by verifyOrder.
     */
    private val mVerifyingPurchases = ConcurrentHashMap<String, Purchase>()

    /**
     * Maps a store product id to the order last paid for it. A second pay for the same product
     * replaces the entry, and onPurchasesUpdated removes it.
     */
    private val mPayOrders = ConcurrentHashMap<String, FpxOrderInfo>()

    /**
     * Order of the most recent pay call. Failure reporting reads it, and reportPurchase clears it
     * after each trace.
     */
    private var mLastOrderInfo: FpxOrderInfo? = null

    /**
     * Deprecated overload that does nothing. Callers must use the JSONObject variant.
     */
    @Deprecated("used PlatformGoogle#attachBaseContext(Context?, JSONObject?) instead")
    override fun attachBaseContext(context: Context?, config: String?) {
    }

    /**
     * Runs the base setup first, then reads the pay-fail-tips flag from mExtrConfig, defaulting to
     * true. It always returns true.
     */
    override fun attachBaseContext(context: Context?, jo: JSONObject?): Boolean {
        super.attachBaseContext(context, jo)
        FunLog.d("$TAG >> PlatformGoogle::attachBaseContext: config: {0}", jo)
        mShowPayFailTips = FunJson.optBool(mExtrConfig, "sdk_show_pay_fail_tips", true)
        return true
    }

    override fun init() {
        super.init()
        // Pending purchases are enabled for one-time products only, so a pending in-app purchase
        // reaches handleOwnedPurchases with a state other than PURCHASED.
        val params = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        // Registers this object as the purchase listener. No connection is started here; the first
        // execute call opens it.
        mClient = BillingClient.newBuilder(FunSdk.getAppContext()).setListener(this).enablePendingPurchases(params).build()
        // Called directly on the client, not through execute, and only reports the user's country
        // code to analytics.
        checkUserBillingConfig()
    }

    /**
     * Queries store details for the given products, then on the UI thread copies store prices into
     * the matching records. The same list object, updated in place, is passed to the callback,
     * even when some or all queries failed.
     */
    override fun initProductList(fpxProducts: List<FPXProductData>?, callback: ICommonCallback<List<FPXProductData>>?) {
        FunLog.d("$TAG >> PlatformGoogle::initProductList")
        pullLocalizedProduct(fpxProducts) { _, findList ->
            ThreadUtil.runOnUI {
                // Indexed by store product id. If two records share an id, only the later one
                // receives prices.
                val newMap = LinkedHashMap<String?, FPXProductData>()
                for (item in fpxProducts!!) {
                    newMap[item.getStoreProductId()] = item
                }
                for (details in findList) {
                    // A details entry with no matching record gives null here, and fixFpxProduct
                    // skips it.
                    val fpxProduct = newMap[details.productId]
                    fixFpxProduct(fpxProduct, details)
                }
                callback?.callback(fpxProducts)
            }
        }
    }

    /**
     * Entering the game re-checks owned purchases, so purchases left unverified in a previous
     * session are sent to the server again.
     */
    override fun enterGame(gameData: FPXGameData?) {
        FunLog.d("$TAG >> PlatformGoogle::enterGames")
        checkOwnedPurchases()
    }

    /**
     * Records the order for analytics and for later failure reports, then starts payImpl with one
     * retry allowed. Only exceptions thrown synchronously by payImpl are handled here, with code
     * 10300. Failures reported through callbacks are handled inside payImpl. A missing product
     * ends with 10302 and leaves mLastOrderInfo unchanged.
     */
    override fun pay(orderInfo: FpxOrderInfo) {
        FunLog.d("$TAG >> PlatformGoogle::pay > {0}", orderInfo)

        val payInfo = FpxPayEagle.PayInfo(payChannel())
        val fpxProduct = orderInfo.fpxProduct
        payInfo.fpxProductId = orderInfo.productId
        payInfo.orderId = orderInfo.orderId
        payInfo.price = fpxProduct?.amount
        payInfo.currency = fpxProduct?.currency
        payInfo.storeProductId = fpxProduct?.getStoreProductId()

        if (fpxProduct != null) {
            fpxProduct.getStoreProductId()?.let {
                mPayOrders[it] = orderInfo
            }
            mLastOrderInfo = orderInfo

            // A count of 1 lets payImpl query missing product details once before giving up.
            val e = runCatching {
                payImpl(orderInfo, payInfo, 1)
            }.exceptionOrNull()

            if (e != null) {
                FunLog.w("$TAG >> PlatformGoogle::pay > call payImpl fail", e)
                val msg = "$PAY_CHANNEL: pay impl fail, exception: ${e.message}"
                FpxPayEagle.payPurchase(payInfo, false, 10300, msg)
                FpxPayEagle.payEnd(payInfo, false, 10300, msg)

                // Cleared so that a later store error is not reported against this failed order.
                mLastOrderInfo = null
                payCallback(10300, msg, null)
            }
        } else {
            FunLog.w("$TAG >> PlatformGoogle::pay > not found fpxProduct info")
            FpxPayEagle.payPurchase(payInfo, false, 10302, "$PAY_CHANNEL: not found product")
            FpxPayEagle.payEnd(payInfo, false, 10302, "$PAY_CHANNEL: not found product")
            payCallback(10302, "pay fail(not found product)", null)
        }
    }

    /**
     * With cached details, it connects if needed and opens the store purchase screen on the UI
     * thread. Without them it queries the product and calls itself again with count - 1; at count
     * 0 it fails with 10305. Trace from pay: count 1 misses, queries, then calls payImpl with 0;
     * if the query did not cache the details, that call fails.
     */
    private fun payImpl(orderInfo: FpxOrderInfo, payInfo: FpxPayEagle.PayInfo, count: Int) {

        // pay calls this only after checking that fpxProduct is not null.
        val fpxProduct = orderInfo.fpxProduct!!
        val details = mProductDetailsMap[fpxProduct.getStoreProductId()]

        if (details != null) {
            FunLog.d("$TAG >> PlatformGoogle::payImpl > find details by {0}", details.productId)

            execute({
                FunLog.d("$TAG >> PlatformGoogle::payImpl > build params [{0}]", orderInfo.orderId)

                ThreadUtil.runOnUI {
                    // The isUsed flag ensures an order opens the purchase screen at most once,
                    // even if this block is reached twice.
                    if (orderInfo.isUsed) {
                        FunLog.w("$TAG >> PlatformGoogle::payImpl > orderId has been used")
                        return@runOnUI
                    }
                    orderInfo.isUsed = true

                    val detailsParamsList = ArrayList<BillingFlowParams.ProductDetailsParams>()

                    val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    builder.setProductDetails(details)
                    // Only subscriptions have offer details. The token of the first offer is used;
                    // one-time products get no token.
                    if (details.subscriptionOfferDetails?.isEmpty() == false) {
                        builder.setOfferToken(details.subscriptionOfferDetails!!.get(0).offerToken)
                    }
                    detailsParamsList.add(builder.build())

                    val params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(detailsParamsList)
                        .setObfuscatedAccountId(FPXData.getInstance().userData.accountId)
                        .setObfuscatedProfileId(orderInfo.orderId)
                        .build()

                    mClient?.launchBillingFlow(getActivity(), params)
                }
            }, object : IConnFail {
                override fun run(msg: String) {
                    FunLog.w("$TAG >> PlatformGoogle::payImpl > execute error, {0}", msg)
                    val errMsg = "$PAY_CHANNEL: pay fail, $msg"
                    FpxPayEagle.payPurchase(payInfo, false, 10300, errMsg)
                    FpxPayEagle.payEnd(payInfo, false, 10300, errMsg)
                    payCallback(10300, errMsg, null)
                }
            })
        } else {
            val productId = fpxProduct.getStoreProductId()
            FunLog.w("$TAG >> PlatformGoogle::payImpl > not find details [{0}]", productId)

            // Shared failure report for 10305, run on the UI thread when no attempts remain.
            val runnable = Runnable {
                val msg = "$PAY_CHANNEL: product details not found"
                FpxPayEagle.payPurchase(payInfo, false, 10305, msg)
                FpxPayEagle.payEnd(payInfo, false, 10305, msg)
                payCallback(10305, msg, null)
            }

            if (count > 0) {
                // query the missing product details, then retry with one attempt less
                FunLog.d("$TAG >> PlatformGoogle::payImpl > query product({0})", productId)
                // The query's success flag is ignored. The retry decides only by whether
                // mProductDetailsMap now holds the details.
                pullLocalizedProduct(mutableListOf(orderInfo.fpxProduct!!)) { _, _ ->
                    payImpl(orderInfo, payInfo, count - 1)
                }
            } else {
                FunLog.w("$TAG >> PlatformGoogle::payImpl > count:0, fail({0})", productId)
                ThreadUtil.runOnUI {
                    runnable.run()
                }
            }
        }
    }

    override fun onResume() {
        FunLog.d("$TAG >> PlatformGoogle::onResume")
        // Returning to the app re-checks owned purchases. The throttle in checkOwnedPurchases
        // drops this call if it comes within one second of another accepted check.
        checkOwnedPurchases()
    }

    override fun onDestroy() {
        // Closes the billing connection. mClient is kept.
        mClient?.endConnection()
    }

    /**
     * Copies store currency, amount, amount in hundredths and the formatted price into the record.
     * Subscriptions take these from the first pricing phase of the first offer; one-time products
     * take them from their single offer. Example: 1234567 micros divided with HALF_UP to 2 places
     * gives 1.23, stored as "1.23" and 123.
     */
    private fun fixFpxProduct(fpxProduct: FPXProductData?, details: ProductDetails) {
        if (fpxProduct != null) {
            if (fpxProduct.isSubs == true) {
                subsDetails(details)?.let {
                    val amountMicros = BigDecimal(it.priceAmountMicros)
                    val bigPrice = amountMicros.divide(mDivisor, 2, RoundingMode.HALF_UP)
                    fpxProduct.setStoreCurrency(it.priceCurrencyCode)
                    fpxProduct.setStoreAmount(bigPrice.toPlainString())
                    // The hundredths value comes from a double and is truncated by toLong, so 2.50
                    // gives 250.
                    fpxProduct.setStoreAmountFen((bigPrice.toDouble() * 100).toLong())
                    fpxProduct.setStorePrice(it.formattedPrice)
                }
            } else {
                details.oneTimePurchaseOfferDetails?.let {
                    val amountMicros = BigDecimal(it.priceAmountMicros)
                    val bigPrice = amountMicros.divide(mDivisor, 2, RoundingMode.HALF_UP)
                    fpxProduct.setStoreCurrency(it.priceCurrencyCode)
                    fpxProduct.setStoreAmount(bigPrice.toPlainString())
                    fpxProduct.setStoreAmountFen((bigPrice.toDouble() * 100).toLong())
                    fpxProduct.setStorePrice(it.formattedPrice)
                }
            }

            FunLog.d("$TAG ----------------------------------------------")
            FunLog.d("$TAG >> PlatformGoogle::fixFpxProduct > update: {0}", fpxProduct)
        }
    }

    /**
     * Returns null when there are no subscription offers or the first offer has no pricing phases,
     * and fixFpxProduct then leaves the record unchanged.
     */
    private fun subsDetails(details: ProductDetails): ProductDetails.PricingPhase? {
        if (details.subscriptionOfferDetails?.isEmpty() == false) {
            if (details.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList.isNotEmpty()) {
                return details.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0]
            }
        }
        return null
    }

    /**
     * Products with an empty store id are skipped. The rest are split by isSubs, and the in-app
     * query runs before the subscription query, which starts only inside the first callback. The
     * callback gets success only when both queries succeed. With a null or empty input, it traces
     * a failed init for "All" but calls back with success and an empty list.
     */
    private fun pullLocalizedProduct(fpxProducts: List<FPXProductData>?, callback: (success: Boolean, details: List<ProductDetails>) -> Unit) {
        if (!fpxProducts.isNullOrEmpty()) {
            val iaps = ArrayList<QueryProductDetailsParams.Product>()
            val subs = ArrayList<QueryProductDetailsParams.Product>()

            for (fpxProduct in fpxProducts) {
                if (TextUtils.isEmpty(fpxProduct.getStoreProductId())) {
                    continue
                }
                if (fpxProduct.isSubs == true) {
                    subs.add(buildQueryDetailsParams(fpxProduct))
                } else {
                    iaps.add(buildQueryDetailsParams(fpxProduct))
                }
            }

            queryProductDetails("inapp", iaps) { successApp, detailsApp ->
                queryProductDetails("subs", subs) { successSub, detailsSub ->
                    (detailsApp as MutableList<ProductDetails>).addAll(detailsSub)
                    callback(successApp && successSub, detailsApp)
                }
            }
        } else {
            FunLog.w("$TAG >> PlatformGoogle::pullLocalizedProduct > fpxProducts is empty")
            FpxPayEagle.payInit(payChannel(), "All", false, "list is empty")
            callback(true, ArrayList())
        }
    }

    /**
     * The product type sent to the store follows the record's isSubs flag. A null isSubs counts as
     * "inapp".
     */
    private fun buildQueryDetailsParams(fpxProducts: FPXProductData): QueryProductDetailsParams.Product {
        val productList = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(fpxProducts.getStoreProductId())
            .setProductType(if (fpxProducts.isSubs == true) "subs" else "inapp")
            .build()
        return productList
    }

    /**
     * With an empty list, no query is made: analytics records a failed init with "list is empty",
     * yet the callback gets success and an empty list. On success, each details object is cached
     * by product id before the callback runs. Any non-OK response or connection failure calls back
     * with false and an empty list.
     */
    private fun queryProductDetails(type: String, list: List<QueryProductDetailsParams.Product>, callback: (success: Boolean, details: List<ProductDetails>) -> Unit) {
        if (list.isEmpty()) {
            FunLog.d("$TAG >> PlatformGoogle::queryProductDetails > {0} list is empty", type)
            FpxPayEagle.payInit(payChannel(), type, false, "list is empty")
            callback(true, ArrayList())
            return
        }

        val params = QueryProductDetailsParams.newBuilder().setProductList(list).build()
        execute({
            mClient?.queryProductDetailsAsync(params) { ret, detailsList ->
                if (ret.responseCode == BillingResponseCode.OK) {
                    for (details in detailsList) {
                        FunLog.v("$TAG >> PlatformGoogle::queryProductDetails >\n{0}", details)
                        mProductDetailsMap[details.getProductId()] = details
                    }
                    FpxPayEagle.payInit(payChannel(), type, true, "success")
                    callback(true, detailsList)
                } else {
                    val msg = "${ret.responseCode} | ${ret.debugMessage}"
                    FunLog.w("$TAG >> PlatformGoogle::queryProductDetails > $type fail, $msg")
                    FpxPayEagle.payInit(payChannel(), type, false, msg)
                    callback(false, ArrayList())
                }
            }
        }, object : IConnFail {
            override fun run(msg: String) {
                FunLog.w("$TAG >> PlatformGoogle::queryProductDetails > error: {0}", msg)
                FpxPayEagle.payInit(payChannel(), type, false, msg)
                callback(false, ArrayList())
            }
        })
    }

    private fun checkOwnedPurchases() {
        // checkNotLogin comes from the base template. While it is true, nothing is queried, and
        // the throttle timestamp is left unchanged.
        if (mClient == null || checkNotLogin()) {
            FunLog.w("$TAG >> PlatformGoogle::checkOwnedPurchases > client is null or not login")
            return
        }

        val nowTs = SystemClock.elapsedRealtime()
        val tsDiff = nowTs - mLastCheckOwnedPurchasesTs
        // Example: an accepted check at 5000 ms and an onResume at 5400 ms give a diff of 400, so
        // the second call is dropped.
        if (tsDiff < CHECK_OWNED_PURCHASES_TIME_INTERVAL) {
            FunLog.w("$TAG >> PlatformGoogle::checkOwnedPurchases > repeat for short of time, ignore")
            return
        }

        FunLog.d("$TAG >> PlatformGoogle::checkOwnedPurchases")
        // Stored before the queries run, so a check whose connection later fails still blocks
        // repeats for one second.
        mLastCheckOwnedPurchasesTs = nowTs

        execute({
            // The in-app and subscription queries are sent back to back and handled independently.
            // Each owned purchase goes to handleOwnedPurchases with historyOrder true. Non-OK
            // responses are dropped without a log.
            mClient!!.queryPurchasesAsync(buildQueryPurchaseParams(BillingClient.ProductType.INAPP)) { ret, purchaseList ->
                if (ret.responseCode == BillingResponseCode.OK) {
                    FunLog.d("$TAG >> PlatformGoogle::checkOwnedPurchases > inApp.size:{0}", purchaseList.size)

                    for (purchase in purchaseList) {
                        handleOwnedPurchases(false, purchase, true)
                    }
                }
            }
            mClient!!.queryPurchasesAsync(buildQueryPurchaseParams(BillingClient.ProductType.SUBS)) { ret, purchaseList ->
                if (ret.responseCode == BillingResponseCode.OK) {
                    FunLog.d("$TAG >> PlatformGoogle::checkOwnedPurchases > subs.size: {0}", purchaseList.size)

                    for (purchase in purchaseList) {
                        handleOwnedPurchases(true, purchase, true)
                    }
                }
            }
        }, object : IConnFail {
            override fun run(msg: String) {
                FunLog.w("$TAG >> PlatformGoogle::checkOwnedPurchases > check fail, $msg")
            }
        })
    }

    private fun buildQueryPurchaseParams(type: String): QueryPurchasesParams {
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        return params
    }

    /**
     * Subscriptions are verified only while not yet acknowledged; their purchase state is not
     * checked here. In-app purchases are verified only in PURCHASED state. Any other state is
     * traced as failed with code 0 and returned to the caller as 10306. Exceptions from
     * verifyOrder are swallowed.
     */
    private fun handleOwnedPurchases(isSubs: Boolean, purchase: Purchase?, historyOrder: Boolean) {
        purchase?.let {
            if (isSubs) {
                if (!it.isAcknowledged) {
                    runCatching {
                        verifyOrder(it, historyOrder)
                    }
                }
            } else {
                if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    runCatching {
                        verifyOrder(it, historyOrder)
                    }
                } else {
                    // Only the first product of the purchase is used, here and in the methods
                    // below.
                    val productId = it.products[0]
                    // Yields the pay order id that payImpl stored in the purchase, or null when
                    // the purchase has no account identifiers.
                    val orderId = it.accountIdentifiers?.let { id -> parseOrderId(id) }
                    val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(productId)

                    val payInfo = FpxPayEagle.PayInfo(payChannel())
                    payInfo.storeProductId = productId
                    payInfo.orderId = orderId
                    payInfo.iapOrderInfo = it.orderId
                    payInfo.price = fpxProduct?.amount
                    payInfo.currency = fpxProduct?.currency
                    payInfo.fpxProductId = fpxProduct?.getProductId()

                    val msg = "order pending: ${it.purchaseState}"
                    FpxPayEagle.payPurchase(payInfo, false, 0, msg)
                    FpxPayEagle.payEnd(payInfo, false, 0, msg)

                    payCallback(10306, "$PAY_CHANNEL: order pending(${it.purchaseState})", null, historyOrder)
                }
            }
        }
    }

    /**
     * The type is decided by the SDK's product record, not by the store. A product with no record
     * counts as in-app.
     */
    private fun isSubsType(purchase: Purchase): Boolean {
        val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(purchase.products[0])
        return fpxProduct != null && fpxProduct.isSubs == true
    }

    /**
     * Guards each product against a second concurrent verification, builds an order from the SDK
     * product record, and sends the store's original JSON and signature to the server. A result
     * code of 1 consumes or acknowledges the purchase and reports success. Any other code reports
     * 10308. The guard entry is removed in both branches, when the server answers.
     */
    private fun verifyOrder(purchase: Purchase, historyOrder: Boolean) {
        FunLog.d("$TAG >> PlatformGoogle::verifyOrder > {0}", (purchase.orderId))

        val productId = purchase.products[0]
        if (mVerifyingPurchases.containsKey(productId)) {
            FunLog.d("$TAG >> PlatformGoogle::verifyOrder > this order is being verified")
            return
        }
        mVerifyingPurchases[productId] = purchase

        // Falls back to an empty order id when the purchase carries no account identifiers.
        val orderId = purchase.accountIdentifiers?.let { id -> parseOrderId(id) } ?: ""
        val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(productId)

        val payInfo = FpxPayEagle.PayInfo(payChannel())
        payInfo.storeProductId = productId
        payInfo.orderId = orderId
        payInfo.iapOrderInfo = purchase.orderId
        payInfo.price = fpxProduct?.amount
        payInfo.currency = fpxProduct?.currency
        payInfo.fpxProductId = fpxProduct?.getProductId()
        // The store purchase is traced as successful here, before the server has verified it.
        FpxPayEagle.payPurchase(payInfo, true, 0, "success")

        val orderInfo = FpxOrderInfo()
        orderInfo.orderId = orderId
        orderInfo.productId = fpxProduct?.fpxProductId()
        // With no product record, the order carries amount "0", an empty currency and a null
        // product id.
        orderInfo.amount = fpxProduct?.amount ?: "0"
        orderInfo.currency = fpxProduct?.currency ?: ""
        orderInfo.fpxProduct = fpxProduct

        val verifyData = JSONObject()
        FunJson.put(verifyData, "purchase_data", purchase.originalJson)
        FunJson.put(verifyData, "data_signature", purchase.signature)
        PlatformApi.verifyOrder(orderInfo, verifyData.toString()) { _, result ->
            if (result.code == 1) {
                // Consumption is asynchronous and its errors are swallowed here, so the success
                // callback does not wait for it or depend on it.
                runCatching {
                    consumePurchase(purchase)
                }
                mVerifyingPurchases.remove(productId)
                payCallback(result.code, "$PAY_CHANNEL: success", null, orderInfo)
            } else {
                FunLog.e("$TAG >> PlatformGoogle::verifyOrder > fail: {0}", result.msg)
                mVerifyingPurchases.remove(productId)
                // historyOrder is passed on here but not in the success callback above.
                payCallback(10308, "$PAY_CHANNEL: verify fail, ${result.code} | ${result.msg}", null, orderInfo, historyOrder)
            }
        }
    }

    /**
     * Picks acknowledge or consume from the cached details' productType. If the product was never
     * queried in this process, no store call is made; the fail object traces a consume failure
     * instead.
     */
    private fun consumePurchase(purchase: Purchase) {
        FunLog.d("$TAG >> PlatformGoogle::consumePurchase > {0}", (purchase.originalJson))

        // Shared failure path for a missing cache entry and for a failed connection. It only
        // traces and does not retry.
        val fail: IConnFail = object : IConnFail {
            override fun run(msg: String) {
                FunLog.w("$TAG >> PlatformGoogle::consumePurchase > error: {0}", msg)

                val productId = purchase.products[0]
                val orderId = purchase.accountIdentifiers?.let { id -> parseOrderId(id) }
                val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(productId)

                val payInfo = FpxPayEagle.PayInfo(payChannel())
                payInfo.storeProductId = productId
                payInfo.orderId = orderId
                payInfo.price = fpxProduct?.storeAmount
                payInfo.currency = fpxProduct?.storeCurrency
                payInfo.fpxProductId = fpxProduct?.getProductId()
                payInfo.iapOrderInfo = purchase.orderId
                FpxPayEagle.payConsume(payInfo, false, 0, msg)
                FpxPayEagle.payEnd(payInfo, false, 0, msg)
            }
        }

        val productDetails = mProductDetailsMap[purchase.products[0]]
        if (productDetails != null) {
            execute({
                // Product types other than SUBS and INAPP are left untouched.
                when (productDetails.productType) {
                    BillingClient.ProductType.SUBS -> {
                        consumeSubs(purchase)
                    }
                    BillingClient.ProductType.INAPP -> {
                        consumeInApp(purchase)
                    }
                    else -> {
                    }
                }
            }, fail)
        } else {
            fail.run("not found product details: ${purchase.products[0]}|${purchase.orderId}")
        }
    }

    /**
     * Consumes the purchase so the product can be bought again. On failure the store result is
     * traced and the purchase goes to the server through toServerConsume. If mClient is null
     * nothing happens.
     */
    private fun consumeInApp(purchase: Purchase) {
        FunLog.d("$TAG >> PlatformGoogle::consumeInApp > {0}", purchase.orderId)

        mClient?.consumeAsync(inAppConsumeParams(purchase.purchaseToken)) { ret, _ ->
            val productId = purchase.products[0]
            val orderId = purchase.accountIdentifiers?.let { id -> parseOrderId(id) }
            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(productId)

            val payInfo = FpxPayEagle.PayInfo(payChannel())
            payInfo.storeProductId = productId
            payInfo.orderId = orderId
            payInfo.price = fpxProduct?.storeAmount
            payInfo.currency = fpxProduct?.storeCurrency
            payInfo.fpxProductId = fpxProduct?.getProductId()
            payInfo.iapOrderInfo = purchase.orderId

            if (ret.responseCode == BillingResponseCode.OK) {
                FunLog.d("$TAG >> PlatformGoogle::consumeInApp > success")
                FpxPayEagle.payConsume(payInfo, true, 0, "success")
                FpxPayEagle.payEnd(payInfo, true, 0, "success")
            } else {
                FunLog.w("$TAG >> PlatformGoogle::consumeInApp > fail, {0}", ret.responseCode)
                FpxPayEagle.payConsume(payInfo, false, ret.responseCode, ret.debugMessage)
                FpxPayEagle.payEnd(payInfo, false, ret.responseCode, ret.debugMessage)
                toServerConsume(purchase, orderId, fpxProduct)
            }
        }
    }

    /**
     * Acknowledges the subscription unless it already is. A failed acknowledge is only traced; no
     * server fallback exists for it.
     */
    private fun consumeSubs(purchase: Purchase) {
        FunLog.d("$TAG >> PlatformGoogle::consumeSubs > {0}", (purchase.orderId))
        if (purchase.isAcknowledged) {
            FunLog.d("$TAG >> PlatformGoogle::consumeSubs > isAcknowledged = true")
            return
        }

        mClient?.acknowledgePurchase(subsConsumeParams(purchase.purchaseToken)) { ret ->
            val productId = purchase.products[0]
            val orderId = purchase.accountIdentifiers?.let { id -> parseOrderId(id) }
            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(productId)

            val payInfo = FpxPayEagle.PayInfo(payChannel())
            payInfo.storeProductId = productId
            payInfo.orderId = orderId
            payInfo.price = fpxProduct?.storeAmount
            payInfo.currency = fpxProduct?.storeCurrency
            payInfo.fpxProductId = fpxProduct?.getProductId()
            payInfo.iapOrderInfo = purchase.orderId

            if (ret.responseCode == BillingResponseCode.OK) {
                FunLog.d("$TAG >> PlatformGoogle::consumeSubs > success")
                FpxPayEagle.payConsume(payInfo, true, 0, "success")
                FpxPayEagle.payEnd(payInfo, true, 0, "success")
            } else {
                FunLog.w("$TAG >> PlatformGoogle::consumeSubs > fail, {0}", ret.responseCode)
                FpxPayEagle.payConsume(payInfo, false, ret.responseCode, ret.debugMessage)
                FpxPayEagle.payEnd(payInfo, false, ret.responseCode, ret.debugMessage)
            }
        }
    }

    private fun inAppConsumeParams(purchaseToken: String): ConsumeParams {
        return ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
    }

    private fun subsConsumeParams(purchaseToken: String): AcknowledgePurchaseParams {
        return AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
    }

    /**
     * Prefers the profile id, where payImpl stores the order id, and returns the account id when
     * the profile id is null or empty.
     */
    internal fun parseOrderId(ids: AccountIdentifiers): String? {
        return if (TextUtils.isEmpty(ids.obfuscatedProfileId)) ids.obfuscatedAccountId else ids.obfuscatedProfileId
    }

    /**
     * Sends the purchase data and signature to the server's consume endpoint after a local consume
     * fails. The server result is only logged. The order's productId is the store product id, not
     * the SDK id used in verifyOrder.
     */
    private fun toServerConsume(purchase: Purchase, orderId: String?, product: FPXProductData?) {
        FunLog.d("$TAG >> PlatformGoogle::toServerConsume > {0}", (purchase.orderId))

        val orderInfo = FpxOrderInfo()
        orderInfo.productId = purchase.products[0]
        orderInfo.orderId = orderId
        orderInfo.fpxProduct = product
        orderInfo.transactionId = purchase.orderId
        orderInfo.currency = product?.storeCurrency
        orderInfo.amount = product?.storeAmount

        val verifyData = JSONObject()
        verifyData.put("purchase_data", purchase.originalJson)
        verifyData.put("data_signature", purchase.signature)
        PlatformApi.consume(orderInfo, verifyData.toString()) { _, ret ->
            FunLog.i("$TAG >> PlatformGoogle::toServerConsume > ret: {0}", ret)
        }
    }

    /**
     * On OK, each purchase is reported, posted as an event and sent to handleOwnedPurchases. Each
     * step runs in its own runCatching, so a throw in one step does not stop the others or the
     * next purchase. OK with a null list does nothing. Every other code goes to handlePayFail with
     * a readable label.
     */
    override fun onPurchasesUpdated(ret: BillingResult, purchases: List<Purchase>?) {
        FunLog.i("$TAG >> PlatformGoogle::onPurchasesUpdated > code: {0}", ret.responseCode)
        when (ret.responseCode) {
            BillingResponseCode.OK -> {
                purchases?.let {
                    for (purchase in it) {
                        runCatching {
                            reportPurchase(purchase, BillingResponseCode.OK, "success")
                        }
                        runCatching {
                            // remove returns the stored order and deletes it in one step, so each
                            // paid order feeds one event at most.
                            sendPurchaseEvent(purchase, mPayOrders.remove(purchase.products[0]))
                        }

                        runCatching {
                            // historyOrder is false because this purchase has just come from the
                            // purchase screen, not from a query of owned items.
                            handleOwnedPurchases(isSubsType(purchase), purchase, false)
                        }
                    }
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                FunLog.d("$TAG >> PlatformGoogle::onPurchasesUpdated > USER_CANCELED")
                handlePayFail(ret.responseCode, "USER_CANCELED", ret.debugMessage)
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                handlePayFail(ret.responseCode, "ITEM_ALREADY_OWNED", ret.debugMessage)
                // An owned item may still be waiting for verification, so owned purchases are
                // queried again. The check is throttled like any other.
                checkOwnedPurchases()
            }
            BillingResponseCode.ITEM_NOT_OWNED -> {
                handlePayFail(ret.responseCode, "ITEM_NOT_OWNED", ret.debugMessage)
            }
            BillingResponseCode.ITEM_UNAVAILABLE -> {
                handlePayFail(ret.responseCode, "ITEM_UNAVAILABLE", ret.debugMessage)
            }
            BillingResponseCode.SERVICE_UNAVAILABLE -> {
                handlePayFail(ret.responseCode, "SERVICE_UNAVAILABLE", ret.debugMessage)
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                handlePayFail(ret.responseCode, "BILLING_UNAVAILABLE", ret.debugMessage)
            }
            BillingResponseCode.NETWORK_ERROR -> {
                handlePayFail(ret.responseCode, "NETWORK_ERROR", ret.debugMessage)
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                handlePayFail(ret.responseCode, "DEVELOPER_ERROR", ret.debugMessage)
            }
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                handlePayFail(ret.responseCode, "FEATURE_NOT_SUPPORTED", ret.debugMessage)
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                handlePayFail(ret.responseCode, "SERVICE_DISCONNECTED", ret.debugMessage)
            }
            else -> {
                handlePayFail(ret.responseCode, "OTHER_ERROR", ret.debugMessage)
            }
        }
    }

    /**
     * Maps store codes to SDK codes: ITEM_ALREADY_OWNED to 10307, USER_CANCELED to 10303, any
     * other code to 10300. The trace and the callback read mLastOrderInfo before reportPurchase
     * clears it, so this call order must be kept.
     */
    private fun handlePayFail(code: Int, msg: String, debugMsg: String?) {
        FunLog.w("$TAG >> PlatformGoogle::handlePayFail > {0} | {1} | {2}", code, msg, debugMsg)

        val orderErrCode = when (code) {
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                10307
            }
            BillingResponseCode.USER_CANCELED -> {
                10303
            }
            else -> 10300
        }

        eaglePurchaseFail(code, msg, mLastOrderInfo)
        payCallback(orderErrCode, "$PAY_CHANNEL: $msg, code: $code", null, mLastOrderInfo)
        reportPurchase(null, code, "$msg: $debugMsg")

    }

    /**
     * Prefers the product name of the paid order, then the cached store name. The event is posted
     * only when an SDK product record exists. Any throw is caught and returned as a Result.
     */
    private fun sendPurchaseEvent(purchase: Purchase, fpxOrderInfo: FpxOrderInfo?) = runCatching<Unit> {
        val purchaseProductId = purchase.products[0]
        val purchaseProductName = fpxOrderInfo?.productName ?: mProductDetailsMap[purchaseProductId]?.name
        val purchaseFpxProduct = ProductManager.getInstance().getFPXProductByOutId(purchaseProductId)
        purchaseFpxProduct?.let {
            val fbEvent = FPXEventHandler.buildEvent().setTag("platform_purchase")
            fbEvent.put("productName", purchaseProductName)
            fbEvent.put("productId", purchaseFpxProduct.productId)
            fbEvent.put("currency", it.currency)
            fbEvent.put("price", it.amount)
            fbEvent.put("fb_currency", it.currency)
            fbEvent.post()
        }
    }

    // runs directly when connected, otherwise connects the billing client first
    private fun execute(runnable: Runnable?, fail: IConnFail?) {
        // Each call made while not connected starts its own connection, so overlapping calls may
        // each call startConnection.
        if (isConnected) {
            runnable?.run()
        } else {
            connect(runnable, fail)
        }
    }

    private fun connect(runnable: Runnable?, error: IConnFail?) {
        // The same listener handles a later disconnect: it clears isConnected, so the next execute
        // reconnects, and passes "disconnected" to error.
        mClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(ret: BillingResult) {
                if (ret.responseCode == BillingResponseCode.OK) {
                    isConnected = true
                    // After each successful connection, transactional in-app messages are
                    // requested before the pending runnable runs.
                    showInAppMessages(FunSdk.getActivity())
                    runnable?.run()
                } else {
                    isConnected = false
                    error?.run("errCode:${ret.responseCode}, msg:${ret.debugMessage}")
                }
            }

            override fun onBillingServiceDisconnected() {
                isConnected = false
                error?.run("disconnected")
            }
        })
    }

    /**
     * Runs on the UI thread, and only while the activity is not finishing and the client is ready.
     * A SUBSCRIPTION_STATUS_UPDATED result re-checks owned purchases; other results are only
     * logged.
     */
    private fun showInAppMessages(activity: Activity?) {
        activity?.runOnUiThread {
            if (!activity.isFinishing) {
                if (mClient?.isReady == true) {
                    val params = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL).build()
                    mClient!!.showInAppMessages(activity, params) { result ->
                        when (result.responseCode) {
                            InAppMessageResponseCode.NO_ACTION_NEEDED -> {
                                FunLog.d("$TAG >> PlatformGoogle::showInAppMessages > NO_ACTION_NEEDED")
                            }
                            InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED -> {
                                checkOwnedPurchases()
                            }
                            else -> {
                                FunLog.d("$TAG >> PlatformGoogle::showInAppMessages > code: {0}", result.responseCode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Traces "payment_status". Status 1 requires a purchase whose product has an SDK record; price
     * and base_price both take the record's amount. Otherwise status 2 is traced with the code and
     * message as the reason, and order details come from mLastOrderInfo if it has a product id.
     * Each branch clears mLastOrderInfo.
     */
    private fun reportPurchase(purchase: Purchase?, code: Int, msg: String?) {
        val event = HashMap<String, Any?>()

        if (purchase != null) {   // pay success
            purchase.accountIdentifiers?.let {
                event["order_id"] = parseOrderId(it)
            }

            event["transaction_id"] = purchase.orderId
            event["status"] = 1
            event["reason"] = "ok"

            val purchaseProductId = purchase.products[0]
            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(purchaseProductId)
            fpxProduct?.let {
                event["base_price"] = it.amount
                event["currency"] = it.currency
                event["price"] = it.amount
                val productDetails = mProductDetailsMap[purchaseProductId]
                // Falls back to an empty name when the product details were never cached.
                val name = (productDetails?.let { d -> d.name }) ?: ""
                event["iap_product_name"] = name

                mLastOrderInfo = null
                FPXLogAgent.getInstance().traceEvent("payment_status", "core", event)
                return
            }
        }

        // A purchase with no product record also reaches this point. Any order_id taken from it
        // stays unless mLastOrderInfo replaces it.
        event["transaction_id"] = ""
        event["status"] = 2
        event["reason"] = "$code | $msg"

        mLastOrderInfo?.let {
            if (!TextUtils.isEmpty(it.productId)) {
                event["order_id"] = it.orderId
                event["iap_product_name"] = it.productName
                event["currency"] = it.currency
                event["price"] = it.amount
                ProductManager.getInstance().getFPXProduct(it.productId)?.let { fpxProduct ->
                    event["base_price"] = fpxProduct.amount
                }
            }
        }

        mLastOrderInfo = null
        FPXLogAgent.getInstance().traceEvent("payment_status", "core", event)
    }

    /**
     * Traces a failed purchase and pay end. With a null order, the PayInfo carries only the pay
     * channel.
     */
    private fun eaglePurchaseFail(code: Int, msg: String?, orderInfo: FpxOrderInfo?) {
        val payInfo = FpxPayEagle.PayInfo(payChannel())
        orderInfo?.let {
            payInfo.fpxProductId = it.productId
            payInfo.price = it.amount
            payInfo.orderId = it.orderId
            payInfo.currency = it.currency

            val fpxProduct = ProductManager.getInstance().getFPXProduct(it.productId)
            payInfo.storeProductId = fpxProduct?.getStoreProductId()
        }
        FpxPayEagle.payPurchase(payInfo, false, code, msg ?: "")
        FpxPayEagle.payEnd(payInfo, false, code, msg)
    }

    private fun checkUserBillingConfig() {
        val params = GetBillingConfigParams.newBuilder().build()
        mClient?.getBillingConfigAsync(params) { ret, result ->
            if (ret.responseCode == 0 && result != null) {
                val data = JSONObject()
                data.put("user_country_code", result.countryCode)
                FpxPayEagle.payUserConfig(payChannel(), data)
            }
        }
    }

    /**
     * Failure callback for execute and connect. It receives a message built from the billing
     * result or the text "disconnected".
     */
    interface IConnFail {
        fun run(msg: String)
    }
}
