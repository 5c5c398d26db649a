/*
 * Adapts QQ login to BaseFPSocialHelper behind an init gate. init proceeds only when
 * FPCheckClass.isQQExist() is true and a config object is given, and it records in isInit whether
 * setup is in effect. While isInit is false, auth answers at once with an error result, logout
 * does nothing and isAvailable reports false. QQSocialHelper serves as the login, auth and logout
 * implementation.
 */
package com.obterex.sdk.account.social.impl;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.social.AuthResultListener;
import com.obterex.sdk.account.social.IsSocialAvailable;
import com.obterex.sdk.account.social.impl.fp.BaseFPSocialHelper;
import com.obterex.sdk.account.utils.FPCheckClass;
import com.obterex.sdk.plugin.social.login.IAuth;
import com.obterex.sdk.plugin.social.login.ILogin;
import com.obterex.sdk.plugin.social.login.ILogout;
import com.obterex.sdk.plugin.social.platform.QQSocialHelper;

import org.json.JSONObject;

public class QHelper extends BaseFPSocialHelper implements IsSocialAvailable {

    private static QHelper sHelper;
    /**
     * Set true as super.init starts (it asks isAvailable() before answering), and back to false
     * when it fails.
     */
    private boolean isInit = false;

    public static synchronized QHelper getInstance() {
        if (sHelper == null) {
            sHelper = new QHelper();
        }
        return sHelper;
    }

    /**
     * Private, so the one shared instance from getInstance() holds the isInit flag that all
     * callers see.
     */
    private QHelper() {
        FunLog.i("********** QQSocialHelper **********");
    }

    @Override
    public ConstantInternal.LoginType loginType() {
        return ConstantInternal.LoginType.KEY_LOGIN_TYPE_QQ;
    }

    @Override
    public void init(JSONObject jsonObject, IFPCallback<JSONObject, Integer> callback) {
        FunLog.i("[QHelper] init");
        //未安装QQ时无法init,仅记录当前状态
        if (FPCheckClass.isQQExist() && jsonObject != null) {
            // Wraps the callback to record the outcome in isInit before forwarding it. The
            // caller's callback may be null. isInit is set first, since the base init asks
            // isAvailable() before it answers.
            isInit = true;
            super.init(jsonObject, new IFPCallback<JSONObject, Integer>() {
                @Override
                public void onSuccess(JSONObject data) {
                    isInit = true;
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                }

                @Override
                public void onFail(Integer error, FunException funException) {
                    // Reverting the flag makes later auth calls fail fast and isAvailable return
                    // false until init succeeds again.
                    isInit = false;
                    if (callback != null) {
                        callback.onFail(error, funException);
                    }
                }
            });
        } else {
            // When a callback is given it receives error code 1 with a FunException. isInit is
            // left untouched here, so an earlier successful init stays in effect.
            if (callback != null) {
                callback.onFail(1, new FunException("qq is not exist"));
            }
            FunLog.e("qq is not exist");
        }
    }

    @Override
    public void auth(AuthResultListener listener) {
        if (!isInit) {
            // Answers directly with result code 111101 and null data, without reaching super.auth.
            // The listener is called unconditionally, so it must not be null.
            listener.onResult(new FPResult<>(111101, "请先安装QQ").setData(null));
            return;
        }
        super.auth(listener);
    }

    @Override
    public void logout() {
        // Skipped while isInit is false, so logging out an uninitialised helper never reaches
        // super.logout().
        if (isInit) {
            super.logout();
        }
    }

    @Override
    public IAuth getIAuth() {
        return QQSocialHelper.getInstance();
    }

    @Override
    public ILogin getLoginImp() {
        return QQSocialHelper.getInstance();
    }

    @Override
    public ILogout getLogoutImp() {
        return QQSocialHelper.getInstance();
    }

    @Override
    public boolean isAvailable() {
        // True only when init is in effect and isInstallQQ() also agrees. The plugin is not asked
        // at all while isInit is false.
        if (isInit) {
            return QQSocialHelper.getInstance().isInstallQQ();
        }
        return false;
    }

    /**
     * Shows nothing, so callers get no install prompt from this helper.
     */
    @Override
    public void showTips() {

    }
}
