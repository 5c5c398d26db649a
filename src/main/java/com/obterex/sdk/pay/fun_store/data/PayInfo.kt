/*
 * Purchase data keyed by productId; equality and copy ignore the mutable order and price fields.
 */
package com.obterex.sdk.pay.fun_store.data

data class PayInfo(val productId: String) {
    var orderId: String? = null
    var iapPrice: String? = null
    var funStoreLine1: String? = null
    var funStoreLine1Style: String? = null
    var funStoreLine2: String? = null
    var funStoreLine2Style: String? = null
    var funStorePrice: String? = null
}
