/*
 * Keeps one config and one cached PrivacyInfoManager, which FPPrivacy's calls share. showPrivacy
 * reads the stored agreed version, loads the info by load (server, else local), replaces the
 * cache, and asks for consent only when nothing was agreed or the loaded version is newer.
 * openPrivacy and deleteAccount read the cache through getPrivacyInfo, which builds the local info
 * when nothing was loaded, so init should come first to give them the real config.
 */
package com.obterex.sdk.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.bean.DelAccountInfo;
import com.obterex.sdk.privacy.bean.FPPrivacyConfig;
import com.obterex.sdk.privacy.bean.FPPrivacyTerm;
import com.obterex.sdk.privacy.delete_account.DeleteCallbackManager;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.listener.FPrivacyCallback;
import com.obterex.sdk.privacy.view.ChannelDeleteAccountTipsView;
import com.obterex.sdk.privacy.view.ShowHtmlView;
import com.obterex.sdk.privacy.view.UIManager;

import org.json.JSONObject;

/**
 * The privacy library's work: loads the privacy info of the app from the privacy server (the
 * config's own version and documents when it can't be reached), asks for consent when the user
 * has agreed to no version yet or to one older than the current, remembers the agreed one, and
 * opens the documents and the delete-account page.
 */
public final class PrivacyInternal {
    /**
     * The single instance that FPPrivacy forwards each call to.
     */
    public static final PrivacyInternal Impl = new PrivacyInternal();

    /** The version the user agreed to; absent until the first consent. */
    static final String KEY_AGREED_VERSION = "fp_privacy_agreed_version";

    /**
     * Starts as an empty config, so calls made before init read no null.
     */
    private FPPrivacyConfig config = new FPPrivacyConfig();
    /**
     * Null after init; getPrivacyInfo fills it lazily, and showPrivacy replaces it with each
     * loaded result.
     */
    private PrivacyInfoManager info;

    private PrivacyInternal() {
    }

    void init(FPPrivacyConfig cfg) {
        config = cfg == null ? new FPPrivacyConfig() : cfg;
        // Dropping the cache makes the next read rebuild it from the new config.
        info = null;
    }

    /**
     * The loaded info; before it is loaded, the app's own.
     */
    public PrivacyInfoManager getPrivacyInfo() {
        if (info == null) {
            // The first flag is true when no agreed version is stored.
            info = localInfo(agreedVersion() == null);
        }
        return info;
    }

    public boolean hasSubscription() {
        return getPrivacyInfo().hasSubscription();
    }

    void showPrivacy(FPCallback<Boolean> result, FPrivacyCallback ui) {
        // Read before the request, so the decision uses the stored state at the time of the call.
        String agreed = agreedVersion();
        load(agreed == null, loaded -> {
            info = loaded;
            // Agreed "1.9" with loaded "1.10" asks again; agreed "2.0" with loaded "2.0" answers
            // true at once.
            if (agreed != null && !isNewer(loaded.getVersion(), agreed)) {
                FunLog.i("[privacy] version {0} agreed before ({1} now)", agreed, loaded.getVersion());
                result.onResult(true);
                return;
            }
            // Only true stores the version; false or null leave the stored one, so the next call
            // asks again.
            FPCallback<Boolean> answer = agree -> {
                if (Boolean.TRUE.equals(agree)) {
                    // This stored version is what the check above compares on later calls.
                    FunSPref.putStr(context(), KEY_AGREED_VERSION, loaded.getVersion());
                }
                result.onResult(Boolean.TRUE.equals(agree));
            };
            // The game's own popup gets the texts plus is_first from toJson.
            if (ui != null && ui.showPrivacyView()) {
                ui.privacyInfo(loaded.toJson(), answer);
            } else {
                UIManager.showPrivacyTips(FunSdk.getActivity(), answer::onResult);
            }
        });
    }

    void openPrivacy(String type) {
        // Uses the local info when showPrivacy hasn't loaded the server's yet.
        FPPrivacyTerm term = getPrivacyInfo().getTerm(type);
        if (term == null) {
            FunLog.w("[privacy] no document of type {0}", type);
            return;
        }
        ShowHtmlView.show(FunSdk.getActivity(), term.getName(), term.getLink());
    }

