package com.obterex.sdk.plugin.social.platform;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.obterex.sdk.plugin.social.Constant;
import com.obterex.sdk.plugin.social.login.AuthCallback;
import com.obterex.sdk.plugin.social.login.LoginCallback;
import com.obterex.sdk.plugin.social.login.LoginImp;

import org.json.JSONObject;

/**
 * Stand-in for the Huawei account SDK's login (not in this build): its init answers that Huawei
 * sign-in is not available, so the account module registers no Huawei login; login and auth
 * answer a failure.
 */
public class HuaWeiSocialHelper extends LoginImp {

    private static final HuaWeiSocialHelper sInstance = new HuaWeiSocialHelper();

    public static HuaWeiSocialHelper getInstance() {
        return sInstance;
    }

    @Override
    public void init(JSONObject config, IFPCallback<JSONObject, Integer> callback) {
        if (callback != null) {
            callback.onFail(-1, new FunException(-1, "Huawei sign-in is not available in this build"));
        }
    }

    @Override
    public Constant.SocialPlatform getSocialPlatform() {
        return Constant.SocialPlatform.HuaWei;
    }

    @Override
    public void login(LoginCallback callback) {
        if (callback != null) callback.callback(-1, "Huawei sign-in is not available in this build", null);
    }

    @Override
    public void auth(AuthCallback callback) {
        if (callback != null) callback.callback(-1, "Huawei sign-in is not available in this build", null);
    }

    @Override
    public void logout(LoginCallback callback) {
        if (callback != null) callback.callback(0, "ok", null);
    }
}
