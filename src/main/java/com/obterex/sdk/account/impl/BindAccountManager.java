/*
 * Links the signed-in account to further login methods (phone, email, social providers and the FPX
 * account service) and removes social links. The public entry points bind, upgrade and unbind
 * register the caller's callback with CallbackManager, then branch on login type: phone and email
 * open UIManager views, while social types go through SocialFactory authorization followed by an
 * FPAccountAPI request. A guest user is converted rather than bound: a social login runs first,
 * bindFPXAccount links the returned user to FPX, and the session then switches to that user. A
 * result code of 110004 raises a SecConfirmationView that either records the user in bind-login
 * history or logs out and signs in as that user. The class holds no state beyond its own instance;
 * everything else lives in AccountManager, CallbackManager and FunSPref.
 */
package com.obterex.sdk.account.impl;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.api.FPXAPI;
import com.obterex.sdk.account.api.FunApiCode;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.ApiCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPThirdLoginCallback;
import com.obterex.sdk.account.callback.OnDialogClickListener;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.widget.FP2ButtonDialog;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

import org.json.JSONObject;

public class BindAccountManager {
    private static BindAccountManager instance;
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static BindAccountManager getInstance() {
        if (null == instance) {
            instance = new BindAccountManager();
        }
        return instance;
    }

    /**
     * Links an already logged-in FPUser to FPX using that user's session key and uid, sends an
     * empty JSON object as extra parameters, and hands the raw result to the caller. The bindThird
     * methods read result.data.accountId from what this method returns.
     */
    public void bindFPXAccount(FPUser fpUser, ApiCallback<FPXUserData> callback) {
        // bind register
        String fpxPartCode =
                ConfigManager.getInstance().getBuildInfo() != null &&
                        ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.GLOBAL
                        ? "fp_account" : "fp_account_cn";
        // Records the BI event before the request is sent, so it is logged whatever the outcome.
        // An empty account id is used when the user has no FPX data yet.
        BIUtils.bindFPX(Long.toString(fpUser.fpUid),
                fpUser.fpxUserData == null ? "" : fpUser.fpxUserData.accountId);
        FPXAPI.accountBind(fpUser.sessionKey, String.valueOf(fpUser.fpUid),
                fpxPartCode, new JSONObject(), result -> {
                    // The caller's callback runs first, and the FPX delegate is updated
                    // afterwards, and only when a delegate is registered and the result carries
                    // data.
                    callback.onResult(result);
                    if (CallbackManager.getInstance().getFpxDelegate() != null && result.data != null) {
                        CallbackManager.getInstance().getFpxDelegate().upUserData(result.data);
                    }
                });
    }

