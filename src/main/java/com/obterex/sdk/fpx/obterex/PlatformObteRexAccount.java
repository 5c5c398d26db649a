/*
 * Connects the platform layer's account calls (init, login, bind, unbind, logout, account info,
 * exit and store actions) to the ObteRexID identity SDK through a lazily created singleton. init
 * must run first. It builds the shared obteRexConfig from ConfigTools, then completes it and
 * passes it to ObteRexID along with delegates and listeners. Guest, social and identity-centre
 * logins all report to the shared fpLoginCallback. A non-guest success is checked by the server in
 * loginVerify before PlatformCallback tells the game. The last login type is kept in shared
 * preferences and returned as account_type. userForm and fp2fpxUseData copy user data between the
 * two classes named FPXUserData.
 */
package com.obterex.sdk.fpx.obterex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunMapUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.ObteRexID;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.callback.RiskCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.fpx.core.FPX;
import com.obterex.sdk.fpx.core.FPXInternal;
import com.obterex.sdk.fpx.core.data.FPXData;
import com.obterex.sdk.fpx.core.http.FunResult;
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent;
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler;
import com.obterex.sdk.fpx.core.utils.FunSPUtil;
import com.obterex.sdk.fpx.core.utils.FunSdkUtils;
import com.obterex.sdk.fpx.core.utils.JsonUtils;
import com.obterex.sdk.fpx.core.wrapper.BaseWrapperManager;
import com.obterex.sdk.fpx.core.wrapper.tools.ConfigTools;
import com.obterex.sdk.fpx.platform.PlatformCallback;
import com.obterex.sdk.fpx.platform.PlatformTemplate;
import com.obterex.sdk.fpx.platform.api.PlatformApi;
import com.obterex.sdk.fpx.platform.bi.BIManager;
import com.obterex.sdk.fpx.platform.bi.FPXTraceRisk;
import com.obterex.sdk.fpx.platform.obterex_global.SdkInfo;
import com.obterex.sdk.fpx.platform.info.account.AccountInfo;
import com.obterex.sdk.fpx.platform.util.ToastProxy;
import com.obterex.sdk.fpx.platform.view.PlatformTipsView;
import com.obterex.sdk.fpx.platform.view.PlatformViewHelper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformObteRexAccount extends PlatformTemplate {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PlatformObteRexAccount sInstance;
    /**
     * Built by parseConfig, then completed by obteRexUserCenterInit before it is passed to
     * ObteRexID.init. The language listener also updates its lang later.
     */
    private FPInfo obteRexConfig;
    /**
     * Reset at the start of init and set by either config step when it throws. Those steps have
     * already sent initCallback 10200 by then, so init only skips the success callback.
     */
    private boolean mInitFailed;

    /**
     * Values stored under SP_LOGIN_TYPE_LAST: 1 after a guest login succeeds and 2 after a
     * server-verified identity login. getAccountInfo reads -1 when nothing has been stored yet.
     */
    private static final int LOGIN_TYPE_GUEST = 1;
    private static final int LOGIN_TYPE_OBTEREX = 2;
    /**
     * Boolean preference that init sets once it finds a stored last login type.
     */
    private static final String SP_IS_NEW = "SP_IS_NEW";
    private static final String SP_LOGIN_TYPE_LAST = "SP_LOGIN_TYPE_LAST";

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized PlatformObteRexAccount getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformObteRexAccount();
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way in, and SdkInfo.print runs once for the single
     * instance.
     */
    private PlatformObteRexAccount() {
        SdkInfo.print();
    }

    @Override
    public boolean attachBaseContext(Context context, JSONObject config) {
        super.attachBaseContext(context, config);
        FunLog.d("PlatformObteRexAccount.attachBaseContext: {0}", config);
        AppUtils.printSHA1(context);
        AppUtils.printKeyHash(context);
        return true;
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        FunLog.d("PlatformObteRexAccount.application appOnCreate]");
        ToastProxy.setToastImpl(new ToastProxy.IToast() {
            @Override
            public void show(String message, boolean isLongShow) {
                FPToast.show(message, isLongShow);
            }

            @Override
            public void show(long delayMillis, String message, boolean isLongShow) {
                FPToast.show(delayMillis, message, isLongShow);
            }
        });
    }

    /**
     * Fills obteRexConfig from three sources: the "fp_account" HTTP domain config for the identity
     * SDK, mExtrConfig for UI switches, and the "account" domain config for the fpx data service.
     * Any Throwable marks init as failed and sends initCallback 10200 with the exception text.
     */
    private void parseConfig() {
        try {
            // Creates a new FPInfo on each call, so a repeated init starts from a fresh config
            // object.
            obteRexConfig = new FPInfo();

            // fp account info
            obteRexConfig.AppId = ConfigTools.INSTANCE.getFpxConfigByKey("app_id").toString();
            JSONObject config = ConfigTools.INSTANCE.getHttpDomainConfig("fp_account");
            // Backup domains arrive as one string and parseBackupDomains turns them into the URL
            // list the identity SDK can use.
            String backupDomainStr = FunJson.optString(config, "backup_domains");
            obteRexConfig.passportBackupUrls = FunSdkUtils.parseBackupDomains(backupDomainStr);
            obteRexConfig.AppSecret = FunJson.optString(config, "api_secret");
            obteRexConfig.ApiKey = FunJson.optString(config, "api_key");
            // The IV is kept as the UTF-8 bytes of the configured string. The third argument is
            // the default used when the key is absent.
            obteRexConfig.ApiIV = FunJson.optString(config, "api_iv", "").getBytes(FunIOUtil.UTF8_CHARSET);
            obteRexConfig.ApiVersion = FunJson.optString(config, "api_version");
            obteRexConfig.SmVAppid = FunJson.optString(config, "sm_app_id");
            obteRexConfig.SmVOrganization = FunJson.optString(config, "sm_organization");
            obteRexConfig.ServerUrl = ConfigTools.INSTANCE.getHttpDomainUrl("fp_account");
            obteRexConfig.lang = FunJson.optString(mExtrConfig, "lang");
            // These switches treat any nonzero int as on. When a key is missing the default 0
            // leaves the feature off.
            obteRexConfig.isOpenQuickLogin = FunJson.optInt(mExtrConfig, "is_open_quick_login", 0) != 0;
            obteRexConfig.isShowDeleteBtn = FunJson.optInt(mExtrConfig, "is_show_delete_btn", 0) != 0;
            obteRexConfig.isShowStartNewGameBtn =  FunJson.optInt(mExtrConfig, "is_open_new_account_btn", 0) != 0;
            obteRexConfig.subjectId = FunJson.optInt(mExtrConfig, "subject_id", 0);
            obteRexConfig.packageId = ConfigTools.INSTANCE.getFpxConfigByKey("package_id").toString();
            // minor_verification is passed on as an int, 0 when absent. setGlobalMinors decides
            // how it is read.
            obteRexConfig.setGlobalMinors(FunJson.optInt(mExtrConfig, "minor_verification", 0));
            // Lets FPInfo read its login-related settings from the same extra config object.
            obteRexConfig.parseLoginConfig(mExtrConfig);

            // fpx data info
            JSONObject fpx = ConfigTools.INSTANCE.getHttpDomainConfig("account");
            obteRexConfig.fpxAppId = ConfigTools.INSTANCE.getFpxConfigByKey("app_id").toString();
            obteRexConfig.fpxAppSecret = ConfigTools.INSTANCE.getFpxConfigByKey("app_secret").toString();
            obteRexConfig.fpxApiKey = "YOUR_FPX_API_KEY";
            obteRexConfig.fpxApiIV = "1234567890abcdef".getBytes(FunIOUtil.UTF8_CHARSET);
            obteRexConfig.fpxServerUrl = ConfigTools.INSTANCE.getHttpDomainUrl("account");
            String fpxBackupDomains = FunJson.optString(fpx, "backup_domains");
            // Parsed the same way as the passport backup domains above, but kept in a separate
            // list.
            obteRexConfig.fpxAccountBackupUrls = FunSdkUtils.parseBackupDomains(fpxBackupDomains);
            obteRexConfig.channelId = ConfigTools.INSTANCE.getFpxConfigByKey("channel_id").toString();
            obteRexConfig.packageId = ConfigTools.INSTANCE.getFpxConfigByKey("package_id").toString();
            obteRexConfig.riskSMAppId = FunJson.optString(fpx, "risk_sm_app_id");
            obteRexConfig.riskSMOrganization = FunJson.optString(fpx, "risk_sm_organization");
            obteRexConfig.subChannelId = ConfigTools.INSTANCE.getFpxConfigByKey("sub_channel_id").toString();
            String env = ConfigTools.INSTANCE.getFpxConfigByKey("env").toString();
            // Sandbox only for an exact, case-sensitive "sandbox" env value. Any other env string
            // gives false.
            obteRexConfig.isSandbox = "sandbox".equals(env);
        } catch (Throwable e) {
            FunLog.e("PlatformObteRexAccount.parseConfig error", e);
            mInitFailed = true;
            PlatformCallback.getInstance().initCallback(10200,
                    "配置参数解析错误：" + e);
        }
    }

    /**
     * Adds runtime values to the parsed config (device id and token, locale, GLOBAL area, switch
     * and guest on, account deletion off) and registers a language listener. It then initializes
     * ObteRexID and attaches the delete-account callback, the account delegate, the bridge hook
     * and the BI interface. Any Throwable is handled like a parse error: init is marked failed and
     * initCallback 10200 is sent.
     */
    private void obteRexUserCenterInit() {
        FunLog.d("PlatformObteRexAccount.obteRexUserCenterInit");
        try {
            obteRexConfig.AppId = ConfigTools.INSTANCE.getFpxConfigByKey("app_id").toString();
            // 设置设备id和设备token
            obteRexConfig.fpDeviceId = FunDevice.getFpDeviceId();
            obteRexConfig.fpDeviceToken = FunDevice.getFpDeviceToken();
            // Uses the device locale here, replacing the lang taken from mExtrConfig in
            // parseConfig.
            obteRexConfig.lang = FunLanguageUtils.getLocaleLang();
            // 设置游戏大区
            obteRexConfig.gameArea = FPAccountAreaEnum.GLOBAL;
            // 填充设备id, token
            obteRexConfig.fpDeviceId = FunDevice.getFpDeviceId();
            obteRexConfig.fpDeviceToken = FunDevice.getFpDeviceToken();
            // 账号切换开关
            obteRexConfig.isOpenSwitch = true;
            // 游戏游客开关
            obteRexConfig.isOpenGuest = true;
            // 设置是否支持删除账号
            obteRexConfig.isDeleteAccountEnable = false;

            // 设置语言变化监听回调
            FunLanguageUtils.registerCallback("obterex-account", (locale, lang) -> {
                if (!TextUtils.isEmpty(lang)) {
                    ObteRexID.getInstance().updateLang(lang);
                    if (obteRexConfig != null) {
                        obteRexConfig.lang = lang;
                    }
                }
            });

            // Runs only after every config field above is set, so the SDK starts with the device
            // id, area and switches filled in.
            ObteRexID.getInstance().init(obteRexConfig);
            // 删除账号回调，交由privacy模块处理
            ObteRexID.getInstance().attachDeleteAccountCallback(() -> {
                FPX.call("privacy", "deleteAccount", null);
            });
            ObteRexID.getInstance().setAccountDelegate(new FPXDelegate() {
                @Override
                public void fpxVerify(int code, String message, FPXUserData userData, ApiCallback<FPXUserData> fpxUserDataApiCallback, RiskCallback riskCallback) {
                    PlatformApi.checkGuestLogin(code, message, fp2fpxUseData(userData), result -> {
                        fpxUserDataApiCallback.onResult(new FPResult<FPXUserData>(code, message).setData(userData));
                    }, riskCallback::onLogin);
                }

                @Override
                public void upUserData(FPXUserData userData) {
                    FPXData.getInstance().updateUserData(fp2fpxUseData(userData));
                }

                @Override
                public void onNewUser(FPXUserData userData) {
                    if (userData != null) {
                        com.obterex.sdk.fpx.core.data.FPXUserData fpxUserData = fp2fpxUseData(userData);
                        BIManager.getInstance().updateUser(fpxUserData);
                        FPXEventHandler.buildEvent().setTag("new_user")
                                .put("new_user", fpxUserData)
                                .backToUIThread()
                                .post();
                    }
                }
            });
            // Only the platform/logout bridge call is handled. Its params are parsed as JSON, and
            // a result code of 1 is passed as true to BIUtils.deleteAccount. Nothing is sent when
            // the params do not parse or no FPUser is logged in.
            FPXInternal.getInstance().setBridgeHookListener((module, action, params) -> {
                if ("platform".equals(module) && "logout".equals(action)) {
                    JSONObject result = JsonUtils.parseObject(params);
                    FPUser user = AccountManager.getInstance().getFpUser();

                    if (result != null && user != null) {
                        int code = result.optInt("code");
                        BIUtils.deleteAccount(
                                String.valueOf(user.fpUid),
                                user.fpxUserData.accountId,
                                code == 1
                        );
                    }
                }
            });

            // Copies each top-level key of the event's JSON params into a map and forwards it to
            // FPXLogAgent under the "core" tag. Nested values stay as the objects returned by opt.
            FunSdk.setBiInterface((event, param) -> {
                Map<String, Object> values = new HashMap<>();
                JSONObject json = FunJson.toJObject(param);
                for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    values.put(key, json.opt(key));
                }
                FPXLogAgent.getInstance().traceEvent(event, "core", values);
            });
        } catch (Throwable e) {
            FunLog.w("PlatformObteRexAccount.obteRexUserCenterInit error", e);
            mInitFailed = true;
            PlatformCallback.getInstance().initCallback(10200,
                    "配置参数解析错误：" + e);
        }
    }

    /**
     * Shared by guestLogin, obterexLogin and thirdLogin, so every login path ends in these four
     * handlers.
     */
    private final FPLoginCallback fpLoginCallback = new FPLoginCallback() {
        @Override
        public void onSuccess(FPUser fpUser) {
            // A non-guest login is not reported to the game yet. loginVerify first checks the
            // session with the server.
            loginVerify(fpUser);
        }

        @Override
        public void onGuestSuccess(FPXUserData fpxUserData) {
            // Stores 1 as the last login type before the BI event, so getAccountInfo called from
            // the game's login callback already reports the guest type.
            FunSPref.putInt(FunSdk.getAppContext(), SP_LOGIN_TYPE_LAST, LOGIN_TYPE_GUEST);
            BIUtils.clickFPXLoginFinish(fpxUserData.accountId, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.socialName, true, "");

            FunResult<com.obterex.sdk.fpx.core.data.FPXUserData> result = new FunResult<>();
            result.setData(fp2fpxUseData(fpxUserData));
            result.msg = "ok";

            FunLog.d("PlatformObteRexAccount::fpLoginCallback > onGuestSuccess");
            // The login tip is shown only when the account config enables showLoginToast.
            if (ConfigManager.getInstance().getConfig().showLoginToast) {
                PlatformTipsView.showView(
                        ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode(),
                        FunResUtil.getString("fpx_fp_login_guest")
                );
            }

            try {
                // loginData is a JSON string. If it fails to parse, the error is only logged and
                // no loginCallback is sent for this guest login.
                JSONObject loginData = new JSONObject(fpxUserData.loginData);
                PlatformCallback.getInstance().loginCallback(1, "游戏登陆成功", loginData);
            } catch (JSONException e) {
                FunLog.e("PlatformObteRexAccount::fpLoginCallback > login callback fail", e);
            }
        }

        @Override
        public void onFail(Boolean isGuestOrThird, int code) {
            // FPAccount服务停服
            if (code == 130001) {
                FunLog.w("PlatformObteRexAccount::fpLoginCallback > The service is under maintenance");
                PlatformCallback.getInstance().loginCallback(code, "login fail, service stopped", null);
                FunViewManager.cleanAllViews();
                return;
            }

            if (isGuestOrThird) {
                FunLog.d("PlatformObteRexAccount::fpLoginCallback > onFail, isGuest");
                BIUtils.clickFPXLoginFinish("", ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.socialName, false, String.valueOf(code));
                PlatformCallback.getInstance().loginCallback(10107, "guest login fail", null);
            } else {
                FunLog.d("PlatformObteRexAccount::fpLoginCallback > onFail, not guest login, code:{0}", code);

                if (code == FunApiCode.LOGIN_FAIL_NOT_SUPPORT) {
                    // 登录不支持
                    PlatformCallback.getInstance().loginCallback(FunApiCode.LOGIN_FAIL_NOT_SUPPORT, "fp login fail", null);
                } else {
                    // 用户取消
                    PlatformCallback.getInstance().loginCallback(10100, "fp login cancel", null);
                }
                // The BI finish event for a failed identity-centre login is recorded under "fp",
                // with the raw code as its reason.
                BIUtils.clickFPXLoginFinish("", "fp", false, String.valueOf(code));
            }
        }

        @Override
        public void onLogout() {
            FunLog.d("PlatformObteRexAccount::fpLoginCallback > onLogout");
            logout();
        }
    };

    @Override
    public void init() {
        super.init();
        FunLog.d("PlatformObteRexAccount.init");
        mInitFailed = false;
        parseConfig();
        // 初始化身份中心
        obteRexUserCenterInit();
        if (!mInitFailed) {
            PlatformCallback.getInstance().initCallback(1, "ok");
        }

        // If a last login type is stored and SP_IS_NEW is not set, the same value is written back
        // and the flag set. After that, later init calls skip this block.
        boolean isNew = FunSPref.getBool(FunSdk.getAppContext(), SP_IS_NEW, false);
        int lastLoginType = FunSPUtil.getInt(FunSdk.getAppContext(), SP_LOGIN_TYPE_LAST, -1);
        if (lastLoginType != -1 && !isNew) {
            FunSPref.putInt(FunSdk.getAppContext(), SP_LOGIN_TYPE_LAST, lastLoginType);
            FunSPref.putBool(FunSdk.getAppContext(), SP_IS_NEW, true);
        }
    }

    @Override
    public void login(Map<String, Object> params) {
        FunLog.d("PlatformObteRexAccount.login: {0}", params);
        String type = FunMapUtil.getString(params, "social_type", FunMapUtil.getString(params, "loginType", null));

        if (!TextUtils.isEmpty(type)) {
            // 游客登录
            if (ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.socialName.equals(type)) {
                guestLogin();
            } else {    // 其他登录方式(三方或fp)
                thirdLogin(type);
            }
            BIUtils.clickFPXLogin(type);
            return;
        }

        // 没有指定登录方式，使用身份中心
        obterexLogin();
        BIUtils.clickFPXLogin("fp");
    }

    @Override
    public void bind(Map<String, Object> params) {
        FunLog.d("PlatformObteRexAccount.bind: {0}", params);

        String type = FunMapUtil.getString(params, "social_type", FunMapUtil.getString(params, "type", null));
        if (TextUtils.isEmpty(type)) {
            PlatformCallback.getInstance().bindCallback(10106, "invalid parameter | type is empty", null);
            return;
        }

        if (!AccountManager.getInstance().isLogin()) {
            FunLog.w("[PlatformObteRexAccount|upgrade] fail: Must login account");
            PlatformCallback.getInstance().bindCallback(10106, "must login account", null);
            return;
        }

        ObteRexID.getInstance().bind(type, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                PlatformCallback.getInstance().bindCallback(1, "bind success", null);
            }

            @Override
            public void onFail(int code) {
                PlatformCallback.getInstance().bindCallback(
                        10106,
                        "bind fail  | " + code,
                        null);
            }
        });
    }

    @Override
    public void unbind(Map<String, Object> params) {
        FunLog.d("PlatformObteRexAccount.unbind: {0}", params);

        String type = FunMapUtil.getString(params, "social_type", FunMapUtil.getString(params, "type", null));
        if (TextUtils.isEmpty(type)) {
            PlatformCallback.getInstance().unbindCallback(10105, "invalid parameter | type is empty", null);
            return;
        }

        if (!AccountManager.getInstance().isLogin()) {
            FunLog.w("[PlatformObteRexAccount|unbind] fail: Must login account");
            PlatformCallback.getInstance().unbindCallback(10105, "must login account", null);
            return;
        }

        ObteRexID.getInstance().unbind(type, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                PlatformCallback.getInstance().unbindCallback(1, "unbind success", null);
            }

            @Override
            public void onFail(int code) {
                PlatformCallback.getInstance().unbindCallback(
                        10105,
                        "unbind fail  | " + code, null);
            }
        });
    }

    /**
     * 游客登录
     */
    private void guestLogin() {
        FunLog.d("[PlatformObteRexAccount] guestLogin");
        // The result comes back through fpLoginCallback.onGuestSuccess or onFail.
        ObteRexID.getInstance().guestLogin(fpLoginCallback);
    }

    /**
     * 身份中心登录
     */
    private void obterexLogin() {
        FunLog.d("[PlatformObteRexAccount] obteRexLogin");
        // Opens the identity-centre login. A successful user goes to loginVerify through
        // fpLoginCallback.onSuccess.
        ObteRexID.getInstance().login(fpLoginCallback);
    }

    /**
     * 三方登录
     */
    private void thirdLogin(String type) {
        FunLog.d("[PlatformObteRexAccount] thirdLogin.type: {0}", type);

        ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getBySocialNameName(type);
        FunLog.d("[PlatformObteRexAccount] thirdLogin.loginType: {0}", loginType);

        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
            return;
        }

        if (loginType.isSocialType()) {
            ObteRexID.getInstance().thirdLogin(loginType, fpLoginCallback);
        } else {
            obterexLogin();
        }
    }

    /**
     * fp账号登录 服务端校验
     */
    private void loginVerify(FPUser user) {
        FunLog.d("[PlatformObteRexAccount] loginVerify: {0}", user);

        AccountInfo info = new AccountInfo();
        info.userId = String.valueOf(user.fpUid);
        info.token = user.sessionKey;

        PlatformApi.loginVerify(info, result -> {
            // 校验成功
            if (result.code == 1) {
                FPXTraceRisk.getInstance().loginPassportCheck("success", result.code, result.msg);
                BIUtils.clickFPXLoginFinish(result.data.accountId, user.loginType.title, true, "");
                // Stores 2 as the last login type before the user is saved, so the account_type in
                // getAccountInfo matches this login.
                FunSPref.putInt(FunSdk.getAppContext(), SP_LOGIN_TYPE_LAST, LOGIN_TYPE_OBTEREX);

                // The converted server data is set before loginSuccess and saveCurrentAccount, so
                // the user passed to them already carries the fpx account id.
                user.fpxUserData = userForm(result.data);
                AccountManager.getInstance().loginSuccess(null, user);
                AccountManager.saveCurrentAccount(user);
                // After a verified non-guest login, ObteRexID is asked to delete the guest account
                // with this account id.
                if (user.loginType != ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST && user.fpxUserData != null) {
                    ObteRexID.getInstance().deleteGuestAccount(user.fpxUserData.accountId);
                }
                if (ConfigManager.getInstance().getConfig().showLoginToast) {
                    // Reads the user back from AccountManager after loginSuccess. If it is null,
                    // the guest tip is shown instead.
                    FPUser u = AccountManager.getInstance().getFpUser();
                    if (u != null) {
                        PlatformTipsView.showView(u.loginType.icon, u.displayName);
                    } else {
                        PlatformTipsView.showView(
                                ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode(),
                                FunResUtil.getString("fpx_fp_login_guest"));
                    }
                }

                try {
                    JSONObject loginData = FunJson.toJObject(user.fpxUserData.loginData);
                    // FPXData is updated before the callback, so account info the game reads from
                    // inside loginCallback already shows this user.
                    FPXData.getInstance().updateUserData(result.data);
                    PlatformCallback.getInstance().loginCallback(1, "login success", loginData);
                } catch (Exception e) {
                    FunLog.e("[PlatformObteRexAccount] loginVerify exception", e);
                }
            } else if (result.code == 110018) {
                // 账号被封禁
                UIManager.getInstance().showAccountBlockView(result.msg);
            } else if (result.code == 130001) {
                // 账号停服
                PlatformCallback.getInstance().loginCallback(result.code, result.msg, null);
                FunViewManager.cleanAllViews();
            } else {
                FunLog.e("[PlatformObteRexAccount|loginVerify] loginVerify fail: {0}", result.msg);
                // For code 101000 the localized network-error string is shown. Other codes show
                // the server's message.
                FPToast.show(result.code == 101000 ?
                        FunResUtil.getString("fp_account_ui__network_err") :
                        result.msg, false);
                // Logs out of the identity SDK so a failed server check does not leave it logged
                // in.
                ObteRexID.getInstance().logout();

                FPXTraceRisk.getInstance().loginPassportCheck("fail", result.code, result.msg);
                BIUtils.clickFPXLoginFinish(
                        user.fpxUserData != null ? user.fpxUserData.accountId : "",
                        user.loginType.title, false, String.valueOf(result.code));

                PlatformCallback.getInstance().loginCallback(10108, result.msg, null);
            }
        });
    }

    @Override
    public String getAccountInfo(Map<String, Object> params) {
        return getAccountInfo().toString();
    }

    /**
     * 获取sessionKey
     */
    public String getFpUserSessionKey(Map<String, Object> params) { return ObteRexID.getInstance().getFpUserSessionKey(); }

    /**
     * 输出格式：
     * <pre>
     *     {
     *         "app_id": "...",
     *         "channel_id": "...",
     *         "package_id": "...",
     *         "channel_uid": "...",
     *         "account_id": "...",
     *         "account_type": 1,
     *         "account_state": 1,
     *         "display_name": "...",
     *         "social_bind": [
     *             {
     *                 "social_type": "...",
     *                 "social_name": "...",
     *                 "social_info": {
     *                     "name": "...",
     *                     "id": "...",
     *                     "email": "...",
     *                     "avatar": "..."
     *                 }
     *             }
     *         ]
     *     }
     * </pre>
     */
    private static JSONObject getAccountInfo() {
        FunLog.d("[PlatformObteRexAccount] getAccountInfo");
        int type = FunSPref.getInt(FunSdk.getAppContext(), SP_LOGIN_TYPE_LAST, -1);
        JSONObject accountInfo = new JSONObject();
        com.obterex.sdk.fpx.core.data.FPXUserData fpxUserData = FPXData.getInstance().getUserData();
        FunJson.put(accountInfo, "app_id", ConfigTools.INSTANCE.getFpxConfigByKey("app_id"));
        FunJson.put(accountInfo, "channel_id", ConfigTools.INSTANCE.getFpxConfigByKey("channel_id"));
        FunJson.put(accountInfo, "package_id", ConfigTools.INSTANCE.getFpxConfigByKey("package_id"));
        FunJson.put(accountInfo, "channel_uid", fpxUserData.userId);
        FunJson.put(accountInfo, "account_id", fpxUserData.accountId);
        FunJson.put(accountInfo, "account_type", type);
        FunJson.put(accountInfo, "account_state", AccountManager.getInstance().needValidate() ? 2 : 1);

        JSONArray infos = new JSONArray();
        FPUser user = AccountManager.getInstance().getFpUser();
        if (user != null && TextUtils.equals(String.valueOf(user.fpUid), fpxUserData.userId)) {
            FunJson.put(accountInfo, "display_name", user.displayName);
            List<FPUser.BindInfo> socialBinds = user.bindInfo;
            // Uses the bind list on the user when it has one, and AccountManager's list otherwise.
            if (socialBinds == null) {
                socialBinds = AccountManager.getInstance().getBindInfo();
            }

            if (socialBinds != null) {
                for (FPUser.BindInfo socialBind : socialBinds) {
                    JSONObject info = new JSONObject();
                    FunJson.put(info, "social_type", socialBind.bindType.socialName);
                    FunJson.put(info, "social_name", socialBind.displayName);
                    JSONObject socialInfo = new JSONObject();
                    FunJson.put(socialInfo, "name", socialBind.displayName);
                    // Without extra bind info, social_info carries only the display name.
                    if (socialBind.info != null) {
                        FunJson.put(socialInfo, "id", socialBind.info.id);
                        FunJson.put(socialInfo, "email", socialBind.info.email);
                        FunJson.put(socialInfo, "avatar", socialBind.info.avatar);
                    }
                    FunJson.put(info, "social_info", socialInfo);
                    infos.put(info);
                }
            }
        }
        FunJson.put(accountInfo, "social_bind", infos);

        return accountInfo;
    }

    @Override
    public boolean hasUserCenter(Map<String, Object> params) {
        return true;
    }

    /**
     * Only social login types are refreshed. Any other or missing type returns code 0 with "params
     * err". On success the full getAccountInfo JSON comes back with code 1.
     */
    public void refreshBindInfo(Map<String, Object> params) {
        FunLog.d("PlatformObteRexAccount.refreshBindInfo: {0}", params);

        String type = FunMapUtil.getString(params, "social_type", null);
        ConstantInternal.LoginType loginType = ConstantInternal.LoginType.getBySocialNameName(type);

        if (loginType.isSocialType()) {
            ObteRexID.getInstance().refreshBindInfo(loginType, new IFPCallback<FPUser.BindInfo, Integer>() {
                @Override
                public void onSuccess(FPUser.BindInfo result) {
                    BaseWrapperManager.getInstance().wrapperCallback(
                            "platform",
                            "refreshBindInfo",
                            1,
                            "success",
                            getAccountInfo());
                }

                @Override
                public void onFail(Integer errorCode, FunException e) {
                    // Maps a null or 1 error code to 0 so a failure is never reported with the
                    // success code. For example, 1 becomes 0 and 5 stays 5.
                    Integer code = (errorCode == null || errorCode == 1) ? 0 : errorCode;
                    BaseWrapperManager.getInstance().wrapperCallback(
                            "platform",
                            "refreshBindInfo",
                            code,
                            e.getMessage(),
                            null
                    );
                }
            });
        } else {
            BaseWrapperManager.getInstance().wrapperCallback(
                    "platform",
                    "refreshBindInfo",
                    0,
                    "params err",
                    null
            );
        }
    }

    @Override
    public void logout() {
        FunLog.d("[PlatformObteRexAccount] logout");
        ObteRexID.getInstance().logout();
        PlatformCallback.getInstance().logoutCallback(1, "logout success");
    }

    @Override
    public void exit() {
        FunLog.d("[PlatformObteRexAccount] exit");
        PlatformViewHelper.getInstance().showExitView(FunSdk.getActivity(), view ->
                PlatformCallback.getInstance().exitCallback(1, "ok"));
    }

    @Override
    public void openUserCenter(Map<String, Object> params) {
        FunLog.d("[PlatformObteRexAccount] openUserCenter: {0}", params);
        if (AccountManager.getInstance().isLogin()) {
            ObteRexID.getInstance().openUserCenter();
        } else {
            FunLog.e("[PlatformObteRexAccount] openUserCenter error: Must login account");
        }
    }

    @Override
    public void getStoreGrade(Map<String, Object> params) {
        FunLog.d("[PlatformObteRexAccount] getStoreGrade: {0}", params);

        try {
            ReviewManager manager = ReviewManagerFactory.create(FunSdk.getAppContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener((task) -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(FunSdk.getActivity(), reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown.
                        FunLog.d("[PlatformObterex] getStoreGrade: in-app review complete");
                    });
                } else {
                    FunLog.w("[PlatformObteRexAccount] request review fail: {0}", task);
                }
            });
        } catch (Throwable e) {
            FunLog.e("[PlatformObteRexAccount] getStoreGrade failed", e);
        }
    }

    @Override
    public boolean openStoreEnable(Map<String, Object> params) {
        return true;
    }

    @Override
    public void openStore(Map<String, Object> params) {
        FunLog.d("[PlatformObteRexAccount] openStore: {0}", params);
        super.openStore(params);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + FunSdk.getActivity().getPackageName()));
            intent.setPackage("com.android.vending");
            FunSdk.getActivity().startActivity(intent);
        } catch (Throwable e) {
            FunLog.e("[PlatformObteRexAccount] openStore fail", e);
            Activity activity = FunSdk.getActivity();
            if (activity != null) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 根据配置返回支持的登录方式(socialName)列表
     */
    public String getSocialList(Map<String, Object> params) {
        JSONArray array = new JSONArray();
        for (ConstantInternal.LoginType type : ConfigManager.getInstance().getConfig().getSocialList()) {
            array.put(type.socialName);
        }
        return array.toString();
    }

    /**
     * Copies the eleven user fields from the fpx core type into the account SDK's FPXUserData.
     * userData must be non-null.
     */
    public FPXUserData userForm(com.obterex.sdk.fpx.core.data.FPXUserData userData) {
        FPXUserData user = new FPXUserData();
        user.accountId = userData.accountId;
        user.userId = userData.userId;
        user.ticket = userData.ticket;
        user.loginData = userData.loginData;
        user.userIdCreateTs = userData.userIdCreateTs;
        user.fpIdList = userData.fpIdList;
        user.currentFpId = userData.currentFpId;
        user.isNew = userData.isNew;
        user.sessionKey = userData.sessionKey;
        user.isFormal = userData.isFormal;
        user.deleteAccountTimeDown = userData.deleteAccountTimeDown;

        return user;
    }

    /**
     * Copies the same eleven fields in the other direction, from the account SDK type to the core
     * type used by FPXData, BI and PlatformApi.
     */
    public com.obterex.sdk.fpx.core.data.FPXUserData fp2fpxUseData(FPXUserData userData) {
        com.obterex.sdk.fpx.core.data.FPXUserData user = new com.obterex.sdk.fpx.core.data.FPXUserData();
        user.accountId = userData.accountId;
        user.userId = userData.userId;
        user.ticket = userData.ticket;
        user.loginData = userData.loginData;
        user.userIdCreateTs = userData.userIdCreateTs;
        user.fpIdList = userData.fpIdList;
        user.currentFpId = userData.currentFpId;
        user.isNew = userData.isNew;
        user.sessionKey = userData.sessionKey;
        user.deleteAccountTimeDown = userData.deleteAccountTimeDown;
        user.isFormal = userData.isFormal;

        return user;
    }

    @Override
    public void startNewGame(Map<String, Object> params) {
        FunLog.d("[PlatformObteRexAccount] startNewGame: {0}", params);
        ObteRexID.getInstance().startNewGame(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                JSONObject loginData = FunJson.toJObject(user.fpxUserData.loginData);
                BaseWrapperManager.getInstance().wrapperCallback(
                        "platform",
                        "startNewGame",
                        1,
                        "start new game success",
                        loginData);
            }

            @Override
            public void onFail(int code) {
                // FPAccount服务停服
                if (code == 130001) {
                    BaseWrapperManager.getInstance().wrapperCallback(
                            "platform",
                            "startNewGame",
                            code,
                            "service stopped",
                            null);
                    FunViewManager.cleanAllViews();
                    return;
                }

                BaseWrapperManager.getInstance().wrapperCallback(
                        "platform",
                        "startNewGame",
                        code,
                        "start new game failed",
                        null);
            }
        });
    }

    @Override
    public String getPlatformName() {
        return SdkInfo.name();
    }

    @Override
    public String getPlatformVersion() {
        return SdkInfo.sdkVersion();
    }

    @Deprecated
    public void upgrade(Map<String, Object> params) {
        FunLog.d("[PlatformObteRexAccount] upgrade: {0}", params);

        String type = FunMapUtil.getString(params, "social_type", FunMapUtil.getString(params, "type", null));
        if (TextUtils.isEmpty(type)) {
            return;
        }

        if (!AccountManager.getInstance().isLogin()) {
            FunLog.w("[PlatformObteRexAccount|upgrade] Fail: Must login account");
            return;
        }

        ObteRexID.getInstance().upgrade(type, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser user) {
                PlatformCallback.getInstance().upgradeCallback(1, "bind success", null);
            }

            @Override
            public void onFail(int code) {
                // FPAccount服务停服
                if (code == 130001) {
                    PlatformCallback.getInstance().upgradeCallback(code, "service stopped", null);
                    FunViewManager.cleanAllViews();
                    return;
                }

                PlatformCallback.getInstance().upgradeCallback(
                        10106,
                        "socialOnlyBindWithType error:plz check params:" + code, null);
            }
        });
    }

    @Override
    @Deprecated
    public void attachBaseContext(Context context, String config) {
    }
}
