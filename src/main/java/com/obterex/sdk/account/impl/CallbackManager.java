/*
 * Process-wide holder for the listeners the host app registers for login, binding, social binding,
 * account deletion and FPX events. Attach methods store one listener per kind, replacing any
 * earlier one. The call methods forward events to that listener and silently drop them when none
 * is attached. Social binding takes two steps: setSocialBindSuccess or setSocialBindFail records
 * the outcome first, and callSocialBind reports it later. Bind and social-bind successes pass the
 * current user from AccountManager rather than a value supplied by the caller.
 */
package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPGuestVerifyCallback;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.callback.FPXCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;

public class CallbackManager {


    private static CallbackManager instance;

    /**
     * Created lazily on the first getInstance call and then reused by every later call.
     */
    public static CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    private FPAccountVerifyCallback fpAccountBindCallback;
    private FPAccountVerifyCallback fpAccountSocialBindCallback;

    private FPLoginCallback fpLoginCallback;
    private FPGuestVerifyCallback fpGuestVerifyCallback;
    private FPAccountVerifyCallback fpAccountVerifyCallback;
    private FPAccountVerifyCallback fpAccountLoginCallback;
    private FPAccountDeleteCallback fpAccountDeleteCallback;
    private FPXDelegate fpxDelegate;
    private FPXCallback fpxCallback;

    public void attachFPXCallback(FPXCallback fpxCallback) {
        this.fpxCallback = fpxCallback;
    }

    public void attachDeleteAccountCallback(FPAccountDeleteCallback fpAccountDeleteCallback) {
        this.fpAccountDeleteCallback = fpAccountDeleteCallback;
    }

    public void attachLoginCallback(FPLoginCallback fpLoginCallback) {
        this.fpLoginCallback = fpLoginCallback;
    }

    public void attachBindCallback(FPAccountVerifyCallback fpAccountBindCallback) {
        this.fpAccountBindCallback = fpAccountBindCallback;
    }

    /**
     * Only the bind listener can be detached; after this, callBindSuccess and callBindFail do
     * nothing.
     */
    public void removeBindCallback() {
        this.fpAccountBindCallback = null;
    }

    public void attachSocialBindCallback(FPAccountVerifyCallback fpAccountSocialBindCallback) {
        this.fpAccountSocialBindCallback = fpAccountSocialBindCallback;
    }

    public void attachFPXDelegate(FPXDelegate fpxDelegate) {
        this.fpxDelegate = fpxDelegate;
    }

    public FPXDelegate getFpxDelegate() {
        return fpxDelegate;
    }
    public FPXCallback getFPXCallback() {
        return fpxCallback;
    }

    public FPAccountDeleteCallback getDeleteAccount() {
        return fpAccountDeleteCallback;
    }

    public void callLoginSuccess(FPUser fpUser) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onSuccess(fpUser);
        }
    }

    public void callGuestLoginSuccess(FPXUserData fpxUserData) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onGuestSuccess(fpxUserData);
        }
    }
    /**
     * Guest failures pass true as onFail's first argument; callLoginFail and callLoginCancel pass
     * false.
     */
    public void callGuestLoginFail(int code) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onFail(true,code);
        }
    }
    public void callLoginFail(int code) {
        if (fpLoginCallback != null) {
            fpLoginCallback.onFail(false, code);
        }
    }
    public void callLogout() {
        if (fpLoginCallback != null) {
            fpLoginCallback.onLogout();
        }
    }
    /**
     * Cancellation is reported through onFail with the fixed code -1888, not through a separate
     * method.
     */
    public void callLoginCancel() {
        if (fpLoginCallback != null) {
            fpLoginCallback.onFail(false, -1888);
        }
    }

    /**
     * The outcome starts as failure with code -1, so calling callSocialBind before either setter
     * reports onFail(-1).
     */
    private boolean isSocialBindSuccess = false;
    private int socialBindCode = -1;

    /**
     * Leaves socialBindCode untouched; only a later setSocialBindFail changes it.
     */
    public void setSocialBindSuccess() {
        isSocialBindSuccess = true;
    }

    public void setSocialBindFail(int code) {
        isSocialBindSuccess = false;
        this.socialBindCode = code;
    }

    /**
     * Reads the last recorded outcome without clearing it, so repeated calls report the same
     * result again.
     */
    public void callSocialBind(){
        if (isSocialBindSuccess) {
            if (fpAccountSocialBindCallback != null) {
                fpAccountSocialBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        } else {
            if (fpAccountSocialBindCallback != null) {
                fpAccountSocialBindCallback.onFail(socialBindCode);
            }
        }
    }

    public void callBindSuccess() {
        if (fpAccountBindCallback != null) {
            fpAccountBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
        }
    }

    public void callBindFail(int code) {
        if (fpAccountBindCallback != null) {
            fpAccountBindCallback.onFail(code);
        }
    }

    /**
     * Forwards to the delete listener's onClick; getDeleteAccount exposes the same listener for
     * direct use.
     */
    public void callDeleteAccount() {
        if (fpAccountDeleteCallback != null) {
            fpAccountDeleteCallback.onClick();
        }
    }

}
