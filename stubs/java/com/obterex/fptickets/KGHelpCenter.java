package com.obterex.fptickets;

import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.webView.FunWebSDK;
import com.obterex.sdk.webView.interfaces.WebViewCallback;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the help-center tickets SDK (not in the tree, not served): the members the common
 * module's FpxHelpCenter calls. It opens the help center's pages ({baseUrl}/help-center and
 * {baseUrl}/tickets, with the identity params in the query) in the SDK's web view (FunWebSDK),
 * and asks {baseUrl}/api/unread for the unread count (JSON body signed with HMAC-SHA256 of the
 * api secret key in header "sign"). Results reach the init callback as {code, type, data}.
 */
public final class KGHelpCenter {

    /** What the help center reports: {code (0 ok), msg, type (init, unread), data}. */
    public interface Callback {
        void onResult(JSONObject result);
    }

    private static final KGHelpCenter INSTANCE = new KGHelpCenter();

    private JSONObject config;
    private Callback callback;
    private String lang;

    public static KGHelpCenter Instance() {
        return INSTANCE;
    }

    /** Needs baseUrl, apiAppId and apiSecretKey; answers type "init". */
    public void initWithConfig(JSONObject config, Callback callback) {
        this.callback = callback;
        this.lang = FunJson.optString(config, "lang");
        for (String key : new String[]{"baseUrl", "apiAppId", "apiSecretKey"}) {
            if (TextUtils.isEmpty(FunJson.optString(config, key))) {
                answer(-1, key + " is empty", "init", null);
                return;
            }
        }
        this.config = config;
        answer(0, "init success", "init", null);
    }

    public void updateLang(String lang) {
        this.lang = lang;
    }

    public void openHelpCenter(JSONObject params) {
        open("help-center", params);
    }

    public void openTickets(JSONObject params) {
        open("tickets", params);
    }

    /** Answers type "unread": code 0 when there are unread messages, 1 when none, -1 on failure. */
    public void requestUnreadMessage(JSONObject params) {
        if (config == null) {
            answer(-1, "not initialised", "unread", null);
            return;
        }
        String scene = FunJson.optString(params, "scene");
        String body = request(params).toString();
        FunHttpHelper.send(new FunRequest.Builder()
                .url(config.optString("baseUrl") + "/api/unread")
                .post(FunRequestBody.createJsonBody(body))
                .addHeader("sign", FunEncrypt.hmacSHA256Encrypt(config.optString("apiSecretKey"), body))
                .toUIThread()
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                if (json == null || json.optInt("code", -1) != 0) {
                    answer(-1, json == null ? "bad reply" : json.optString("msg"), "unread", new JSONObject());
                    return;
                }
                int unread = FunJson.optInt(FunJson.optJObject(json, "data"), "unread", 0);
                JSONObject data = new JSONObject();
                FunJson.put(data, "scene", scene);
                FunJson.put(data, "unread", unread);
                answer(unread > 0 ? 0 : 1, "ok", "unread", data);
            }

            @Override
            public void onFailure(FunHttpException e) {
                answer(-1, e.getMessage(), "unread", new JSONObject());
            }
        });
    }

    private void open(String page, JSONObject params) {
        if (config == null) return;
        Uri.Builder uri = Uri.parse(config.optString("baseUrl") + "/" + page).buildUpon();
        JSONObject query = request(params);
        for (Iterator<String> it = query.keys(); it.hasNext(); ) {
            String key = it.next();
            uri.appendQueryParameter(key, String.valueOf(query.opt(key)));
        }
        FunWebSDK.showWebView(FunSdk.getActivity(), uri.build().toString(), null, new WebViewCallback() {
            @Override
            public void callback(String func, Map<String, Object> p) {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public String getViewKey() {
                return "KGHelpCenter";
            }
        });
    }

    /** The call's params with the app's: app id, channel, package and language. */
    private JSONObject request(JSONObject params) {
        JSONObject json = new JSONObject();
        for (String key : new String[]{"apiAppId", "appId", "channel", "subchannel", "packageId"}) {
            FunJson.put(json, key, config.optString(key));
        }
        FunJson.put(json, "lang", lang);
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            FunJson.put(json, key, params.opt(key));
        }
        return json;
    }

    private void answer(int code, String msg, String type, JSONObject data) {
        if (callback == null) return;
        JSONObject result = new JSONObject();
        FunJson.put(result, "code", code);
        FunJson.put(result, "msg", msg);
        FunJson.put(result, "type", type);
        FunJson.put(result, "data", data);
        callback.onResult(result);
    }
}
