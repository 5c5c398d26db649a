/*
 * Shows a guest login error popup, and a click on it retries the guest login. The popup is closed,
 * loading is shown, and AccountManager.guestLogin is called directly, so there is none of the base
 * model's tap timing or page closing. Only success is reported, through CallbackManager; every
 * outcome dismisses the loading view.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;
import android.view.View;

import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.login.GuestLoginErrorView;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPGuestLoginErrorModel {

    private Context context;
    private static final String PAGE_ID = "fp_login_guest_error";

    public FPGuestLoginErrorModel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        //显示弹出窗
        final GuestLoginErrorView mGuestLoginErrorView = new GuestLoginErrorView(context);
        UIManager.getInstance().showView(mGuestLoginErrorView);
        // The listener is set on the popup view as a whole, so any click on it starts the retry.
        mGuestLoginErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, then loading stays up until a guest login outcome
                // arrives.
                mGuestLoginErrorView.closeCurrentView();
                FPLoadingView.showView();
                AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
                    @Override
                    public void onSuccess(int path, FPResult<FPXUserData> fpResult) {
                        CallbackManager.getInstance().callGuestLoginSuccess(fpResult.data);
                        FPLoadingView.dismissView();
                    }

                    @Override
                    public void onFail(int path) {
                        FPLoadingView.dismissView();
                    }

                    @Override
                    public void closeView() {
                        FPLoadingView.dismissView();
                    }
                });
            }
        });

    }
}
