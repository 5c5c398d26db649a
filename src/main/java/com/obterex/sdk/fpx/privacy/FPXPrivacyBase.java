/*
 * Connects the game's configuration to the FPPrivacy library. attachBaseContext decides whether
 * the game or the SDK draws the consent UI, and init builds an FPPrivacyConfig from FPX config
 * values and starts the consent prompt. The consent result goes to the wrapper listener and is
 * also posted as a "privacy" event. When the game draws the UI, privacyInfo keeps the library's
 * callback and forwards the data to the game, and privacyStatus later answers through that
 * callback once. deleteAccount sends the current session key and server id, and asks the platform
 * to log out when the library reports code 1.
 */
package com.obterex.sdk.fpx.privacy;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunMapUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.bean.DelAccountInfo;
import com.obterex.sdk.privacy.bean.FPLocalPrivacyTerms;
import com.obterex.sdk.privacy.bean.FPPrivacyConfig;
import com.obterex.sdk.privacy.listener.FPCallback;
import com.obterex.sdk.privacy.listener.FPrivacyCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FPXPrivacyBase extends PrivacyTemplate {
    /**
     * Library callback kept between privacyInfo and privacyStatus; null means no answer is
     * pending.
     */
    protected FPCallback callback;

    /**
     * True when the game draws the consent UI itself; false lets the SDK draw it.
     * attachBaseContext must set it before the library calls showPrivacyView.
     */
    protected boolean isGameShowUi = false;

    @Override
    public String getName() {
        // Empty placeholder; ObterexPrivacy overrides this and getVersion with its build values.
        return "";
    }

    @Override
    public String getVersion() {
        return "";
    }


    /**
     * 此时游戏SDK会进行加载并调用此处
     * @param cfg json配置
     */
    public void attachBaseContext(Context appCtx, String cfg){
        // cfg is one sdk_list entry passed in by WrapperInternal, so "extr" is read from that
        // entry; without "gameShowUI" the default false is used.
        JSONObject cfgJo = FunJson.toJObject(cfg);
        JSONObject extJo = FunJson.optJObject(cfgJo, "extr");
        isGameShowUi = FunJson.optBool(extJo, "gameShowUI", false);
        // The app resource flag privacy_pre_init overrides the config and always makes the SDK
        // draw the UI.
        if (FunResUtil.getBool(appCtx, "privacy_pre_init")) {
            isGameShowUi = false;
        }
    }

    public void init(OnPrivacyWrapperListener pwl) {
        super.init(pwl);

        FPPrivacyConfig cfg = new FPPrivacyConfig();
        try {
            String appckey = ConfigTools.INSTANCE.getFpxConfigByKeyToStr("app_id");
            String chkey = ConfigTools.INSTANCE.getFpxConfigByKeyToStr("channel_id");
            String schkey = ConfigTools.INSTANCE.getFpxConfigByKeyToStr("sub_channel_id");
            String packageId = ConfigTools.INSTANCE.getFpxConfigByKeyToStr("package_id");
            String compid = ConfigTools.INSTANCE.getFpxConfigByKeyToStr("company_id");


            String privacy_domain = ConfigTools.INSTANCE.getHttpDomainUrl("privacy");
            cfg = new FPPrivacyConfig(appckey, privacy_domain, chkey, schkey, packageId);
            cfg.setCompanyId(compid);
            /*
            配置缺省隐私协议版本
             */
            JSONObject pri = (JSONObject) ConfigTools.INSTANCE.getFpxConfigByKey("company_privacy");
            cfg.setDefVersion(FunJson.optString(pri, "version"));
            /*
            	配置本地隐私协议地址
             */
            if (pri!=null) {
                FPLocalPrivacyTerms terms = new FPLocalPrivacyTerms();
                terms.setPrivacyPolicy(FunJson.optString(pri, "privacy_path", ""));
                terms.setUserAgreement(FunJson.optString(pri, "user_path", ""));
                terms.setSubscriptionTerm(FunJson.optString(pri, "subscription_path", ""));
                terms.setChildren(FunJson.optString(pri, "child_protect_path", ""));
                terms.setThirdSDK(FunJson.optString(pri, "sdk_path", ""));

                terms.setSecrecy(FunJson.optString(pri, "secrecy_agreement_link", ""));
                cfg.setTerms(terms);
            }
        } catch (Throwable tw){
            FunLog.e("ObteRexPrivacy.init", tw);
        }
        FunLog.v("ObteRexPrivacy.init.start");
        FPPrivacy.init(cfg);
        // Result lambda: passes the decision to the wrapper listener first, then broadcasts it
        // tagged "privacy" with key "isAgree".
        FPPrivacy.showPrivacy(isAgree -> {
            FunLog.i("ObteRexPrivacy.onResult isAgree:[{0}]", isAgree);
            if(pwl != null) {
                pwl.onNext(isAgree);
            }
            FPXEventHandler.buildEvent()
                    .setTag("privacy")
                    .put("isAgree", isAgree).post();
        },  new FPrivacyCallback() {
            @Override
            public boolean showPrivacyView() {
                return isGameShowUi;//游戏是否显示UI,true:游戏自己显示,false:SDK显示
            }

            @Override
            public void privacyInfo(JSONObject privacyJo, FPCallback callback) {
                FunLog.i("ObteRexPrivacy.privacyInfo privacyInfo:[{0}]", privacyJo);
                // Saved so a later privacyStatus call can answer; a second privacyInfo before that
                // replaces the pending callback.
                FPXPrivacyBase.this.callback = callback;
                //游戏接收到隐私数据后，通知SDK获取结果,true:用户同意使用,false:用户拒绝使用
                BaseWrapperManager.getInstance().wrapperCallback("privacy", "showPrivacyUI", 1, "", privacyJo);
            }
        });
    }

    /**
     * @param params type:协议类型
     */
    public void open(Map<String, Object> params) {
        FunLog.v("ObteRexPrivacy.open {0}", params);
        // do/while(false) lets each failed check break to the shared error log, while success
        // returns early.
        do {
            if(params == null || params.isEmpty()) {
                break;
            }
            Object objType = params.get("type");
            // A missing type, including null, fails this check as well.
            if(!(objType instanceof String)) {
                break;
            }
            FPPrivacy.openPrivacy((String)objType);
            return;
        } while (false);
        FunLog.v("ObteRexPrivacy.open params err");
    }

    public boolean hasDeleteAccount(Map<String, Object> params) {
        // Returns true for any params.
        return  true;
    }

    public void privacyStatus(Map<String, Object> params) {
        FunLog.v("ObteRexPrivacy.privacyStatus {0}", params);
        if(callback != null) {
            // A missing "agree" defaults to true, and equals turns a null result into false; for
            // example {"agree": false} gives false.
            Boolean isAgree = Boolean.TRUE.equals(FunMapUtil.getBoolean(params, "agree", true));
            FunLog.d("ObteRexPrivacy.privacyStatus is agree {0}:", isAgree);
            callback.onResult(isAgree);
            // Cleared so each privacyInfo request is answered at most once; a repeat call only
            // logs.
            callback = null;
            return;
        }
        FunLog.d("ObteRexPrivacy.privacyStatus callback is nul;:");
    }

    public void deleteAccount(Map<String, Object> params) {
        FunLog.d("FPXPrivacyBase::deleteAccount > {0}", params);
        DelAccountInfo cd = new DelAccountInfo();
        // Reads the session key and server id from FPXData at the moment of the call.
        cd.sessionKey = FPXData.getInstance().getUserData().sessionKey;
        cd.serverId = FPXData.getInstance().getGameData().serverId;
        FPPrivacy.deleteAccountWithAccount(cd, (code) -> {
            // Code 1 counts as success and triggers a platform logout with code 1; any other code
            // is only logged.
            if (code == 1) {
                Map<String, Object> paramsLogout = new HashMap<>();
                paramsLogout.put("code", 1);
                paramsLogout.put("msg", "logout success");
                BaseWrapperManager.getInstance().innerCommunication("platform", "logout", paramsLogout);
            }
            else {
                FunLog.d("deleteAccount failed:" + code);
            }
        });


    }


}
