/*
 * Opens the account-privacy page for the signed-in user. Back closes only this page, close shuts
 * every view in the user-center group, and two links open the user and privacy agreements using
 * the context given to the constructor. The page is built only when the account manager holds a
 * user; otherwise a warning is logged and nothing is shown.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.AccountPrivacyView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPAccountPrivacyModel {
    private AccountPrivacyView thisView;
    private Context context;
    private static final String PAGE_ID = "fp_user_center_account_privacy";
    private String fpUid = "0";

    public FPAccountPrivacyModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
            thisView = new AccountPrivacyView(FunSdk.getActivity(), PAGE_ID);
            UIManager.getInstance().showView(thisView);
            thisView.startAnimation(AnimationUtils.inFromRightAnimation());
            thisView.setAccountPrivacyView(new AccountPrivacyView.OnAccountPrivacyListener() {
                @Override
                public void onToolbarClosed() {
                    // Both exits play the slide-out animation before closing. Close removes the
                    // whole "fp-user-center" group, while back removes only the view with PAGE_ID.
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    FunViewManager.closeAllView("fp-user-center");
                }

                @Override
                public void onToolbarBacked() {
                    thisView.startAnimation(AnimationUtils.outToRightAnimation());
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                }

                @Override
                public void openUserAgreement() {
                    // The agreements open with the constructor's context, not the activity that
                    // hosts the view.
                    FPHelper.openUserAgreement(context);
                }

                @Override
                public void openPrivacyAgreement() {
                    FPHelper.openPrivacyAgreement(context);
                }

            });

        } else {
            FunLog.w("FPUserCenterModel onCreate fpUid is null ");
        }
    }
}
