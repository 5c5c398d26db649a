/*
 * Fronts the account SDK: init stores the build info, turns on Huawei login when the social config
 * asks for it, and starts loading the remote config. Most later calls that need a config (user
 * center, third-party login, switch account, upgrade, bind, unbind, refreshBindInfo) go through
 * checkInit, which answers at once when isInit is already true and otherwise asks handleGetConfig.
 * handleGetConfig races the network fetch against a timer that falls back to the cached config,
 * and answers its listener at most once. After a failed fetch it schedules background retries on
 * the main looper. The fields isInit, fpInfo, the retry handler and runnable, and the
 * switch-account guard are shared across calls; init should run first because login and setInit
 * read fpInfo.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.social.impl.HuaweiHelper;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.account.viewmodel.login.FPRichAuthModel;

import org.json.JSONObject;

/**
 * Pass through the actual exposed interface inside the SDK
 */
public class ObteRexIDInternal {

    /**
     * Whether getConfig has been successful
     */
    private boolean isInit = false;
    /**
     * The single pending background retry; it is kept so a new retry can cancel the previous one
     * before it is posted.
     */
    private Runnable mGetConfigRunnable;
    private Handler mHandler;

    private FPInfo fpInfo;

    /**
     * Guard for switchAccountByNameAuthentication; false while a switch is waiting for the init
     * check to answer.
     */
    private Boolean isFinishSwitchAccount = true;

    public void init(FPInfo info) {
        FunLog.d("{0} > ObteRexIDInternal.init", "ObteRexID");
        // A null info becomes a default FPInfo, and isDefaultPrivacyAgree is forced to false
        // whatever the caller passed.
        this.fpInfo = info == null ? new FPInfo() : info;
        this.fpInfo.isDefaultPrivacyAgree = false;
        checkHuawei(fpInfo);
        ConfigManager.getInstance().setBuildInfo(this.fpInfo);
        ConfigManager.getInstance().setSandbox(this.fpInfo.isSandbox);
        Activity topActivity = FunSdk.getActivity();
        // The listener only logs. The call starts loading the config early so later entry points
        // are more likely to find isInit already true.
        checkInit(isInit -> {
            FunLog.d("{0} > ObteRexIDInternal.init.checkInit: {1}", "ObteRexID", isInit);
        });
        if (null != topActivity) {
            TextUtils.isEmpty(this.fpInfo.lang);
        }

        // Rich auth is only set up when the game area is CN and a non-empty richAuthId is given.
        if (this.fpInfo.gameArea == FPAccountAreaEnum.CN && !TextUtils.isEmpty(this.fpInfo.richAuthId)) {
            FPRichAuthModel.getInstance(FunSdk.getAppContext()).init(this.fpInfo.richAuthId);
        }
    }

    /**
     * check HUAWEI
     *
     * @param fpInfo
     */
    private void checkHuawei(FPInfo fpInfo) {
        FunLog.d("{0} > ObteRexIDInternal.checkHuawei", "ObteRexID");
        JSONObject hw_config = fpInfo.socialConfig.get(ConstantInternal.LoginType.KEY_LOGIN_TYPE_HUAWEI);
        if (hw_config != null) {
            try {
                // The camelCase key is read first and the snake_case key is its default. Only the
                // exact string "1" turns Huawei login on, and nothing here turns it back off.
                if ("1".equals(FunJson.optString(hw_config, "useHuaweiLogin", FunJson.optString(hw_config, "use_huawei_login")))) {
                    HuaweiHelper.getInstance().setUseHuawei(true);
                }
            } catch (Exception e) {
                FunLog.w("{0} > ObteRexIDInternal.checkHuawei exception", "ObteRexID", e);
            }
        }
    }

    /**
     * Check initialization status
     */
    private void checkInit(OnCheckInitListener onCheckInitListener) {
        FunLog.d("{0} > ObteRexIDInternal.checkInit", "ObteRexID");
        // Fast path: once a config has loaded, the listener is answered on the same call without
        // any network request.
        if (isInit) {
            FunLog.d("{0} > ObteRexIDInternal.checkInit: true", "ObteRexID");
            if (onCheckInitListener != null) {
                onCheckInitListener.onResult(true);
            }
        } else {
            FunLog.d("{0} > ObteRexIDInternal.checkInit.handleGetConfig", "ObteRexID");
            // While isInit is false, each checkInit call starts its own fetch: 30 retries are
            // allowed, and the cache fallback timer is 1000 ms.
            handleGetConfig(onCheckInitListener, 30, 1000);
        }
    }

