/*
 * Both upload entry points build a JSON object and hand it to post, which reads the whole file,
 * adds the common fields, signs the serialized text and sends it. Each outcome, including a local
 * read failure, ends in one call to the caller's callback with ok, code, msg and data.
 * uploadAvatar wraps that four-value callback and reduces the result to one string.
 */
package com.obterex.sdk.upload;

import android.text.TextUtils;
import android.util.Base64;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.upload.avatar.Avatar;
import com.obterex.sdk.upload.image.Image;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Sends pictures for review: POST of JSON {app_id, ts, file_name, image (Base64), …} to the review
 * server, signed with the app key (header AUTH = HMAC-SHA256(appKey, body)). The server answers
 * {code (0 = accepted), msg, data}. The callbacks run on the main thread.
 */
public final class Uploader {

    /**
     * Appended to the config's baseUrl by plain string concatenation in post.
     */
    static final String IMAGE_API = "/api/upload/image";
    static final String AVATAR_API = "/api/upload/avatar";

    private Uploader() { }

    /** A picture; on success the callback gets the server's data ({url, review_status}). */
    public static void uploadImage(Image.Config config, File file, Image.Callback callback) {
        // An image carries no extra fields, and post fills the empty object with app_id, ts,
        // file_name and image.
        post(config.baseUrl, IMAGE_API, config.appId, config.appKey, file, new JSONObject(),
                (ok, code, msg, data) -> callback.onResult(ok, code, msg, data));
    }

    /** A role's avatar; on success the callback gets the picture's URL. */
    public static void uploadAvatar(Avatar.Config config, File file, Avatar.Callback callback) {
        JSONObject fields = new JSONObject();
        FunJson.put(fields, "role_id", config.roleId);
        FunJson.put(fields, "account_id", config.accountId);
        FunJson.put(fields, "server_id", config.serverId);
        FunJson.put(fields, "channel_id", config.channelId);
        FunJson.put(fields, "payload", config.payload);
        FunJson.put(fields, "level", config.level);
        FunJson.put(fields, "payment", config.payment);
        // The boolean is sent as the integer 1 or 0.
        FunJson.put(fields, "is_manual_review", config.isManualReview ? 1 : 0);
        // The adapter hands on data's url when ok, and the error message otherwise.
        post(config.baseUrl, AVATAR_API, config.appId, config.appKey, file, fields,
                (ok, code, msg, data) -> callback.onResult(ok, code, ok ? FunJson.optString(data, "url") : msg));
    }

    /**
     * Writes the common fields into the caller's body object, so the same object must not be
     * reused for a second upload.
     */
    private static void post(String baseUrl, String api, String appId, String appKey, File file, JSONObject body, Image.Callback callback) {
        String json;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Checked inside try, so an empty baseUrl reaches the callback like a read failure,
            // with code -1 and the exception's message.
            if (TextUtils.isEmpty(baseUrl)) throw new IllegalArgumentException("baseUrl is empty");
            // The whole picture is held in memory and grows by a third as Base64, e.g. 3,000,000
            // bytes become 4,000,000 characters.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            // ts is in Unix seconds, e.g. 12,345,678 ms becomes 12,345.
            body.put("app_id", appId)
                    .put("ts", System.currentTimeMillis() / 1000)
                    .put("file_name", file.getName())
                    .put("image", Base64.encodeToString(bytes, Base64.NO_WRAP));
            // This exact text is both sent and signed, so the body must not be rebuilt after this
            // point or AUTH no longer matches.
            json = body.toString();
        } catch (Exception e) {
            FunLog.w("[Uploader|post] {0} not sent: {1}", api, e);
            callback.onResult(false, -1, "upload fail: " + e.getMessage(), null);
            return;
        }
        // String.valueOf turns a null appKey into the key text "null" instead of throwing.
        FunRequest request = new FunRequest.Builder()
                .url(baseUrl + api)
                .post(FunRequestBody.createJsonBody(json))
                .addHeader("AUTH", String.valueOf(FunEncrypt.hmacSHA256Encrypt(String.valueOf(appKey), json)))
                .timeout(30000)
                .toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject reply = response.bodyJson();
                // A reply without a code counts as -1, so an unreadable reply is treated as a
                // failure.
                int code = FunJson.optInt(reply, "code", -1);
                String msg = FunJson.optString(reply, "msg");
                // Only code 0 is success, and only then is data handed on; failures get null data.
                if (code == 0) {
                    callback.onResult(true, 0, msg, FunJson.optJObject(reply, "data"));
                } else {
                    callback.onResult(false, code, msg, null);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                // An HTTP error may still carry the server's JSON, whose code and msg take
                // precedence, e.g. a body with code 7 gives 7; without one, a plain 500 gives 500
                // and the HTTP info.
                JSONObject reply = FunJson.toJObject(e.bodyString());
                int code = FunJson.optInt(reply, "code", e.httpCode());
                callback.onResult(false, code, FunJson.optString(reply, "msg", e.httpInfo()), null);
            }
        });
    }
}
