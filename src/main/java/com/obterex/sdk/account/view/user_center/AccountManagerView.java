/*
 * Builds the account management screen of the user center. It is a gray full-size column holding a
 * toolbar and a white list with one row per login type that can be bound. Each row shows the bound
 * display name, or an empty string when that type is not bound. Row taps are routed by login type
 * to an OnAccountManageListener supplied from outside. The view subscribes to
 * EVENT_BIND_ACTION_SUCCESS in its constructor and unsubscribes in onDetached. Each such event
 * rebuilds the rows from the current user's bind info, so the list follows bindings made on other
 * screens.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.event_dispatch.FunEventHandler;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.utils.AnimationUtils;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerView extends FPCenterBaseView<AccountManagerView> implements FunEventHandler.FunEventListener {

    /**
     * Reused on every refresh: refreshBindInfo clears and refills this same list instance before
     * handing it to the adapter.
     */
    private List<AccountData> accountList = new ArrayList<>();
    private AccountAdapter accountAdapter;
    private RecyclerView rvAccount;
    private LinearLayout mLinearLayout;
    private OnAccountManageListener mOnAccountManageListener;
    /**
     * Captured once in init and used only for the uid sent with click analytics; refreshBindInfo
     * reads the current user from AccountManager on each call instead.
     */
    private FPUser user;
    FunSizeAdapter funSizeAdapter;

    public AccountManagerView(Context context, String viewId) {
        super(context);
        setGroupAndViewId("fp-user-center", viewId);
        funSizeAdapter = getSizeAdapter();
        EventHandler.register(this, "EVENT_BIND_ACTION_SUCCESS");
        init(context);
    }

    @Override
    public void initView(Context context) {

    }

    private void init(Context context) {
        user = AccountManager.getInstance().getFpUser();
        UserCenterToolbarView toolbarView = new UserCenterToolbarView(context, funSizeAdapter, FunResUtil.getString("fp_account_uc__account_manage"));
        // Close dismisses every view in the fp-user-center group, while back closes only this
        // view; both first play the slide-out-to-right animation.
        toolbarView.setOnClosedListener(v -> {
            startAnimation(AnimationUtils.outToRightAnimation());
            FunViewManager.closeAllView("fp-user-center");
        });
        toolbarView.setOnBackListener(v -> {
            startAnimation(AnimationUtils.outToRightAnimation());
            closeCurrentView();
        });
        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setBackgroundColor(Color.parseColor("#FFF8F8F8"));

        addView(mLinearLayout);
        mLinearLayout.addView(toolbarView);
        getAccountManageView();
    }

    private void getAccountManageView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.addView(linearLayout, llParams);

        // account list
        rvAccount = new RecyclerView(getContext());
        RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Dispatch order: email and phone are matched first and also log a click event with the
        // user's uid. Any other type goes to onClickSocial only if SocialFactory supports it;
        // otherwise the tap does nothing. With no listener set, the tap only produces a warning
        // log.
        accountAdapter = new AccountAdapter(accountData -> {
            if (mOnAccountManageListener != null) {
                if (accountData.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
                    mOnAccountManageListener.openEmail();
                    BIUtils.clickUserCenter("email", String.valueOf(user.fpUid));
                } else if (accountData.loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
                    mOnAccountManageListener.openPhone();
                    BIUtils.clickUserCenter("phone_number", String.valueOf(user.fpUid));
                } else if (SocialFactory.support(accountData.loginType)) {
                    mOnAccountManageListener.onClickSocial(accountData.loginType);
                }
            } else {
                FunLog.w("AccountManagerView", "onClickSocial mOnAccountManageListener is null " + accountData.loginType);
            }
        });
        rvAccount.setAdapter(accountAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAccount.setLayoutManager(manager);
        linearLayout.addView(rvAccount, rvParams);

        // Must run after accountAdapter is created, because refreshBindInfo pushes the rows into
        // it.
        refreshBindInfo();
    }

    private void refreshBindInfo() {
        // Rows follow the order of bindSupportTypeList. For example, a list of email then phone,
        // with only email bound, yields two rows: email with its display name, and phone with an
        // empty string.
        List<ConstantInternal.LoginType> supportLoginTypes = ConfigManager.getInstance().getConfig().bindSupportTypeList;
        accountList.clear();
        for (ConstantInternal.LoginType loginType : supportLoginTypes) {
            FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(loginType);
            accountList.add(new AccountData(loginType, bindInfo != null ? bindInfo.displayName : ""));
        }
        accountAdapter.updateList(accountList);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        //取消绑定
        EventHandler.unregister(this, "EVENT_BIND_ACTION_SUCCESS");
    }

    /**
     * Taps read this field at click time, so it can be set after construction; until then taps are
     * only logged.
     */
    public void setAccountManagerView(OnAccountManageListener onAccountManageListener) {
        mOnAccountManageListener = onAccountManageListener;
    }

    @Override
    public void onFunEventReceive(FunEventHandler.FunEvent funEvent) {
        //绑定成功，更新绑定信息
        if (funEvent.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
            refreshBindInfo();
        }
    }

    /**
     * Row-tap callbacks: email, phone, and supported social login types each have their own
     * method.
     */
    public interface OnAccountManageListener extends OnToolbarExListener {
        void onClickSocial(ConstantInternal.LoginType loginType);

        void openEmail();

        void openPhone();
    }
}
