package com.obterex.sdk.fpx.platform.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXUserData;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.http.helper.FunRequestHelper;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The platform module's calls to the FPX account server (servers.account), as FunRequestHelper
 * builds them. A server code 0 answers 1; other server codes are passed on (110018 account
 * blocked, 130001 service stopped, …); no answer is 101000. Callbacks come on the UI thread.
 */
public class PlatformApi {

    public static final String LOGIN_VERIFY = "/api/login_verify";
    public static final String CHECK_GUEST_LOGIN = "/api/check_guest_login";

    /**
     * Told the code and message of a guest check.
     */
    public interface RiskListener {
        void onLogin(int code, String msg);
    }

    /**
     * Verifies a passport login (its user id and session key) with the FPX server; data is the
     * FPX account of that passport user.
     */
    public static void loginVerify(AccountInfo info, ICommonCallback<FunResult<FPXUserData>> callback) {
        JSONObject params = baseParams();
        FunJson.put(params, "user_id", info.userId);
        FunJson.put(params, "token", info.token);
        post(LOGIN_VERIFY, params, callback);
    }

    /**
     * Checks a guest login's FPX account with the FPX server; the risk listener hears the
     * server's verdict before the callback gets the account.
     */
    public static void checkGuestLogin(int type, String uuid, FPXUserData userData,
                                       ICommonCallback<FunResult<FPXUserData>> callback, RiskListener risk) {
        JSONObject params = baseParams();
        FunJson.put(params, "type", type);
        FunJson.put(params, "uuid", uuid);
        FunJson.put(params, "account_id", userData == null ? "" : userData.accountId);
        FunJson.put(params, "ticket", userData == null ? "" : userData.ticket);
        post(CHECK_GUEST_LOGIN, params, result -> {
            if (risk != null) risk.onLogin(result.code, result.msg);
            if (callback != null) callback.callback(result);
        });
    }

    private static JSONObject baseParams() {
        JSONObject params = new JSONObject();
        FunJson.put(params, "app_id", ConfigTools.INSTANCE.getFpxConfigByKey("app_id"));
        FunJson.put(params, "channel_id", ConfigTools.INSTANCE.getFpxConfigByKey("channel_id"));
        FunJson.put(params, "package_id", ConfigTools.INSTANCE.getFpxConfigByKey("package_id"));
        return params;
    }

    private static void post(String path, JSONObject params, ICommonCallback<FunResult<FPXUserData>> callback) {
        String domain = ConfigTools.INSTANCE.getHttpDomainUrl("account");
        String[] backups = FunSdkUtils.parseBackupDomains(
                FunJson.optString(ConfigTools.INSTANCE.getHttpDomainConfig("account"), "backup_domains"));
        for (int i = 0; i < backups.length; i++) {
            backups[i] = backups[i] + path;
        }
        FunHttpHelper.send(FunRequestHelper.getInstance()
                .buildAesRequestBuilderByConfig(domain + path, params)
                .backupUrls(backups)
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject body = response.bodyJson();
                int code = FunJson.optInt(body, "code", -1);
                FunResult<FPXUserData> result = new FunResult<>(code == 0 ? 1 : code, FunJson.optString(body, "msg"));
                if (code == 0) {
                    result.setData(parseUser(FunJson.optJObject(body, "data")));
                }
                callback.callback(result);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.e("PlatformApi{0} fail, {1}", path, e.httpInfo(), e);
                callback.callback(new FunResult<>(101000, e.httpInfo()));
            }
        });
    }

    private static FPXUserData parseUser(JSONObject data) {
        FPXUserData user = new FPXUserData();
        if (data == null) return user;
        user.userId = data.optString("channel_uid");
        user.accountId = data.optString("account_id");
        user.ticket = data.optString("ticket");
        user.sessionKey = data.optString("session_key");
        user.currentFpId = data.optLong("current_fpid");
        user.isNew = data.optBoolean("is_new");
        user.isFormal = data.optBoolean("is_formal");
        user.userIdCreateTs = data.optLong("account_create_ts");
        user.deleteAccountTimeDown = data.optLong("delete_time_left");
        List<Long> fpIds = new ArrayList<>();
        JSONArray fpIdList = data.optJSONArray("fpid_list");
        for (int i = 0; fpIdList != null && i < fpIdList.length(); i++) {
            fpIds.add(fpIdList.optLong(i));
        }
        user.fpIdList = fpIds;
        user.loginData = data.toString();
        return user;
    }
}
