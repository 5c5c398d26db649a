/*
 * Holds the store configuration. storeName is declared in the class body, so the data-class
 * equals, copy and toString ignore it, and its getter returns a fixed default when the value is
 * null or empty.
 */
package com.obterex.sdk.pay.fun_store.data

import android.graphics.Color

data class Config(val baseUrl: String,
                  val project: String,
                  val source: String,
                  val openId: String,
                  val uid: Long,
                  val accountId: String,
                  val lang: String,
                  val enable: Boolean,
                  val popupMsg: String? = null,
                  val openType: String? = null,
                  val primaryColor: Int = Color.TRANSPARENT,
                  val uiRes: UIRes) {

    var storeName: String? = null
        get() = if (field.isNullOrEmpty()) "ObteRex Store" else field
}
