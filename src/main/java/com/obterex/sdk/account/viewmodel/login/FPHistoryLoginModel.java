/*
 * Runs the login history page. onCreate loads the saved login histories, shows them in a
 * HistoryLoginView and handles selecting an entry, choosing a new account, deleting an entry and
 * closing. A guest entry reuses the base class guestLogin with a listener that reports code 130001
 * as a login failure; any other entry logs in with its saved session through
 * FPAccountAPI.sessionLogin. historySize counts the entries left, so deleting the last one
 * switches to the main login view.
 */
package com.obterex.sdk.account.viewmodel.login;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.HistoryLoginView;
import com.obterex.sdk.account.viewmodel.UIManager;

import java.util.List;

public class FPHistoryLoginModel extends FPBaseLoginModel {
    private Context context;
    private List<LoginHistory> loginHistories;
    private HistoryLoginView thisView;
    private String fpUid = "0";
    /**
     * Never changed here, so analytics always receive page type 0 from this page.
     */
    private int pageType = 0;
    /**
     * Number of entries still shown; deleteAccount lowers it and onCreate sets it once.
     */
    private int historySize = 0;

    public FPHistoryLoginModel(Context context) {
        super(context);
        setPageId("fp_login_history");
        this.context = context;
    }

    public void onCreate() {
        loginHistories = AccountManager.getInstance().getLoginHistory();
        // With no history the count stays 0, and the view is still built with the null list.
        if (loginHistories != null) {
            historySize = loginHistories.size();
        }
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        BIUtils.loginPageLoading(fpUid, pageType);
        thisView = new HistoryLoginView(FunSdk.getActivity(), loginHistories, PAGE_ID);
        UIManager.getInstance().showView(thisView);
        thisView.startAnimation(AnimationUtils.inFromRightAnimation());
        thisView.setHistoryListener(new HistoryLoginView.OnHistoryListener() {
            @Override
            public void onSelectLogin(final LoginHistory loginHistory) {
                // Installs a fresh listener before each guest login, replacing any earlier one.
                if (loginHistory.type == ConstantInternal.LoginType.KEY_LOGIN_TYPE_GUEST) {//游客登录, 缓存的游客账号切换状态
                    setModleGuestLister(new ModleGuestLister() {
                        @Override
                        public void onSuccess(int path,FPResult<FPXUserData> fpResult) {

                        }

                        @Override
                        public void onFail(int path) {
                            // Only code 130001 is passed on as a login failure; other codes only
                            // get the base class loading dismissal.
                            if(path == 130001) {
                                FunLog.d("FPHistoryLoginModel::onCreate > guest login fail, {0}",path);
                                CallbackManager.getInstance().callLoginFail(path);
                            }
                        }

                        @Override
                        public void closeView() {

                        }
                    });
                    guestLogin();
                } else {
                    FunLog.d("FPHistoryLoginModel::onCreate > onSelectLogin, sessionLogin: {0}", loginHistory);
                    // Logs in with the entry's saved session, without asking for credentials.
                    FPAccountAPI.sessionLogin(loginHistory.type, loginHistory.session, fpResult -> {
                        if (fpResult.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, fpResult.data);
                            CallbackManager.getInstance().callLoginSuccess(fpResult.data);
                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                        } else if (fpResult.code == 110002) {//session 过期,覆盖显示登录界面
                            AccountManager.getInstance().deleteLoginHistory(loginHistory.session);
                            FunViewManager.closeView("fp-user-center", PAGE_ID);
                            UIManager.getInstance().showLoginView();
                            FPToast.show(200L, fpResult.msg, false);
                        } else if (fpResult.code == 110017) {
                            FPToast.show(fpResult.msg, false);
                        } else {
                            FPToast.show(fpResult.msg, false);
                        }
                        // Runs for every result and uses the uid from the history entry rather
                        // than from the result.
                        BIUtils.clickLogin(String.valueOf(loginHistory.fpUid), "session", pageType,
                                fpResult.code == 0 ? "success" : "fail", fpResult.msg);
                    });
                }
            }

            @Override
            public void onNewAccount() {//新账号切换状态
                // Fades out and opens the main login view for a different account.
                thisView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                UIManager.getInstance().showLoginView();
            }

            @Override
            public void deleteAccount(long fpUid) {
                // The count is lowered before the entry is deleted. With 2 entries, the first
                // delete leaves 1 and the page stays; the second leaves 0 and the page switches to
                // the login view. This relies on one call per removed entry.
                historySize--;
                FunLog.d("FPHistoryLoginModel::deleteAccount > historySize: {0}", historySize);
                AccountManager.getInstance().deleteHistoryAccount(fpUid);
                if (historySize == 0) {//删除账号后,应该跳转到登录界面
                    thisView.startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                    FunViewManager.closeView("fp-user-center", PAGE_ID);
                    UIManager.getInstance().showLoginView();
                }
            }

            @Override
            public void onToolbarClosed() {
                // Closing the toolbar slides the view out, closes the page and reports a cancelled
                // login.
                thisView.startAnimation(AnimationUtils.outToRightAnimation());
                FunViewManager.closeView("fp-user-center", PAGE_ID);
                CallbackManager.getInstance().callLoginCancel();
            }
        });
    }
}
