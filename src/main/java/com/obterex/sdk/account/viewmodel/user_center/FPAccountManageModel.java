/*
 * Opens the account-management page for the signed-in user and turns its actions into navigation.
 * Back closes only this page, close shuts the whole user-center group, email and phone open bind
 * views in bind or change mode, and social entries start a third-party bind. The page is built
 * only when the account manager holds a user; otherwise a warning is logged and nothing is shown.
 * The user id string is captured once in onCreate and reused by every click report.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPThirdLoginCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.BindAccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.AccountManagerView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPAccountManageModel extends FPBaseUserCenterModel {
    private AccountManagerView thisView;
    private Context context;
    private static final String PAGE_ID = "fp_user_center_account_manage";
    /**
     * Stays "0" until onCreate finds a user; the click reports send this value.
     */
    private String fpUid = "0";

    public FPAccountManageModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            BIUtils.userCenterOnClick(fpUid, "account_manage");
            thisView = new AccountManagerView(FunSdk.getActivity(), PAGE_ID);
            UIManager.getInstance().showView(thisView);
            thisView.startAnimation(AnimationUtils.inFromRightAnimation());
            thisView.setAccountManagerView(new AccountManagerView.OnAccountManageListener() {
                @Override
                public void onToolbarClosed() {
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    FunViewManager.closeAllView("fp-user-center");
                }

                @Override
                public void onToolbarBacked() {
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                }

                @Override
                public void openEmail() {
                    // Any earlier bind callback is removed before a new bind flow starts. The
                    // phone and social handlers do the same.
                    CallbackManager.getInstance().removeBindCallback();
                    // The mode starts at 1 and becomes 2 when email bind info exists. For example,
                    // a user with an email already bound reports change_bind_mail and opens the
                    // email view in mode 2; without one, the report is bind_mail and the mode is
                    // 1.
                    int mode = 1;
                    FPUser user = AccountManager.getInstance().getFpUser();
                    // The user is re-read at click time. If it is null, nothing is reported or
                    // opened, though the bind callback has already been removed.
                    if (user == null) return;
                    if (user.getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) != null) {
                        mode = 2;
                        BIUtils.clickAccountManager(fpUid, "change_bind_mail");
                    } else {
                        BIUtils.clickAccountManager(fpUid, "bind_mail");
                    }
                    // A risk trace with result "success" is sent on entering the email flow,
                    // before any code is sent or checked.
                    FPTraceRisk.getInstance().bind("success", "Email", 0, "");
                    UIManager.getInstance().showBindEmailView(mode);
                }

                @Override
                public void openPhone() {
                    CallbackManager.getInstance().removeBindCallback();
                    // The same mode rule as for email applies: 1 without phone bind info, 2 with
                    // it.
                    int mode = 1;
                    FPUser user = AccountManager.getInstance().getFpUser();
                    if (user == null) return;
                    if (user.getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) != null) {
                        mode = 2;
                        BIUtils.clickAccountManager(fpUid, "change_bind_phone");
                    } else {
                        BIUtils.clickAccountManager(fpUid, "bind_phone");
                    }
                    FPTraceRisk.getInstance().bind("success", "Mobile", 0, "");
                    UIManager.getInstance().showBindPhoneView(mode);
                }

                @Override
                public void onClickSocial(ConstantInternal.LoginType loginType) {
                    CallbackManager.getInstance().removeBindCallback();
                    // On success a toast is shown and the whole user-center group closes. On
                    // failure the toast puts the login type's title in front of the failure text.
                    BindAccountManager.getInstance().bindThird(loginType, new FPThirdLoginCallback() {
                        @Override
                        public void onSuccess(FPUser user) {
                            FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                            FunViewManager.closeAllView("fp-user-center");
                        }

                        @Override
                        public void onFail(int ret) {
                            FPToast.show(loginType.title + FunResUtil.getString("fp_account_ui__login_failed"), false);
                        }

                        @Override
                        public void onSecCheck(int secRet, FPUser user) {
                            // the third-party account is already bound to another user
                            if (secRet == 110004) {
                                // Only security code 110004 is handled; any other secRet is
                                // ignored. The context stored by the constructor is passed on
                                // together with the returned user.
                                userHasExist(context, user);
                            }
                        }
                    });
                }
            });
        } else {
            // With no user, no view is created and fpUid keeps "0".
            FunLog.w("FPUserCenterModel onCreate fpUid is null ");
        }
    }
}
