package com.obterex.sdk.plugin.social.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.base.SocialInfo;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.LoginCallback;

import org.json.JSONObject;

import java.io.File;

/**
 * The social plugin's helpers: a platform's init parameters, auth results as login data, and
 * file Uris to share.
 */
public final class Util {

    private Util() {
    }

    public static String getInitParameter(JSONObject config, String key, Constant.SocialPlatform platform, String def) {
        return getInitParameter(config, key, platform == null ? null : platform.getLowerName(), def);
    }

    /**
     * The value of key in the platform's config: under key itself, under "&lt;platform&gt;_key"
     * (as the platform config carries e.g. google_client_id), or in a "&lt;platform&gt;" object;
     * else def.
     */
    public static String getInitParameter(JSONObject config, String key, String platformName, String def) {
        String value = FunJson.optString(config, key, null);
        if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(platformName)) {
            value = FunJson.optString(config, platformName + "_" + key, null);
            if (TextUtils.isEmpty(value)) {
                value = FunJson.optString(FunJson.optJObject(config, platformName), key, null);
            }
        }
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * Runs the platform's auth and answers its result as login data (accessToken, openId,
     * nickname, email, avatar and the platform's own data).
     */
    public static void callAuth(IAuth auth, LoginCallback callback) {
        auth.auth((status, msg, data) -> {
            if (callback == null) return;
            JSONObject loginData = null;
            if (data != null) {
                loginData = data.getSocialData() != null ? FunJson.mergeNewJObject(data.getSocialData(), new JSONObject()) : new JSONObject();
                FunJson.put(loginData, "accessToken", data.getSocialToken());
                FunJson.put(loginData, "openId", data.getSocialId());
                FunJson.put(loginData, "nickname", data.getSocialName());
                FunJson.put(loginData, "email", data.getSocialEmail());
                FunJson.put(loginData, "avatar", data.getSocialAvatar());
            }
            callback.callback(status, msg, loginData);
        });
    }

    /**
     * Login data of a user id, token and name; null without a token.
     */
    public static JSONObject getLoginData(String userId, String token, String name) {
        if (TextUtils.isEmpty(token)) return null;
        JSONObject data = new JSONObject();
        FunJson.put(data, "openId", userId);
        FunJson.put(data, "accessToken", token);
        FunJson.put(data, "nickname", name);
        return data;
    }

    /**
     * The file's content Uri from the FileProvider of that authority; a plain file Uri without
     * one, for an SDK that shares the file itself.
     */
    public static Uri getFileUri(Context context, File file, String authority) {
        return TextUtils.isEmpty(authority) ? Uri.fromFile(file) : FileProvider.getUriForFile(context, authority, file);
    }
}
