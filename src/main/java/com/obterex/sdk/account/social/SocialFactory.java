/*
 * Finds social login helpers by reflection, keeps the ones that initialize successfully in a
 * static map keyed by login type, and routes auth, logout and view-closing calls to them. init
 * builds the set of wanted types from the login and bind lists, loads each configured type's
 * helper through its static getInstance, and starts init only on helpers whose type is wanted. A
 * helper enters the map only when its init callback reports success. removeSocialType then removes
 * every social type missing from the map out of the configuration's lists.
 */
package com.obterex.sdk.account.social;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SocialFactory {

    /**
     * %1$s is the type's helperClassName, so a helperClassName of X loads
     * com.obterex.sdk.account.social.impl.XHelper.
     */
    private static final String SOCIAL_CLASS_NAME = "com.obterex.sdk.account.social.impl.%1$sHelper";

    /**
     * Written only from init success callbacks; read by the lookups, auth, logout and
     * closeAllView.
     */
    private static final Map<LoginType, ISocialLogin> SOCIAL_TYPES = new HashMap<>();

    public synchronized static void init(FPInfo sdkInfo, FPConfig sdkConfig) {
        FunLog.d("{0} > SocialFactory.init: {1} | {2}", "ObteRexID", sdkInfo, sdkConfig);
        if (sdkInfo == null || sdkConfig == null) {
            return;
        }
        // A copy, so appending the bind types below leaves the config's own login list unchanged.
        List<LoginType> supports = new ArrayList<>(sdkConfig.loginSupportTypeList);
        //这里需要把绑定的三方也加进来，用于过滤
        for (LoginType supportBindLoginType : sdkConfig.bindSupportTypeList) {
            FunLog.d("{0} > SocialFactory.init: supportType={1}", "ObteRexID", supportBindLoginType);
            // Bind types are appended only when missing, so a type in both lists appears once; for
            // example, login [A] with bind [A, B] gives [A, B].
            if (!supports.contains(supportBindLoginType)) {
                supports.add(supportBindLoginType);
            }
        }

        for (Map.Entry<LoginType, JSONObject> entry : sdkInfo.socialConfig.entrySet()) {
            LoginType loginType = entry.getKey();
            if (loginType != null) {
                // The class name is built from the type's helperClassName; when the static call
                // yields null, the type is skipped.
                ISocialLogin socialLoginImpl = (ISocialLogin) FunReflect.callStatic(String.format(SOCIAL_CLASS_NAME, loginType.helperClassName), "getInstance");
                FunLog.d("{0} > SocialFactory.init: socialLoginImpl=[{1}]", "ObteRexID", socialLoginImpl);
                if (socialLoginImpl != null && supports.contains(socialLoginImpl.loginType())) {//确认sdk有无对应登录方式后再存
                    try {
                        FunLog.d("{0} > SocialFactory.init.start: [{1}]", "ObteRexID", socialLoginImpl.getClass().getName());
                        // The map entry is written only from this callback, so a helper that
                        // reports failure, or whose init throws, is never stored; a throw is
                        // caught here and only logged.
                        socialLoginImpl.init(entry.getValue(), new IFPCallback<JSONObject, Integer>() {
                            @Override
                            public void onSuccess(JSONObject integer) {
                                FunLog.d("{0} > SocialFactory.init.onSuccess: [{1}] add to impl list", "ObteRexID", socialLoginImpl.getClass().getName());
                                SOCIAL_TYPES.put(socialLoginImpl.loginType(), socialLoginImpl);
                            }

                            @Override
                            public void onFail(Integer integer, FunException exception) {
                                FunLog.d("{0} > SocialFactory.init.onFail: [{1}], code:{2},msg:{3}", "ObteRexID", socialLoginImpl.getClass().getName(),integer, exception.getMessage());
                            }
                        });
                    } catch (Throwable ignored) {
                        FunLog.w("{0} > SocialFactory.init.Exception: put fail, type={1}", "ObteRexID", loginType);
                    }
                }
            }
        }
        // Prunes the config using the map contents as they stand at this point.
        removeSocialType();
    }

    /**
     * Checks every social LoginType against the map keys and removes any type not stored from both
     * lists of the config held by ConfigManager; non-social types are left untouched.
     */
    private static void removeSocialType() {
        FPConfig fpConfig = ConfigManager.getInstance().getConfig();
        Set<LoginType> todoLoginTypeSet = SOCIAL_TYPES.keySet();

        for (LoginType value : LoginType.values()) {
            if (value.isSocialType()) {
                if (!todoLoginTypeSet.contains(value)) {
                    fpConfig.loginSupportTypeList.remove(value);
                    fpConfig.bindSupportTypeList.remove(value);
                }
            }
        }
    }

    /**
     * An unknown type fails at once on the calling thread. A known type runs auth on the UI
     * thread, and any exception thrown there is reported through the same failure code together
     * with the exception message. A null listener receives nothing.
     */
    public static void auth(LoginType type, AuthResultListener listener) {
        ISocialLogin socialLogin = getSocialLogin(type);
        if (socialLogin != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    FunLog.d("{0} > SocialFactory.auth: {1}", "ObteRexID", type);
                    socialLogin.auth(listener);
                } catch (Exception e) {
                    FunLog.w("{0} > SocialFactory.auth {1} fail", "ObteRexID", type, e);
                    if (listener != null) {
                        listener.onResult(new FPResult<>(111103, "auth err " + e.getMessage()));
                    }
                }
            });
        } else {
            if (listener != null) {
                FunLog.w("{0} > SocialFactory.auth fail: not found {1} impl", "ObteRexID", type);
                listener.onResult(new FPResult<>(111103, "Not supported yet"));
            }
        }
    }

    /**
     * Does nothing for a type with no stored helper; exceptions thrown by logout on the UI thread
     * are only logged.
     */
    public static void logout(LoginType type) {
        ISocialLogin socialLogin = getSocialLogin(type);
        if (socialLogin != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    socialLogin.logout();
                } catch (Exception e) {
                    FunLog.w("{0} > SocialFactory.logout {1} exception", "ObteRexID", type.title, e);
                }
            });
        }
    }

    /**
     * Returns null for a type that was never stored, which auth and logout treat as not supported.
     */
    public synchronized static ISocialLogin getSocialLogin(LoginType type) {
        return SOCIAL_TYPES.get(type);
    }

    /**
     * 当前是否支持对应的社交标准
     */
    public synchronized static boolean support(LoginType type) {
        return SOCIAL_TYPES.containsKey(type);
    }


    /**
     * 返回社媒登录失败信息
     */
    public static String getFailedMsg(LoginType type) {
        if (type == null) {
            return "";
        }
        // The localized template receives the type's title as its first format argument.
        return String.format(FunResUtil.getString("fp__account_ui_social_login_fail"), type.title);
    }

    /**
     * 关闭所有社媒构建的弹窗
     */
    public static void closeAllView() {
        // Asks every stored helper to close its views, running on the UI thread.
        ThreadUtil.runOnUI(new ThreadUtil.CatchRunnable() {
            @Override
            public void catchRun() {
                for (ISocialLogin value : SOCIAL_TYPES.values()) {
                    value.closeView();
                }
            }
        });

    }
}