    private void handleGetConfig(OnCheckInitListener onCheckInitListener, final int retry, int timeout) {
        FunLog.d("{0} > ObteRexIDInternal.handleGetConfig: start", "ObteRexID");
        // The cache is read once, before the request. That same value feeds both the timeout
        // fallback and the failure fallback.
        final FPConfig fpConfigCache = ConfigManager.getInstance().getFpConfigCache();
        final ICommonCallback<FPConfig> configCallback = new ICommonCallback<FPConfig>() {
            // Makes the listener and setInit run at most once per handleGetConfig call, even
            // though both the timer and the network reply may call back.
            boolean called = false;
            @Override
            public void callback(FPConfig config) {
                FunLog.d("{0} > ObteRexIDInternal.handleGetConfig.callback: {1}", "ObteRexID", config);
                // Any non-null config is stored, even after `called` is set. A network success
                // that arrives after the timeout therefore still replaces the cached config,
                // without notifying the listener again.
                if (config != null) {
                    ConfigManager.getInstance().setConfig(config);
                }

                if (!called) {
                    called = true;
                    if (config != null) {
                        // isInit becomes true when a config is given, whether fresh or cached. A
                        // null result reports false but never resets isInit.
                        setInit(true);
                    }

                    if (onCheckInitListener != null) {
                        onCheckInitListener.onResult(config != null);
                    }
                }
            }
        };

        // 网络超时处理
        Runnable corutine = () -> {
            FunLog.d("{0} > ObteRexIDInternal.handleGetConfig: timeout", "ObteRexID");
            configCallback.callback(fpConfigCache);
        };
        // The timer runs only when a cache exists. With no cache, the listener waits for the
        // network. Example: with a cache and a 3 s network reply, the listener gets true at 1000
        // ms from the cache, and the fresh config is stored at 3 s.
        if (fpConfigCache != null) {
            ThreadUtil.runOnUI(corutine, timeout);
        }
        FPAccountAPI.getConfig(result -> {
            // Cancels the fallback timer so it cannot fire after the network has answered.
            ThreadUtil.removeOnUI(corutine);
            // Success needs both code 0 and non-null data; anything else counts as a failure.
            if (result.code == 0 && result.data != null) {
                FunLog.d("{0} > ObteRexIDInternal.handleGetConfig SUCCESS", "ObteRexID");
                configCallback.callback(result.data);
            } else {
                if (fpConfigCache == null) {
                    FunLog.w("{0} > ObteRexIDInternal.handleGetConfig: getConfig fail, please check server", "ObteRexID");
                    configCallback.callback(null);
                } else {
                    FunLog.w("{0} > ObteRexIDInternal.handleGetConfig: getConfig fail, use cache", "ObteRexID");
                    configCallback.callback(fpConfigCache);
                }
                // Retries are scheduled only after a failure. A failure that fell back to the
                // cache still retries, so the fresh config can replace the cached one later.
                checkRetryGetConfig(retry);
            }
        });

    }

    /**
     * The retry budget counts down: the first call passes 30, each retry passes one less, and the
     * call with 0 schedules nothing further.
     */
    private void checkRetryGetConfig(int retry) {
        if (retry == 0) {
            return;
        }
        // 每5秒调用一次 getConfig 接口
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Removing the earlier runnable keeps at most one retry pending on this handler, even when
        // several fetches fail close together.
        if (mGetConfigRunnable != null) {
            mHandler.removeCallbacks(mGetConfigRunnable);
        }
        // Retries pass a null listener and a timeout of -1. They only take effect through
        // setConfig and setInit inside the shared callback.
        mGetConfigRunnable = () -> handleGetConfig(null, retry - 1, -1);
        mHandler.postDelayed(mGetConfigRunnable, 5 * 1000);
    }

