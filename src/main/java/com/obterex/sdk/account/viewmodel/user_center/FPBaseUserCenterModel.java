/*
 * Asks the user, via a confirmation dialog, whether to switch into an account that already exists
 * or stay on the current one. On confirm it logs out through the callback manager, stores the last
 * login type and completes login as that user. On cancel it saves the user to bind login history
 * and closes only the dialog.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.widget.SecConfirmationView;
import com.obterex.sdk.account.viewmodel.UIManager;

/**
 * Subclasses call userHasExist when a bind attempt reports that the target account already exists.
 */
public class FPBaseUserCenterModel {

    public void userHasExist(Context context, FPUser fpUser) {
        SecConfirmationView secConfirmationView = new SecConfirmationView(context);
        secConfirmationView.setPageContent(FunResUtil.getString("fp_account_ui__new_game_switch"));
        secConfirmationView.setOnSecConfirmationListener(new SecConfirmationView.OnSecConfirmationListener() {
            @Override
            public void onNext() {
                // loginTo fpUser
                CallbackManager.getInstance().callLogout();
                // Stores the fixed value 2 under the last-login-type preference key before the
                // session changes to the existing user.
                FunSPref.putInt(FunSdk.getAppContext(), "SP_LOGIN_TYPE_LAST", 2);
                // fpRole stays null when fpUser or its role is null, so loginSuccess receives a
                // null role instead of the code throwing here.
                FPRole fpRole = null;
                if (fpUser != null && fpUser.fpRole != null) {
                    fpRole = fpUser.fpRole;
                }
                AccountManager.getInstance().loginSuccess(fpRole, fpUser);
                AccountManager.getInstance().setGuestStatus(false);
                // Closes every view in the "fp-user-center" group, not just this dialog, because
                // the user-center pages belonged to the session that was just replaced.
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onCancel() {
                // Cancelling keeps the current session and only records fpUser in bind login
                // history before dismissing the dialog.
                AccountManager.saveBindLoginHistory(fpUser);
                secConfirmationView.closeCurrentView();
            }
        });
        UIManager.getInstance().showView(secConfirmationView);
    }
}
