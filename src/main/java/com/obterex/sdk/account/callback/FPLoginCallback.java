package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.FPXUserData;

/**
 * The caller's login callback: an account login, a guest login, a failure, or a later logout.
 */
public interface FPLoginCallback {
    void onSuccess(FPUser user);

    void onGuestSuccess(FPXUserData data);

    void onFail(Boolean isGuestOrThird, int errorCode);

    void onLogout();
}
