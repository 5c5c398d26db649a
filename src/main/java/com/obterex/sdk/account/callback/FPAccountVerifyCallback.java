/*
 * Receives the verified user on success, or the failure code.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

public interface FPAccountVerifyCallback {
    void onSuccess(FPUser user);

    void onFail(int code);
}
