/*
 * Runs a phone identity check: it shows the phone view in mode 4 with the bound display name and
 * full bind info, sends a code on request, and hands the entered code to an injected ICodeHandler.
 * The caller's Boolean callback is kept and fired at most once; closing the view reports false,
 * while success is left to the code handler. setTitle and setButtonText act on the view, so they
 * must follow onCreate. setCodeHandler must be called before the user submits, or the check does
 * nothing.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.ICodeHandler;
import com.obterex.sdk.account.callback.SMApiCallback;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.user_center.BindPhoneView;
import com.obterex.sdk.account.viewmodel.UIManager;

// 手机号身份验证
public class FPAuthenticatePhoneModel {
    private BindPhoneView thisView;
    private static final String PAGE_ID = "fp_user_center_authenticate_phone";
    private ICodeHandler mCodeHandler;
    private ICommonCallback<Boolean> callback;

    public FPAuthenticatePhoneModel(Context context) {
    }

    public void onCreate(FPUser.BindInfo bindInfo, ICommonCallback<Boolean> callback) {
        this.callback = callback;
        // 4: authenticate mode
        thisView = new BindPhoneView(FunSdk.getActivity(), PAGE_ID, 4, bindInfo.displayName);

        // The view also gets mode 4 and the whole bind info, not just the display name given to
        // the constructor.
        thisView.setData(4, bindInfo);

        UIManager.getInstance().showView(thisView);
        thisView.setOnBindPhoneViewListener(new BindPhoneView.OnBindPhoneViewListener() {
            @Override
            public void onToolbarClosed() {
                thisView.closeCurrentView();
            }

            @Override
            public void onGetCode(int mode, String phone, String area) {
                // The typed phone, area and mode are ignored; the code is requested by the current
                // account's uid.
                sendCode();
            }

            @Override
            public void onNext(int mode, String countryCode, String phone, String code) {
                // Only phone and code are checked for emptiness; countryCode is not. On an empty
                // field a toast shows and the button animation stops.
                if (!phone.isEmpty() && !code.isEmpty()) {
                    doCheck(code);
                } else {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    thisView.stopButtonAnimation();
                }
            }
        });

        thisView.setOnCloseListener(v -> callback(false));
    }

    public void setTitle(String title) {
        thisView.setTitle(title);
    }

    public void setButtonText(String buttonText) {
        thisView.setButtonText(buttonText);
    }

    public void setCodeHandler(ICodeHandler codeHandler) {
        mCodeHandler = codeHandler;
    }

    /**
     * Receives the entered code as account; with no handler set, nothing happens.
     */
    private void doCheck(String account) {
        if (mCodeHandler != null) {
            mCodeHandler.doWork(thisView, ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, account);
        }
    }

    private void sendCode() {
        FunLog.d("FPAuthenticatePhoneModel::sendCode");
        FPLoadingView.showView();
        ViewGroup dialog = FunSdk.getActivityContentView(FunSdk.getActivity());
        FPAccountAPI.sendCodeByFPUid(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE, new SMApiCallback<FPUser>(thisView, dialog) {
            @Override
            public void onResult(FPResult<FPUser> result) {
                // The loading view is dismissed before the base class handles the result, so it is
                // hidden on every path.
                FPLoadingView.dismissView();
                super.onResult(result);
            }

            @Override
            public void callback(FPResult<FPUser> result) {
                // On code 0 the resend countdown starts with a success toast; any other code shows
                // the server's message.
                if (result.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else {
                    FPToast.show(result.msg, false);
                }
            }

            @Override
            protected void retry(FPResult<FPUser> result) {
                // A retry re-runs sendCode in full, including a new loading view and callback.
                sendCode();
            }
        });
    }

    /**
     * The callback is nulled after the first call, so the caller hears one result at most.
     * synchronized stops two threads from both firing it.
     */
    private synchronized void callback(boolean isSuccess) {
        if (callback != null) {
            callback.callback(isSuccess);
            callback = null;
        }

    }

}
