/*
 * Shows the platform activation-code page and routes its three actions. Cancel clears the stored
 * code, closes the page, logs out and reopens the login UI on the UI thread. Close clears and
 * closes the page, then reports login cancellation. Submit stores the entered code on the account
 * manager and records a tracking event. closedView is the shared teardown for cancel and close: it
 * resets the stored code to empty, then removes the view by its group and view ids.
 */
package com.obterex.sdk.account.viewmodel.other;

import android.content.Context;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.view.other.ActivationView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.obterex.sdk.bi.FunLogAgent;

import java.util.HashMap;
import java.util.Map;

public class FPActivationModel {
    private String groupId = "platform";
    private String viewId = "PlatformActivationView";

    public FPActivationModel(Context context) {
    }

    public void onCreate() {
        ActivationView activationView = new ActivationView(FunSdk.getActivity(), groupId, viewId);
        UIManager.getInstance().showView(activationView);
        // The page is closed before logout, and the login UI is queued on the UI thread
        // afterwards, so the activation view is gone when login shows.
        activationView.setOnCancelListener(v -> {
            closedView();
            AccountManager.getInstance().logout();
            ThreadUtil.runOnUI(() -> AccountManager.getInstance().loginUi(), true);
        });
        // The cast fixes the lambda's target type as View.OnClickListener.
        activationView.setOnCloseListener((View.OnClickListener) v -> {
            closedView();
            CallbackManager.getInstance().callLoginCancel();
        });
        // Submit only stores and tracks the code and does not close the page. Any throwable from
        // storing or tracking is caught and printed, so it does not leave this listener.
        activationView.setOnSubmitListener(mActivationCode -> {
            try {
                AccountManager.getInstance().mActivationCode = mActivationCode;
                Map<String, Object> params = new HashMap<>();
                params.put("action", "activation");
                params.put("code", mActivationCode);
                FunLogAgent.getInstance().track("activation_code_page", "core", params);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public void closedView() {
        AccountManager.getInstance().mActivationCode = "";
        FunViewManager.closeView(groupId, viewId);
    }
}
