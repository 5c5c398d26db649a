/*
 * Lets the signed-in user pick one of their bound accounts and prove they own it. The chooser
 * lists the account manager's bind info. Picking phone or email closes the chooser and opens the
 * matching code page with handleVerifyCode as its checker; any other type runs a social check
 * directly. A successful check records the bind action, reports true to the caller at most once,
 * and stores false under isShowGuest. Closing the chooser or a code page reports false through the
 * same one-shot callback.
 */
package com.obterex.sdk.account.viewmodel.user_center;

import android.content.Context;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.SMApiCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.FPAuthenticateUserView;
import com.obterex.sdk.account.view.widget.FPRadioGroup;
import com.obterex.sdk.account.viewmodel.UIManager;

public class FPAuthenticateUserModel {
    private FPAuthenticateUserView thisView;
    private static final String PAGE_ID = "fp_user_center_authenticate_user";
    /**
     * The caller's callback is cleared after its first report, so only the first of true or false
     * reaches it.
     */
    private ICommonCallback<Boolean> callback;

    public FPAuthenticateUserModel(Context context) {
    }

    public void onCreate(ICommonCallback<Boolean> callback) {
        this.callback = callback;
        thisView = new FPAuthenticateUserView(FunSdk.getActivity(), PAGE_ID);
        UIManager.getInstance().showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());
        thisView.setOnAUClickListener(new FPAuthenticateUserView.OnAUClickListener() {
            @Override
            public void onConform(FPUser.BindInfo bindInfo) {
                doCheck(bindInfo);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            }

            @Override
            public void onClosed(IFunView iFunView) {
                callback(false);
            }
        });
        // The options are added after the listener is set. If the view has no radio group, no
        // bound accounts are listed.
        FPRadioGroup radioGroup = thisView.getRadioGroup();
        if (radioGroup != null) {
            radioGroup.addData(AccountManager.getInstance().getBindInfo());
        }
    }

    private void doCheck(FPUser.BindInfo bindInfo) {
        // The chooser is closed first for every bind type, before the code page or social check
        // begins.
        thisView.closeCurrentView();

        if (bindInfo.bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            // handleVerifyCode becomes the code page's ICodeHandler and this::callback its result
            // callback. Closing that page therefore reports false through this model.
            UIManager.getInstance().showAuthenticatePhoneView(bindInfo, this::handleVerifyCode, this::callback);
        } else if (bindInfo.bindType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
            UIManager.getInstance().showAuthenticateEmailView(bindInfo, this::handleVerifyCode, this::callback);
        } else {
            // Any type other than phone or email goes to the social check. On success the user is
            // tagged with the chosen type, the bind is recorded with the type's title, and true is
            // reported. On failure only a toast is shown.
            AccountManager.getInstance().socialCheckWithType(bindInfo.bindType, new FPAccountVerifyCallback() {
                @Override
                public void onSuccess(FPUser user) {
                    user.loginType = bindInfo.bindType;
                    AccountManager.getInstance().bindActionSuccess(user, false, bindInfo.bindType.title);
                    callback(true);
                }

                @Override
                public void onFail(int code) {
                    FPToast.show(SocialFactory.getFailedMsg(bindInfo.bindType), false);
                }
            });
        }
    }

    /**
     * funView is the code page that asked for the check; it goes to SMApiCallback and is closed on
     * code 0.
     */
    private void handleVerifyCode(FunViewGroup<?> funView, ConstantInternal.LoginType type, String account) {
        FunLog.d("FPAuthenticateUserModel::handleVerifyCode");
        ViewGroup dialog = FunSdk.getActivityContentView(FunSdk.getActivity());
        FPAccountAPI.codeCheckByUserId(type, account, new SMApiCallback<FPUser>(funView, dialog) {
            @Override
            protected void callback(FPResult<FPUser> result) {
                // Code 0 with data records the bind using the type's socialName and reports true.
                // Code 0 without data only closes the page. Any other code shows the server's
                // message and leaves the page open.
                if (result.code == 0) {
                    if (result.data != null) {
                        result.data.loginType = type;
                        AccountManager.getInstance().bindActionSuccess(result.data, false, type.socialName);
                        FPAuthenticateUserModel.this.callback(true);
                    }
                    funView.closeCurrentView();
                } else {
                    FPToast.show(result.msg, false);
                }
            }

            @Override
            protected void retry(FPResult<FPUser> result) {
                // A retry repeats the same check with the same page, type and entered code.
                handleVerifyCode(funView, type, account);
            }
        });
    }

    private synchronized void callback(boolean isSuccess){
        if (callback != null){
            callback.callback(isSuccess);
            callback = null;
        }
        // The isShowGuest flag is written on every success, even when the caller was already
        // notified and the callback is null.
        if (isSuccess){
            FunSPref.putBool(FunSdk.getActivity(),"isShowGuest",false);
        }

    }

}
