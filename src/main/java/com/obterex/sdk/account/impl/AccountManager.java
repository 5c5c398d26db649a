/*
 * Keeps the signed-in user in memory and stores two JSON records in shared preferences: one
 * current-login entry and a login history capped at ten entries, newest first, with a per-uid
 * login counter stored beside it. login() checks the stored last login type and the history, then
 * runs a guest login, a stored-session login or the login UI. Each success path goes through
 * loginSuccess, refreshUserInfo or unBindActionSuccess, which update the in-memory user and then
 * rewrite the stored records. Social flows authenticate through SocialFactory, call the backend,
 * and report the outcome to FPEventCallBack or FPAccountVerifyCallback instances; UIManager shows
 * the screens for errors and fallbacks.
 */
package com.obterex.sdk.account.impl;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunTools;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.api.FPXAPI;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Created on the first getInstance call and never replaced, so logout resets the fields on
     * this object instead of dropping it.
     */
    private static AccountManager instance;
    /**
     * The signed-in user; null means signed out (isLogin). loginSuccess, refreshUserInfo and
     * unBindActionSuccess set it, and logout clears it.
     */
    private FPUser mFPUser;
    /**
     * Reset to an empty string by logout.
     */
    public String mActivationCode = "";
    /**
     * Bind list fetched only for formal guests in guestLogin. loginSuccess and logout reset it to
     * null, so it is only meaningful after a formal guest login.
     */
    private List<FPUser.BindInfo> bindInfo;
    /**
     * Held only in memory through the getter and setter; logout does not clear it.
     */
    private String FPXSessionkey;

    /**
     * Preference key under which saveGuestAccount stores the serialized guest FPUser and
     * getGuestAccount reads it back.
     */
    private final String GUEST_TAG = "guest_save_tag";
    /**
     * Boolean preference recording whether the latest successful login was a guest login.
     */
    private final String GUEST_STATUS_TAG = "guest_status_tag";

    // delete modes for deleteHistoryAccount
    private final int KEY_NORMAL = 1;
    /**
     * Delete mode that removes every guest-type history entry, whatever its uid or session.
     */
    private final int KEY_GUEST = 2;
    /**
     * Delete mode that removes guest-type entries only when their stored session equals the given
     * value.
     */
    private final int KEY_GUEST_FORMAL = 3;


    /**
     * True only when a user is signed in as a guest and its fpxUserData is present and flagged
     * formal; false when nobody is signed in.
     */
    public boolean isFormalGuest(){
        return null != mFPUser &&
                mFPUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST
                && null != mFPUser.fpxUserData && mFPUser.fpxUserData.isFormal;
    }

    /**
     * Needs a non-empty bind list, which guestLogin loads only for formal guests after a
     * successful bind-type request.
     */
    public boolean needValidate() {
        return bindInfo != null && !bindInfo.isEmpty() && isFormalGuest();
    }

    /**
     * Counterpart of isFormalGuest for non-formal guests. If a guest user has no fpxUserData, both
     * methods return false.
     */
    public boolean isRealGuest(){
        return null != mFPUser &&
                mFPUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST
        && null != mFPUser.fpxUserData && !mFPUser.fpxUserData.isFormal;
    }


    /**
     * Lazily creates the shared instance on the first call, without any locking.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /**
     * Checks only the in-memory user. A stored current-login record does not count until
     * sessionLogin succeeds and calls loginSuccess.
     */
    public boolean isLogin() {
        return mFPUser != null;
    }

    public List<FPUser.BindInfo> getBindInfo() {
        return bindInfo;
    }

    /**
     * Chooses the guest path when the stored last type is 1, which startNewGame writes, or when
     * there is no usable history and quick login is enabled. Otherwise it goes to fpLogin.
     * Example: on a fresh install the type defaults to -1 and the history is empty, so
     * isOpenQuickLogin true leads to guestLogin.
     */
    public void login(FPInfo mFpInfo) {
        // Yields -1 when the key is absent: on first run, or after logout removes it.
        // refreshUserInfo writes 2, which also skips the guest path.
        int lastLoginType = FunSPref.getInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", -1);
        List<LoginHistory> loginHistories = AccountManager.getInstance().getLoginHistory();
        // Because of short-circuit evaluation, mFpInfo is read only when the last type is not 1.
        // The history count reflects entries that passed getLoginHistory's filters.
        if (lastLoginType == 1 || (loginHistories.isEmpty() && mFpInfo.isOpenQuickLogin)) {
            FunLog.d("{0} >> AccountManager::login > guestLogin", "ObteRexID");
            // Guest results are forwarded to CallbackManager; closeView has no work to do here.
            guestLogin(new FPEventCallBack<FPXUserData>() {
                @Override
                public void onSuccess(int code, FPResult<FPXUserData> fpResult) {
                    CallbackManager.getInstance().callGuestLoginSuccess(fpResult.data);
                }

                @Override
                public void onFail(int errorCode) {
                    CallbackManager.getInstance().callGuestLoginFail(errorCode);
                }

                @Override
                public void closeView() {
                }
            });
        } else {
            fpLogin();
        }
    }

    /**
     * Uses the stored current-login record when one exists; without it, or when sessionLogin
     * fails, the user ends up in loginUi.
     */
    public void fpLogin() {
        FunLog.d("{0} >> AccountManager::fpLogin", "ObteRexID");
        LoginHistory loginHistory = AccountManager.getInstance().getCurrentLogin();
        if (loginHistory == null) {
            FunLog.d("{0} >> AccountManager::fpLogin > currentLogin is null", "ObteRexID");
            loginUi();
        } else {
            FunLog.d("{0} >> AccountManager::fpLogin > sessionLogin", "ObteRexID");
            sessionLogin(loginHistory);
        }
    }

    /**
     * Returns the stored session only when it starts with "fp|" or "FP|"; otherwise it returns an
     * empty string. Example: "fp|abc" is returned unchanged, while "abc" yields "".
     */
    public String getSessionKey(){
        LoginHistory loginHistory = AccountManager.getInstance().getCurrentLogin();
        if(loginHistory == null) return "";
        // A null or empty session is tested first, so startsWith is never called on null. The
        // single | evaluates both prefix checks.
        return TextUtils.isEmpty(loginHistory.session)? "" :
                loginHistory.session.startsWith("fp|") |
                        loginHistory.session.startsWith("FP|")?loginHistory.session:"";
    }

    /**
     * On code 0 it records the user with a null role and notifies success. Any other code shows
     * the login UI and leaves the stored current-login record in place.
     */
    public void sessionLogin(LoginHistory loginHistory) {
        FunLog.d("{0} >> AccountManager::sessionLogin > {1}", "ObteRexID", loginHistory);
        FPAccountAPI.sessionLogin(false, loginHistory.type, loginHistory.session, result -> {
            if (result.code == 0) {
                AccountManager.getInstance().loginSuccess(null, result.data);
                // For a guest-typed result, loginSuccess sets the guest flag to true; this call
                // then stores false in every case.
                AccountManager.getInstance().setGuestStatus(false);
                CallbackManager.getInstance().callLoginSuccess(result.data);
            } else {
                loginUi();
            }
        });
    }

    /**
     * Shows the history login view if there is login history, otherwise the login view.
     */
    public void loginUi() {
        if (!AccountManager.getInstance().getLoginHistory().isEmpty()) {
            FunLog.d("{0} >> AccountManager::loginUi > showHistoryLoginView", "ObteRexID");
            UIManager.getInstance().showHistoryLoginView();
        } else {
            FunLog.d("{0} >> AccountManager::loginUi > showLoginView", "ObteRexID");
            UIManager.getInstance().showLoginView();
        }
    }

    /**
     * Requests a guest login from the FPX API. Each outcome reaches the callback at most once, and
     * some error codes only change views without calling onSuccess or onFail.
     */
    public void guestLogin(FPEventCallBack<FPXUserData> cb) {
        FPXAPI.guestLogin(result -> {
            // A null result or the generic FAIL code both report FAIL to the callback; the risk
            // trace uses -1 as its code.
            if (result == null || result.code == FunApiCode.FAIL) {
                cb.onFail(FunApiCode.FAIL);
                FPTraceRisk.getInstance().loginPassportGuest("fail", -1, "error");
                return;
            }
            if (result.code == FunApiCode.FPX_CODE_SUCCESS) {
                FPUser user = new FPUser();
                user.loginType = ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST;
                user.fpxUserData = result.data;
                FunLog.d("{0} >> AccountManager::guestLogin > data: {1}", "ObteRexID", result.data);
                user.accountDisplayName = FunResUtil.getString("fp_account_uc__guest");
                // fpUid is set only for formal guests with a non-empty userId; otherwise it keeps
                // whatever FPUser sets it to.
                if (!TextUtils.isEmpty(result.data.userId) && result.data.isFormal){
                    user.fpUid = Long.parseLong(result.data.userId);
                }
                // Runs before the bind-type request because loginSuccess resets bindInfo to null;
                // the callback below then fills it in. loginSuccess also stores accountId as the
                // session key for the history entry.
                AccountManager.getInstance().loginSuccess(null, user);
                // The FPX delegate is optional and is only told about the new user data when it
                // has been registered.
                if(CallbackManager.getInstance().getFpxDelegate() != null) {
                    CallbackManager.getInstance().getFpxDelegate().upUserData(result.data);
                }

                FPTraceRisk.getInstance().loginPassportGuest("success", result.code, result.msg);

                FunLog.d("{0} >> AccountManager::guestLogin > isFormal: {1}", "ObteRexID", result.data.isFormal);
                // Formal guests report success only after the bind-type request finishes, whether
                // or not that request succeeded, so needValidate reflects the fetched list.
                if (result.data.isFormal) {
                    try {
                        final long uid = Long.parseLong(result.data.userId);
                        FPAccountAPI.getUserBindTypeList(user.loginType, uid, userRes -> {
                            if (userRes.code == 0 && userRes.data != null) {
                                FunLog.d("{0} >> AccountManager::guestLogin > bindInfo: {1}", "ObteRexID", userRes.data.bindInfo);
                                bindInfo = userRes.data.bindInfo;
                            } else {
                                FunLog.e("{0} >> AccountManager::guestLogin > get bindType error, {1}|{2}", "ObteRexID", userRes.code, userRes.msg);
                            }
                            cb.onSuccess(result.code, result);
                        });
                        // Returns so that the trailing onSuccess below does not fire a second
                        // time. If parsing the userId throws, control reaches the catch and the
                        // trailing onSuccess runs without a bind list.
                        return;
                    } catch (Exception e) {
                        FunLog.e("{0} >> AccountManager::guestLogin > get bindType error", "ObteRexID", e);
                    }
                } else {
                    // For non-formal guests, no bind list is fetched; the code logs this and still
                    // reports success below.
                    FunLog.e("{0} >> AccountManager::guestLogin > get bindType error, {1}|{2}", "ObteRexID", result.code, result.msg);
                }
                cb.onSuccess(result.code, result);
                return;
            } else if (result.code == 101000 ||
                    result.code == 400 ||
                    result.code == 403 ||
                    result.code == 500) {
                if (FunSdk.getActivity() != null) {
                    FunSdk.getActivity().runOnUiThread(() -> {
                        cb.closeView();
                        UIManager.getInstance().showGuestLoginErrorView();
                        FPTraceRisk.getInstance().loginPassportGuest("fail", result.code, result.msg);
                    });
                }
                return;
            } else if (result.code == 110018) {
                UIManager.getInstance().showAccountBlockView(result.msg);
                cb.onFail(result.code);
                FPTraceRisk.getInstance().loginPassportGuest("fail", result.code, result.msg);
                return;
            } else if (result.code == -9999) {
                if (FunSdk.getActivity() != null) {
                    FunSdk.getActivity().runOnUiThread(cb::closeView);
                }
                return;
            } else if (result.code == 130001) {
                ThreadUtil.runOnUI(() -> cb.onFail(result.code));
                FunViewManager.cleanAllViews();
                return;
            }
            // Any code not handled above is traced and reported as a failure with the server code.
            FPTraceRisk.getInstance().loginPassportGuest("fail", result.code, result.msg);
            cb.onFail(result.code);
        });
    }

    /**
     * Code 110011 shows the captcha and, once it completes, retries the same call with the same
     * arguments. The callback hears only from the final attempt. Other failures show the server
     * message as a toast.
     */
    public void thirdLogin(ConstantInternal.LoginType loginType, SocialInfo info, boolean cache, FPEventCallBack<FPUser> cb) {
        SpecialErrorCodeManager.getInstance().socialLogin(loginType, info, cache, nRes -> {
            if (nRes.code == 0) {
                FPTraceRisk.getInstance().thirdLoginAuth("success", loginType.title, 0, "");
                cb.onSuccess(nRes.code, nRes);
            } else {
                if (nRes.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> thirdLogin(loginType, info, cache, cb));
                } else {
                    FPTraceRisk.getInstance().thirdLoginAuth("fail", loginType.title, nRes.code, nRes.msg);
                    FPToast.show(nRes.msg, false);
                    cb.onFail(nRes.code);
                }
            }
        });
    }

    public void showAuthenticateUserView(ICommonCallback<Boolean> callback) {
        UIManager.getInstance().showAuthenticateUserView(callback);
    }

    /**
     * Clears the in-memory user, the last-type preference and the current-login record. The login
     * history, guest flag and FPXSessionkey stay. The next login() with history present therefore
     * reaches loginUi and the history view.
     */
    public void logout() {
        mFPUser = null;
        mActivationCode = "";
        bindInfo = null;
        FunSPref.remove(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST");
        AccountManager.getInstance().clearCurrentLogin();
        UIManager.getInstance().closeAllView();
    }

    /**
     * Expects a non-null user. For guests it sets the guest flag and uses the FPX accountId as the
     * session key, and the role is not stored; deleteGuestAccount later matches history on that
     * value. For other types it writes the current-login record and attaches the role. Both paths
     * then merge the user into the history.
     */
    public void loginSuccess(FPRole role, FPUser user) {
        mFPUser = user;
        bindInfo = null;
        if (mFPUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            setGuestStatus(true);
            if (null != mFPUser.fpxUserData) mFPUser.sessionKey = mFPUser.fpxUserData.accountId;
        } else {
            AccountManager.saveCurrentAccount(mFPUser);
            mFPUser.fpRole = role;
            setGuestStatus(false);
        }
        saveLoginHistory(mFPUser);
    }

    public boolean getGuestStatus() {
        return FunSPref.getBool(FunSdk.getAppContext(), GUEST_STATUS_TAG);
    }

    public void setGuestStatus(boolean status) {
        FunSPref.putBool(FunSdk.getAppContext(), GUEST_STATUS_TAG, status);
    }

    /**
     * The parameter shadows the field, so this stores the argument, not the signed-in user.
     */
    public void saveGuestAccount(FPUser mFPUser) {
        FunTools.saveObject(FunSdk.getAppContext(), GUEST_TAG, mFPUser);
    }

    public FPUser getGuestAccount(){
        return (FPUser) FunTools.readObject(FunSdk.getAppContext(), GUEST_TAG);
    }

    public void deleteGuestAccount() {
        FunSPref.remove(FunSdk.getAppContext(), GUEST_TAG);
    }

    /**
     * Refreshes the device player UUID before the request. On code 1 it notifies logout and
     * records last type 1, so the next login() takes the guest path. It then writes the returned
     * user as the current login but leaves mFPUser unchanged.
     */
    public void startNewGame(String role, IFPCallback<FPUser, Integer> callback) {
        DeviceUtils.refreshPlayerUUID();
        FPXAPI.startNewGame(true, role,result -> {
            if (result.code == 1) {
                CallbackManager.getInstance().callLogout();
                FunSPref.putInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", 1);
                AccountManager.saveCurrentAccount(result.data);
                callback.onSuccess(result.data);
                if(CallbackManager.getInstance().getFpxDelegate() != null){
                    CallbackManager.getInstance().getFpxDelegate().onNewUser(result.data.fpxUserData);
                }
            } else {
                // Every code other than 1 is reported as a failure, with a FunException carrying
                // the server code and message.
                callback.onFail(result.code, new FunException(result.code, result.msg));
            }
        });
    }

    /**
     * The user info is refreshed before the success trace and the bind event are posted.
     */
    public void bindActionSuccess(FPUser user, boolean cache, String socialName) {
        refreshUserInfo(user);
        FPTraceRisk.getInstance().bindCallback("success", socialName, 0, "");

        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").postByTag();
    }

    /**
     * Carries over the FPX data from the current user when the new user object lacks it; if nobody
     * is signed in, it stays null. Writing last type 2 makes the next login() skip the guest path.
     * bindInfo is not touched.
     */
    public void refreshUserInfo(FPUser user) {
        if (mFPUser != null && user.fpxUserData == null) {
            user.fpxUserData = mFPUser.fpxUserData;
        }
        FunSPref.putInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", 2);
        AccountManager.getInstance().setGuestStatus(false);
        mFPUser = user;
        AccountManager.saveCurrentAccount(user);
        AccountManager.saveBindLoginHistory(user);
    }

    /**
     * Requires a signed-in user, because it keeps that user's FPX data on the new object. The
     * current-login record and the history entry take their type and name from the first remaining
     * bind entry.
     */
    public void unBindActionSuccess(FPUser user) {
        FPXUserData fpxData = mFPUser.fpxUserData;
        mFPUser = user;
        mFPUser.fpxUserData = fpxData;
        AccountManager.saveCurrentAccountFromUnBind(mFPUser);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").postByTag();
        AccountManager.saveUnBindLoginHistory(user);
    }

    public FPUser getFpUser() {
        return mFPUser;
    }

    /**
     * Skips entries whose type resolves to KEY_LOGIN_TYPE_EMPTY and keeps the rest only if they
     * have a display name and either a session or the guest type. Each count comes from the
     * per-uid counter, for example key "12345" for uid 12345.
     */
    public List<LoginHistory> getLoginHistory() {
        String saveJson = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        FunLog.d("{0} >> AccountManager::getLoginHistory > history:[{1}]", "ObteRexID", saveJson);
        JSONArray history = FunJson.toJArray(saveJson);
        List<LoginHistory> objects = new ArrayList<>();
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(history, i);
            LoginHistory loginHistory = new LoginHistory();
            loginHistory.fpUid = FunJson.optLong(item, "fpUid");
            loginHistory.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                continue;
            }
            // Unlike getCurrentLogin, this passes the stored name through the type's getShowName
            // before the emptiness check.
            loginHistory.name = loginHistory.type.getShowName(FunJson.optString(item, "name"));
            loginHistory.time = FunJson.optLong(item, "time");
            loginHistory.session = FunJson.optString(item, "session");
            loginHistory.count = FunSPref.getInt(FunSdk.getAppContext(), Long.toString(loginHistory.fpUid));
            // guest entries are kept without a session
            if (!loginHistory.name.isEmpty() && (!loginHistory.session.isEmpty() || loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                objects.add(loginHistory);
            }
        }
        return objects;
    }

    /**
     * Returns null when the preference is empty, which clearCurrentLogin writes, or when the type
     * resolves to EMPTY. The name is returned raw and count is not filled in.
     */
    public LoginHistory getCurrentLogin() {
        String currentHistory = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP);
        if (TextUtils.isEmpty(currentHistory)) {
            return null;
        }
        FunLog.d("{0} >> AccountManager::getCurrentLogin > history:[{1}]", "ObteRexID", currentHistory);
        JSONObject history = FunJson.toJObject(currentHistory);
        LoginHistory loginHistory = new LoginHistory();
        loginHistory.fpUid = FunJson.optLong(history, "fpUid");
        loginHistory.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(history, "type"));
        if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
            return null;
        }
        loginHistory.name = FunJson.optString(history, "name");
        loginHistory.time = FunJson.optLong(history, "time");
        loginHistory.session = FunJson.optString(history, "session");
        return loginHistory;
    }

    /**
     * Writes an empty string instead of removing the key; getCurrentLogin treats both the same
     * way.
     */
    public void clearCurrentLogin() {
        FunLog.d("{0} >> AccountManager::clearCurrentLogin", "ObteRexID");
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP, "");
    }

    /**
     * Any exception, such as one from a missing first bind entry, is caught and logged, and the
     * previous current-login record stays.
     */
    private static void saveCurrentAccountFromUnBind(FPUser user) {
        try {
            String saveJson = (new LoginHistory(user.fpUid, user.bindInfo.get(0).bindType, user.bindInfo.get(0).displayName,
                    System.currentTimeMillis(), user.sessionKey)).toJObject().toString();
            FunLog.d("{0} >> AccountManager::saveCurrentAccountFromUnBind > saveJson: {1}", "ObteRexID", saveJson);
            FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP, saveJson);
        } catch (Exception e) {
            FunLog.w("{0} >> AccountManager::saveCurrentAccountFromUnBind > exception", e);
        }
    }

    /**
     * Overwrites the single current-login record with the user's uid, type, display name, session
     * key and the current time.
     */
    public static void saveCurrentAccount(FPUser user) {
        String saveJson = (new LoginHistory(user.fpUid, user.loginType, user.accountDisplayName,
                System.currentTimeMillis(), user.sessionKey)).toJObject().toString();
        FunLog.d("{0} >> AccountManager::saveCurrentAccount > saveJson: {1}", "ObteRexID", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_CURRENT_SP, saveJson);
    }

    /**
     * Rebuilds the history. Entries for the user's uid collapse into one updated entry moved to
     * the front; when there is none, a new entry is put first. Example: [A(uid1), B(uid2)] with
     * user uid2 becomes [B', A].
     */
    public static void saveBindLoginHistory(FPUser user) {
        String historyStr = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray history = FunJson.toJArray(historyStr);
        List<LoginHistory> objects = new ArrayList<>();
        LoginHistory current = null;

        long now = System.currentTimeMillis();
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(history, i);
            LoginHistory loginHistory = new LoginHistory();
            loginHistory.fpUid = FunJson.optLong(item, "fpUid");
            loginHistory.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                continue;
            }
            loginHistory.name = FunJson.optString(item, "name");
            loginHistory.time = FunJson.optLong(item, "time");
            loginHistory.session = FunJson.optString(item, "session");
            if (user.fpUid == loginHistory.fpUid) {
                loginHistory.type = user.loginType;
                // An empty new display name keeps the stored name; type, session and time are
                // always replaced.
                if (user.accountDisplayName == null || user.accountDisplayName.isEmpty()) {
                    loginHistory.name = loginHistory.name;
                } else {
                    loginHistory.name = user.accountDisplayName;
                }
                loginHistory.session = user.sessionKey;
                loginHistory.time = now;
                current = loginHistory;
                continue;
            }
            objects.add(loginHistory);
        }
        if (current != null) {
            objects.add(0, current);
        } else {
            objects.add(0, new LoginHistory(user.fpUid, user.loginType,
                    user.accountDisplayName, now, user.sessionKey));
        }

        // Keeps the first ten entries. After a new front entry, the one that was last in stored
        // order is dropped.
        if (objects.size() > 10) {
            objects = objects.subList(0, 10);
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < objects.size(); i++) {
            LoginHistory objectHis = objects.get(i);
            array.put(objectHis.toJObject());
        }
        String saveJson = array.toString();
        FunLog.d("{0} >> AccountManager::saveBindLoginHistory > saveJson: {1}", "ObteRexID", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJson);
        // The counter key is the uid as a decimal string, the same key getLoginHistory reads.
        String keyCount = Long.toString(user.fpUid);
        int loginCount = FunSPref.getInt(FunSdk.getAppContext(), keyCount) + 1;
        FunSPref.putInt(FunSdk.getAppContext(), keyCount, loginCount);
    }

    /**
     * Unlike the bind path, this drops every entry for the uid and inserts a fresh one built from
     * the first bind entry, so the previous name and type are not merged.
     */
    private static void saveUnBindLoginHistory(FPUser user) {
        String historyStr = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray history = FunJson.toJArray(historyStr);
        List<LoginHistory> objects = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(history, i);
            LoginHistory loginHistory = new LoginHistory();
            loginHistory.fpUid = FunJson.optLong(item, "fpUid");
            loginHistory.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                continue;
            }
            loginHistory.name = FunJson.optString(item, "name");
            loginHistory.time = FunJson.optLong(item, "time");
            loginHistory.session = FunJson.optString(item, "session");
            if (user.fpUid != loginHistory.fpUid) {
                objects.add(loginHistory);
            }
        }
        objects.add(0, new LoginHistory(user.fpUid, user.bindInfo.get(0).bindType,
                user.bindInfo.get(0).displayName, now, user.sessionKey));
        if (objects.size() > 10) {
            objects = objects.subList(0, 10);
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < objects.size(); i++) {
            LoginHistory objectHis = objects.get(i);
            array.put(objectHis.toJObject());
        }
        String saveJson = array.toString();
        FunLog.d("{0} >> AccountManager::saveUnBindLoginHistory > saveJson: {1}", "ObteRexID", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJson);
        String keyCount = Long.toString(user.fpUid);
        int loginCount = FunSPref.getInt(FunSdk.getAppContext(), keyCount) + 1;
        FunSPref.putInt(FunSdk.getAppContext(), keyCount, loginCount);
    }

    /**
     * Same rebuild as saveBindLoginHistory, with one addition: when a guest logs in, any
     * guest-type entry is refreshed with the new session and time and taken as the front entry,
     * whatever its uid. Because current is overwritten, only the last matching entry survives.
     * Example: [Google uid7, Guest X] with a guest session Y becomes [Guest Y, Google uid7].
     */
    private static void saveLoginHistory(FPUser user) {
        String historyStr = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray history = FunJson.toJArray(historyStr);
        List<LoginHistory> objects = new ArrayList<>();
        LoginHistory current = null;
        long now = System.currentTimeMillis();
        for (int i = 0; i < history.length(); i++) {
            JSONObject item = (JSONObject) FunJson.opt(history, i);
            LoginHistory loginHistory = new LoginHistory();
            loginHistory.fpUid = FunJson.optLong(item, "fpUid");
            loginHistory.type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMPTY) {
                continue;
            }
            loginHistory.name = FunJson.optString(item, "name");
            loginHistory.time = FunJson.optLong(item, "time");
            loginHistory.session = FunJson.optString(item, "session");
            // For guest entries the stored type and name are kept; only the time and session
            // change.
            if (user.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST &&
                    loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                loginHistory.time = now;
                loginHistory.session = user.sessionKey;
                current = loginHistory;
                continue;
            }
            if (user.fpUid == loginHistory.fpUid) {
                loginHistory.type = user.loginType;
                if (user.accountDisplayName == null || user.accountDisplayName.isEmpty()) {
                    loginHistory.name = loginHistory.name;
                } else {
                    loginHistory.name = user.accountDisplayName;
                }
                loginHistory.session = user.sessionKey;
                loginHistory.time = now;
                current = loginHistory;
                continue;
            }
            objects.add(loginHistory);
        }
        if (current != null) {
            objects.add(0, current);
        } else {
            objects.add(0, new LoginHistory(user.fpUid, user.loginType,
                    user.accountDisplayName, now, user.sessionKey));
        }
        if (objects.size() > 10) {
            objects = objects.subList(0, 10);
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < objects.size(); i++) {
            LoginHistory objectHis = objects.get(i);
            array.put(objectHis.toJObject());
        }
        String saveJson = array.toString();
        FunLog.d("{0} >> AccountManager::saveLoginHistory > saveJson: {1}", "ObteRexID", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJson);
        String keyCount = Long.toString(user.fpUid);
        int loginCount = FunSPref.getInt(FunSdk.getAppContext(), keyCount) + 1;
        FunSPref.putInt(FunSdk.getAppContext(), keyCount, loginCount);
    }

    /**
     * Removes matching entries from the stored array according to mode. An unknown mode removes
     * nothing but still rewrites the same JSON.
     */
    public void deleteHistoryAccount(long fpUid, String session, int type) {
        FunLog.d("AccountManager::deleteHistoryAccount > fpUid: {0}, aid: {1}, type: {2}", fpUid, session, type);

        String history = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        JSONArray array = FunJson.toJArray(history);
        // Walks backwards because JSONArray.remove shifts later items down. Example: removing
        // index 1 of [a,b,c] moves c to index 1, which has already been visited.
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject obj = (JSONObject) FunJson.opt(array, i);
            if (type == KEY_GUEST) {
                int loginType = FunJson.optInt(obj, "type");
                if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode()) {
                    FunLog.i("AccountManager::deleteHistoryAccount > KEY_LOGIN_TYPE_GUEST: remove {0}", i);
                    array.remove(i);
                }
            } else if (type == KEY_GUEST_FORMAL) {
                int loginType = FunJson.optInt(obj, "type");
                String aidKey = FunJson.optString(obj, "session");
                if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST.getCode() && aidKey.equals(session)) {
                    // Each removed formal-guest entry also clears the "isShowGuest" preference.
                    FunSPref.putBool(FunSdk.getAppContext(), "isShowGuest", false);
                    array.remove(i);
                }
            } else if (type == KEY_NORMAL) {
                long uid = FunJson.optLong(obj, "fpUid");
                if (uid == fpUid) {
                    FunLog.i("AccountManager::deleteHistoryAccount > remove fpUid: {0}", fpUid);
                    array.remove(i);
                }
            }
        }
        String saveJson = array.toString();
        FunLog.i("AccountManager::deleteHistoryAccount > saveJson: {0}", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJson);
    }

    /**
     * Removes every entry whose session equals the given value, duplicates included. It returns
     * without writing when no history is stored.
     */
    public void deleteLoginHistory(String session) {
        String saveJson = FunSPref.getStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP);
        if (TextUtils.isEmpty(saveJson)) {
            return;
        }
        JSONArray history = FunJson.toJArray(saveJson);
        for (int i = history.length() - 1; i >= 0; i--) {
            JSONObject item = (JSONObject) FunJson.opt(history, i);
            long fpUid = FunJson.optLong(item, "fpUid");
            ConstantInternal.LoginType type = ConstantInternal.LoginType.getByCode(FunJson.optInt(item, "type"));
            String itemSession = FunJson.optString(item, "session");
            if (Objects.equals(itemSession, session)) {
                FunLog.d("{0} >> AccountManager::deleteLoginHistory > delete [{1}] type, fpUid={2}", "ObteRexID", type.socialName, fpUid);
                history.remove(i);
            }
        }
        saveJson = history.toString();
        FunLog.d("{0} >> AccountManager::deleteLoginHistory > saveJson: {1}", "ObteRexID", saveJson);
        FunSPref.putStr(FunSdk.getAppContext(), ConstantInternal.Shared.LOGIN_HISTORY_SP, saveJson);
    }

    /**
     * Entries of every type with this uid are removed, including duplicates.
     */
    public void deleteHistoryAccount(long fpUid) {
        FunLog.d("AccountManager::deleteHistoryAccount > fpUid: {0}", fpUid);
        // Matches by fpUid.
        deleteHistoryAccount(fpUid, "", KEY_NORMAL);
    }

    public void deleteGuestAccount(String guestAccId) {
        FunLog.d("AccountManager::deleteHistoryAccount > aid: {0}", guestAccId);
        // Here the guest account id is compared against the stored session, which for guests is
        // set from accountId in loginSuccess.
        deleteHistoryAccount(0, guestAccId, KEY_GUEST_FORMAL);
    }

    public void deleteHistoryGuest() {
        FunLog.d("AccountManager::deleteHistoryGuest");
        // Ignores fpUid and session.
        deleteHistoryAccount(0, "", KEY_GUEST);
    }


    /**
     * Unsupported types fail at once with LOGIN_FAIL_NOT_SUPPORT. Provider auth signals success
     * with code 1, while the backend call in thirdLogin uses 0.
     */
    public void socialLoginWithType(ConstantInternal.LoginType loginType, boolean cache, FPAccountVerifyCallback cb) {
        FunLog.d("{0} > AccountManager.socialLoginWithType: {1}", "ObteRexID", loginType);
        FPUser fpUser = mFPUser;
        // The current user (none before a first login) only names the BI event's uid.
        if (SocialFactory.support(loginType)) {
            SocialFactory.auth(loginType, result -> {
                BIUtils.socialAuth(fpUser == null ? "" : String.valueOf(fpUser.fpUid), loginType.socialName, result.code == 1);
                if (result.code == 1) {
                    FPTraceRisk.getInstance().socialAuth("success", loginType.title, result.code, result.msg);
                    AccountManager.getInstance().thirdLogin(loginType, result.data, cache, new FPEventCallBack<FPUser>() {
                        @Override
                        public void onSuccess(int resultCode, FPResult<FPUser> result2) {
                            cb.onSuccess(result2.data);
                        }
                        @Override
                        public void onFail(int resultCode) {
                            cb.onFail(resultCode);
                        }
                        @Override
                        public void closeView() {
                        }
                    });
                } else {
                    FPTraceRisk.getInstance().socialAuth("fail", loginType.title, result.code, result.msg);
                    // Locale.ROOT keeps the lowercased provider title the same whatever the device
                    // language.
                    BIUtils.clickFPXLoginFinish("", loginType.title.toLowerCase(Locale.ROOT), false, String.valueOf(result.code));
                    FPToast.show(SocialFactory.getFailedMsg(loginType), false);
                    cb.onFail(result.code);
                }
            });
        } else {
            FunLog.d("{0} > AccountManager.socialLoginWithType: not support type | {1} ", "ObteRexID", loginType);
            cb.onFail(FunApiCode.LOGIN_FAIL_NOT_SUPPORT);
        }
    }

    /**
     * Authenticates with the provider and then asks the backend to check the social account. On
     * code 0 the callback runs before refreshUserInfo, so it still sees the previous signed-in
     * user; a null result is passed on but not stored.
     */
    public void socialCheckWithType(ConstantInternal.LoginType loginType, FPAccountVerifyCallback cb) {
        if (SocialFactory.support(loginType)) {
            SocialFactory.auth(loginType, result -> {
                if (result.code == 1) {
                    FPAccountAPI.socialCheck(loginType, result.data, result1 -> {
                        if (result1.code == 0) {
                            cb.onSuccess(result1.data);
                            if (result1.data != null) {
                                AccountManager.getInstance().refreshUserInfo(result1.data);
                            }
                        } else {
                            cb.onFail(result1.code);
                        }
                    });
                } else {
                    cb.onFail(result.code);
                }
            });
        } else {
            cb.onFail(FunApiCode.LOGIN_FAIL_NOT_SUPPORT);
        }
    }

    public String getFPXSessionkey() {
        return this.FPXSessionkey;
    }

    public void setFPXSessionkey(String FPXSessionkey) {
        this.FPXSessionkey = FPXSessionkey;
    }
}
