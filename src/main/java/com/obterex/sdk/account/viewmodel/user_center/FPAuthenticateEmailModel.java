/*
 * Runs an email identity check: it shows the email view in mode 4 with the bound display name,
 * sends a code on request, and hands the entered code to an injected ICodeHandler. The caller's
 * Boolean callback is kept and fired at most once; closing the view reports false, while success
 * is left to the code handler. setTitle and setButtonText act on the view, so they must follow
 * onCreate. setCodeHandler must be called before the user submits, or the check does nothing.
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
import com.obterex.sdk.account.view.user_center.BindEmailView;
import com.obterex.sdk.account.viewmodel.UIManager;

// 邮箱身份验证
public class FPAuthenticateEmailModel {
    private BindEmailView thisView;
    private static final String PAGE_ID = "fp_user_center_authenticate_email";
    private ICodeHandler mCodeHandler;
    private ICommonCallback<Boolean> callback;

    public FPAuthenticateEmailModel(Context context) {
    }

    public void onCreate(FPUser.BindInfo bindInfo, ICommonCallback<Boolean> callback) {
        this.callback = callback;
        // 4: authenticate mode
        thisView = new BindEmailView(FunSdk.getActivity(), PAGE_ID, 4, bindInfo.displayName);
        UIManager.getInstance().showView(thisView);
        thisView.setBindEmailView(new BindEmailView.OnBindEmailListener() {
            @Override
            public void onGetCode(int mode, String email) {
                // The mode and typed email are ignored; sendCode asks for a code by the current
                // account's uid.
                sendCode();
            }

            @Override
            public void onNext(int mode, String email, String code) {
                // Both fields must be non-empty. Otherwise a toast is shown and the button
                // animation stops, so the user can try again.
                if (!email.isEmpty() && !code.isEmpty()) {
                    doCheck(code);
                } else {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    thisView.stopButtonAnimation();
                }

            }

            @Override
            public void onToolbarClosed() {
                thisView.closeCurrentView();
            }

            @Override
            public void onToolbarBacked() {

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
     * Receives the entered code and passes it as the account argument. With no handler set,
     * nothing happens.
     */
    private void doCheck(String account) {
        if (mCodeHandler != null) {
            mCodeHandler.doWork(thisView, ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, account);
        }
    }

    private void sendCode() {
        FunLog.d("FPAuthenticateEmailModel::sendCode");
        // The loading view is shown here and hidden in onResult.
        FPLoadingView.showView();
        ViewGroup dialog = FunSdk.getActivityContentView(FunSdk.getActivity());
        FPAccountAPI.sendCodeByFPUid(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL, new SMApiCallback<FPUser>(thisView, dialog) {
            @Override
            public void onResult(FPResult<FPUser> result) {
                // The loading view is dismissed before the base class handles the result, so it is
                // hidden whichever path follows.
                FPLoadingView.dismissView();
                super.onResult(result);
            }

            @Override
            protected void callback(FPResult<FPUser> result) {
                // On code 0 the resend countdown starts and a success toast shows; any other code
                // shows the server's message.
                if (result.code == 0) {
                    thisView.startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else {
                    FPToast.show(result.msg, false);
                }
            }

            @Override
            protected void retry(FPResult<FPUser> result) {
                // A retry re-runs sendCode, which shows the loading view again and builds a new
                // callback.
                sendCode();
            }
        });
    }

    /**
     * Clearing the field after the first call turns later calls into no-ops, so the caller hears
     * at most one result. synchronized stops two threads from both finding it non-null.
     */
    private synchronized void callback(boolean isSuccess){
        if (callback != null){
            callback.callback(isSuccess);
            callback = null;
        }
    }

}
