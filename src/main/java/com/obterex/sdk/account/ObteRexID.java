/*
 * Exposes the account features through one lazily created shared instance that forwards each call
 * to a single ObteRexIDInternal. init must run first: it creates the internal object on its first
 * call and reuses it on later calls. It also marks the given FPInfo as coming from the FPX SDK and
 * hands it over. Every other method logs the call, checks that init has run and then passes its
 * arguments through unchanged, so all login, binding and UI work happens in ObteRexIDInternal.
 */
package com.obterex.sdk.account;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.interfaces.IFPCallback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountDeleteCallback;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.callback.FPLoginCallback;
import com.obterex.sdk.account.delegate.FPXDelegate;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.ObteRexIDInternal;
import com.obterex.sdk.platforms.obterex_account.SdkInfo;

/**
 * Singleton front end to ObteRexIDInternal. Every call before init() only logs an error and
 * returns. The callback is not invoked, so callers waiting on it get no answer. refreshBindInfo()
 * is the one exception.
 */
public class ObteRexID {
    
    public static final String TAG = "ObteRexID";
    /**
     * Null until the first init and never cleared afterwards, so the null check in each forwarding
     * method means that init has not been called.
     */
    private ObteRexIDInternal accountInternal;
    private static ObteRexID instance;
    
    /**
     * The instance is created on the first call only, so SdkInfo.print runs just once, when that
     * happens.
     */
    public static ObteRexID getInstance() {
        if (instance == null) {
            instance = new ObteRexID();
            SdkInfo.print();
        }
        return instance;
    }
    
    /**
     * Calling init again keeps the existing internal object and re-initializes it with the new
     * info. info is modified in place and must be non-null, or the isFromFPXSDK assignment throws
     * NullPointerException.
     */
    public void init(FPInfo info) {
        FunLog.d("{0} > ObteRexID.init: {1}", TAG, info);
        if (accountInternal == null) {
            accountInternal = new ObteRexIDInternal();
        }
        info.isFromFPXSDK=true;
        accountInternal.init(info);
    }
    
    public void login(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexID.login", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.login: not init, internal is null", TAG);
            return;
        }
        accountInternal.login(callback);
    }
    
    /**
     * Returns an empty string instead of null before init, so callers need an emptiness check and
     * not only a null check.
     */
    public String getFpUserSessionKey() {
        FunLog.d("{0} > ObteRexID.getFpUserSessionKey", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.getFpUserSessionKey: not init, internal is null", TAG);
            return "";
        }
        return accountInternal.getSessionKey();
    }
    
    public void guestLogin(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexID.guestLogin", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.guestLogin: not init, internal is null", TAG);
            return;
        }
        accountInternal.guestLogin(callback);
    }
    
    public void loginUI(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexID.loginUI", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.loginUI: not init, internal is null", TAG);
            return;
        }
        accountInternal.loginUI(callback);
    }
    
    public void thirdLogin(ConstantInternal.LoginType loginType, FPLoginCallback callback) {
        // loginType is dereferenced for the log before the init check, so a null loginType throws
        // NullPointerException even when init has not run.
        FunLog.d("{0} > ObteRexID.thirdLogin: {1}", TAG, loginType.socialName);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.thirdLogin: not init, internal is null", TAG);
            return;
        }
        accountInternal.thirdLogin(loginType, callback);
    }
    
    /**
     * A delegate passed before init is discarded rather than kept for later, so call this after
     * init.
     */
    public void setAccountDelegate(FPXDelegate delegate) {
        FunLog.d("{0} > ObteRexID.setAccountDelegate", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.setAccountDelegate: not init, internal is null", TAG);
            return;
        }
        accountInternal.setAccountDelegate(delegate);
    }
    
    public void logout() {
        FunLog.d("{0} > ObteRexID.logout", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.logout: not init, internal is null", TAG);
            return;
        }
        accountInternal.logout();
    }
    
    public void openUserCenter() {
        FunLog.d("{0} > ObteRexID.openUserCenter", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.openUserCenter: not init, internal is null", TAG);
            return;
        }
        accountInternal.openUserCenter();
    }
    
    public void attachDeleteAccountCallback(FPAccountDeleteCallback callback) {
        FunLog.d("{0} > ObteRexID.attachDeleteAccountCallback", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.attachDeleteAccountCallback: not init, internal is null", TAG);
            return;
        }
        accountInternal.attachDeleteAccountCallback(callback);
    }
    
    public void closeAllView() {
        FunLog.d("{0} > ObteRexID.closeAllView", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.closeAllView: not init, internal is null", TAG);
            return;
        }
        accountInternal.closeAllView();
    }
    
    /**
     * bind has the same signature, and both pass the password unchanged to the internal object.
     */
    @Deprecated
    public void upgrade(String accountPwd, FPAccountVerifyCallback callback) {
        FunLog.d("{0} > ObteRexID.upgrade: {1}", TAG, accountPwd);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.upgrade: not init, internal is null", TAG);
            return;
        }
        accountInternal.upgrade(accountPwd, callback);
    }
    
    public void bind(String accountPwd, FPAccountVerifyCallback callback) {
        FunLog.d("{0} > ObteRexID.bind: {1}", TAG, accountPwd);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.bind: not init, internal is null", TAG);
            return;
        }
        accountInternal.bind(accountPwd, callback);
    }
    
    public void unbind(String accountPwd, FPAccountVerifyCallback callback) {
        FunLog.d("{0} > ObteRexID.unbind: {1}", TAG, accountPwd);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.unbind: not init, internal is null", TAG);
            return;
        }
        accountInternal.unbind(accountPwd, callback);
    }
    
    public void startNewGame(FPAccountVerifyCallback callback) {
        FunLog.d("{0} > ObteRexID.startNewGame", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.startNewGame: not init, internal is null", TAG);
            return;
        }
        accountInternal.startNewGame(callback);
        
    }
    
    public void switchAccountByNameAuthentication(FPLoginCallback callback) {
        FunLog.d("{0} > ObteRexID.switchAccountByNameAuthentication", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.switchAccountByNameAuthentication: not init, internal is null", TAG);
            return;
        }
        accountInternal.switchAccountByNameAuthentication(callback);
    }
    
    /**
     * Unlike the other account operations it takes no callback, so this method gives the caller no
     * result.
     */
    public void deleteGuestAccount(String accountPwd) {
        FunLog.d("{0} > ObteRexID.deleteGuestAccount", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.deleteGuestAccount: not init, internal is null", TAG);
            return;
        }
        accountInternal.deleteGuestAccount(accountPwd);
    }
    
    /**
     * callback must be non-null. Before init it fails at once with code -10000 and a FunException,
     * and after init it is passed on.
     */
    public void refreshBindInfo(ConstantInternal.LoginType loginType, final IFPCallback<FPUser.BindInfo,Integer> callback) {
        FunLog.d("{0} > ObteRexID.refreshBindInfo", TAG);
        if (accountInternal == null) {
            FunLog.e("{0} > ObteRexID.refreshBindInfo", TAG);
            callback.onFail(-10000,new FunException("not init, internal is null"));
            return;
        }
        accountInternal.refreshBindInfo(loginType,callback);
    }
    
    /**
     * Before init the new language is dropped without an error log, and it is not stored for a
     * later init.
     */
    public void updateLang(String lang){
        FunLog.d("ObteRexID > ObteRexID.updateLang:"+lang);
        if (accountInternal != null) {
            accountInternal.updateLang(lang);
        }
    }
    
    
}
