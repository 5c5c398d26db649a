/*
 * Adapts WeChat login to BaseFPSocialHelper behind an init gate. init proceeds only when
 * FPCheckClass.isWeChatExist() is true and a config object is present, and it keeps the outcome in
 * isInit. auth and isAvailable check that flag, while logout is inherited unchanged and is not
 * gated. WeChatSocialHelper is returned as the auth, login and logout implementation.
 */
package com.obterex.sdk.account.social.impl;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.IsSocialAvailable;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.account.utils.FPCheckClass;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.WeChatSocialHelper;

import org.json.JSONObject;

public class WXHelper extends BaseFPSocialHelper implements IsSocialAvailable {

    private static WXHelper sHelper;
    /**
     * Set true as super.init starts (it asks isAvailable() before answering), and back to false
     * when it fails.
     */
    private boolean isInit = false;

    /**
     * Private, so every caller goes through getInstance() and shares one isInit flag.
     */
    private WXHelper() {
        FunLog.i("********** WeChatSocialHelper **********");
    }

    /**
     * Lazily creates the instance under the class lock, so racing first calls yield a single
     * object.
     */
    public static synchronized WXHelper getInstance() {
        if (sHelper == null) {
            sHelper = new WXHelper();
        }
        return sHelper;
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT;
    }

    @Override
    public void init(JSONObject jsonObject, IFPCallback<JSONObject, Integer> callback) {
        FunLog.i("WeChatSocialHelper init");
        //微信没安装时无法初始化，仅记录状态
        if (FPCheckClass.isWeChatExist() && jsonObject != null) {
            // Wraps the callback to record the outcome in isInit before forwarding it. The
            // caller's callback may be null. isInit is set first, since the base init asks
            // isAvailable() before it answers.
            isInit = true;
            super.init(jsonObject, new IFPCallback<JSONObject, Integer>() {
                @Override
                public void onSuccess(JSONObject data) {
                    isInit = true;
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFail(Integer error, FunException funException) {
                    // Clearing the flag here makes auth fail fast and isAvailable report false
                    // until a later init succeeds.
                    isInit = false;
                    if (callback != null) {
                        callback.onFail(error, funException);
                    }
                }
            });
        } else {
            // The callback may be null. When present it gets error code 1 and a FunException, and
            // isInit keeps whatever value it had before.
            if (callback != null) {
                callback.onFail(1, new FunException("wechat is not exist"));
            }
            FunLog.e("WeChatSocialHelper init failed");
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        FunLog.e("WeChatSocialHelper auth");
        // Returns result code 111101 with null data without calling super.auth. Because listener
        // is invoked directly, it must be non-null.
        if (!isInit) {
            listener.onResult(new FPResult<>(111101, "请先安装微信").setData(null));
            return;
        }
        super.auth(listener);
    }

    @Override
    public boolean isAvailable() {
        // Requires both a live init and isInstallWX(). With isInit false it returns false without
        // consulting the plugin.
        if (isInit) {
            return WeChatSocialHelper.getInstance().isInstallWX();
        }
        return false;
    }

    @Override
    public IAuth getIAuth() {
        return WeChatSocialHelper.getInstance();
    }

    @Override
    public ILogin getLoginImp() {
        return WeChatSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return WeChatSocialHelper.getInstance();
    }

    /**
     * Left empty, so no install prompt is shown for WeChat.
     */
    @Override
    public void showTips() {

    }
}
