/*
 * Acts as a lazily created singleton that opens each account screen by building its model with the
 * current activity from FunSdk and queuing the model's entry call on the UI thread. Views shown
 * through showView are watched for attach and detach. Attached FunViewGroups are counted in
 * uiList, and when a detach leaves that list empty, every callback registered for the all-closed
 * event is run. Registering and unregistering those callbacks is posted to the UI thread, which
 * keeps map changes on the same thread as the detach handler that iterates the map.
 */
package com.obterex.sdk.account.viewmodel;

import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.ICodeHandler;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.SocialFactory;
import com.obterex.sdk.account.viewmodel.login.FPEmailLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPGuestLoginErrorModel;
import com.obterex.sdk.account.viewmodel.login.FPHistoryLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPPhoneLoginModel;
import com.obterex.sdk.account.viewmodel.login.FPRichAuthModel;
import com.obterex.sdk.account.viewmodel.other.FPAccountBlockModel;
import com.obterex.sdk.account.viewmodel.other.FPActivationModel;
import com.obterex.sdk.account.viewmodel.other.FPGlobalMinorsModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAccountManageModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAccountPrivacyModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAuthenticateEmailModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAuthenticatePhoneModel;
import com.obterex.sdk.account.viewmodel.user_center.FPAuthenticateUserModel;
import com.obterex.sdk.account.viewmodel.user_center.FPBindEmailModel;
import com.obterex.sdk.account.viewmodel.user_center.FPBindPhoneModel;
import com.obterex.sdk.account.viewmodel.user_center.FPResetLoginModel;
import com.obterex.sdk.account.viewmodel.user_center.FPUserCenterModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UIManager implements View.OnAttachStateChangeListener {

    /**
     * Created on first use inside the synchronized getInstance and kept for the life of the
     * process.
     */
    private static UIManager uiManager;
    /**
     * Holds only views passed through showView, because only those get this object as their attach
     * listener.
     */
    private final List<FunViewGroup<?>> uiList = new ArrayList<>();
    /**
     * Keyed by a caller-chosen object; registering again with an equal key replaces the earlier
     * callback.
     */
    private final Map<Object, ICommonCallback<Void>> uiClosedCallbacks = new HashMap<>();

    /**
     * The synchronized keyword keeps two threads from creating separate instances on first use.
     */
    public static synchronized UIManager getInstance() {
        if (uiManager == null) {
            uiManager = new UIManager();
        }
        return uiManager;
    }

    /**
     * Only the email and phone types open a screen; any other default type logs and shows nothing.
     * Both branches pass true and view status 0.
     */
    public void showLoginView() {
        ConstantInternal.LoginType loginType = ConfigManager.getInstance().getDefaultLoginType();
        FunLog.d("{0} >> UIManager::showLoginView > type: {1}", "ObteRexID", loginType.name());
        if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL) {
            showEmailLoginView(true, 0);
        } else if (loginType == ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE) {
            showPhoneLoginView(true, 0);
        }
    }

    public void showEmailLoginView(Boolean isSupportSDKTransition, int viewStatus) {
        FunLog.d("{0} >> UIManager::showEmailLoginView > pageType: {1}", "ObteRexID", viewStatus);
        // The model is constructed on the calling thread; only onCreate is deferred to the UI
        // thread.
        FPEmailLoginModel emailLoginModel = new FPEmailLoginModel(FunSdk.getActivity(), isSupportSDKTransition, viewStatus);
        ThreadUtil.runOnUI(emailLoginModel::onCreate);
    }

    public void showPhoneLoginView(Boolean isSupportSDKTransition, int viewStatus) {
        FunLog.d("{0} >> UIManager::showPhoneLoginView > pageType: {1}", "ObteRexID", viewStatus);
        // This overload always enables guest login; the three-argument overload below lets the
        // caller choose and does not log.
        FPPhoneLoginModel phoneLoginModel = new FPPhoneLoginModel(FunSdk.getActivity(), isSupportSDKTransition, viewStatus, true);
        ThreadUtil.runOnUI(phoneLoginModel::onCreate);
    }

    public void showPhoneLoginView(Boolean isSupportSDKTransition, int viewStatus, boolean supportGuestLogin) {
        FPPhoneLoginModel phoneLoginModel = new FPPhoneLoginModel(FunSdk.getActivity(), isSupportSDKTransition, viewStatus, supportGuestLogin);
        ThreadUtil.runOnUI(phoneLoginModel::onCreate);
    }

    public void showRichAuthLoginView() {
        // The receiver of a bound method reference is evaluated right away, so getInstance runs on
        // the calling thread and only onCreate is queued.
        ThreadUtil.runOnUI(FPRichAuthModel.getInstance(FunSdk.getActivity())::onCreate);
    }

    public void showGuestLoginErrorView() {
        FunLog.d("{0} >> UIManager::showGuestLoginErrorView", "ObteRexID");
        FPGuestLoginErrorModel guestLoginErrorModel = new FPGuestLoginErrorModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(guestLoginErrorModel::onCreate);
    }

    @Deprecated
    public void showActivationView() {
        FPActivationModel fpActivationModel = new FPActivationModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(fpActivationModel::onCreate);
    }

    public void closeActivationView() {
        // Unlike the show methods, this builds a fresh model and calls closedView directly on the
        // calling thread.
        FPActivationModel fpActivationModel = new FPActivationModel(FunSdk.getActivity());
        fpActivationModel.closedView();
    }

    public void showHistoryLoginView() {
        FunLog.d("{0} >> UIManager::showHistoryLoginView", "ObteRexID");
        FPHistoryLoginModel phoneLoginModel = new FPHistoryLoginModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(phoneLoginModel::onCreate);
    }

    public void showUserCenterView() {
        FPUserCenterModel userCenterVM = new FPUserCenterModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(userCenterVM::onCreate);
    }

    public void showAccountManagerView() {
        FPAccountManageModel fpAccountManageModel = new FPAccountManageModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(fpAccountManageModel::onCreate);
    }

    public void showAccountPrivacyView() {
        FPAccountPrivacyModel fpAccountPrivacyModel = new FPAccountPrivacyModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(fpAccountPrivacyModel::onCreate);
    }

    public void showBindEmailView(int viewStatus) {
        FPBindEmailModel fpBindEmailModel = new FPBindEmailModel(FunSdk.getActivity(), viewStatus);
        ThreadUtil.runOnUI(fpBindEmailModel::onCreate);
    }

    public void showBindPhoneView(int viewStatus) {
        FPBindPhoneModel fpBindPhoneModel = new FPBindPhoneModel(FunSdk.getActivity(), viewStatus);
        ThreadUtil.runOnUI(fpBindPhoneModel::onCreate);
    }

    public void showAccountBlockView(String info) {
        FPAccountBlockModel fpAccountBlockModel = new FPAccountBlockModel(FunSdk.getActivity(), info);
        ThreadUtil.runOnUI(fpAccountBlockModel::onCreate);
    }

    public void showAuthenticateUserView(ICommonCallback<Boolean> callback) {
        FPAuthenticateUserModel authenticateUserModel = new FPAuthenticateUserModel(FunSdk.getActivity());
        // The callback is handed over inside the queued task, so it reaches the model only when
        // onCreate runs on the UI thread.
        ThreadUtil.runOnUI(() -> authenticateUserModel.onCreate(callback));
    }

    public void showAuthenticatePhoneView(FPUser.BindInfo bindInfo, ICodeHandler codeHandler, ICommonCallback<Boolean> callback) {
        FPAuthenticatePhoneModel authenticatePhoneModel = new FPAuthenticatePhoneModel(FunSdk.getActivity());
        // The code handler is set before onCreate is queued, so it is already in place when
        // onCreate runs.
        authenticatePhoneModel.setCodeHandler(codeHandler);
        ThreadUtil.runOnUI(() -> authenticatePhoneModel.onCreate(bindInfo, callback));
    }

    public void showAuthenticateEmailView(FPUser.BindInfo bindInfo, ICodeHandler codeHandler, ICommonCallback<Boolean> callback) {
        FPAuthenticateEmailModel authenticateEmailModel = new FPAuthenticateEmailModel(FunSdk.getActivity());
        authenticateEmailModel.setCodeHandler(codeHandler);
        ThreadUtil.runOnUI(() -> authenticateEmailModel.onCreate(bindInfo, callback));
    }

    public void showGlobalMinorsCheckView(JSONObject minors, String currentUid, ICommonCallback<JSONObject> callback) {

        // Each of the three minors entry points builds its own fresh model and calls a different
        // method on it.
        FPGlobalMinorsModel globalMinorsModel = new FPGlobalMinorsModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(() -> globalMinorsModel.onCreate(minors, currentUid, callback));
    }

    public void showGlobalMinorsConfirmView(String uid, ICommonCallback<Boolean> callback) {
        FPGlobalMinorsModel globalMinorsModel = new FPGlobalMinorsModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(() -> globalMinorsModel.showConfirm(uid, callback));
    }

    public void showGlobalMinorsVerifyView(JSONObject info, ICommonCallback<Boolean> callback) {

        FPGlobalMinorsModel globalMinorsModel = new FPGlobalMinorsModel(FunSdk.getActivity());
        ThreadUtil.runOnUI(() -> globalMinorsModel.showVerify(info, callback));
    }

    public void showResetLoginView() {
        // This is the only model here built without the current activity.
        FPResetLoginModel fpResetLoginModel = new FPResetLoginModel();
        ThreadUtil.runOnUI(fpResetLoginModel::onCreate);
    }

    public <T extends FunViewGroup<T>> void showView(FunViewGroup<T> view) {
        // A null view is ignored. The listener is attached before FunViewManager shows the view,
        // so the attach event is seen and the view enters uiList.
        if (view != null) {
            view.addOnAttachStateChangeListener(this);
            FunViewManager.showView(view);
        }
    }

    public void registerAllUIClosedCallback(Object key, ICommonCallback<Void> callback) {
        // A callback stays registered across repeated all-closed events until it is unregistered.
        ThreadUtil.runOnUI(() -> uiClosedCallbacks.put(key, callback));
    }

    public void unRegisterAllUIClosedCallback(Object key) {
        ThreadUtil.runOnUI(() -> uiClosedCallbacks.remove(key));
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        if (v instanceof FunViewGroup) {
            // Adds one entry per attach event received.
            uiList.add((FunViewGroup<?>) v);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (v instanceof FunViewGroup) {
            // Removes the first equal entry; a view that never went through showView sends no
            // event here.
            uiList.remove(v);
        }
        // Checked on every detach. For example, with views A and B shown, A detaching leaves one
        // entry and nothing fires; B detaching empties the list and every callback runs.
        if (uiList.isEmpty()) {
            callCloseAllUI();
        }
    }

    private void callCloseAllUI() {
        for (ICommonCallback<Void> callback : uiClosedCallbacks.values()) {
            // Each callback is wrapped so that one throwing still lets the rest run; the error is
            // only logged.
            try {
                callback.callback(null);
            } catch (Throwable t) {
                FunLog.e("UIManager|callCloseAllUi err", t);
            }
        }
    }

    public void closeAllView() {
        // Closes views under the fixed tag and those opened through SocialFactory; any of them
        // shown via showView then report detaches here, which can fire the all-closed callbacks.
        FunViewManager.closeAllView("fp-user-center");
        SocialFactory.closeAllView();
    }

}
