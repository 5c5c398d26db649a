/*
 * Runs the guest login flow that the login page models share. guestLogin ignores taps that come
 * too close together, records the chosen login way, shows the loading view and asks AccountManager
 * for a guest login. Each outcome dismisses the loading view and is passed on to an optional
 * ModleGuestLister that a subclass can install. PAGE_ID, set through setPageId, names the page
 * that is closed under "fp-user-center" when the login succeeds or the view is closed. onCreate is
 * empty here, and both shown subclasses override it.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.FPLoadingView;

public class FPBaseLoginModel {
    /**
     * Stays empty until setPageId is called; the shown subclasses call it in their constructors,
     * before any login can run.
     */
    public String PAGE_ID = "";
    /**
     * Time in milliseconds of the last guest login tap that was accepted; its starting value of 0
     * lets the first tap through, because the current time is far more than 2000 past it.
     */
    private long lastClickTime = 0;
    private Context context;
    /**
     * Optional; while it is null, login outcomes only close views and fire the global callbacks.
     */
    private ModleGuestLister mModleGuestLister;

    public FPBaseLoginModel(Context context) {
        this.context = context;
    }

    public void setPageId(String PAGE_ID) {
        this.PAGE_ID = PAGE_ID;
    }

    public void guestLogin() {
        FunLog.d("{0} >> FPBaseLoginModel::guestLogin", "ObteRexID");
        long currentTime = System.currentTimeMillis();
        // Drops a tap that comes within 2000 ms of the last accepted one: last accepted at 10,000
        // and now 11,500 gives 1,500 <= 2000, so it returns. lastClickTime is only updated after
        // this check, so dropped taps do not extend the window.
        if (currentTime - lastClickTime <= 2000) {
            FunLog.d("{0} >> FPBaseLoginModel::guestLogin > login too fast", "ObteRexID");
            return;
        }
        lastClickTime = currentTime;
        BIUtils.selectLoginWay("tourist_login");
        FPLoadingView.showView();
        AccountManager.getInstance().guestLogin(new FPEventCallBack<FPXUserData>() {
            @Override
            public void onSuccess(int path, FPResult<FPXUserData> fpResult) {
                // On success the page is closed first, then the global guest success callback
                // fires, then loading is dismissed, and only then is the subclass listener told.
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callGuestLoginSuccess(fpResult.data);
                FPLoadingView.dismissView();
                if(mModleGuestLister != null) {
                    mModleGuestLister.onSuccess(path,fpResult);
                }
            }

            @Override
            public void onFail(int path) {
                FPLoadingView.dismissView();
                if(mModleGuestLister != null) {
                    mModleGuestLister.onFail(path);
                }
            }

            @Override
            public void closeView() {
                FPLoadingView.dismissView();
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                if(mModleGuestLister != null) {
                    mModleGuestLister.closeView();
                }
            }
        });
    }

    public void setModleGuestLister(ModleGuestLister modleGuestLister){
        this.mModleGuestLister = modleGuestLister;
    }

    /**
     * Empty hook that subclasses override to build and show their view.
     */
    public void onCreate() {

    }

    /**
     * Lets a subclass react to the outcome of a guest login after the shared handling has run.
     */
    public interface ModleGuestLister {
        void onSuccess(int path,FPResult<FPXUserData> fpResult);
        void onFail(int path);
        void closeView();
    }
}
