/*
 * Runs the user-center email page: onCreate builds and shows a BindEmailView, whose callbacks
 * first request a verification code and then submit the email and code. The view's type selects
 * one of four flows: guest login followed by an account bind, binding to the current account,
 * checking the old email before a switch, or binding the new email. Each network result either
 * advances the flow, reopens a captcha and retries on code 110011, or shows the server message and
 * resets the button animation. onCreate must run before any callback, since it sets thisView and
 * fpUid.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.BindAccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.impl.SpecialErrorCodeManager;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPBindEmailModel extends FPBaseUserCenterModel {
    /**
     * Serves as the view id of this page and is used to close exactly this page when login returns
     * 110017.
     */
    private static final String PAGE_ID = "fp_user_center_bind_email";
    private Context context;
    /**
     * Passed to the view, and also used by onCallNext to pick the flow when a captcha retry
     * re-submits the login.
     */
    private int mPageType;
    private BindEmailView thisView;
    /**
     * Stays "0" when no user is logged in at onCreate; it is the id sent in analytics for clicks
     * and failures.
     */
    private String fpUid = "0";

    public FPBindEmailModel(Context context, int pageType) {
        this.context = context;
        this.mPageType = pageType;
    }

    /**
     * Reads the current user id, builds the view with privacy and minor settings from config,
     * shows it, and then attaches the listeners that drive the rest of this class.
     */
    public void onCreate() {
        FPUser fpUser = AccountManager.getInstance().getFpUser();
        if (fpUser != null) {
            fpUid = String.valueOf(fpUser.fpUid);
        }
        // Real guests see the privacy section, and the same flag is forwarded to guest code
        // sending and guest login.
        boolean showPrivacy = AccountManager.getInstance().isRealGuest();
        FPConfig.Minor minor = ConfigManager.getInstance().getConfig().getMinor();
        thisView = new BindEmailView(context, PAGE_ID, mPageType, showPrivacy, minor);
        UIManager.getInstance().showView(thisView);

        thisView.setBindEmailView(new BindEmailView.OnBindEmailListener() {
            @Override
            public void onToolbarClosed() {
                thisView.closeCurrentView();
            }

            @Override
            public void onToolbarBacked() {
            }

            @Override
            public void onGetCode(int type, String inputCode) {
                // An empty email only shows a toast, so no request is made and no loading view
                // appears.
                if (inputCode.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // Maps the view type to a server biz type. A guest on type 1 sends bizType 1 with
                // the privacy flag, and a non-guest on type 1 sends bizType 2. Type 2 sends
                // bizType 3 through the session, so the typed email is not sent. Any other type,
                // such as the 3 used after an old-email check, sends bizType 2.
                if (AccountManager.getInstance().getGuestStatus() && type == 1) {
                    // send code with guest
                    sendCode(false, inputCode, 1, showPrivacy);
                    BIUtils.getVerificationCodeClick(fpUid, "login");
                } else if (type == 1) {
                    // send code
                    sendCode(false, inputCode, 2, false);
                    BIUtils.getVerificationCodeClick(fpUid, "bind");
                } else if (type == 2) {
                    // switch account for old
                    sendCode(true, inputCode, 3, false);
                    BIUtils.getVerificationCodeClick(fpUid, "unbind_old_account");
                } else {
                    // switch account for new
                    BIUtils.getVerificationCodeClick(fpUid, "bind_new_account");
                    sendCode(false, inputCode, 2, showPrivacy);
                }
            }

            @Override
            public void onNext(int type, String inputCode, String code) {
                // Both fields are required, and the button animation is stopped so the user can
                // retry. bindAccount and switchBindAccount take the verification code first and
                // the email second.
                if (inputCode.isEmpty() || code.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    thisView.stopButtonAnimation();
                } else if (AccountManager.getInstance().getGuestStatus() && type == 1) {
                    // login with guest
                    sendLogin(inputCode, code, showPrivacy);
                } else if (type == 1) {
                    // bind
                    bindAccount(code, inputCode);
                } else if (type == 2) {
                    // switch account for old
                    switchBindChecked(code);
                } else {
                    // switch account for new
                    switchBindAccount(code, inputCode);
                }
            }
        });
        // privacyView is only wired when the view created it, which depends on showPrivacy.
        if (thisView.privacyView != null) {
            thisView.privacyView.setOnUserAgreementListener(view -> FPHelper.openUserAgreement(context));
            thisView.privacyView.setPrivacyAgreementListener(view -> FPHelper.openPrivacyAgreement(context));
        }
    }

    /**
     * Shows the loading view, then requests a code either with the session key (useSession) or
     * with the typed email. Every result first dismisses the loading view. On code 0 it starts the
     * resend countdown, and on 110011 it shows a captcha whose success repeats this same call with
     * the same arguments.
     */
    private void sendCode(boolean useSession, String inputCode, int bizType, boolean showPrivacy) {
        FPLoadingView.showView();
        if (useSession) {
            // Precondition: a user must be logged in, because getFpUser() is dereferenced without
            // a check.
            String session = AccountManager.getInstance().getFpUser().sessionKey;
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, bizType, session, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    // onGetCode only reaches the session path with bizType 3, so here the bizType
                    // 2 branch is logged as the new-account switch.
                    if (bizType == 3) {
                        // switch account for old
                        BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", true, "");
                    } else if (bizType == 2) {
                        // switch account for new
                        BIUtils.getVerificationCodeResult(fpUid, "bind_new_account", true, "");
                    }
                } else if (result.code == 110011) {
                    // captcha check required
                    showSmCaptcha(() -> sendCode(true, inputCode, bizType, showPrivacy));
                } else {
                    // Failures log the numeric server code as the reason before showing the server
                    // message.
                    if (bizType == 3) {
                        // switch account for old
                        BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", false, "" + result.code);
                    } else if (bizType == 2) {
                        // switch account for new
                        BIUtils.getVerificationCodeResult(fpUid, "bind_new_account", false, "" + result.code);
                    }
                    FPToast.show(result.msg, false);
                }
            });
        } else {
            // The empty string fills the slot where the email path sends no extra value; the biz
            // type and privacy flag decide the kind of code the server sends.
            SpecialErrorCodeManager.getInstance().sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, inputCode,
                    "", bizType, showPrivacy, result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            thisView.startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                            if (bizType == 3) {
                                // switch account for old
                                BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", true, "");
                            } else if (bizType == 2) {
                                // bind
                                BIUtils.getVerificationCodeResult(fpUid, "bind", true, "");
                            } else {
                                // Falls through for bizType 1, the guest login code, which is
                                // logged as "login".
                                BIUtils.getVerificationCodeResult(fpUid, "login", true, "");
                            }
                        } else if (result.code == 110011) {
                            // captcha check required
                            showSmCaptcha(() -> sendCode(false, inputCode, bizType, showPrivacy));
                        } else {
                            // Mirrors the success logging, with the server code attached as the
                            // failure reason.
                            if (bizType == 3) {
                                // switch account for old
                                BIUtils.getVerificationCodeResult(fpUid, "unbind_old_account", false, "" + result.code);
                            } else if (bizType == 2) {
                                // bind
                                BIUtils.getVerificationCodeResult(fpUid, "bind", false, "" + result.code);
                            } else {
                                BIUtils.getVerificationCodeResult(fpUid, "login", false, "" + result.code);
                            }
                            FPToast.show(result.msg, false);
                        }
                    });
        }
    }

    /**
     * Overlays the captcha on the current activity's content view, sized by this page's size
     * adapter; the listener is the retry run after the captcha passes.
     */
    private void showSmCaptcha(SMCaptchaManager.OnSmCaptchaListener listener) {
        ViewGroup viewGroup = FunSdk.getActivityContentView(FunSdk.getActivity());
        SMCaptchaManager.getInstance().showSmCaptcha(context, viewGroup, thisView.getSizeAdapter(), listener);

    }

    /**
     * Logs a guest in with email and code, then binds the resulting account through
     * bindFPXAccount. In that nested result, null means failure, 1 (not 0) means success, and
     * 110004 means the account already exists and is handed to userHasExist.
     */
    private void sendLogin(String inputCode, String code, boolean showPrivacy) {
        FPLoadingView.showView();
        SpecialErrorCodeManager.getInstance().login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, inputCode, "", code, showPrivacy,
                result -> {
                    if (result.code == 0) {
                        BindAccountManager.getInstance().bindFPXAccount(result.data, result2 -> {
                            if (result2 == null) {
                                // login failed
                                FPLoadingView.dismissView();
                                FPToast.show(FunResUtil.getString("fp_account_ui__account_email") +
                                        FunResUtil.getString("fp_account_ui__login_failed"), false);
                                thisView.stopButtonAnimation();
                                return;
                            }
                            if (result2.code == 1) {
                                if (result.data != null) {
                                    // Carries the current user's fpxUserData onto the newly
                                    // returned user before bindActionSuccess stores it.
                                    result.data.fpxUserData = AccountManager.getInstance().getFpUser().fpxUserData;
                                }
                                AccountManager.getInstance().bindActionSuccess(result.data,
                                        false, "Email");
                                AccountManager.getInstance().setGuestStatus(false);
                                // Closes all user-center pages, since the guest has become a bound
                                // account.
                                FunViewManager.closeAllView("fp-user-center");
                                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                                // Guest history is cleared only when a context is available, which
                                // hides the guest entry from then on.
                                if (context != null) {
                                    FunSPref.putBool(context, "isShowGuest", false);
                                    AccountManager.getInstance().deleteHistoryGuest();
                                }
                                CallbackManager.getInstance().callBindSuccess();
                                BIUtils.verificationResult(Long.toString(result.data.fpUid), "bind", true);
                            } else if (result2.code == 110004) {
                                // account already exists
                                userHasExist(context, result.data);
                                thisView.stopButtonAnimation();
                            } else {
                                // login failed
                                FunLog.w("FPBindEmailModel bindFPXAccount:" + result2.code);
                                FPLoadingView.dismissView();
                                FPToast.show(result2.msg, false);
                                BIUtils.verificationResult(fpUid, "bind", false);
                                thisView.stopButtonAnimation();
                            }
                        });
                        // Login success is logged as soon as the bind request has been issued,
                        // independent of how the bind turns out.
                        if (result.data != null) {
                            BIUtils.verificationResult(Long.toString(result.data.fpUid), "login", true);
                        }
                    } else if (result.code == 110011) {
                        // captcha check required
                        FPLoadingView.dismissView();
                        // The retry goes through onCallNext, which chooses its flow from mPageType
                        // rather than the type the view passed to onNext.
                        showSmCaptcha(() -> onCallNext(inputCode, code, showPrivacy));
                        thisView.stopButtonAnimation();
                    } else if (result.code == 110017) {
                        // For 110017 the message is shown and this page is closed instead of
                        // letting the user retry.
                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {
                        BIUtils.verificationResult(fpUid, "login", false);
                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        thisView.stopButtonAnimation();
                    }
                });
    }

    /**
     * Repeats the routing of onNext for captcha retries, using the page type fixed at
     * construction.
     */
    private void onCallNext(String inputCode, String code, boolean showPrivacy) {
        if (inputCode.isEmpty() || code.isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
            thisView.stopButtonAnimation();
        } else if (AccountManager.getInstance().getGuestStatus() && mPageType == 1) {
            // login with guest
            sendLogin(inputCode, code, showPrivacy);
        } else if (mPageType == 1) {
            // bind
            bindAccount(code, inputCode);
        } else if (mPageType == 2) {
            // switch account for old
            switchBindChecked(code);
        } else {
            // switch account for new
            switchBindAccount(code, inputCode);
        }
    }


    /**
     * Binds the email to the logged-in account through its session key. The false flag passed to
     * bindActionSuccess and bindResult marks this as a plain bind rather than a switch. Success
     * closes only this page and fires the bind callback.
     */
    private void bindAccount(String inputCode, String accountName) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL,
                accountName, "", inputCode, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().bindActionSuccess(result.data, false,
                                "Email");
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                        thisView.closeCurrentView();
                        CallbackManager.getInstance().callBindSuccess();
                        BIUtils.bindResult(String.valueOf(result.data.fpUid),
                                false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title, true, "");
                    } else {
                        FPToast.show(result.msg, false);
                        thisView.stopButtonAnimation();
                        BIUtils.bindResult(fpUid, false, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title,
                                false, String.valueOf(result.code));
                    }
                });
    }

    /**
     * Replaces the account's email after the old one has been checked. The true flag marks a
     * switch for bindActionSuccess and analytics. Unlike bindAccount, it does not fire
     * callBindSuccess.
     */
    private void switchBindAccount(String inputCode, String accountName) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, accountName,
                "", inputCode, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().bindActionSuccess(result.data, true,
                                "Email");
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                        thisView.closeCurrentView();
                        BIUtils.bindResult(String.valueOf(result.data.fpUid),
                                true, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title,
                                true, "");
                    } else {
                        FPToast.show(result.msg, false);
                        thisView.stopButtonAnimation();
                        BIUtils.bindResult(fpUid, true, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL.title,
                                false, String.valueOf(result.code));
                    }
                });
    }

    /**
     * Verifies the code sent to the old email. On success it closes this page and opens a new
     * email page with type 3, whose Next routes to switchBindAccount.
     */
    private void switchBindChecked(String inputCode) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey,
                ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, inputCode, result -> {
                    if (result.code == 0) {
                        thisView.closeCurrentView();
                        UIManager.getInstance().showBindEmailView(3);
                        // Both outcomes read the user id again from AccountManager rather than
                        // using the cached fpUid.
                        BIUtils.verificationResult(
                                String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                "unbind_old_account", true);
                    } else {
                        FPToast.show(result.msg, false);
                        thisView.stopButtonAnimation();
                        BIUtils.verificationResult(
                                String.valueOf(AccountManager.getInstance().getFpUser().fpUid),
                                "unbind_old_account", false);
                    }
                });
    }
}