    @Deprecated
    public void upgrade(ConstantInternal.LoginType type, FPAccountVerifyCallback callback) {
        // The callback is attached before the null check, so CallbackManager holds it even when
        // the call fails at once with -1.
        CallbackManager.getInstance().attachBindCallback(callback);
        if (null == type) {
            // A null type fails right away with -1 and opens no view.
            callback.onFail(-1);
            return;
        }
        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            // In this older path, phone and email that are already bound report success
            // immediately with the current user instead of offering to change them.
            bindPhone(callback);
        } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
            bindEmail(callback);
        } else {
            // Wraps the caller's verify callback. Success is passed through unchanged.
            bindThird(type, new FPThirdLoginCallback() {
                @Override
                public void onSuccess(FPUser user) {
                    callback.onSuccess(user);
                }

                @Override
                public void onFail(int code) {
                    // Only code 130001 is forwarded to the caller; any other failure code ends
                    // here.
                    if (code == 130001) {
                        callback.onFail(code);
                    }
                }

                @Override
                public void onSecCheck(int code, FPUser user) {
                    // Only code 110004 shows the confirmation page; any other code is ignored.
                    if (code == 110004) {
                        SecConfirmationView secConfirmationView =
                                new SecConfirmationView(FunSdk.getAppContext());
                        secConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_switch"));
                        secConfirmationView.setOnSecConfirmationListener(
                                new SecConfirmationView.OnSecConfirmationListener(){
                                    @Override
                                    public void onCancel() {
                                        // Cancelling keeps the current session, saves the returned
                                        // user to the bind-login history and closes the page.
                                        AccountManager.saveBindLoginHistory(user);
                                        secConfirmationView.closeCurrentView();
                                    }

                                    @Override
                                    public void onNext() {
                                        // Confirming logs out first, so logout listeners see the
                                        // old session end before loginSuccess starts the new one.
                                        // It then stores last login type 2, clears guest status
                                        // and closes every view tagged "fp-user-center".
                                        CallbackManager.getInstance().callLogout();
                                        FunSPref.putInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", 2);
                                        AccountManager.getInstance().loginSuccess(null,user);
                                        AccountManager.getInstance().setGuestStatus(false);
                                        FunViewManager.closeAllView("fp-user-center");
                                    }
                                });
                        UIManager.getInstance().showView(secConfirmationView);
                    }
                }
            });
        }
    }

    /**
     * Same dispatch as upgrade, but it uses the "2" variants. Phone and email that are already
     * bound open the change view instead of reporting success, and a social bind that succeeds
     * shows a toast before the callback is called.
     */
    public void bind(ConstantInternal.LoginType type, FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachBindCallback(callback);
        if (null == type) {
            callback.onFail(-1);
            return;
        }
        if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            bindPhone2(callback);
        } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
            bindEmail2(callback);
        } else {
            bindThird2(type, new FPThirdLoginCallback() {
                @Override
                public void onSuccess(FPUser user) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"), true);
                    callback.onSuccess(user);
                }

                @Override
                public void onSecCheck(int code, FPUser user) {
                    // Same switch-account confirmation as in upgrade: cancel saves the user to
                    // history, and next logs out, then logs in as that user.
                    if (code == 110004) {
                        SecConfirmationView secConfirmationView =
                                new SecConfirmationView(FunSdk.getAppContext());
                        secConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_switch"));
                        secConfirmationView.setOnSecConfirmationListener(
                                new SecConfirmationView.OnSecConfirmationListener(){
                                    @Override
                                    public void onCancel() {
                                        AccountManager.saveBindLoginHistory(user);
                                        secConfirmationView.closeCurrentView();
                                    }

                                    @Override
                                    public void onNext() {
                                        CallbackManager.getInstance().callLogout();
                                        FunSPref.putInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", 2);
                                        AccountManager.getInstance().loginSuccess(null,user);
                                        AccountManager.getInstance().setGuestStatus(false);
                                        FunViewManager.closeAllView("fp-user-center");
                                    }
                                });
                        UIManager.getInstance().showView(secConfirmationView);
                    }
                }

                @Override
                public void onFail(int code) {

                }
            });
        }
    }

    /**
     * Unlike bind, this method has no null check on type. It always goes through the confirmation
     * dialog in unbindThird, and success shows the unbind toast before the caller's callback runs.
     */
    public void unbind(ConstantInternal.LoginType type, FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachBindCallback(callback);
        unbindThird(type, new FPThirdLoginCallback() {
            @Override
            public void onSuccess(FPUser user) {
                FPToast.show(FunResUtil.getString("fp_account_ui__unbind_success"), true);
                callback.onSuccess(user);
            }

            @Override
            public void onSecCheck(int code, FPUser user) {
                // Handles code 110004 with the same confirmation page as the bind paths.
                if (code == 110004) {
                    SecConfirmationView secConfirmationView =
                            new SecConfirmationView(FunSdk.getAppContext());
                    secConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_switch"));
                    secConfirmationView.setOnSecConfirmationListener(
                            new SecConfirmationView.OnSecConfirmationListener(){
                                @Override
                                public void onCancel() {
                                    AccountManager.saveBindLoginHistory(user);
                                    secConfirmationView.closeCurrentView();
                                }

                                @Override
                                public void onNext() {
                                    CallbackManager.getInstance().callLogout();
                                    FunSPref.putInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", 2);
                                    AccountManager.getInstance().loginSuccess(null,user);
                                    AccountManager.getInstance().setGuestStatus(false);
                                    FunViewManager.closeAllView("fp-user-center");
                                }
                            });
                    UIManager.getInstance().showView(secConfirmationView);
                }
            }

            @Override
            public void onFail(int code) {

            }
        });
    }

    @Deprecated
    public void bindThird(ConstantInternal.LoginType type, FPThirdLoginCallback thirdCallback) {
        FPUser curFPUser = AccountManager.getInstance().getFpUser();
        // Without a logged-in user, nothing is attempted and the caller receives 10111.
        if (null == curFPUser) {
            FunLog.e("{0} >> " + "BindAccountManager::bindThird > fpUser is null", "ObteRexID");
            thirdCallback.onFail(10111);
            return;
        }
        if (curFPUser.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            // only account
            FPTraceRisk.getInstance().bind("success", type.title, 0, "");
            // Guest path: logs in with the social provider first, then binds the resulting user to
            // FPX inside the success callback.
            AccountManager.getInstance().socialLoginWithType(type, false, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpuser) {
                    // bind
                    BindAccountManager.getInstance().bindFPXAccount(fpuser, fpxResult -> {
                        if (fpxResult.code == FunApiCode.FPX_CODE_SUCCESS) {
                            // On FPX success the order matters: the bind is recorded, the session
                            // switches to the new user, the guest flag and last login type are
                            // stored, BI events are sent, the guest history entry is deleted, and
                            // only then is the caller told.
                            AccountManager.getInstance().bindActionSuccess(fpuser,false, type.title);
                            AccountManager.getInstance().loginSuccess(null,fpuser);
                            FunSPref.putBool(FunSdk.getActivity(), "isShowGuest", false);
                            FunSPref.putInt(FunSdk.getActivity(), "SP_LOGIN_TYPE_LAST", 2);
                            BIUtils.bindFPX(String.valueOf(fpuser.fpUid), fpxResult.data.accountId);
                            BIUtils.guestBind(String.valueOf(fpuser.fpUid), fpxResult.data.accountId, fpuser.loginType.title, true, "");
                            AccountManager.getInstance().deleteHistoryGuest();
                            thirdCallback.onSuccess(fpuser);
                            // Returning here skips the failure BI report below, which runs only
                            // for non-success codes.
                            return;
                        } else {
                            // Code 130001 shows the server message and fails the caller. Code
                            // 110004 goes to onSecCheck and returns without a failure report. Any
                            // other code only shows a toast, and the caller is not called.
                            if (fpxResult.code == 130001) {
                                FPToast.show(fpxResult.msg, false);
                                thirdCallback.onFail(fpxResult.code);
                            } else if (fpxResult.code == 110004) {
                                thirdCallback.onSecCheck(fpxResult.code, fpuser);
                                return;
                            }else {
                                FPToast.show(fpxResult.msg, false);
                            }
                        }

                        // bind result
                        try {
                            // Builds the failure report from the current session user. An
                            // exception while building it, such as a null data field or a null
                            // user, is caught and printed, so the callback still returns normally.
                            BIUtils.guestBind(String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                    fpxResult.data.accountId, fpuser.loginType.title,
                                    false, String.valueOf(fpxResult.code));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onFail(int code) {
                    // A failed social login is traced and passed straight to the caller.
                    FPTraceRisk.getInstance().bindCallback("fail", type.title, code, "error");
                    thirdCallback.onFail(code);
                }
            });
        } else {
            // check bind
            if (null == curFPUser.getBindInfo(type)) {
                // none bind
                FPTraceRisk.getInstance().bind("success", type.title, 0, "");
                // Not yet bound: authorizes with the provider and binds it to the existing
                // account, without touching the session.
                getInstance().socialOnlyBindWithType(type, new FPAccountVerifyCallback() {
                    @Override
                    public void onSuccess(FPUser fpUser) {
                        // On success the bind is recorded and reported to BI before the caller is
                        // called.
                        BIUtils.bindResult(String.valueOf(fpUser.fpUid), false, type.socialName, true, "");
                        AccountManager.getInstance().bindActionSuccess(fpUser, false, type.title);
                        thirdCallback.onSuccess(fpUser);
                    }

                    @Override
                    public void onFail(int code) {
                        // The failure callback gives no user, so the uid for the report is read
                        // from the session; when no user is present, only an error is logged.
                        // thirdCallback is not called on this failure.
                        FPUser user = AccountManager.getInstance().getFpUser();
                        if (null == user) {
                            FunLog.e("{0} >> " + "BindAccountManager::bindThird > fpUser is null", "ObteRexID");
                        } else {
                            BIUtils.bindResult(String.valueOf(AccountManager.getInstance().getFpUser().fpUid), false, type.socialName, false, Integer.toString(code));
                            FPTraceRisk.getInstance().bindCallback("fail", type.title, code, "error");
                        }
                    }
                });
            } else {
                // unbind
                FP2ButtonDialog.showBindView(String.format(FunResUtil.getString("fp_account_ui__social_bind_cancel_type"), type.title), new OnDialogClickListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Runs after the user confirms the unbind dialog. The provider must be
                        // supported, and it is authorized again so its credentials can be sent
                        // with the unbind request.
                        if(SocialFactory.support(type)) {
                            SocialFactory.auth(type, result -> {
                                FunLog.d("[AccountInternal|socialOnlyBindWithType]" + type + "==result==" + result);
                                // An authorization result code of 1 is treated as success; any
                                // other code shows the provider's failure text and fails the
                                // caller with that code.
                                if(result.code == 1) {
                                    FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);
                                    // The unbind response is handled with the current session
                                    // user. A missing user stops the handler after logging.
                                    FPAccountAPI.socialUnBind(type, result.data, result1 -> {
                                        FPUser fpUser = AccountManager.getInstance().getFpUser();
                                        if (null == fpUser) {
                                            FunLog.e("{0} >> " + "BindAccountManager::bindThird > fpUser is null", "ObteRexID");
                                            return;
                                        }
                                        String uid = String.valueOf(fpUser.fpUid);
                                        // Server code 0 updates the account from the returned data
                                        // and then logs out of the provider. On either outcome of
                                        // this request, this path does not call thirdCallback.
                                        if (result1.code == 0) {
                                            BIUtils.thirdCancelResult(uid, type.socialName, true, null);
                                            FPTraceRisk.getInstance().unbindCallback("success", type.title, 0, "");
                                            AccountManager.getInstance().unBindActionSuccess(result1.data);
                                            // The provider logout comes after unBindActionSuccess,
                                            // so the account record is updated before the provider
                                            // session is dropped.
                                            SocialFactory.logout(type);
                                        } else {
                                            BIUtils.thirdCancelResult(uid, type.socialName, false, result1.code + " | " + result1.msg);
                                            FPTraceRisk.getInstance().unbindCallback("fail", type.title, result1.code, result1.msg);
                                            FPToast.show(result1.msg, false);
                                        }
                                    });
                                } else {
                                    FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);
                                    FPToast.show(SocialFactory.getFailedMsg(type), false);
                                    thirdCallback.onFail(result.code);
                                }
                            });
                        } else {
                            FunLog.d("[AccountInternal|unbind] not support social type: " + type);
                            // Unsupported providers fail with LOGIN_FAIL_NOT_SUPPORT and are never
                            // authorized.
                            thirdCallback.onFail(FunApiCode.LOGIN_FAIL_NOT_SUPPORT);
                        }
                    }
                });
            }
        }
    }

    /**
     * Guest conversion works as in bindThird, except that 130001 gets no special case. Non-guest
     * users always go to a social bind, with no check for an existing link and no unbind dialog.
     * The current user is read without a null check.
     */
    private void bindThird2(ConstantInternal.LoginType type, FPThirdLoginCallback thirdCallback) {
        if (AccountManager.getInstance().getFpUser().loginType== ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
            // only account
            FPTraceRisk.getInstance().bind("success", type.title, 0, "");
            AccountManager.getInstance().socialLoginWithType(type, false, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpuser) {
                    // bind
                    BindAccountManager.getInstance().bindFPXAccount(fpuser, fpxResult ->{
                        if (fpxResult.code == FunApiCode.FPX_CODE_SUCCESS) {
                            AccountManager.getInstance().bindActionSuccess(fpuser,false, type.title);
                            AccountManager.getInstance().loginSuccess(null,fpuser);
                            FunSPref.putBool(FunSdk.getActivity(), "isShowGuest", false);
                            FunSPref.putInt(FunSdk.getActivity(), "SP_LOGIN_TYPE_LAST", 2);
                            BIUtils.bindFPX(String.valueOf(fpuser.fpUid), fpxResult.data.accountId);
                            BIUtils.guestBind(String.valueOf(fpuser.fpUid), fpxResult.data.accountId, fpuser.loginType.title, true, "");
                            AccountManager.getInstance().deleteHistoryGuest();
                            thirdCallback.onSuccess(fpuser);
                        } else if (fpxResult.code == 110004) {
                            thirdCallback.onSecCheck(fpxResult.code, fpuser);
                            return;
                        } else {
                            FPToast.show(fpxResult.msg, false);
                        }
                        // Reached on success as well as on failure, so a successful conversion
                        // also sends a guestBind report flagged false with the success code, after
                        // the success report above. Exceptions from building it are caught and
                        // printed.
                        try {
                            // bind result
                            BIUtils.guestBind(String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                    fpxResult.data.accountId, fpuser.loginType.title,
                                    false, String.valueOf(fpxResult.code));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }

                @Override
                public void onFail(int code) {
                    // Traces the social login failure and passes the code on to the caller.
                    FPTraceRisk.getInstance().bindCallback("fail", type.title, code, "error");
                    thirdCallback.onFail(code);
                }
            });
        } else {
            FPTraceRisk.getInstance().bind("success", type.title, 0, "");
            getInstance().socialOnlyBindWithType(type, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser fpUser) {
                    // Records the bind and passes the bound user on; a failure is only traced, and
                    // thirdCallback is not called.
                    AccountManager.getInstance().bindActionSuccess(fpUser, false, type.title);
                    thirdCallback.onSuccess(fpUser);
                }

                @Override
                public void onFail(int code) {
                    FPTraceRisk.getInstance().bindCallback("fail", type.title, code, "error");
                }
            });

        }
    }

    private void unbindThird(ConstantInternal.LoginType type, FPThirdLoginCallback thirdCallback) {
        // The unbind trace is sent as "success" before the dialog is even shown, so it marks that
        // the flow was started, not how it ended.
        FPTraceRisk.getInstance().unbind("success", type.title, 0, "");
        // unbind
        FP2ButtonDialog.showBindView(String.format(FunResUtil.getString("fp_account_ui__social_bind_cancel_type"), type.title), new OnDialogClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Same support check and re-authorization as the unbind branch of bindThird, but
                // here the caller is told the result of the server request.
                if(SocialFactory.support(type)) {
                    SocialFactory.auth(type, result -> {
                        FunLog.d("[AccountInternal|socialOnlyBindWithType]" + type + "==result==" + result);
                        if(result.code == 1) {
                            FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);
                            FPAccountAPI.socialUnBind(type, result.data, result1 -> {
                                FPUser fpUser = AccountManager.getInstance().getFpUser();
                                if (null == fpUser) {
                                    FunLog.e("{0} >> " + "BindAccountManager::unbindThird > fpUser is null", "ObteRexID");
                                    return;
                                }
                                String uid = String.valueOf(fpUser.fpUid);
                                if (result1.code == 0) {
                                    BIUtils.thirdCancelResult(uid, type.socialName, true, null);
                                    FPTraceRisk.getInstance().unbindCallback("success", type.title, 0, "");
                                    AccountManager.getInstance().unBindActionSuccess(result1.data);
                                    SocialFactory.logout(type);
                                    // Passes on the session user read after unBindActionSuccess
                                    // has applied the returned data, not the user read before the
                                    // request.
                                    thirdCallback.onSuccess(AccountManager.getInstance().getFpUser());
                                } else {
                                    BIUtils.thirdCancelResult(uid, type.socialName, false, result1.code + " | " + result1.msg);
                                    FPTraceRisk.getInstance().unbindCallback("fail", type.title, result1.code, result1.msg);
                                    FPToast.show(result1.msg, false);
                                    // A server failure shows its message, is reported to BI and
                                    // the risk trace, and fails the caller with the server code.
                                    thirdCallback.onFail(result1.code);
                                }
                            });
                        } else {
                            FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);
                            FPToast.show(SocialFactory.getFailedMsg(type), false);
                            thirdCallback.onFail(result.code);
                        }
                    });
                } else {
                    FunLog.d("[AccountInternal|unbind] not support social type: " + type);
                    // An unsupported provider fails right away, after the dialog has already been
                    // confirmed.
                    thirdCallback.onFail(FunApiCode.LOGIN_FAIL_NOT_SUPPORT);
                }
            }
        });
    }

    /**
     * Reads the current user without a null check. With no email bound, it logs the click, traces
     * the bind and opens the email view with 1. With an email already bound, it reports success at
     * once and opens no view.
     */
    private void bindEmail(FPAccountVerifyCallback callback) {
        String uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        if (null == AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL)) {
            BIUtils.clickAccountManager(uid, "bind_mail");
            FPTraceRisk.getInstance().bind("success", "Email", 0, "");
            UIManager.getInstance().showBindEmailView(1);
        } else {
            callback.onSuccess(AccountManager.getInstance().getFpUser());
        }
    }

    /**
     * Phone counterpart of bindEmail: it opens the phone view with 1 when unbound and reports
     * success immediately when a phone is already bound.
     */
    private void bindPhone(FPAccountVerifyCallback callback) {
        String uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        if (null == AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE)) {
            BIUtils.clickAccountManager(uid, "bind_phone");
            FPTraceRisk.getInstance().bind("success", "Mobile", 0, "");
            UIManager.getInstance().showBindPhoneView(1);
        } else {
            callback.onSuccess(AccountManager.getInstance().getFpUser());
        }
    }

    /**
     * No result is sent to the callback from here; the opened view handles the rest. An unbound
     * phone opens the view with 1, and a bound one logs "change_bind_phone" and opens it with 2.
     */
    private void bindPhone2(FPAccountVerifyCallback callback) {
        String uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        if (null == AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE)) {
            BIUtils.clickAccountManager(uid, "bind_phone");
            FPTraceRisk.getInstance().bind("success", "Mobile", 0, "");
            UIManager.getInstance().showBindPhoneView(1);
        } else {
            BIUtils.clickAccountManager(uid, "change_bind_phone");
            UIManager.getInstance().showBindPhoneView(2);
        }
    }

    /**
     * Email counterpart of bindPhone2: 1 with "bind_mail" when unbound, 2 with "change_bind_mail"
     * when an email already exists.
     */
    private void bindEmail2(FPAccountVerifyCallback callback) {
        String uid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        if (null == AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL)) {
            BIUtils.clickAccountManager(uid, "bind_mail");
            FPTraceRisk.getInstance().bind("success", "Email", 0, "");
            UIManager.getInstance().showBindEmailView(1);
        } else {
            BIUtils.clickAccountManager(uid, "change_bind_mail");
            UIManager.getInstance().showBindEmailView(2);
        }
    }

    /**
     * The callback is attached to CallbackManager before anything else, because the result is
     * delivered later through callSocialBind from socialBind rather than directly.
     */
    public void socialOnlyBindWithType(ConstantInternal.LoginType type, FPAccountVerifyCallback bindCallback) {
        CallbackManager.getInstance().attachSocialBindCallback(bindCallback);
        // A fast repeated click returns without authorizing and without calling the callback.
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[AccountInternal|switchAccount] fast click");
            return;
        }
        if(SocialFactory.support(type)) {
            SocialFactory.auth(type, result -> {
                FunLog.d("[AccountInternal|socialOnlyBindWithType]" + type + "==result==" + result);
                // Authorization results are dropped after logging when no user is logged in,
                // because the bind needs the current uid.
                FPUser fpUser = AccountManager.getInstance().getFpUser();
                if (null == fpUser) {
                    FunLog.e("{0} >> " + "BindAccountManager::socialOnlyBindWithType > fpUser is null", "ObteRexID");
                    return;
                }
                // The BI success flag is true only for auth code 1, and a success continues into
                // the server bind.
                BIUtils.socialAuth(String.valueOf(fpUser.fpUid), type.socialName, result.code == 1);
                if(result.code == 1) {
                    FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);
                    socialBind(type, result.data);
                } else {
                    FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);
                    FPToast.show(SocialFactory.getFailedMsg(type), false);
                    bindCallback.onFail(result.code);
                }
            });
        } else {
            FunLog.d("[AccountInternal|socialOnlyBindWithType] not support social type: " + type);
            // An unsupported provider skips authorization and the request, and only triggers the
            // social-bind dispatch.
            CallbackManager.getInstance().callSocialBind();
        }
    }

    /**
     * Completes a social login through SpecialErrorCodeManager. On code 0, the session is replaced
     * and login success is broadcast only while guest status is set; otherwise the result is
     * ignored.
     */
    private void socialLogin(ConstantInternal.LoginType type, boolean isOpLogin, SocialInfo info) {
        SpecialErrorCodeManager.getInstance().socialLogin(type, info, isOpLogin, result -> {
            if (result.code == 0) {
                if(AccountManager.getInstance().getGuestStatus()) {
                    AccountManager.getInstance().loginSuccess(null, result.data);
                    CallbackManager.getInstance().callLoginSuccess(result.data);
                    BIUtils.thirdBindResult(String.valueOf(result.data.fpUid), result.data.loginType.title, true);
                }
            } else if (result.code == 110011) {
                // captcha required, retry the login once it is passed
                SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> socialLogin(type, isOpLogin, info));
            } else {
                // On failure, the login-fail callback gets the code and the message is shown. BI
                // receives uid "0" and the message text when there is no user data or FPX data;
                // otherwise it receives the user's uid and login type.
                CallbackManager.getInstance().callLoginFail(result.code);
                FPToast.show(result.msg, false);
                if (null == result.data || null == result.data.fpxUserData) {
                    BIUtils.thirdBindResult("0", result.msg, false);
                } else {
                    BIUtils.thirdBindResult(String.valueOf(result.data.fpUid), result.data.loginType.title, false);
                }
            }
        });
    }

    /**
     * Sends the provider credentials to the server and records the outcome in CallbackManager.
     */
    public void socialBind(ConstantInternal.LoginType type, SocialInfo socialInfo) {
        FPAccountAPI.socialBind(type, socialInfo, result -> {
            FunLog.d("[AccountInternal|socialOnlyBindWithType111]" + type + "==result==" + result);
            // Code 0 updates the account with the returned user and marks the bind successful. Any
            // other code stores that code as the failure and shows the message.
            if (result.code == 0) {
                AccountManager.getInstance().bindActionSuccess(result.data, false,type.title);
                CallbackManager.getInstance().setSocialBindSuccess();
            } else {
                CallbackManager.getInstance().setSocialBindFail(result.code);
                FPToast.show(result.msg, false);
            }
            // Called on both outcomes, after the success or failure has been stored, so the
            // callback attached in socialOnlyBindWithType sees the final state.
            CallbackManager.getInstance().callSocialBind();
        });
    }

    /**
     * Lower-level form of bindFPXAccount: it chooses the same part code, but passes the caller's
     * token, uid and extra parameters straight through, without a BI event or an FPX delegate
     * update.
     */
    public void accountBind(String accountToken, String targetUid, JSONObject extParams,
                            ApiCallback<FPXUserData> callback) {
        String fpxPartCode =
                ConfigManager.getInstance().getBuildInfo() != null &&
                        ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.GLOBAL
                        ? "fp_account" : "fp_account_cn";
        FPXAPI.accountBind(accountToken, targetUid, fpxPartCode, extParams,callback);
    }

}
