/*
 * Sends push registration and topic subscription calls to a configurable server and reports each
 * outcome through a small callback interface. Each public call builds a JSON parameter object from
 * ApiInfo, then passes it to buildAesRequestBuilder, which encrypts it with AES-CBC, signs the
 * plaintext for the AUTH header and attaches a response interceptor that decrypts the reply. init
 * must store a non-empty base URL before any call, because every endpoint URL is built from it.
 * Server replies become FunResult values: code 0 maps to success, and transport or HTTP failures
 * go through handleFailResponse.
 */
package com.obterex.sdk.fpx.push

import android.util.Base64
import com.`milavia`.sdk.base.exceptions.FunHttpException
import com.`milavia`.sdk.base.http.FunRequest
import com.`milavia`.sdk.base.http.FunRequestBody
import com.`milavia`.sdk.base.http.FunResponse
import com.`milavia`.sdk.base.http.FunResponseInterceptor
import com.`milavia`.sdk.base.http.helper.FunHttpHelper
import com.`milavia`.sdk.base.http.interfaces.FunCallback
import com.`milavia`.sdk.base.http.interfaces.IFunResponseInterceptor
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunEncrypt
import com.`milavia`.sdk.base.utils.FunJson
import com.obterex.sdk.fpx.core.http.FunResult
import com.obterex.sdk.fpx.push.data.ApiInfo
import org.json.JSONObject

object PushApi {

    /**
     * Shared by every request URL; it stays null until init receives a non-empty value.
     */
    private var baseUrl: String? = null

    fun init(baseUrl: String?) {
        FunLog.d("PushApi::init > baseUrl: {0}", baseUrl)
        // A null or empty argument is only logged, so any URL stored earlier stays in effect.
        if (baseUrl.isNullOrEmpty()) {
            FunLog.e("PushApi::init > baseUrl is null or empty")
            return
        }
        this.baseUrl = baseUrl
    }

    fun registerDeviceToken(info: ApiInfo, callback: ICallback<Any>?) {
        FunLog.d("PushApi::registerDeviceToken > {0}", info)
        val paramsJson = JSONObject()
        // These keys are serialized, encrypted and also signed, so their names and values must
        // match what the server expects.
        paramsJson.put("app_id", info.appId)
        paramsJson.put("user_id", info.userId())
        paramsJson.put("lang", info.lang())
        paramsJson.put("channel", info.channel())
        paramsJson.put("bundle_id", info.bundleId)
        paramsJson.put("device_type", info.deviceType)
        paramsJson.put("device_token", info.deviceToken)

        val request = buildAesRequestBuilder(paramsJson, info)
            .url("${baseUrl}/apiv2/register")
            .toUIThread()
            .build()

        FunHttpHelper.send(request, object : FunCallback {
            override fun onResponse(resp: FunResponse) {
                // 注册失败请关注code
                FunLog.d("PushApi::registerDeviceToken > success, body: {0}", resp.bodyString())
                val rspJson = resp.bodyJson()
                val code = FunJson.optInt(rspJson, "code", -1)
                // The server's code 0 becomes result code 1 with "ok". Any other code, or -1 when
                // "code" is missing, becomes code -1 with "code | msg"; for example,
                // {"code":3,"msg":"x"} gives "3 | x".
                val result = if (code == 0) FunResult<Any>(1, "ok") else {
                    val msg = FunJson.optString(rspJson, "msg")
                    FunResult<Any>(-1, "$code | $msg")
                }
                callback?.callback(result)
            }

            override fun onFailure(ex: FunHttpException) {
                FunLog.e("PushApi::registerDeviceToken > fail, {0}", ex.httpInfo(), ex)
                // Failures produce the same FunResult shape as server-side rejections, so the
                // caller handles both through one callback.
                callback?.callback(handleFailResponse(ex))
            }
        })
    }

    fun subscribeTopics(info: ApiInfo, callback: ICallback<Any>?) {
        FunLog.d("PushApi::subscribeTopics > {0}", info)
        val paramsJson = JSONObject()
        paramsJson.put("app_id", info.appId)
        paramsJson.put("user_id", info.userId())
        paramsJson.put("channel", info.channel())
        paramsJson.put("bundle_id", info.bundleId)
        // Topics are sent as a JSON array. unsubscribeTopics sends the same fields to a different
        // path, and neither call includes lang, device_type or device_token.
        paramsJson.put("topics", FunJson.toJArray(info.topics))

        val request = buildAesRequestBuilder(paramsJson, info)
            .url("${baseUrl}/apiv2/subscribe")
            .toUIThread()
            .build()

        FunHttpHelper.send(request, object : FunCallback {
            override fun onResponse(resp: FunResponse) {
                FunLog.d("PushApi::subscribeTopics > success, body: {0}", resp.bodyString())
                val rspJson = resp.bodyJson()
                val code = FunJson.optInt(rspJson, "code", -1)
                val result = if (code == 0) FunResult<Any>(1, "ok") else {
                    val msg = FunJson.optString(rspJson, "msg")
                    FunResult<Any>(-1, "$code | $msg")
                }
                callback?.callback(result)
            }

            override fun onFailure(ex: FunHttpException) {
                FunLog.e("PushApi::subscribeTopics > fail, {0}", ex.httpInfo(), ex)
                callback?.callback(handleFailResponse(ex))
            }
        })
    }

