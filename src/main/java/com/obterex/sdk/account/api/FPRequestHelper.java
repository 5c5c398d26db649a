/*
 * Builds encrypted POST requests for the account servers, along with the URL lists they fall back
 * to. The public builder takes its key, IV, secret and Sec-Tag from the build info that
 * ConfigManager holds, so setBuildInfo must have run first. The package-level builder takes them
 * as arguments, which lets FPXAPI sign with its own credentials. Every request carries a response
 * interceptor, so callbacks read decrypted bytes.
 */
package com.obterex.sdk.account.api;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.impl.ConfigManager;

import org.json.JSONObject;

/**
 * Passport requests: the JSON body AES/CBC encrypted with the build's ApiKey and ApiIV,
 * AUTH = HMAC-SHA256 of the plain JSON with AppSecret, Sec-Tag = "AppId-ApiVersion", and the
 * reply Base64 + AES decrypted before the callback reads it.
 */
public final class FPRequestHelper {

    private FPRequestHelper() {
    }

    /**
     * Each backup domain with the endpoint path; empty when there are none.
     */
    public static String[] tryBuildBackupUrls(String[] backupDomains, String api) {
        // A null domain list yields an empty array instead of null, so the result can go straight
        // into backupUrls.
        if (backupDomains == null) {
            return new String[0];
        }
        String[] urls = new String[backupDomains.length];
        for (int i = 0; i < backupDomains.length; i++) {
            urls[i] = backupDomains[i] + api;
        }
        return urls;
    }

    public static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        return buildAesRequestBuilder(url, params, info.ApiKey, info.ApiIV, info.AppSecret,
                info.AppId + "-" + info.ApiVersion);
    }

    static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params, String key,
                                                     byte[] iv, String secret, String secTag) {
        // The JSON text is made once, so the AUTH signature and the encrypted body both come from
        // the same string.
        String paramsText = params.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] url:[{0}] params:[{1}]", url, paramsText);
        return new FunRequest.Builder()
                .url(url)
                .post(FunRequestBody.createJsonBody(FunEncrypt.aesCBCEncrypt(key, iv, paramsText)))
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(secret, paramsText))
                .addHeader("Sec-Tag", secTag)
                .setResponseInterceptor(new FunResponseInterceptor() {
                    @Override
                    public byte[] handleBodyBytes(FunResponse oldResponse) {
                        // The reply is Base64 text. It is decoded with the NO_WRAP flag, then
                        // AES-decrypted with the request's own key and IV, and those bytes become
                        // the body the callback reads.
                        return FunEncrypt.aesCBCDecryptToBytes(key, iv,
                                Base64.decode(oldResponse.bodyBytes(), Base64.NO_WRAP));
                    }
                });
    }
}
