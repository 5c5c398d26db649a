package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

public interface FPThirdLoginCallback {
    void onSuccess(FPUser user);

    void onFail(int code);

    /**
     * The social account already has an account of its own (code 110004): the user decides.
     */
    void onSecCheck(int code, FPUser user);
}
