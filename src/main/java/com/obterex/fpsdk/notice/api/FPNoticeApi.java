/*
 * Sends the notice-state query and times each call for monitoring. isShowWithType gathers the
 * configuration stored on the FPNoticeSDK singleton plus the caller's account and role data into a
 * JSON body. buildAccountRequest turns that body into a signed POST with a 10-second timeout, and
 * send dispatches it through the HTTP helper. send emits a service_monitoring event on the
 * traceRum channel for both outcomes before handing the result back. Every outcome reaches the
 * LoadCallback as a JSONObject, and failures are mapped to code -1000.
 */
package com.obterex.fpsdk.notice.api;

import android.os.SystemClock;
import android.text.TextUtils;

import com.milavia.sdk.base.event_notify.FunNotify;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.fpsdk.notice.FPNoticeSDK;
import com.obterex.fpsdk.notice.interfaces.LoadCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class FPNoticeApi {

    /**
     * Path appended to the configured apiUrl; its last segment also names the monitoring service,
     * giving "notice-announce".
     */
    private static final String IS_SHOW = "/sdk/announce";

    /**
     * type must be a numeric string, because Integer.parseInt throws NumberFormatException on
     * anything else before any request is sent. lang must be non-null because isEmpty is called on
     * it directly; an empty value falls back to the device locale language.
     */
    public void isShowWithType(String type, String accountId, String serverId, String roleId, String lang, String roleLevel, LoadCallback<JSONObject> callback) {
        JSONObject params = new JSONObject();
        FunJson.put(params, "country", Locale.getDefault().getCountry());
        FunJson.put(params, "os", "android");
        FunJson.put(params, "game_project", FPNoticeSDK.getInstance().appId);
        FunJson.put(params, "channel", FPNoticeSDK.getInstance().channel);
        FunJson.put(params, "sub_channel", FPNoticeSDK.getInstance().subChannel);
        FunJson.put(params, "package_id", FPNoticeSDK.getInstance().packageId);
        String lan = lang;
        if (lan.isEmpty()) {
            lan = FunLanguageUtils.getLocaleLang();
        }
        FunJson.put(params, "lang", lan);
        FunJson.put(params, "version", AppUtils.getVersionName(FPNoticeSDK.getInstance().mContext));
        FunJson.put(params, "type", Integer.parseInt(type));
        FunJson.put(params, "account_id", accountId);
        FunJson.put(params, "server_id", serverId);
        FunJson.put(params, "role_id", roleId);
        FunJson.put(params, "role_level", roleLevel);
        // Timestamp in whole seconds by integer division, so 5999 ms becomes 5.
        FunJson.put(params, "timestamp", System.currentTimeMillis() / 1000);
        FunJson.put(params, "sdk_version", FPNoticeSDK.VERSION);
        FunJson.put(params, "country", Locale.getDefault().getCountry());

        send(IS_SHOW, buildAccountRequest(IS_SHOW, params), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // An unsuccessful reply becomes a synthetic object with code -1000 and a msg,
                // which the SDK's check methods read as not open. This path calls back on the
                // thread that delivered the response.
                if (!response.isSuccessful()) {
                    FunLog.w("[FPCmsApi|askRequiredQuestionnaire] response error: {0}:{1}", response.httpCode(), response.msg());
                    JSONObject json = new JSONObject();
                    FunJson.put(json, "code", -1000);
                    FunJson.put(json, "msg", "http request failure [" + response.msg() + "]");
                    if (callback != null) {
                        callback.onCallback(json);
                    }
                    return;
                }

                String body = response.bodyString();
                FunLog.i("[FPCmsApi|askRequiredQuestionnaire] body: {0}", body);
                // The parsed body is delivered on the UI thread; callers read its code and data
                // fields.
                JSONObject json = FunJson.toJObject(body);
                ThreadUtil.runOnUI(() -> {
                    if (callback != null) {
                        callback.onCallback(json);
                    }
                });
            }

            @Override
            public void onFailure(FunHttpException e) {
                // Transport failures get the same -1000 shape as HTTP errors, so callers handle
                // both the same way.
                JSONObject json = new JSONObject();
                FunJson.put(json, "code", -1000);
                FunJson.put(json, "msg", "http request failure [" + e.getMessage() + "]");
                if (callback != null) {
                    callback.onCallback(json);
                }
                FunLog.w("[FPCmsApi|askRequiredQuestionnaire] failure, {0}", e.httpInfo());
            }
        });
    }

    /**
     * The full URL is the SDK's apiUrl plus path, so initWithBaseUrl must have set apiUrl first.
     */
    private static FunRequest buildAccountRequest(String path, JSONObject data) {
        return FPRequestHelper.buildAesRequestBuilder(FPNoticeSDK.getInstance().apiUrl + path, data)
                .timeout(10 * 1000)
                .build();
    }


    /**
     * Keeps a monotonic start for measuring latency and a wall-clock time for the reported request
     * timestamp. received_ts is the wall-clock start plus latency, so request_ts 1000 with 250 ms
     * latency gives 1250.
     */
    private void send(String path, FunRequest request, FunCallback callback) {
        long startTime = SystemClock.elapsedRealtime();
        long time = System.currentTimeMillis();

        String service_name = getService_name(path);

        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onFailure(FunHttpException e) {
                long endTime = SystemClock.elapsedRealtime();
                long http_latency = endTime - startTime;
                // Request size stays 0 when the request has no body.
                long request_size = 0L;

                if (request.body() != null) {
                    request_size = request.body().contentLength();
                }

                Map<String, Object> details = new HashMap<>();
                details.put("service_name", service_name);
                details.put("protocol", "http");
                details.put("http_url", FPNoticeSDK.getInstance().apiUrl + path);
                details.put("http_status", e.httpCode());
                details.put("http_latency", http_latency);
                details.put("request_size", request_size);
                // A failure carries no response body, so its size is reported as 0.
                details.put("response_size", 0);
                details.put("request_ts", time);
                details.put("received_ts", time + http_latency);

                Map<String, Object> data = new HashMap<>();
                data.put("details", details);
                data.put("eventName", "service_monitoring");
                data.put("tag", "rum");

                FunNotify.SendEvent("traceRum", data);

                // The wrapped callback runs only after the monitoring event has been sent.
                callback.onFailure(e);
            }

            @Override
            public void onResponse(FunResponse response) {
                long endTime = SystemClock.elapsedRealtime();
                long http_latency = endTime - startTime;
                long request_size = 0L;

                if (request.body() != null) {
                    request_size = request.body().contentLength();
                }

                Map<String, Object> details = new HashMap<>();
                details.put("service_name", service_name);
                details.put("protocol", "http");
                details.put("http_url", FPNoticeSDK.getInstance().apiUrl + path);
                details.put("http_status", response.httpCode());
                details.put("http_latency", http_latency);
                details.put("request_size", request_size);
                details.put("response_size", response.bodyContentLength());
                details.put("request_ts", time);
                details.put("received_ts", time + http_latency);

                Map<String, Object> data = new HashMap<>();
                data.put("details", details);
                data.put("eventName", "service_monitoring");
                data.put("tag", "rum");

                FunNotify.SendEvent("traceRum", data);

                callback.onResponse(response);
            }
        });
    }

    /**
     * Uses the last path segment: "/sdk/announce" splits into "", "sdk" and "announce" and yields
     * "notice-announce". A null or empty path yields "", and a path of only slashes splits to an
     * empty array, which the length check catches.
     */
    private static String getService_name(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] splitPath = path.split("/");
            if (splitPath.length > 0) {
                return "notice-" + splitPath[splitPath.length - 1];
            }
        }
        return "";
    }

}
