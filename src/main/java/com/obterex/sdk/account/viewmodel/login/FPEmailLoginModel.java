/*
 * Runs the email login page. onCreate builds the list of login types to offer, adding or removing
 * guest login according to build flags, then shows an EmailLoginView and wires its listeners.
 * Sending a code and logging in go through SpecialErrorCodeManager, where result code 0 means
 * success and 110011 shows a captcha that repeats the same call once it is passed. A tap on the
 * third-party bar either starts the base class guest login, switches to phone login, or
 * authenticates through SocialFactory and then calls thirdLogin. Successful paths close the page
 * under "fp-user-center" and report to CallbackManager, and the code and email login paths also
 * report to BIUtils.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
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
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.ArrayList;
import java.util.List;

public class FPEmailLoginModel extends FPBaseLoginModel {

    /**
     * Kept separately from the base class's private copy; used to open the agreement and tips
     * links.
     */
    private Context context;
    private EmailLoginView thisView;
    /**
     * Page type given by the caller; it is passed to the view and to every analytics call.
     */
    private int pageType = 0;
    /**
     * Stays "0" until a current user exists; onCreate and each sendCodeFuc refresh it, so the
     * verification code analytics carry the latest uid.
     */
    private String fpUid = "0";
    private boolean isSlogan = false;

    public FPEmailLoginModel(Context context, boolean isShowSlogan, int type) {
        super(context);
        // Set before onCreate runs, so the view and every closeView call use this page's id.
        setPageId("fp_login_email");
        this.context = context;
        this.pageType = type;
        this.isSlogan = isShowSlogan;
    }

    public void onCreate() {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        BIUtils.loginPageLoading(fpUid, pageType);
        // The guest entry is added to or removed from the list object returned by the config in
        // place, not from a copy; a new empty list is used only when the config has none.
        List<ConstantInternal.LoginType> supportTypeList = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        if (supportTypeList == null) {
            supportTypeList = new ArrayList<>();
        }
        // Guest login is offered only when both build flags are set, and it then goes first:
        // [EMAIL, PHONE] becomes [GUEST, EMAIL, PHONE]. Otherwise the first guest entry is
        // removed.
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest && ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (!supportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                supportTypeList.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (supportTypeList.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                int index = supportTypeList.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (index != -1) {
                    supportTypeList.remove(index);
                }
            }
        }
        // The view is built on FunSdk.getActivity() rather than on the stored context.
        thisView = new EmailLoginView(FunSdk.getActivity(), supportTypeList, pageType, PAGE_ID);
        thisView.isSlogan = isSlogan;
        UIManager.getInstance().showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());
        thisView.privacyView.setOnUserAgreementListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FPHelper.openUserAgreement(context);
            }
        });

        thisView.privacyView.setPrivacyAgreementListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FPHelper.openPrivacyAgreement(context);
            }
        });

        thisView.setOnEmailLoginListener(new EmailLoginView.OnEmailLoginListener() {
            @Override
            public void onSendCode(String email) {
                sendCodeFuc(email);
            }

            @Override
            public void onLogin(String email, String code) {
                loginFuc(email, code);
            }

            @Override
            public void onClickTips() {
                FPHelper.openBrowser(context, ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void onToolbarClosed() {
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callLoginCancel();
            }
        });

        thisView.setOnThirdBarLoginListener(type -> {//点击第三方登录
            // Guest login needs an fpx delegate; without one it only logs an error and the page
            // stays as it is.
            if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                if (CallbackManager.getInstance().getFpxDelegate() == null) {
                    FunLog.e("[ObteRexID|LoginView]:error: fpx delegate is null,plz set fpx delegate");
                    return;
                }
                guestLogin();
                return;
            } else if (type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
                thisView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                UIManager.getInstance().showPhoneLoginView(false, 0);
                return;
            }
            // Any other type goes through social auth, where result code 1 means success, unlike
            // the 0 used by the email calls.
            SocialFactory.auth(type, result -> {
                if (result.code == 1) {
                    FPTraceRisk.getInstance().socialAuth("success", type.title, result.code, result.msg);
                    // isAdult can be null, and null counts as not adult.
                    Boolean isAdult = thisView.isAdult();
                    AccountManager.getInstance().thirdLogin(type, result.data, isAdult != null && isAdult, new FPEventCallBack<FPUser>() {
                        @Override
                        public void onSuccess(int path, FPResult<FPUser> fpResult) {
                            // Unlike email login, the success callback fires before AccountManager
                            // records the login.
                            thisView.startAnimation(AnimationUtils.outToRightAnimation());
                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                            CallbackManager.getInstance().callLoginSuccess(fpResult.data);
                            AccountManager.getInstance().loginSuccess(null, fpResult.data);
                        }

                        @Override
                        public void onFail(int path) {

                        }

                        @Override
                        public void closeView() {

                        }
                    });

                } else {
                    FPTraceRisk.getInstance().socialAuth("fail", type.title, result.code, result.msg);
                    FPToast.show(SocialFactory.getFailedMsg(type), false);
                }
            });
        });
    }

    /**
     * Requests an email verification code; on success the view starts its resend countdown.
     */
    private void sendCodeFuc(final String email) {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        SpecialErrorCodeManager.getInstance().sendCode(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "", 1, true, result -> {
            // Loading is dismissed and the keyboard hidden for every result, before branching on
            // the code.
            FPLoadingView.dismissView();
            thisView.hideKeyBoard(thisView);
            if (result.code == 0) {
                thisView.startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                BIUtils.getVerificationCodeResult(fpUid, "login", true, "");
            } else if (result.code == 110011) {
                // The captcha callback calls sendCodeFuc again with the same email, so the retry
                // goes through these same branches.
                thisView.showSmCaptchaView(() -> sendCodeFuc(email));
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(110011));
            } else {
                FPToast.show(result.msg, false);
                BIUtils.getVerificationCodeResult(fpUid, "login", false, String.valueOf(result.code));
            }
        });
    }

    /**
     * Logs in with the email and code, showing loading until a result arrives.
     */
    private void loginFuc(final String email, final String code) {
        FPLoadingView.showView();
        SpecialErrorCodeManager.getInstance().login(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, email, "", code, true, result -> {
            if (result.code == 0) {
                // Success stores the login in AccountManager before firing the global success
                // callback and closing the page.
                AccountManager.getInstance().loginSuccess(null, result.data);
                FPLoadingView.dismissView();
                CallbackManager.getInstance().callLoginSuccess(result.data);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                BIUtils.clickLogin(String.valueOf(result.data.fpUid), "mail", pageType, "success", "");
            } else if (result.code == 110011) {
                FPLoadingView.dismissView();
                // After the captcha passes, the login is tried again with the same email and code,
                // which shows loading again.
                thisView.showSmCaptchaView(() -> loginFuc(email, code));
                BIUtils.clickLogin("", "mail", pageType, "fail", result.msg);
            } else if (result.code == 110017) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                BIUtils.clickLogin("", "mail", pageType, "fail", result.msg);
            }
        });
    }


}
