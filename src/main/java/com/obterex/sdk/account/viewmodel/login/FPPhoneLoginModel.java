/*
 * Drives the phone-number login page. onCreate resolves the analytics user id, builds the list of
 * alternative login types, shows a PhoneLoginView and wires its listeners. Code sending and code
 * login go through SpecialErrorCodeManager, and the result code picks one of three paths: success,
 * a captcha step that re-invokes the same method, or an error toast. Third-party entries run
 * SocialFactory.auth and then AccountManager.thirdLogin, guest entries go to the inherited
 * guestLogin, and the email entry swaps to the email page. The fpUid field is shared by onCreate,
 * sendCodeFuc and the analytics calls, and it stays "0" while no user is signed in.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SpecialErrorCodeManager;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FPPhoneLoginModel extends FPBaseLoginModel {

    /**
     * Analytics user id as a string. It starts at "0" and is refreshed from AccountManager in
     * onCreate and before each code send, so it reflects whichever user was signed in at those
     * moments.
     */
    private String fpUid = "0";
    private PhoneLoginView thisView;
    private boolean isSlogan = false;
    /**
     * isSlogan is copied onto the view in onCreate. isShowRichauth defaults to true, so the
     * three-argument constructor still lets the one-tap page pop up.
     */
    private boolean isShowRichauth = true;
    private Context context;
    /**
     * Passed to the view and to analytics; the value 6 also keeps the guest entry off this page.
     */
    private int pageType;

    /**
     * Leaves isShowRichauth at its default of true.
     */
    public FPPhoneLoginModel(Context context, boolean isSlogan, int pageType) {
        super(context);
        setPageId("fp_login_phone");
        this.context = context;
        this.isSlogan = isSlogan;
        this.pageType = pageType;
    }

    /**
     * Same as the three-argument form, but passing false suppresses the delayed one-tap page.
     */
    public FPPhoneLoginModel(Context context, boolean isSlogan, int pageType, boolean isShowRichauth) {
        super(context);
        setPageId("fp_login_phone");
        this.context = context;
        this.isSlogan = isSlogan;
        this.pageType = pageType;
        this.isShowRichauth = isShowRichauth;
    }

    @Override
    public void onCreate() {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        BIUtils.loginPageLoading(fpUid, pageType);
        // The list is edited in place below. When config has no list, a fresh empty one is used
        // instead.
        List<ConstantInternal.LoginType> loginTypes = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
        }

        // Guest login is offered only when the build enables guests, isFromFPXSDK is set and the
        // page type is not 6. It is then placed first so it leads the bar. Otherwise any guest
        // entry is dropped, e.g. [PHONE, GUEST, QQ] becomes [PHONE, QQ].
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest
                && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK
                && pageType != 6) {
            // The contains check keeps the guest entry from being added a second time.
            if (!loginTypes.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                loginTypes.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (loginTypes.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                int index = loginTypes.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (index != -1) {
                    // remove(int) removes by position, so only the first guest entry found is
                    // dropped.
                    loginTypes.remove(index);
                }
            }

        }

        // The view receives the default and supported country calling codes from config together
        // with the prepared login types.
        thisView = new PhoneLoginView(FunSdk.getActivity(), ConfigManager.getInstance().getConfig().defaultMobileCsc, ConfigManager.getInstance().getConfig().getCscList(), loginTypes, pageType, PAGE_ID);
        thisView.isSlogan = isSlogan;
        UIManager.getInstance().showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());
        // The one-tap page is shown 500 ms later on the UI thread, and only when this page allows
        // it and FPRichAuthModel.init has accepted an app id.
        if (isShowRichauth && FPRichAuthModel.isInit) {
            ThreadUtil.runOnUI(500L, () -> {
                UIManager.getInstance().showRichAuthLoginView();
            });
        }
        thisView.privacyView.setOnUserAgreementListener(view -> {
            FPHelper.openUserAgreement(context);
        });
        thisView.privacyView.setPrivacyAgreementListener(view -> {
            FPHelper.openPrivacyAgreement(context);
        });
        // onLogin passes phone before areaCode because loginFuc takes its parameters in that
        // order, unlike the listener.
        thisView.setOnPhoneLoginListener(new PhoneLoginView.OnPhoneLoginListener() {
            @Override
            public void onSendCode(String areaCode, String phone) {
                sendCodeFuc(areaCode, phone);
            }

            @Override
            public void onLogin(String areaCode, String phone, String pwd) {
                loginFuc(phone, areaCode, pwd);
            }

            @Override
            public void onToolbarClosed() {
                // Closing the toolbar animates the page out, closes it and reports a cancelled
                // login to the host.
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callLoginCancel();
            }
        });
        thisView.setOnThirdBarLoginListener(loginType -> {
            // Any open guest popup is dismissed first. Guest login needs the FPX delegate and only
            // logs an error when it is missing; email swaps to the email page; every other type
            // goes through social auth.
            thisView.dismissGuestPop();
            if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                    FunLog.e("[ObteRexID|LoginView]:error: fpx delegate is null,plz set fpx delegate");
                    return;
                }
                guestLogin();
            } else if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
                thisView.startAnimation(AnimationUtils.setAlphaAnimation(1.0F, 0.0F));
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                UIManager.getInstance().showEmailLoginView(false, 0);
            } else {
                SocialFactory.auth(loginType, socialResult -> {
                    // Code 1 from social auth means authorization succeeded. Any other code
                    // records a failure and shows the provider-specific message.
                    if (socialResult.code == 1) {
                        FPTraceRisk.getInstance().socialAuth("success", loginType.title, socialResult.code, socialResult.msg);
                        // isAdult may return null, which is passed on as false.
                        Boolean value = thisView.isAdult();
                        AccountManager.getInstance().thirdLogin(loginType, socialResult.data, value != null && value, new FPEventCallBack<FPUser>() {
                            @Override
                            public void onSuccess(int code, FPResult<FPUser> result) {
                                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                                FunViewManager.closeView("fp-user-center", PAGE_ID);
                                // The login is recorded in AccountManager before the host callback
                                // fires, as in loginFuc.
                                AccountManager.getInstance().loginSuccess(null, result.data);
                                CallbackManager.getInstance().callLoginSuccess(result.data);
                                BIUtils.loginUserCenter(fpUid, loginType.title.toLowerCase(Locale.ROOT), true, "");
                            }

                            @Override
                            public void onFail(int code) {
                                // The failure code is reported as a string, e.g. code 500 becomes
                                // "500".
                                BIUtils.loginUserCenter("", loginType.title.toLowerCase(Locale.ROOT), false, "" + code);
                            }

                            @Override
                            public void closeView() {

                            }
                        });
                    } else {
                        FPTraceRisk.getInstance().socialAuth("fail", loginType.title, socialResult.code, socialResult.msg);
                        FPToast.show(SocialFactory.getFailedMsg(loginType), false);
                    }
                });
            }
        });
    }

    /**
     * Refreshes fpUid, then requests a verification code. The callback dismisses the loading view
     * and hides the keyboard before branching on the result code.
     */
    private void sendCodeFuc(String areaCode, String phone) {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        SpecialErrorCodeManager.getInstance().sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, areaCode, 1, true, result -> {
            FPLoadingView.dismissView();
            thisView.hideKeyBoard(thisView);
            if (result.code == 0) {
                // Success starts the resend countdown on the view.
                thisView.startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                BIUtils.getVerificationCodeResult(fpUid, "login", true, "");
            } else if (result.code == 110011) {
                // captcha required: retry sending after it is passed
                thisView.showSmCaptchaView(() -> {
                    sendCodeFuc(areaCode, phone);
                });
                // The captcha branch is still reported to analytics as a failure with code 110011.
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(110011));
            } else {
                FPToast.show(result.msg, false);
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(result.code));
            }

        });
    }


    /**
     * Shows the loading view, then logs in with phone, area code and code. Each branch of the
     * callback dismisses the loading view; the captcha branch re-calls loginFuc with the same
     * arguments once the captcha passes.
     */
    private void loginFuc(String phone, String areaCode, String pwd) {
        FPLoadingView.showView();
        SpecialErrorCodeManager.getInstance().login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, phone, areaCode, pwd, true, result -> {
            if (result.code == 0) {
                // The account is stored in AccountManager before the host success callback and
                // before the page closes.
                AccountManager.getInstance().loginSuccess(null, result.data);
                FPLoadingView.dismissView();
                CallbackManager.getInstance().callLoginSuccess(result.data);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                BIUtils.clickLogin(String.valueOf(result.data.fpUid), "mail", pageType, "success", "");
            } else if (result.code == 110011) {
                FPLoadingView.dismissView();
                thisView.showSmCaptchaView(() -> {
                    loginFuc(phone, areaCode, pwd);
                });
                BIUtils.clickLogin("", "mail", pageType, "fail", result.msg);
            } else if (result.code == 110017) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                // Any other code keeps the page open, so the user can retry.
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                BIUtils.clickLogin("", "mail", pageType, "fail", result.msg);
            }
        });
    }

}
