package com.obterex.sdk.fpx.core.http.helper;

import android.util.Base64;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseInterceptor;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * FPX 服务端请求: the body AES/CBC encrypted with the FPX api key, AUTH = HMAC-SHA256 of the
 * plain JSON with the config's app_secret, Sec-Tag = "app_id-v1", and the reply Base64 + AES
 * decrypted before the callback reads it.
 */
public class FunRequestHelper {

    // the FPX api key and iv as the tree gives them (PlatformObteRexAccount: fpxApiKey, fpxApiIV)
    private static final String API_KEY = "YOUR_FPX_API_KEY";
    private static final String API_IV = "1234567890abcdef";

    private static final FunRequestHelper sInstance = new FunRequestHelper();

    public static FunRequestHelper getInstance() {
        return sInstance;
    }

    private FunRequestHelper() {
    }

    public String getApiKey() {
        return API_KEY;
    }

    public String getApiIv() {
        return API_IV;
    }

    /**
     * A POST to url, app_id and app_secret from the fpx config; callbacks on the UI thread, where
     * the init chain that waits for the remote config goes on.
     */
    public FunRequest.Builder buildAesRequestBuilderByConfig(String url, JSONObject params) {
        String paramsText = params.toString();
        byte[] iv = API_IV.getBytes(StandardCharsets.UTF_8);
        return new FunRequest.Builder()
                .url(url)
                .post(FunRequestBody.createJsonBody(FunEncrypt.aesCBCEncrypt(API_KEY, iv, paramsText)))
                .addHeader("AUTH", FunEncrypt.hmacSHA256Encrypt(ConfigTools.INSTANCE.getFpxConfigByKeyToStr("app_secret"), paramsText))
                .addHeader("Sec-Tag", ConfigTools.INSTANCE.getFpxConfigByKeyToStr("app_id") + "-v1")
                .toUIThread()
                .setResponseInterceptor(new FunResponseInterceptor() {
                    @Override
                    public byte[] handleBodyBytes(FunResponse oldResponse) {
                        return FunEncrypt.aesCBCDecryptToBytes(API_KEY, iv, Base64.decode(oldResponse.bodyBytes(), Base64.NO_WRAP));
                    }
                });
    }
}
