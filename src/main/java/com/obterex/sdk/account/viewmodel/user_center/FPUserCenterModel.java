/*
 * Runs the user center home page: onCreate reads the current user, shows a UserCenterView sliding
 * in from the right, and routes its buttons to other pages, logout, account deletion or starting a
 * new game. Account management and login reset first pass AccountManager's validation check, which
 * may show an authentication view whose result comes back to handleUserAuth. That same check also
 * runs once as the page opens.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPUserCenterModel {
    private static final String PAGE_ID = "fp_user_center";

    /**
     * Stays "0" until onCreate finds a user; it is only used in BI reports.
     */
    private String fpUid = "0";
    private Context context;
    private UserCenterView thisView;

    public FPUserCenterModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        FPUser user = AccountManager.getInstance().getFpUser();
        // Without a user no view is created and thisView stays null, which is why handleUserAuth
        // checks it.
        if (user == null) {
            FunLog.w("FPUserCenterModel onCreate fpUid is null ");
            return;
        }

        fpUid = String.valueOf(user.fpUid);
        // The load-complete report is sent before the view is built and shown.
        BIUtils.userCenterLoadComplete(fpUid);
        thisView = new UserCenterView(FunSdk.getActivity(), PAGE_ID);
        UIManager.getInstance().showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());
        thisView.setUserCenterView(new UserCenterView.OnUserCenterListener() {
            @Override
            public void startNewGame(String gameId) {
                refreshAndStartNewGame(gameId);
            }

            @Override
            public void accountManager() {
                // When validation is needed the authentication view opens instead, and a success
                // there only refreshes this page; this path does not then open the account manager
                // page.
                if (AccountManager.getInstance().needValidate()) {
                    AccountManager.getInstance().showAuthenticateUserView(FPUserCenterModel.this::handleUserAuth);
                } else {
                    UIManager.getInstance().showAccountManagerView();
                }
            }

            @Override
            public void accountDelete() {
                CallbackManager.getInstance().callDeleteAccount();
            }

            @Override
            public void accountPrivacy() {
                UIManager.getInstance().showAccountPrivacyView();
            }

            @Override
            public void switchAccount() {
                // Switching asks for confirmation first; cancelling closes only the dialog and
                // leaves the center open.
                final SecConfirmationView secConfirmationView = new SecConfirmationView(context);
                secConfirmationView.setPageContent(FunResUtil.getString("fp_account_uc__switch_account_conform_tips"));
                secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
                    @Override
                    public void onCancel() {
                        secConfirmationView.closeCurrentView();
                    }

                    @Override
                    public void onNext() {
                        BIUtils.userCenterOnClick(String.valueOf(fpUid), "account_switch");
                        // Confirming closes the center and hands logout to the registered
                        // callback.
                        thisView.closeCurrentView();
                        CallbackManager.getInstance().callLogout();
                    }
                });
                UIManager.getInstance().showView(secConfirmationView);
            }

            @Override
            public void resetLogin() {
                FunLog.d("{0} >> FPUserCenterModel::onCreate > resetLogin", "ObteRexID");
                onClickResetLogin();
            }

            @Override
            public void onToolbarClosed() {
                // Close removes every view in the user-center group, while back below removes only
                // this page by its id.
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onToolbarBacked() {
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }
        });

        // Prompts for validation as soon as the page opens, after the listener is set up.
        if (AccountManager.getInstance().needValidate()) {
            AccountManager.getInstance().showAuthenticateUserView(this::handleUserAuth);
        }
    }

    /**
     * On success every user-center view is closed and the isShowGuest preference is set to true;
     * on failure the exception's message is shown as a toast.
     */
    private void refreshAndStartNewGame(String gameId) {
        AccountManager.getInstance().startNewGame(gameId, new IFPCallback<FPUser, Integer>() {
            @Override
            public void onSuccess(FPUser result) {
                FunViewManager.closeAllView("fp-user-center");
                FunSPref.putBool(context, "isShowGuest", true);
            }
            @Override
            public void onFail(Integer code, FunException e) {
                FPToast.show(e.getMessage(), false);
            }
        });
    }

    private void onClickResetLogin() {
        if (AccountManager.getInstance().needValidate()) {
            AccountManager.getInstance().showAuthenticateUserView(this::handleUserAuth);
        } else {
            UIManager.getInstance().showResetLoginView();
        }
    }

    /**
     * A failed or cancelled authentication leaves the page as it is.
     */
    private void handleUserAuth(boolean success) {
        if (success && thisView != null) {
            thisView.refreshUI();
        }
    }
}
