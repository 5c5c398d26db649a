/*
 * Static helpers that read a value from a parameter map and convert it with an IDataProcessing, by
 * default a plain cast. Problems are reported as text through an optional callback. checkPayValue
 * also removes the key once a non-null value is obtained.
 */
package com.obterex.sdk.fpx.platform.util

import com.`milavia`.sdk.base.interfaces.ICommonCallback
import com.`milavia`.sdk.base.interfaces.IDataProcessing

class PlatformUtil {
    companion object {
        @JvmStatic
        fun <T> checkValue(
            params: Map<String, Any?>?,
            key: String,
            processing: IDataProcessing<Any,T> = IDataProcessing { value ->
                value as T
            },
            iCommonCallback: ICommonCallback<String>? = null
        ): T? {
            val p = params?.get(key)
            // A key mapped to null is reported the same way as a missing key, as "<key> is null".
            if (p != null){
                return try {
                    processing.callback(p)
                } catch (e: Exception) {
                    iCommonCallback?.callback("$key parse err:${e.message}")
                    null
                }
            }
            iCommonCallback?.callback("$key is null")
            return null
        }

        @JvmStatic
        fun <T> checkPayValue(
            params: MutableMap<String, Any?>?,
            key: String,
            processing: IDataProcessing<Any,T> = IDataProcessing { value ->
                value as T
            },
            iCommonCallback: ICommonCallback<String>? = null
        ): T? {
            val value = checkValue(params, key, processing, iCommonCallback)
            if (value != null) {
                // The key is removed only on success. A failed or null conversion leaves it in the
                // map.
                params?.remove(key)
                return value
            }
            return null
        }
    }

}
