/*
 * Collects the credentials, app identity and device details that push registration needs for one
 * push channel. apiKey, appSecret, apiIV, appId and bundleId are read once, when the object is
 * built, from the request helper, the FPX config and the current activity. userId and lang are
 * read again on every call. deviceType is computed on first access, and deviceToken and topics
 * start null and can be set later.
 */
package com.obterex.sdk.fpx.push.data

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.utils.FunDevice
import com.`milavia`.sdk.base.utils.FunLanguageUtils
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools
import java.util.Arrays
import kotlin.LazyThreadSafetyMode

/**
 * Being a data class, equals, hashCode and copy look only at channel, so two instances with the
 * same channel are equal whatever their tokens or topics.
 */
data class ApiInfo(
    val channel: PushChannel
) {
    val apiKey: String = FunRequestHelper.getInstance().apiKey

    val appSecret: String = ConfigTools.getFpxConfigByKey("app_secret").toString()

    val apiIV: ByteArray = FunRequestHelper.getInstance().apiIv.toByteArray()

    val appId: String = ConfigTools.getFpxConfigByKey("app_id").toString()

    //只有登录的时候才能获取得到userId信息
    fun userId(): String? = FPXData.getInstance().userData?.accountId

    fun channel(): String = channel.value

    val bundleId: String = FunSdk.getActivity().packageName

    /**
     * 用户使用的设备的区域语言信息
     */
    fun lang(): String = FunLanguageUtils.getLocaleLang()

    /**
     * NONE mode adds no locking, so a first access from two threads at once may call getDeviceType
     * twice.
     */
    val deviceType: String by lazy(LazyThreadSafetyMode.NONE) { FunDevice.getDeviceType() }

    var deviceToken: String? = null

    var topics: List<Any>? = null

    /**
     * Overridden so apiIV prints its byte values through Arrays.toString rather than an array
     * reference.
     */
    override fun toString(): String {
        return "ApiInfo(channel=$channel, apiKey='$apiKey', appSecret='$appSecret', apiIV=${Arrays.toString(apiIV)}" +
                ", appId='$appId', bundleId='$bundleId', deviceType='$deviceType', deviceToken=" +
                "$deviceToken, topics=$topics)"
    }
}
