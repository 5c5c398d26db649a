/*
 * Runs the phone page of the user center: it builds a BindPhoneView, listens for its get-code and
 * next actions, and turns them into account API calls picked by the page type and by whether the
 * current account is a guest. Sending a code shows a loading view and, on success, starts the
 * view's countdown, while code 110011 makes it show a captcha and then repeat the same send. For a
 * guest, confirming logs in with the phone and then links the FPX account to that login; otherwise
 * it binds the phone, checks the bound one, or switches to a new number. A successful check
 * reopens this page as type 3 to take the new number. onCreate sets the uid string and the view
 * that the callbacks read, so it must run before any of them.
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
import com.obterex.sdk.account.view.user_center.BindPhoneView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPBindPhoneModel extends FPBaseUserCenterModel {
    /**
     * Passed to the view and used on code 110017 to close only this page, not the whole user
     * center.
     */
    private static final String PAGE_ID = "fp_user_center_bind_phone";

    private Context context;
    /**
     * Given to the view in onCreate and read again by onCallNext, so a retry after a captcha
     * follows the page the model was built for.
     */
    private int mPageType;
    private BindPhoneView thisView;
    /**
     * Stays "0" when no user is logged in at onCreate; it only feeds the BI reports.
     */
    private String fpUid = "0";

    public FPBindPhoneModel(Context context, int pageType) {
        this.context = context;
        this.mPageType = pageType;
    }

    public void onCreate() {
        FPUser user = AccountManager.getInstance().getFpUser();
        if (user != null) {
            fpUid = String.valueOf(user.fpUid);
        }

        // True only for a real guest; it makes the view build its privacy part and travels with
        // the guest-path send and login calls.
        final boolean showPrivacy = AccountManager.getInstance().isRealGuest();
        final FPConfig.Minor minor = ConfigManager.getInstance().getConfig().getMinor();
        thisView = new BindPhoneView(context, PAGE_ID, mPageType, showPrivacy, minor);
        UIManager.getInstance().showView(thisView);
        thisView.setOnBindPhoneViewListener(new BindPhoneView.OnBindPhoneViewListener() {
            @Override
            public void onToolbarClosed() {
                thisView.closeCurrentView();
            }

            // Page type 1 binds a phone, 2 verifies the bound one, anything else switches to a new one.
            @Override
            public void onGetCode(int loginType, String phoneAreaCode, String phoneNumber) {
                // An empty number stops here with a toast, before any loading view is shown or
                // request is sent.
                if (phoneNumber.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // Trace: a guest with loginType 1 sends type 1 without a session and with the
                // privacy flag; a non-guest with 1 sends type 2 without privacy; 2 sends type 3
                // through the session key; any other value sends type 2 with the privacy flag.
                if (AccountManager.getInstance().getGuestStatus() && loginType == 1) {
                    sendCode(false, phoneNumber, phoneAreaCode, 1, showPrivacy);
                } else if (loginType == 1) {
                    sendCode(false, phoneNumber, phoneAreaCode, 2, false);
                } else if (loginType == 2) {
                    sendCode(true, phoneNumber, phoneAreaCode, 3, false);
                } else {
                    sendCode(false, phoneNumber, phoneAreaCode, 2, showPrivacy);
                }
            }

            @Override
            public void onNext(int loginType, String phoneAreaCode, String phoneNumber, String phoneCode) {
                // The button animation is stopped on this early return because no request callback
                // will stop it.
                if (phoneNumber.isEmpty() || phoneCode.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    thisView.stopButtonAnimation();
                    return;
                }
                // Same branching as onGetCode, so the confirm step matches the kind of code that
                // was requested.
                if (AccountManager.getInstance().getGuestStatus() && loginType == 1) {
                    sendLogin(phoneNumber, phoneAreaCode, phoneCode, showPrivacy);
                } else if (loginType == 1) {
                    bindAccount(phoneCode, phoneNumber , phoneAreaCode);
                } else if (loginType == 2) {
                    switchBindChecked(phoneCode);
                } else {
                    switchBindAccount(phoneCode, phoneNumber , phoneAreaCode);
                }
            }
        });
        // The privacy view is only present for some setups, so its agreement links are wired only
        // when it exists.
        if (thisView.privacyView != null) {
            thisView.privacyView.setOnUserAgreementListener(v -> FPHelper.openUserAgreement(context));
            thisView.privacyView.setPrivacyAgreementListener(v -> FPHelper.openPrivacyAgreement(context));
        }
    }

    /**
     * useSession picks between the session-key API for the logged-in user and
     * SpecialErrorCodeManager, which takes the number, area code and privacy flag; both paths
     * treat the result the same way.
     */
    private void sendCode(boolean useSession, String phoneNumber, String phoneAreaCode, final int type, final boolean showPrivacy) {
        // Each callback branch dismisses this loading view first, so it never stays up after a
        // reply.
        FPLoadingView.showView();
        if (useSession) {
            String sessionKey = AccountManager.getInstance().getFpUser().sessionKey;
            FPAccountAPI.sendCodeSession(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, type, sessionKey, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    // The retry repeats the exact arguments, so another 110011 reply shows the
                    // captcha again.
                    showSmCaptcha(() -> sendCode(true, phoneNumber, phoneAreaCode, type, showPrivacy));
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        } else {
            SpecialErrorCodeManager.getInstance().sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNumber, phoneAreaCode, type, showPrivacy, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    showSmCaptcha(() -> sendCode(false, phoneNumber, phoneAreaCode, type, showPrivacy));
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }
    }

    /**
     * The captcha is placed over the current activity's content view and sized with this page's
     * size adapter; the given listener is handed to SMCaptchaManager, which decides when the retry
     * runs.
     */
    private void showSmCaptcha(final SMCaptchaManager.OnSmCaptchaListener listener) {
        ViewGroup viewGroup = FunSdk.getActivityContentView(FunSdk.getActivity());
        SMCaptchaManager.getInstance().showSmCaptcha(context, viewGroup, thisView.getSizeAdapter(), listener);
    }

    /**
     * Guest path: a phone login through SpecialErrorCodeManager, then bindFPXAccount with the
     * returned user data, so the guest's FPX account ends up linked to the phone account.
     */
    private void sendLogin(String phoneNumber, final String phoneAreaCode, String phoneCode, final boolean showPrivacy) {
        FPLoadingView.showView();
        SpecialErrorCodeManager.getInstance().login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNumber,phoneAreaCode
                , phoneCode, showPrivacy, result -> {
                    if (result.code == 0) {
                        // A null bind result is shown as a phone login failure and ends the flow.
                        BindAccountManager.getInstance().bindFPXAccount(result.data, result2 -> {
                            if (result2 == null) {
                                FPLoadingView.dismissView();
                                FPToast.show(FunResUtil.getString("fp_account_ui__account_phone") + FunResUtil.getString("fp_account_ui__login_failed"), false);
                                thisView.stopButtonAnimation();
                                return;
                            }
                            // This bind reply signals success with code 1, unlike the 0 used by
                            // the other calls in this file.
                            if (result2.code == 1) {
                                CallbackManager.getInstance().callBindSuccess();

                                if (result.data != null) {
                                    // The current user's fpxUserData is copied onto the new login
                                    // data before bindActionSuccess stores it, so that data
                                    // carries over from the guest record.
                                    result.data.fpxUserData = AccountManager.getInstance().getFpUser().fpxUserData;
                                }
                                AccountManager.getInstance().bindActionSuccess(result.data, false, "Mobile");
                                // After a successful bind the account stops being a guest: the
                                // flag is cleared, every user-center view is closed, the
                                // isShowGuest preference is set to false and the stored guest
                                // history is deleted.
                                AccountManager.getInstance().setGuestStatus(false);
                                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                                FunViewManager.closeAllView("fp-user-center");
                                FunSPref.putBool(context, "isShowGuest", false);
                                AccountManager.getInstance().deleteHistoryGuest();
                            } else if (result2.code == 110004) {
                                // An existing-user reply is passed, with the login data, to the
                                // inherited userHasExist handler.
                                userHasExist(context, result.data);
                                thisView.stopButtonAnimation();
                            } else {
                                FunLog.w("FPBindPhoneModel bindFPXAccount:" + result2.code);
                                FPLoadingView.dismissView();
                                FPToast.show(result2.msg, false);
                                BIUtils.verificationResult(fpUid, "bind", false);
                                thisView.stopButtonAnimation();
                            }
                        });
                        // The login success report is sent right after the bind is started,
                        // whatever the bind result turns out to be.
                        if (result.data != null) {
                            BIUtils.verificationResult(Long.toString(result.data.fpUid), "login", true);
                        }
                    } else if (result.code == 110011) {
                        FPLoadingView.dismissView();
                        // After the captcha, onCallNext reruns the whole confirm dispatch, with
                        // the page type rather than the listener's loginType.
                        showSmCaptcha(() -> onCallNext(phoneNumber, phoneAreaCode, phoneCode, showPrivacy));
                        thisView.stopButtonAnimation();
                    } else if (result.code == 110017) {
                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {
                        BIUtils.verificationResult(fpUid, "login", false);
                        FPLoadingView.dismissView();
                        FPToast.show(result.msg, false);
                        thisView.stopButtonAnimation();
                    }
                }
        );
    }

    /**
     * Mirrors the listener's onNext but branches on mPageType, because the captcha retry has no
     * loginType to pass along.
     */
    private void onCallNext(String phoneNumber, String phoneAreaCode, String phoneCode, boolean showPrivacy) {
        if (phoneNumber.isEmpty() || phoneCode.isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
            thisView.stopButtonAnimation();
            return;
        }
        if (AccountManager.getInstance().getGuestStatus() && mPageType == 1) {
            sendLogin(phoneNumber, phoneAreaCode, phoneCode, showPrivacy);
        } else if (mPageType == 1) {
            bindAccount(phoneCode, phoneNumber , phoneAreaCode);
        } else if (mPageType == 2) {
            switchBindChecked(phoneCode);
        } else {
            switchBindAccount(phoneCode, phoneNumber , phoneAreaCode);
        }
    }

    private void bindAccount(String verifyCode, String phoneNumber , String phoneAreaCode) {
        // Needs a logged-in user with a session key; the phone is added to that account.
        String sessionKey = AccountManager.getInstance().getFpUser().sessionKey;
        FPAccountAPI.bind(sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNumber , phoneAreaCode, verifyCode, result -> {
            if (result.code == 0) {
                // The false flag here, with true in switchBindAccount, is the same value given to
                // bindActionSuccess below.
                BIUtils.bindResult(fpUid, false, "phone", true, "ok");
                CallbackManager.getInstance().callBindSuccess();
                AccountManager.getInstance().bindActionSuccess(result.data, false, "Mobile");
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                thisView.closeCurrentView();
            } else {
                // For example, code 5 with message "x" is reported as "5 | x", while the toast
                // shows only "x".
                String errorMessage = result.code + " | " + result.msg;
                BIUtils.bindResult(fpUid, false, "phone", false, errorMessage);
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }

    /**
     * First step of a switch: the code sent to the bound phone is checked against the session, and
     * on success this page is replaced by a type 3 page where the new number is entered.
     */
    private void switchBindChecked(String verifyCode) {
        String sessionKey = AccountManager.getInstance().getFpUser().sessionKey;
        FPAccountAPI.switchBindChecked(sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, verifyCode, result -> {
            if (result.code == 0) {
                thisView.closeCurrentView();
                UIManager.getInstance().showBindPhoneView(3);
            } else {
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }

    /**
     * Second step of a switch: binds the new number to the account; unlike bindAccount, the
     * failure report carries only the message, not the code.
     */
    private void switchBindAccount(String verifyCode, String phoneNumber, String phoneAreaCode) {
        String sessionKey = AccountManager.getInstance().getFpUser().sessionKey;
        FPAccountAPI.switchBind(sessionKey, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phoneNumber, phoneAreaCode, verifyCode, result -> {
            if (result.code == 0) {
                BIUtils.bindResult(fpUid, true, "phone", true, "ok");
                AccountManager.getInstance().bindActionSuccess(result.data, true, "Mobile");
                FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                thisView.closeCurrentView();
            } else {
                BIUtils.bindResult(fpUid, true, "phone", false, result.msg);
                FPToast.show(result.msg, false);
                thisView.stopButtonAnimation();
            }
        });
    }
}