    fun unsubscribeTopics(info: ApiInfo, callback: ICallback<Any>?) {
        FunLog.d("PushApi::unsubscribeTopics > {0}", info)
        val paramsJson = JSONObject()
        paramsJson.put("app_id", info.appId)
        paramsJson.put("user_id", info.userId())
        paramsJson.put("channel", info.channel())
        paramsJson.put("bundle_id", info.bundleId)
        paramsJson.put("topics", FunJson.toJArray(info.topics))
        val request = buildAesRequestBuilder(paramsJson, info)
            .url("${baseUrl}/apiv2/unsubscribe")
            .toUIThread()
            .build()

        FunHttpHelper.send(request, object : FunCallback {
            override fun onResponse(resp: FunResponse) {
                // 取消订阅失败请关注code
                FunLog.d("PushApi::unsubscribeTopics > success, body: {0}", resp.bodyString())
                val rspJson = resp.bodyJson()
                val code = FunJson.optInt(rspJson, "code", -1)
                val result = if (code == 0) FunResult<Any>(1, "ok") else {
                    val msg = FunJson.optString(rspJson, "msg")
                    FunResult<Any>(-1, "$code | $msg")
                }
                callback?.callback(result)
            }

            override fun onFailure(ex: FunHttpException) {
                FunLog.e("PushApi::unsubscribeTopics > fail, {0}", ex.httpInfo(), ex)
                callback?.callback(handleFailResponse(ex))
            }
        })
    }

    /**
     * Returns a builder rather than a finished request, so each caller adds its own URL before
     * building. The body is the AES-CBC ciphertext of the JSON text, using the caller's apiKey and
     * apiIV. AUTH is an HMAC-SHA256 of the plaintext JSON keyed by appSecret. The same ApiInfo
     * keys feed the decrypting interceptor.
     */
    private fun buildAesRequestBuilder(params: JSONObject, info: ApiInfo): FunRequest.Builder {
        // The string is produced once so that the encrypted body and the signature cover the same
        // text.
        val paramsText = params.toString()
        FunLog.d("PushApi::buildAesRequestBuilder > paramsText: {0}", paramsText)

        // 参数加密
        val reqBody = FunEncrypt.aesCBCEncrypt(info.apiKey, info.apiIV, paramsText).let {
            FunRequestBody.createJsonBody(it)
        }

        return FunRequest.Builder()
            .post(reqBody)
            .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(info.appSecret, paramsText))
            .addHeader("Sec-Tag", "${info.appId}-v1")
            .setResponseInterceptor(obtainAesDecryptResponseInterceptor(info))
    }

    /**
     * 自动解密返回的密文
     */
    private fun obtainAesDecryptResponseInterceptor(info: ApiInfo): IFunResponseInterceptor =
        object : FunResponseInterceptor() {
            // The raw body is decoded from Base64 (NO_WRAP) and then AES-CBC decrypted with the
            // request's key and IV. The resulting bytes are returned as the replacement body.
            override fun handleBodyBytes(oldResponse: FunResponse): ByteArray? {
                val bodyBytes = Base64.decode(oldResponse.bodyBytes(), Base64.NO_WRAP)
                return FunEncrypt.aesCBCDecryptToBytes(info.apiKey, info.apiIV, bodyBytes)
            }
        }

    /**
     * 处理失败的请求
     */
    private fun <T> handleFailResponse(httpException: FunHttpException): FunResult<T> {
        val result = FunResult<T>()
        // For parse errors, the server's own code and msg fields are copied into the result. For
        // example, a 500 response with {"code":7,"msg":"y"} yields code 7.
        if (isParseError(httpException)) {
            val jsonObj = httpException.response().bodyJson()
            result.code = FunJson.optInt(jsonObj, "code")
            result.msg = FunJson.optString(jsonObj, "msg")
        } else {
            // Any other failure, such as a 404 or a network error, gets this fixed code, with the
            // HTTP details as the message.
            result.code = 101000
            result.msg = httpException.httpInfo()
        }
        return result
    }

    private fun isParseError(e: FunHttpException): Boolean {
        val httpCode = e.httpCode()
        // Only status 400, 403 or 500 with a non-null body that starts with "{" and ends with "}"
        // counts. The braces are a cheap check that the body looks like a JSON object, not a full
        // JSON parse.
        return (httpCode == 400 || httpCode == 403 || httpCode == 500)
                && e.bodyString() != null
                && e.bodyString().startsWith("{")
                && e.bodyString().endsWith("}")
    }

    /**
     * Used for every result, whether success, server rejection or failure; the callback argument
     * may be null, in which case the outcome is only logged.
     */
    interface ICallback<T> {
        fun callback(result: FunResult<T>)
    }
}