    /**
     * Guest Login
     */
    public void guestLogin(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexIDInternal.guestLogin", "ObteRexID");
        // The callback is attached before the fast-click check, so an ignored click still replaces
        // the registered login callback.
        CallbackManager.getInstance().attachLoginCallback(callback);
        if (FPClickUtils.isFastClick(1000)) {
            FunLog.d("{0} > ObteRexIDInternal.guestLogin: fast click, ignore", "ObteRexID");
            return;
        }
        // The guest result goes straight to the caller's callback; a failure reports true as the
        // first argument, and closeView does nothing.
        AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
            @Override
            public void onSuccess(int code, FPResult<FPXUserData> response) {
                callback.onGuestSuccess(response.data);
                FunLog.d("{0} > ObteRexIDInternal.guestLogin，result: {1}", "ObteRexID", response);
            }

            @Override
            public void onFail(int errorCode) {
                callback.onFail(true, errorCode);
            }

            @Override
            public void closeView() {
            }
        });
    }

    /**
     * Login
     */
    public void login(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexIDInternal::login", "ObteRexID");
        CallbackManager.getInstance().attachLoginCallback(callback);
        if (FPClickUtils.isFastClick(1000)) {
            // 处理多次点击的问题
            FunLog.d("{0} > ObteRexIDInternal.login: fast click, ignore", "ObteRexID");
            return;
        }
        // The call is not gated on checkInit and returns no result here; the callback reaches the
        // flow only through CallbackManager.
        AccountManager.getInstance().login(fpInfo);
    }

    public void startNewGame(FPAccountVerifyCallback callback) {
        FunLog.d("{0} > ObteRexIDInternal.startNewGame", "ObteRexID");
        FPUser tmpUser = AccountManager.getInstance().getFpUser();
        // With no current user or no user data, nothing is requested and the callback is never
        // invoked.
        if (tmpUser != null && tmpUser.fpxUserData != null) {
            AccountManager.getInstance().startNewGame(tmpUser.fpxUserData.sessionKey, new IFPCallback<FPUser, Integer>() {
                @Override
                public void onSuccess(FPUser result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFail(Integer error, FunException e) {
                    if (callback != null) {
                        callback.onFail(error);
                    }
                }
            });
        }
    }

    /**
     * 展示登录界面
     */
    public void loginUI(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexIDInternal.loginUI", "ObteRexID");
        CallbackManager.getInstance().attachLoginCallback(callback);
        if (FPClickUtils.isFastClick(1000)) {
            // 处理多次点击的问题
            FunLog.d("{0} > ObteRexIDInternal.loginUI: fast click, ignore", "ObteRexID");
            return;
        }
        // Like login, the call opens the login UI without waiting for the config check.
        AccountManager.getInstance().loginUi();
    }

    public void setAccountDelegate(FPXDelegate delegate) {
        FunLog.d("{0} > ObteRexIDInternal.setAccountDelegate", "ObteRexID");
        CallbackManager.getInstance().attachFPXDelegate(delegate);
    }

    public void logout() {
        FunLog.d("{0} > ObteRexIDInternal.logout", "ObteRexID");
        AccountManager.getInstance().logout();
    }

    /**
     * 用户中心
     */
    public void openUserCenter() {
        FunLog.d("{0} > ObteRexIDInternal.openUserCenter", "ObteRexID");
        // Uses isFastClick's own default interval, not the 1000 ms given explicitly by the login
        // entry points.
        if (FPClickUtils.isFastClick()) {
            FunLog.d("{0} > ObteRexIDInternal.openUserCenter: fast click, ignore", "ObteRexID");
            return;
        }
        checkInit(isInit -> {
            if (isInit) {
                UIManager.getInstance().showUserCenterView();
            } else {
                FunLog.e("{0} > ObteRexIDInternal.openUserCenter: getConfig fail", "ObteRexID");
            }
        });
    }

    /**
     * 第三方登录
     */
    public void thirdLogin(final ConstantInternal.LoginType loginType, FPLoginCallback callback) {
        // loginType.socialName is read before any other check, so loginType must not be null.
        FunLog.d("{0} > ObteRexIDInternal.thirdLogin: {1}", "ObteRexID", loginType.socialName);
        if (FPClickUtils.isFastClick()) {
            // 处理多次点击的问题
            FunLog.d("{0} > ObteRexIDInternal.thirdLogin: fast click, ignore", "ObteRexID");
            return;
        }
        checkInit(isInit -> {
            if (isInit) {
                AccountManager.getInstance().socialLoginWithType(loginType, false, new FPAccountVerifyCallback() {
                    @Override
                    public void onSuccess(FPUser fpUser) {
                        callback.onSuccess(fpUser);
                    }

                    @Override
                    public void onFail(int code) {
                        // A failed third-party login is reported to BI before the caller hears of
                        // it; a success sends no BI event here.
                        BIUtils.clickFPXLoginFinish("", "fp", false, String.valueOf(code));
                        callback.onFail(false, code);
                    }
                });
            } else {
                // -10000 signals that no config could be loaded. The upgrade, bind, unbind and
                // refreshBindInfo calls use the same code.
                callback.onFail(false, -10000);
            }
        });

    }

    public void closeAllView() {
        FunLog.d("{0} > ObteRexIDInternal.closeAllView", "ObteRexID");
        FunViewManager.closeAllView("fp-user-center");
    }

    /**
     * In the shown code this is only called with true. Each call passes the current config to
     * SocialFactory.init, so the social providers are set up again whenever a config arrives.
     */
    private void setInit(boolean isInit) {
        FunLog.d("{0} > ObteRexIDInternal.setInit: {1}", "ObteRexID", isInit);
        this.isInit = isInit;
        SocialFactory.init(fpInfo, ConfigManager.getInstance().getConfig());
    }

    /**
     * 切换账号, 目前也是走用户登录的接口 [自动弹出登录界面]
     *
     * @param callback
     */
    public void switchAccountByNameAuthentication(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexIDInternal.switchAccountByNameAuthentication", "ObteRexID");
        // The caller's callback is wrapped, and all four events are forwarded unchanged. The
        // wrapper is attached before the guard check, so a blocked second call still replaces the
        // registered callback.
        CallbackManager.getInstance().attachLoginCallback(new FPLoginCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                callback.onSuccess(fpUser);
            }

            @Override
            public void onGuestSuccess(FPXUserData fpxUserData) {
                callback.onGuestSuccess(fpxUserData);
            }

            @Override
            public void onFail(Boolean isRegionServerUnable, int errorCode) {
                callback.onFail(isRegionServerUnable, errorCode);
            }

            @Override
            public void onLogout() {
                callback.onLogout();
            }
        });
        // The guard blocks a second switch while one is in progress. The flag goes back to true
        // once the init check has answered, whether or not the login UI was requested.
        if (!isFinishSwitchAccount) {
            // 处理快速登录
            FunLog.w("{0} > ObteRexIDInternal.switchAccountByNameAuthentication: isFinishSwitchAccount = false", "ObteRexID");
            return;
        } else {
            isFinishSwitchAccount = false;
        }
        // When the config cannot be loaded, the login UI is not shown and the caller gets no
        // callback here, but the guard is still released.
        checkInit(isInit -> {
            if (isInit) {
                AccountManager.getInstance().loginUi();
            }
            isFinishSwitchAccount = true;
        });
    }

    /**
     * 升级账号, [社交->游客登录]
     */
    @Deprecated
    public void upgrade(String socialName, FPAccountVerifyCallback verifyCallback) {
        FunLog.d("{0} > ObteRexIDInternal.upgrade: {1}", "ObteRexID", socialName);
        checkInit(isInit -> {
            if (isInit) {
                // An account that still needs validation gets the authenticate view and fails with
                // 111101 before the social type is even checked.
                if (AccountManager.getInstance().needValidate()) {
                    AccountManager.getInstance().showAuthenticateUserView(null);
                    verifyCallback.onFail(111101);
                    return;
                }
                // An unknown social name maps to KEY_LOGIN_TYPE_EMPTY and fails with the same
                // 111101 as the validation case, so callers cannot tell the two apart by code.
                ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getBySocialNameName(socialName);
                if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                    verifyCallback.onFail(111101);
                    return;
                }
                BindAccountManager.getInstance().upgrade(loginType, verifyCallback);
            } else {
                verifyCallback.onFail(-10000);
            }
        });

    }

    /**
     * 绑定账号
     */
    public void bind(String socialName, FPAccountVerifyCallback verifyCallback) {
        // Same gate order as upgrade: config loaded, then account validation, then a known social
        // name, and only then BindAccountManager.
        checkInit(isInit -> {
            if (isInit) {
                if (AccountManager.getInstance().needValidate()) {
                    AccountManager.getInstance().showAuthenticateUserView(null);
                    verifyCallback.onFail(111101);
                    return;
                }
                ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getBySocialNameName(socialName);
                if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                    verifyCallback.onFail(111101);
                    return;
                }
                BindAccountManager.getInstance().bind(loginType, verifyCallback);
            } else {
                verifyCallback.onFail(-10000);
            }
        });
    }

    /**
     * 解除绑定
     */
    public void unbind(String socialName, FPAccountVerifyCallback verifyCallback) {
        // Mirrors bind: the same three checks and the same error codes, ending in
        // BindAccountManager.unbind.
        checkInit(isInit -> {
            if (isInit) {
                if (AccountManager.getInstance().needValidate()) {
                    AccountManager.getInstance().showAuthenticateUserView(null);
                    verifyCallback.onFail(111101);
                    return;
                }
                ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getBySocialNameName(socialName);
                if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                    verifyCallback.onFail(111101);
                    return;
                }

                BindAccountManager.getInstance().unbind(loginType, verifyCallback);
            } else {
                verifyCallback.onFail(-10000);
            }
        });
    }

    /**
     * 删除游客账号
     */
    public void deleteGuestAccount(String uid) {
        FunLog.d("{0} > ObteRexIDInternal.deleteGuestAccount: {1}", "ObteRexID", uid);
        AccountManager.getInstance().deleteGuestAccount(uid);
    }

    public void updateLang(String lang) {
        // Reads the build info back from ConfigManager, changes only its lang, and stores it
        // again.
        FPInfo info = ConfigManager.getInstance().getBuildInfo();
        info.lang = lang;
        ConfigManager.getInstance().setBuildInfo(info);
    }

    public String getSessionKey() {
        return AccountManager.getInstance().getSessionKey();
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback) {
        FunLog.d("{0} > ObteRexIDInternal.attachDeleteAccountCallback", "ObteRexID");
        CallbackManager.getInstance().attachDeleteAccountCallback(callback);
    }

    /**
     * 刷新绑定信息
     *
     * @param loginType 绑定渠道
     */
    public void refreshBindInfo(final ConstantInternal.LoginType loginType, IFPCallback<FPUser.BindInfo, Integer> callback) {
        FunLog.d("{0} > ObteRexIDInternal.refreshBindInfo", "ObteRexID");
        checkInit(isInit -> {
            if (isInit) {
                if (AccountManager.getInstance().needValidate()) {
                    AccountManager.getInstance().showAuthenticateUserView(null);
                    callback.onFail(111101, new FunException("need validate"));
                    return;
                }
                // Asks the server for the social check of this type, then returns only the bind
                // info for the requested loginType from the returned user.
                AccountManager.getInstance().socialCheckWithType(loginType, new FPAccountVerifyCallback() {
                    @Override
                    public void onSuccess(FPUser fpUser) {
                        if (fpUser != null) {
                            FPUser.BindInfo bindInfo = fpUser.getBindInfo(loginType);
                            callback.onSuccess(bindInfo);
                        } else {
                            // A successful check that returns no user is still reported as a
                            // failure, using the validation code 111101.
                            callback.onFail(111101, new FunException("user is null"));
                        }
                    }

                    @Override
                    public void onFail(int code) {
                        callback.onFail(code, new FunException("socialCheckWithType fail"));
                    }
                });
            } else {
                callback.onFail(-10000, new FunException("socialCheckWithType fail"));
            }
        });

    }

    /**
     * Callback for checkInit; it receives true when a config, fresh or cached, is available.
     */
    public interface OnCheckInitListener {
        void onResult(boolean isInit);
    }
}
