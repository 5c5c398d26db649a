/*
 * Calls three endpoints on the FPX account server and turns each reply into the SDK's result
 * types. Every request starts from baseParams, which holds the app, channel, package, device and
 * language fields from the build info. It then goes through send, which encrypts it with the fpx
 * credentials, falls back to the backup domains, and delivers an FPResult on the UI thread.
 * guestLogin and startNewGame stop with only a code and message when the data object is missing.
 * Otherwise they parse FPXUserData, and startNewGame wraps it in a guest FPUser.
 */
package com.obterex.sdk.account.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;

import org.json.JSONObject;

/**
 * Client of the FPX account server (FPInfo.fpxServerUrl, not the passport): the game account of
 * a device (guest), of a passport user (bind), and a fresh guest account (new game). Requests as
 * FPRequestHelper's, with the fpx key, iv and secret; success is code 1.
 */
public final class FPXAPI {

    /**
     * Each path is appended to fpxServerUrl and to each of fpxAccountBackupUrls to form the
     * request URLs.
     */
    static final String GUEST_LOGIN = "/api/account/guest_login";
    static final String ACCOUNT_BIND = "/api/account/bind";
    static final String NEW_GAME = "/api/account/new_game";

    private FPXAPI() {
    }

    /**
     * The account of this device's player (DeviceUtils' player UUID). A guest account the server
     * gave goes through the host's check (FPXDelegate.fpxVerify) before the callback hears it.
     */
    public static void guestLogin(ApiCallback<FPXUserData> callback) {
        send(GUEST_LOGIN, baseParams(), result -> {
            // Without a data object there is no user to parse, so only the server's code and
            // message are passed on.
            if (result.data == null) {
                callback.onResult(new FPResult<>(result.code, result.msg));
                return;
            }
            FPXUserData user = new FPXUserData().parseFromResponseBodyData(result.data);
            FPXDelegate delegate = CallbackManager.getInstance().getFpxDelegate();
            // A success with a registered delegate hands the callback itself to the delegate,
            // which then answers it; the RiskCallback given here only logs. Any other code that
            // still carries data, or a missing delegate, answers the callback directly with the
            // parsed user.
            if (result.code == FunApiCode.FPX_CODE_SUCCESS && delegate != null) {
                delegate.fpxVerify(result.code, result.msg, user, callback, (code, msg) ->
                        FunLog.i("[FPXAPI|guestLogin] guest check: {0} {1}", code, msg));
            } else {
                callback.onResult(new FPResult<>(result.code, result.msg).setData(user));
            }
        });
    }

    /**
     * The game account of the passport user holding fpSessionKey.
     */
    public static void accountBind(String fpSessionKey, String fpUid, String partCode, JSONObject extParams,
                                   ApiCallback<FPXUserData> callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "session_key", fpSessionKey);
        FunJson.put(params, "fp_uid", fpUid);
        FunJson.put(params, "part_code", partCode);
        params = FunJson.mergeNewJObject(extParams, params);
        send(ACCOUNT_BIND, params, result -> callback.onResult(result.data == null
                ? new FPResult<>(result.code, result.msg)
                : new FPResult<>(result.code, result.msg).setData(new FPXUserData().parseFromResponseBodyData(result.data))));
    }

    /**
     * A new guest account for this device's (new) player UUID, in place of the one holding
     * fpxSessionKey.
     */
    public static void startNewGame(boolean newAccount, String fpxSessionKey, ApiCallback<FPUser> callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "session_key", fpxSessionKey);
        FunJson.put(params, "new_account", newAccount);
        send(NEW_GAME, params, result -> {
            if (result.data == null) {
                callback.onResult(new FPResult<>(result.code, result.msg));
                return;
            }
            FPUser user = new FPUser();
            // The reply is shaped as a guest login: sessionKey is set to the fpx account id, and
            // the display name is the localized guest label.
            user.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
            user.fpxUserData = new FPXUserData().parseFromResponseBodyData(result.data);
            user.sessionKey = user.fpxUserData.accountId;
            user.accountDisplayName = FunResUtil.getString("fp_account_uc__guest");
            callback.onResult(new FPResult<>(result.code, result.msg).setData(user));
        });
    }

    private static JSONObject baseParams() {
        // ConfigManager must already hold build info, or reading its fields here fails. device_id
        // is the Android ID and device_uuid the player UUID, so both go with every FPX request.
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", info.fpxAppId);
        FunJson.put(params, "channel_id", info.channelId);
        FunJson.put(params, "sub_channel_id", info.subChannelId);
        FunJson.put(params, "package_id", info.packageId);
        FunJson.put(params, "device_id", DeviceUtils.getAndroidId());
        FunJson.put(params, "device_uuid", DeviceUtils.getPlayerUUID());
        FunJson.put(params, "fp_device_id", info.fpDeviceId);
        FunJson.put(params, "lang", info.lang);
        return params;
    }

    /**
     * Answers on the UI thread with the server's code, msg and data object (null when absent);
     * a failure as FPAccountAPI.handleFailureResponse makes it (101000 for the network).
     */
    private static void send(String api, JSONObject params, ApiCallback<JSONObject> callback) {
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        // The Sec-Tag is the fpx app id with a fixed "-v1" suffix; for example, fpxAppId "100"
        // gives "100-v1". The backup URLs use the same api path, so a fallback reaches the same
        // endpoint.
        FunRequest request = FPRequestHelper.buildAesRequestBuilder(info.fpxServerUrl + api, params,
                        info.fpxApiKey, info.fpxApiIV, info.fpxAppSecret, info.fpxAppId + "-v1")
                .backupUrls(FPRequestHelper.tryBuildBackupUrls(info.fpxAccountBackupUrls, api))
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                FunLog.i("[FPXAPI|{0}] body:[{1}]", api, body);
                // A body without "code" gives -1. That is not the success code, so guestLogin does
                // not treat it as a success.
                int code = FunJson.optInt(body, "code", -1);
                String msg = FunJson.optString(body, "msg");
                // A missing or non-object data field becomes null, and guestLogin, accountBind and
                // startNewGame branch on that null.
                JSONObject data = body == null ? null : body.optJSONObject("data");
                ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<>(code, msg).setData(data)));
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("[FPXAPI|{0}] failure, {1}", api, e.httpInfo(), e);
                // The failure result is built here and posted to the UI thread just like a
                // success, so callers get their answer on one thread either way.
                FPResult<JSONObject> result = FPAccountAPI.handleFailureResponse(e);
                ThreadUtil.runOnUI(() -> callback.onResult(result));
            }
        });
    }
}
