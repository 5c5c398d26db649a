package com.obterex.sdk.privacy;

import android.text.TextUtils;

import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.bean.FPLocalPrivacyTerms;
import com.obterex.sdk.privacy.bean.FPPrivacyTerm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The privacy texts and documents of the current version: the privacy server's answer (data of
 * POST /api/privacy/info), or the app's own when the server can't be reached. Keys: version,
 * title, content, content_subscription, updated_content, agree, agree_all, disagree,
 * confirm_content, confirm_agree, confirm_exit, subscription, terms [{type, name, link}],
 * kr_agree_content, delete_account_url.
 */
public class PrivacyInfoManager {
    private final JSONObject info;
    private final boolean first;
    private final List<FPPrivacyTerm> terms = new ArrayList<>();

    /**
     * @param first true when the user has agreed to no version yet
     */
    PrivacyInfoManager(JSONObject info, boolean first) {
        this.info = info == null ? new JSONObject() : info;
        this.first = first;
        JSONArray ja = FunJson.optJArray(this.info, "terms");
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject t = ja.optJSONObject(i);
            if (t != null && !TextUtils.isEmpty(t.optString("name")) && !TextUtils.isEmpty(t.optString("link"))) {
                terms.add(new FPPrivacyTerm(t.optString("type"), t.optString("name"), t.optString("link")));
            }
        }
    }

    /**
     * The app's own texts (string resources fp_privacy_policy__*) and documents (company_privacy's
     * paths), at the config's version.
     */
    static JSONObject local(String version, FPLocalPrivacyTerms local) throws JSONException {
        JSONArray terms = new JSONArray();
        List<String> names = new ArrayList<>();
        if (local != null) {
            String[][] docs = {
                    {"privacyPolicy", "privacy_policy", local.getPrivacyPolicy()},
                    {"userAgreement", "user_agreement", local.getUserAgreement()},
                    {"subscriptionTerm", "subscription_term", local.getSubscriptionTerm()},
                    {"children", "children", local.getChildren()},
                    {"thirdSDK", "third_sdk", local.getThirdSDK()},
                    {"secrecy", "secrecy", local.getSecrecy()}};
            for (String[] doc : docs) {
                if (TextUtils.isEmpty(doc[2])) continue;
                String name = FunResUtil.getString("fp_privacy_policy__" + doc[1]);
                terms.put(new JSONObject().put("type", doc[0]).put("name", name).put("link", doc[2]));
                names.add(name);
            }
        }
        String joined = TextUtils.join(", ", names);
        return new JSONObject()
                .put("version", version == null ? "" : version)
                .put("title", FunResUtil.getString("fp_privacy_policy__popup_title"))
                .put("content", String.format(FunResUtil.getString("fp_privacy_policy__popup_content"), joined))
                .put("updated_content", String.format(FunResUtil.getString("fp_privacy_policy__popup_updated_content"), joined))
                .put("agree", FunResUtil.getString("fp_privacy_policy__agree"))
                .put("agree_all", FunResUtil.getString("fp_privacy_policy__agree_all"))
                .put("disagree", FunResUtil.getString("fp_privacy_policy__disagree"))
                .put("confirm_content", String.format(FunResUtil.getString("fp_privacy_policy__confirm_content"), joined))
                .put("confirm_agree", FunResUtil.getString("fp_privacy_policy__confirm_agree"))
                .put("confirm_exit", FunResUtil.getString("fp_privacy_policy__confirm_exit"))
                .put("subscription", local != null && !TextUtils.isEmpty(local.getSubscriptionTerm()))
                .put("terms", terms);
    }

    /**
     * What the game gets to draw its own popup: the texts and documents, and is_first.
     */
    JSONObject toJson() {
        JSONObject jo = FunJson.toJObject(info.toString());
        FunJson.put(jo, "is_first", first);
        return jo;
    }

    public String getVersion() {
        return info.optString("version");
    }

    public boolean isPrivacyFirst() {
        return first;
    }

    public boolean hasSubscription() {
        return info.optBoolean("subscription");
    }

    public String getPopTitle() {
        return info.optString("title");
    }

    /**
     * The text of a first consent; an app with subscriptions gets the one that names them.
     */
    public String getPopContent(boolean hasSubscription, boolean b2) {
        String sub = info.optString("content_subscription");
        return hasSubscription && !TextUtils.isEmpty(sub) ? sub : info.optString("content");
    }

    public String getPopUpdatedContent() {
        return info.optString("updated_content", info.optString("content"));
    }

    public String getPopAgree(boolean isKo) {
        String all = info.optString("agree_all");
        return isKo && !TextUtils.isEmpty(all) ? all : info.optString("agree");
    }

    public String getPopDisagree() {
        return info.optString("disagree");
    }

    public List<FPPrivacyTerm> getGlobalPrivacyTerms() {
        return terms;
    }

    /**
     * @return the document of that type, or null
     */
    public FPPrivacyTerm getTerm(String type) {
        for (FPPrivacyTerm term : terms) {
            if (TextUtils.equals(type, term.getType())) return term;
        }
        return null;
    }

    public JSONArray getKrAgreeContent() {
        return info.optJSONArray("kr_agree_content");
    }

    public String getConfirmContent() {
        return info.optString("confirm_content");
    }

    public String getConfirmAgree() {
        return info.optString("confirm_agree");
    }

    public String getConfirmExit() {
        return info.optString("confirm_exit");
    }

    public String getDeleteAccountUrl() {
        return info.optString("delete_account_url");
    }
}
