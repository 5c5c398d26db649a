/*
 * Client for the push server's register, task and topic endpoints. Each public call starts from
 * getPushParams, adds its own fields, and posts through buildAesRequestBuilder. That builder
 * encrypts the JSON with AES-CBC, signs the plaintext with HMAC-SHA256 in the AUTH header, and
 * installs an interceptor that Base64-decodes and decrypts the response body. Callbacks are
 * delivered on the UI thread with timeout(8000). Every onResponse yields PushResult(1, "ok")
 * without reading the body, and failures go through handleFailureResponse.
 */
package com.obterex.sdk.push.utils;

import android.util.Base64;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.FcmPushConfig;
import com.obterex.sdk.push.FPNotification;
import com.obterex.sdk.push.fcm.FCMPushService;
import com.obterex.sdk.push.fcm.PushResult;
import com.obterex.sdk.push.listener.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class PushServerAPI {

    //return device_token if success. please parse "data" field if success.
    public static void registerDeviceToken(String device_token, ResultCallback<PushResult<String>> callback) {
        // The lang here comes from FcmPushConfig, while addPushTask uses the device locale;
        // bundle_id needs a live activity.
        JSONObject params = getPushParams();
        FunJson.put(params, "device_token", device_token);
        FunJson.put(params, "lang", FcmPushConfig.lang);
        FunJson.put(params, "channel", "gcm");
        FunJson.put(params, "bundle_id", FunSdk.getActivity().getPackageName());
        FunJson.put(params, "device_type", FunDevice.getDeviceType());
        FunHttpHelper.send(
                buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/register", params)
                        .toUIThread()
                        .timeout(8000)
                        .build(),

                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        // The result's data is the token that was sent, not anything parsed from
                        // the response.
                        PushResult<String> result = new PushResult<>(1, "ok");
                        result.data = device_token;
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        PushResult<String> result = handleFailureResponse(exception);
                        callback.onResult(result);
                    }
                }
        );
    }

    //add push task for this message
    public static void addPushTask(FPNotification notification, ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        // Uses the cached token, so an empty device_token is sent if none has been obtained yet.
        FunJson.put(params, "device_token", FCMPushService.deviceToken);
        // type 1 sends intervalSeconds as the repeat period and type 2 sends delaySeconds as a
        // one-off delay; both use the same interval key.
        if (notification.repeat) {
            FunJson.put(params, "type", 1);//repeat
            FunJson.put(params, "interval", notification.intervalSeconds);
        } else {
            FunJson.put(params, "type", 2);//delay
            FunJson.put(params, "interval", notification.delaySeconds);
        }

        FunJson.put(params, "title", notification.title);
        FunJson.put(params, "msg", notification.message);
        // The id is sent as a string, the same form cancelPushTask sends.
        FunJson.put(params, "message_id", String.valueOf(notification.id));
        FunJson.put(params, "lang", FunLanguageUtils.getLocaleLang());
        FunJson.put(params, "channel", "gcm");
        FunJson.put(params, "device_type", FunDevice.getDeviceType());

        FunHttpHelper.send(
                buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/add_task", params)
                        .toUIThread()
                        .timeout(8000)
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        PushResult<Void> result = new PushResult<>(1, "ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        PushResult<Void> result = handleFailureResponse(exception);
                        callback.onResult(result);
                    }
                });
    }

    //cancel push task for this message
    public static void cancelPushTask(int messageId, ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        // Unlike addPushTask, no device_token is sent; the body holds only app_id, user_id,
        // message_id and channel.
        FunJson.put(params, "message_id", String.valueOf(messageId));
        FunJson.put(params, "channel", "gcm");

        FunHttpHelper.send(
                buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/cancel_task", params)
                        .toUIThread()
                        .timeout(8000)
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        PushResult<Void> result = new PushResult<>(1, "ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        PushResult<Void> result = handleFailureResponse(exception);
                        callback.onResult(result);
                    }
                });

    }

    //subscribe topics
    public static void subscribeTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        JSONObject params = getPushParams();
        // No device_token is included, only the topics and the package name on top of the base
        // params.
        FunJson.put(params, "topics", topics);
        FunJson.put(params, "bundle_id", FunSdk.getActivity().getPackageName());
        FunHttpHelper.send(
                buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/subscribe", params)
                        .toUIThread()
                        .timeout(8000)
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        PushResult<Void> result = new PushResult<>(1, "ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        PushResult<Void> result = handleFailureResponse(exception);
                        callback.onResult(result);
                    }
                });
    }

    //unsubscribe topics
    public static void unsubscribeTopics(List<String> topics, ResultCallback<PushResult<Void>> callback) {
        // Same body as subscribeTopics; only the endpoint differs.
        JSONObject params = getPushParams();

        FunJson.put(params, "topics", topics);
        FunJson.put(params, "bundle_id", FunSdk.getActivity().getPackageName());
        FunHttpHelper.send(
                buildAesRequestBuilder(FcmPushConfig.serverUrl + "/apiv2/unsubscribe", params)
                        .toUIThread()
                        .timeout(8000)
                        .build(),
                new FunCallback() {
                    @Override
                    public void onResponse(FunResponse response) {
                        PushResult<Void> result = new PushResult<>(1, "ok");
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(FunHttpException exception) {
                        PushResult<Void> result = handleFailureResponse(exception);
                        callback.onResult(result);
                    }
                });
    }


    //basic param.
    public static JSONObject getPushParams() {
        // Base fields shared by every request; each call adds to a fresh object, so calls never
        // share state.
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", FcmPushConfig.appId);
        FunJson.put(params, "user_id", FcmPushConfig.userId);
        return params;
    }

    //parse failResponse
    public static boolean isParseErr(FunHttpException exception) {
        // Only 400, 403 or 500 with a body that starts with { and ends with } is parsed. For
        // example, a 502, or a 400 carrying an HTML page, takes the generic path instead.
        int code = exception.httpCode();
        if (code == 400
                || code == 403
                || code == 500) {
            if (exception.bodyString() != null
                    && exception.bodyString().startsWith("{")
                    && exception.bodyString().endsWith("}")) {
                //有可能是固定的业务错误
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a failure into a PushResult that callers receive through the same onResult as
     * successes.
     */
    public static <T> PushResult<T> handleFailureResponse(FunHttpException exception) {
        PushResult<T> result = new PushResult<>();
        if (isParseErr(exception)) {
            // Takes the server's own code and msg from the JSON body.
            JSONObject jsonObject = exception.response().bodyJson();
            result.code = FunJson.optInt(jsonObject, "code");
            result.msg = FunJson.optString(jsonObject, "msg");
        } else {
            // Any other failure gets the fixed code 101000, with the HTTP info text as the
            // message.
            result.code = 101000;
            result.msg = exception.httpInfo();
        }

        return result;
    }

    private static FunRequest.Builder buildAesRequestBuilder(String url, JSONObject params) {
        // One plaintext string feeds both the encryption and the HMAC, so the signature covers the
        // unencrypted JSON, not the posted ciphertext.
        String paramsString = params.toString();
        FunLog.d("[FPRequestHelper|buildAesRequestBuilder] paramsText:[{0}]", paramsString);
        FunRequestBody postBody = FunRequestBody.createJsonBody(
                FunEncrypt.aesCBCEncrypt(
                        FcmPushConfig.mApiKey,
                        FcmPushConfig.mApiIV.getBytes(),
                        paramsString
                )
        );
        String authContent = FunEncrypt.hmacSHA256Encrypt(FcmPushConfig.mAppSecret, paramsString);
        return new FunRequest.Builder()
                .url(url)
                .post(postBody)
                .addHeader("AUTH", authContent)
                .addHeader("Sec-Tag", FcmPushConfig.appId + "-v1")
                .setResponseInterceptor(obtainAesDecryptResponseInterceptor());
    }

    /**
     * Rebuilds each response, keeping its request, code and message and replacing only the body
     * with a decrypting one.
     */
    private static IFunResponseInterceptor obtainAesDecryptResponseInterceptor() {
        return new IFunResponseInterceptor() {
            @Override
            public FunResponse handleResponse(FunResponse oldResponse) {
                FunResponse.Builder builder = new FunResponse.Builder()
                        .request(oldResponse.request())
                        .httpCode(oldResponse.httpCode())
                        .msg(oldResponse.msg());

                // Responses with httpCode -1 are rebuilt without a body, so no decryption is
                // attempted for them.
                if (oldResponse.httpCode() == -1) {
                    return builder.build();
                }
                // Decryption is lazy: it runs on the first bytes() call and is cached in the field
                // below, so string() and byteStream() share one decode.
                return builder.body(new IFunResponseBody() {
                    private byte[] bytes;

                    @Override
                    public long contentLength() {
                        // Length and type are those of the encrypted original, not of the
                        // decrypted bytes.
                        return oldResponse.bodyContentLength();
                    }

                    @Override
                    public String contentType() {
                        return oldResponse.bodyContentType();
                    }

                    @Override
                    public String string() {
                        return new String(bytes(), FunIOUtil.UTF8_CHARSET);
                    }

                    @Override
                    public byte[] bytes() {
                        if (bytes == null) {
                            try {
                                byte[] src = oldResponse.bodyBytes();
                                FunLog.d("[FPRequestHelper] src: {0}", new String(src));
                                // The body is read as NO_WRAP Base64 of AES-CBC ciphertext under
                                // the same key and IV as the request.
                                byte[] des = Base64.decode(src, Base64.NO_WRAP);
                                bytes = FunEncrypt.aesCBCDecryptToBytes(FcmPushConfig.mApiKey,
                                        FcmPushConfig.mApiIV.getBytes(),
                                        des
                                );
                            } catch (Exception e) {
                                FunLog.w("[FPRequestHelper|bytes] get bytes failed", e);
                                // Instead of throwing the exception, return an empty byte array
                                bytes = new byte[0];
                            }
                        }

                        return bytes;
                    }

                    @Override
                    public InputStream byteStream() {
                        return new ByteArrayInputStream(bytes());
                    }

                    @Override
                    public void close() {

                    }
                }).build();
            }
        };
    }
}
