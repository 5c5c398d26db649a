/*
 * Manages carrier one-tap login through the RichAuth SDK, together with the login view shown with
 * it. A single instance is kept through getInstance. init starts the SDK, pre-logs in once it
 * succeeds, closes the auth page whenever the host resumes and records the notch position for the
 * view. login shows the view at once if pre-login succeeded, or pre-logs in first and shows it
 * afterwards. onCreate builds the view with the allowed login types and routes token results to
 * quickLogin, which exchanges the token and a carrier code for an account; other buttons lead to
 * guest, phone, email or social login.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.screenutil.INotchScreen;
import com.milavia.sdk.base.screenutil.NotchScreenManager;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.SocialInfo;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.bi.FPTraceRisk;
import com.obterex.sdk.account.callback.FPEventCallBack;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.login.RichAuthLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FPRichAuthModel extends FPBaseLoginModel {

    /**
     * Right edge of the first notch rectangle. It is set asynchronously in init and passed to the
     * view in onCreate, and it stays 0 when no notch is reported or onCreate runs first.
     */
    private int notch = 0;
    /**
     * Created lazily without synchronization; the context from the first caller is kept.
     */
    private static FPRichAuthModel mInstance;
    private RichAuthLoginView richauthLoginView;
    private Context mContext;
    /**
     * Set as soon as init receives a non-empty app id, before the SDK reports success. The phone
     * login page reads it to decide whether to pop up the one-tap page.
     */
    public static boolean isInit = false;
    /**
     * Becomes true once a pre-login succeeds, and login uses it to skip another pre-login. Nothing
     * in this class resets it.
     */
    private boolean isPreLogin = false;

    public FPRichAuthModel(Context context) {
        super(context);
        mContext = context;
        setPageId("fp_login_richauth");
    }

    public static FPRichAuthModel getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FPRichAuthModel(context);
        }
        return mInstance;
    }

    public void init(String appId) {
        // A null or empty app id only logs a warning and leaves isInit false.
        if (TextUtils.isEmpty(appId)) {
            FunLog.w("FPRichAuthModel appid is null");
            return;
        }
        isInit = true;
        RichAuth.getInstance().init(FunSdk.getActivity(), appId, new InitCallback() {
            @Override
            public void onInitSuccess() {
                FunLog.d("FPRichAuthModel init onInitSuccess");
                preLogin(FunSdk.getActivity(), false);
            }

            @Override
            public void onInitFailure(String s) {
                FunLog.d("FPRichAuthModel init onInitFailure:" + s);
            }
        });
        // Each host resume closes the one-tap auth page.
        FunSdk.registerLifecycleCallback("FPRichAuthModel", new FunLifecycle.LifecycleCallback() {
            @Override
            public void onResumed() {
                super.onResumed();
                RichAuth.getInstance().closeOauthPage();
            }
        });

        NotchScreenManager.getInstance().getNotchInfo(FunSdk.getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                // Only the first reported notch rectangle is used.
                if (notchScreenInfo.notchRects != null && notchScreenInfo.notchRects.size() > 0) {
                    notch = notchScreenInfo.notchRects.get(0).right;
                }
            }
        });
    }

    /**
     * Sets a 5000 ms timeout and requests pre-login. When login is true, a successful pre-login
     * immediately shows the one-tap view. Failures are only logged, so nothing is shown in that
     * case.
     */
    private void preLogin(Activity activity, boolean login) {
        RichAuth.getInstance().setDebugMode(true);
        RichAuth.getInstance().setOverTime(5 * 1000);
        RichAuth.getInstance().preLogin(activity, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                isPreLogin = true;
                if (login) {
                    UIManager.getInstance().showRichAuthLoginView();
                }
                FunLog.d("FPRichAuthModel preLogin onPreLoginSuccess");
            }

            @Override
            public void onPreLoginFailure(String s) {
                FunLog.d("FPRichAuthModel preLogin onPreLoginFailure" + s);
            }
        });
    }

    /**
     * While no pre-login has succeeded, each call retries it and shows the view only if it
     * succeeds this time.
     */
    public void login() {
        if (!isPreLogin) {
            preLogin(FunSdk.getActivity(), true);
        } else {
            UIManager.getInstance().showRichAuthLoginView();
        }
    }

    @Override
    public void onCreate() {
        List<ConstantInternal.LoginType> loginTypes = ConfigManager.getInstance().getConfig().loginSupportTypeList;
        if (loginTypes == null) {
            loginTypes = new ArrayList<>();
        }
        // Unlike on the phone page, the guest entry here depends only on isOpenGuest.
        if (ConfigManager.getInstance().getBuildInfo().isOpenGuest) {
            if (!loginTypes.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                loginTypes.add(0, ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
            }
        } else {
            if (loginTypes.contains(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST)) {
                int index = loginTypes.indexOf(ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST);
                if (index != -1) {
                    loginTypes.remove(index);
                }
            }
        }
        richauthLoginView = new RichAuthLoginView(mContext);
        // The view takes the login types, the notch position and two listeners. Token results are
        // forwarded to this model's public handlers.
        richauthLoginView.onCreate(loginTypes, notch,new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String s, String s1) {
                FPRichAuthModel.this.onTokenSuccessResult(s, s1);

            }

            @Override
            public void onTokenFailureResult(String s) {
                FPRichAuthModel.this.onTokenFailureResult(s);

            }
        }, new RichAuthLoginView.OnAuthLoginViewListener() {
            @Override
            public void onCallBackNext(boolean mIsAgree, ConstantInternal.LoginType mode) {
                richauthLoginView.dismissGuestPop();
                // An unchecked agreement box shows a short toast and stops here. Otherwise the
                // mode picks the next flow; KEY_LOGIN_TYPE_QQ and KEY_LOGIN_TYPE_WECHAT go through
                // thirdLogin, and any other mode only closes the auth page.
                if (!mIsAgree) {
                    Toast.makeText(FunSdk.getAppContext(), "请勾选同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mode == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {
                    guestLogin();
                } else if (mode == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
                    UIManager.getInstance().showPhoneLoginView(false, 0,false);
                } else if (mode == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
                    UIManager.getInstance().showEmailLoginView(false, 0);
                } else if (mode == ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ || mode == ConstantInternal.LoginType.KEY_LOGIN_TYPE_WECHAT) {
                    thirdLogin(mode);
                }
                // Runs for every agreed mode, so the auth page closes while the chosen flow is
                // still in progress.
                RichAuth.getInstance().closeOauthPage();
            }

            @Override
            public void onOtherLogin() {
                BIUtils.richAuthOnClick("other_login");
                // Any page with the phone page id is closed before a new phone page is shown.
                FunViewManager.closeView("fp-user-center", "fp_login_phone");
                RichAuth.getInstance().closeOauthPage();
                UIManager.getInstance().showPhoneLoginView(false, 0,false);
            }

            @Override
            public void onCloseView() {
                // Closing this view closes every page in the user-center group and reports a
                // cancelled login.
                FunViewManager.closeAllView("fp-user-center");
                RichAuth.getInstance().closeOauthPage();
                CallbackManager.getInstance().callLoginCancel();
            }
            @Override
            public void isShowSuccess(boolean show) {
                // Once the one-tap page appears, the phone page beneath it is closed.
                if (show) {
                    BIUtils.richAuthShowPage(true);
                    FunLog.d(" platform callback " + "onAuthPageInSuccess: ");
                    FunViewManager.closeView("fp-user-center", "fp_login_phone");
                } else {
                    BIUtils.richAuthShowPage(false);
                    FunLog.d(" platform callback " + "onAuthPageInFailure: ");
                }
            }
        });
        richauthLoginView.isSlogan = true;
        // A failed guest login falls back to the phone page; success and close need no action
        // here.
        setModleGuestLister(new ModleGuestLister() {
            @Override
            public void onSuccess(int code, FPResult<FPXUserData> result) {
            }

            @Override
            public void onFail(int code) {
                UIManager.getInstance().showPhoneLoginView(false, 0,false);
            }

            @Override
            public void closeView() {
            }
        });
    }

    public void onTokenSuccessResult(String token, String operator) {
        FunLog.d("FPRichAuthModel onTokenSuccessResult");
        // The operator name is mapped to a carrier code before the token exchange, e.g. "unicom"
        // gives 2.
        quickLogin(token, getCarrier(operator));
    }

    /**
     * The failure payload is parsed as JSON, and code 60002 starts a new pre-login that shows the
     * view if it succeeds. A payload that can't be parsed is only printed. In every case the auth
     * page closes and analytics records the raw payload.
     */
    public void onTokenFailureResult(String result) {
        FunLog.d("FPRichAuthModel onTokenFailureResult:" + result);
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("code") == 60002) {
                preLogin(FunSdk.getActivity(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RichAuth.getInstance().closeOauthPage();
        BIUtils.richAuthFinish(false,result);
    }

    /**
     * Unlike the phone page, this passes adult status as false. A failure in either social auth or
     * account login reopens the phone page.
     */
    private void thirdLogin(ConstantInternal.LoginType loginType) {
        SocialFactory.auth(loginType, socialResult -> {
            if (socialResult.code == 1) {
                FPTraceRisk.getInstance().socialAuth("success", loginType.title, socialResult.code, socialResult.msg);
                AccountManager.getInstance().thirdLogin(loginType, socialResult.data, false, new FPEventCallBack<FPUser>() {
                    @Override
                    public void onSuccess(int code, FPResult<FPUser> result) {
                        RichAuth.getInstance().closeOauthPage();
                        FunViewManager.closeView("fp-user-center", "fp_login_phone");
                        CallbackManager.getInstance().callLoginSuccess(result.data);
                        AccountManager.getInstance().loginSuccess(null, result.data);
                    }

                    @Override
                    public void onFail(int code) {
                        UIManager.getInstance().showPhoneLoginView(false, 0,false);
                        FunLog.d("FPRichAuthModel thirdLogin onFail:" + code);
                    }

                    @Override
                    public void closeView() {

                    }
                });
            } else {
                FPTraceRisk.getInstance().socialAuth("fail", loginType.title, socialResult.code, socialResult.msg);
                FPToast.show(SocialFactory.getFailedMsg(loginType), false);
                UIManager.getInstance().showPhoneLoginView(false, 0,false);
            }
        });
    }

    // maps the operator name reported by the one-tap SDK to the server's carrier code
    private int getCarrier(String result) {
        int carrier = 0;
        // Unknown names fall through to 0, e.g. "telecom" gives 3 and "other" gives 0. A null
        // operator would throw a NullPointerException in the String switch.
        switch (result) {
            case "mobile":
                carrier = 1;
                break;
            case "unicom":
                carrier = 2;
                break;
            case "telecom":
                carrier = 3;
                break;
            default:
                break;
        }
        return carrier;
    }

    /**
     * Exchanges the access token and carrier code for an account. On success the account is stored
     * before the host callback, and every user-center page is closed.
     */
    private void quickLogin(String accessToken, int carrier) {
        FPAccountAPI.quickLogin(result -> {
            if (result.code == 0) {
                AccountManager.getInstance().loginSuccess(null, result.data);
                FPLoadingView.dismissView();
                CallbackManager.getInstance().callLoginSuccess(result.data);
                BIUtils.richAuthFinish(true,"");
                FunViewManager.closeAllView("fp-user-center");
            } else if (result.code == 110017) {
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                FunViewManager.closeAllView("fp-user-center");
                BIUtils.richAuthFinish(false, result.msg);
            }else if (result.code == 110011) {
                // The captcha is shown, and the exchange repeats with the same token and carrier
                // once it passes.
                SMCaptchaManager.getInstance().showSmCaptchaWithView(() -> {
                    quickLogin(accessToken, carrier);
                });
            } else {
                // Only this branch reports a failure code to the host through callLoginFail.
                FPLoadingView.dismissView();
                FPToast.show(result.msg, false);
                CallbackManager.getInstance().callLoginFail(result.code);
                BIUtils.richAuthFinish(false,result.msg);
            }
        }, accessToken, carrier);
    }

}
