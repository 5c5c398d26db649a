/*
 * Shows a blocked-account page that carries a message and wires up its two actions. Closing the
 * toolbar slides the page out and closes every view in the "fp-user-center" group. The page's
 * button logs the account out, raises the logout callback, and closes only this page. onCreate
 * must run before either action can fire, because it creates the view and sets the listener.
 */
package com.obterex.sdk.account.viewmodel.other;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.other.AccountBlockView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPAccountBlockModel {
    private AccountBlockView thisView;
    private Context context;
    private static final String PAGE_ID = "fp_account_block";
    private String msg;
    public FPAccountBlockModel(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    public void onCreate() {
        thisView = new AccountBlockView(FunSdk.getActivity(), PAGE_ID, msg);
        UIManager.getInstance().showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());
        thisView.setOnAccountBlockListener(new AccountBlockView.OnAccountBlockListener() {
            @Override
            public void onToolbarClosed() {
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeAllView("fp-user-center");
            }

            @Override
            public void onClick() {
                // Logout is requested first and the logout callback raised second. Only then is
                // this page closed, unlike the toolbar close, which shuts the whole user-center
                // group.
                AccountManager.getInstance().logout();
                CallbackManager.getInstance().callLogout();
                thisView.closeCurrentView();
            }
        });
    }

}
