/*
 * Builds the notice API's POST request: the JSON parameters become the body, an AUTH header
 * carries an HMAC-SHA256 of that exact body text, and a Sec-Tag header carries the app id with a
 * "-v1" suffix. It returns the builder unbuilt so callers can add settings such as a timeout.
 */
package com.obterex.fpsdk.notice.api;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.fpsdk.notice.FPNoticeSDK;

import org.json.JSONObject;

public final class FPRequestHelper {
    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
        String paramsText = params.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsText);
        FunRequestBody requestBody = FunRequestBody.createJsonBody(paramsText);
        return new FunRequest.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt("HMAC_SECRET_PLACEHOLDER", paramsText))
                .addHeader("Sec-Tag", FPNoticeSDK.getInstance().appId + "-v1");
    }
}