    /**
     * The delete-account page for the signed-in account; its success then its close answers 1,
     * a close without it 0. Without a page or an account the tips say so, and the answer is -1.
     */
    void deleteAccount(DelAccountInfo account, FPCallback<Integer> callback) {
        String page = getPrivacyInfo().getDeleteAccountUrl();
        if (account == null || TextUtils.isEmpty(account.sessionKey) || TextUtils.isEmpty(page)) {
            // The tips view is shown on the UI thread, while the -1 answer goes out at once on the
            // caller's thread.
            ThreadUtil.runOnUI(() -> FunViewManager.showView(new ChannelDeleteAccountTipsView(FunSdk.getActivity())));
            if (callback != null) callback.onResult(-1);
            return;
        }
        // Uses & when the page already has a query, e.g. ".../del?x=1&app_id=..."; each value is
        // URL-encoded and a null server id is sent as empty.
        String url = page + (page.contains("?") ? "&" : "?")
                + "app_id=" + FunHttpHelper.encode(config.getAppId())
                + "&session_key=" + FunHttpHelper.encode(account.sessionKey)
                + "&server_id=" + FunHttpHelper.encode(account.serverId == null ? "" : account.serverId)
                + "&lang=" + FunHttpHelper.encode(FunLanguageUtils.getLocaleLang());
        // Registered before the page opens, so the page's result finds the callback.
        DeleteCallbackManager.getInstance().setCallback(callback);
        ShowHtmlView.show(FunSdk.getActivity(), FunResUtil.getString("fp_privacy_policy__delete_account"), url);
    }

    /**
     * POST {serverUrl}/api/privacy/info {app_id, channel_id, sub_channel_id, package_id,
     * company_id, lang} → {code 0, data}; any failure gives the app's own info.
     */
    private void load(boolean first, FPCallback<PrivacyInfoManager> done) {
        String server = config.getServerUrl();
        // Without a server URL the local info is answered synchronously.
        if (TextUtils.isEmpty(server)) {
            done.onResult(localInfo(first));
            return;
        }
        JSONObject body = new JSONObject();
        FunJson.put(body, "app_id", config.getAppId());
        FunJson.put(body, "channel_id", config.getChannelId());
        FunJson.put(body, "sub_channel_id", config.getSubChannelId());
        FunJson.put(body, "package_id", config.getPackageId());
        FunJson.put(body, "company_id", config.getCompanyId());
        FunJson.put(body, "lang", FunLanguageUtils.getLocaleLang());
        FunRequest request = new FunRequest.Builder()
                .url(server + "/api/privacy/info")
                .post(FunRequestBody.createJsonBody(body.toString()))
                .toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject jo = response.bodyJson();
                JSONObject data = FunJson.optJObject(jo, "data");
                // A missing code reads as -1; a reply without a version is refused as well, so the
                // loaded info always has one.
                if (FunJson.optInt(jo, "code", -1) != 0 || TextUtils.isEmpty(FunJson.optString(data, "version"))) {
                    FunLog.w("[privacy] privacy info refused: {0}", response.bodyString());
                    done.onResult(localInfo(first));
                    return;
                }
                done.onResult(new PrivacyInfoManager(data, first));
            }

            @Override
            public void onFailure(FunHttpException e) {
                // Each path through load calls done exactly once, with either the server's info or
                // the local one.
                FunLog.w("[privacy] privacy info failed, the app's own is used: {0}", e.getMessage());
                done.onResult(localInfo(first));
            }
        });
    }

    private PrivacyInfoManager localInfo(boolean first) {
        try {
            // If local throws, an empty info is used: every text is "" and there are no documents.
            return new PrivacyInfoManager(PrivacyInfoManager.local(config.getDefVersion(), config.getTerms()), first);
        } catch (Exception e) {
            FunLog.e("[privacy] local privacy info", e);
            return new PrivacyInfoManager(null, first);
        }
    }

    /**
     * Whether version a comes after b: dot-separated numbers compared in turn ("1.10" after "1.9"),
     * other parts as text.
     */
    static boolean isNewer(String a, String b) {
        // The dot is escaped because split takes a regular expression.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as "0", so "1.0" and "1" are equal and neither is newer.
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            // Parts are compared as numbers only when both are digits: "10" beats "9" numerically,
            // while "1a" and "1b" compare as text.
            int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) return c > 0;
        }
        // Equal versions are not newer.
        return false;
    }

    private static String agreedVersion() {
        // Null until the first agreement is stored.
        return FunSPref.getStr(context(), KEY_AGREED_VERSION, null);
    }

    private static Context context() {
        return FunSdk.getAppContext();
    }
}
