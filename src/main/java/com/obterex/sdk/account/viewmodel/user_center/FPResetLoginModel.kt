/*
 * Lets a signed-in user reset their login by re-verifying one of their bound accounts. onCreate
 * lists the bindings in ResetLoginView, and picking one sends phone and email bindings to a
 * code-entry model and any other type to social authorization. Both paths end in a reset API call,
 * and handleApiResult applies its result to the current user. mViewImpl holds the list view so
 * doWork can close it once a binding is chosen.
 */
package com.obterex.sdk.account.viewmodel.user_center

import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.FunResUtil
import com.`milavia`.sdk.base.widget.interfaces.IFunView
import com.obterex.sdk.account.api.FPAccountAPI
import com.obterex.sdk.account.bean.FPResult
import com.obterex.sdk.account.bean.FPUser
import com.obterex.sdk.account.bean.SocialInfo
import com.obterex.sdk.account.impl.AccountManager
import com.obterex.sdk.account.impl.ConstantInternal
import com.obterex.sdk.account.social.SocialFactory
import com.obterex.sdk.account.utils.AnimationUtils
import com.obterex.sdk.account.utils.FPToast
import com.obterex.sdk.account.view.FPLoadingView
import com.obterex.sdk.account.view.user_center.ResetLoginView
import com.obterex.sdk.account.viewmodel.UIManager

internal class FPResetLoginModel {
    private var mViewImpl: ResetLoginView? = null

    /**
     * Nothing is shown when the user has no bind info.
     */
    fun onCreate() {
        val user = AccountManager.getInstance().fpUser
        user.bindInfo?.let {
            val vm = ResetLoginView(FunSdk.getActivity()).also { mViewImpl = it }
            UIManager.getInstance().showView(vm)
            vm.mainWindow()?.startAnimation(AnimationUtils.inFromRightAnimation())
            vm.setListener(object : ResetLoginView.Listener {
                override fun onSelectedItem(info: FPUser.BindInfo?) {
                    info?.let {
                        doWork(info)
                    } ?: run {
                        FunLog.e("ObteRexID >> FPResetLoginModel::onCreate > onSelectedItem, info is null")
                    }
                }

                override fun onToolbarClosed() {
                    vm.closeCurrentView()
                }

            })
            // The list is filled from the same bindInfo that gated the view.
            vm.loginTypeGroupView?.addData(it)
        }
    }

    private fun doWork(info: FPUser.BindInfo) {
        mViewImpl?.closeCurrentView()

        // Phone and email share the same setup: the reset-login string serves as both title and
        // button text, and the entered code goes to doResetByCode.
        when (info.bindType) {
            ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE -> {
                val model = FPAuthenticatePhoneModel(FunSdk.getActivity())
                model.onCreate(info, null)

                val title = FunResUtil.getString("fp_account_uc__reset_login")
                model.setTitle(title)
                model.setButtonText(title)

                model.setCodeHandler(this::doResetByCode)
            }
            ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL -> {
                val model = FPAuthenticateEmailModel(FunSdk.getActivity())
                model.onCreate(info, null)

                val title = FunResUtil.getString("fp_account_uc__reset_login")
                model.setTitle(title)
                model.setButtonText(title)

                model.setCodeHandler(this::doResetByCode)
            }
            else -> {
                handleSocialType(info)
            }
        }
    }

    private fun handleSocialType(info: FPUser.BindInfo) {
        SocialFactory.auth(info.bindType) {
            // Only code 1 counts as successful authorization, and its data is then expected to be
            // a SocialInfo.
            if (it.code == 1) {
                doResetBySocial(info.bindType, it.data as SocialInfo)
            } else {
                FPToast.show(SocialFactory.getFailedMsg(info.bindType), false)
            }
        }
    }

    /**
     * Closes the code-entry view before the loading indicator appears; the API reports back
     * through handleApiResult.
     */
    private fun doResetByCode(view: IFunView, loginType: ConstantInternal.LoginType, code: String) {
        view.closeCurrentView()
        FPLoadingView.showView()
        // With no current user the uid falls back to 0.
        val fpUid = AccountManager.getInstance().fpUser?.fpUid ?: 0L
        FPAccountAPI.resetLoginByCode(fpUid, loginType, code, this::handleApiResult)
    }

    private fun doResetBySocial(type: ConstantInternal.LoginType, socialInfo: SocialInfo) {
        FPLoadingView.showView()
        val fpUid = AccountManager.getInstance().fpUser?.fpUid ?: 0L
        FPAccountAPI.resetLoginBySocial(fpUid, type, socialInfo, this::handleApiResult)
    }

    private fun handleApiResult(ret: FPResult<FPUser>) {
        FunLog.i("ObteRexID >> FPResetLoginModel::handleApiResult > {0}", ret)
        // The loading indicator shown by either reset path is dismissed on every outcome.
        FPLoadingView.dismissView()
        // Code 0 means success and its data must be present; only the session key and its timeout
        // are copied onto the existing user before the account manager refreshes it. Any other
        // code shows the server message as a failure toast, and both toasts pass 500L.
        if (ret.code == 0) {
            val user = AccountManager.getInstance().fpUser
            user.sessionKey = ret.data!!.sessionKey
            user.sessionKeyTimeout = ret.data!!.sessionKeyTimeout
            AccountManager.getInstance().refreshUserInfo(user)
            FPToast.show(500L, FunResUtil.getString("fp_account_uc__reset_login_success"))
        } else {
            FPToast.show(500L, ret.msg, false)
        }
    }
}
